/*
 * Shows walking history, one row per SportData record, with distance, calories, walking time, step
 * count and the record's date. Rows are inflated from item_walkhistory only when no recycled view
 * is offered, and the ViewHolder in the view's tag carries the text views. The constructor takes
 * the list first and the Context second, unlike the other adapters here.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.pedometer.SportData;

import java.util.List;

public class WalkHistoryAdapter extends BaseAdapter {
    private List<SportData> sportData = null;
    private LayoutInflater inflater;

    public WalkHistoryAdapter(List<SportData> sportData, Context context) {
        this.sportData = sportData;
        // Only the inflater is kept, and the Context itself is not stored.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return sportData.size();
    }

    @Override
    public Object getItem(int position) {
        return sportData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_walkhistory, null);
            holder = new ViewHolder();
            holder.distanceText = (TextView) convertView.findViewById(R.id.txtDistance);
            holder.timeText = (TextView) convertView.findViewById(R.id.txtTime);
            holder.stepText = (TextView) convertView.findViewById(R.id.txtStep);
            holder.caloriesText = (TextView) convertView.findViewById(R.id.txtXHRL);
            holder.walkTimeText = (TextView) convertView.findViewById(R.id.txtWalkTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getTotal_distance() is divided by 1000 and printed with two decimals, so 1234 becomes
        // "1.23". The decimal mark follows the device locale.
        holder.distanceText.setText(String.format("%.2f",sportData.get(position).getTotal_distance()/1000.0F));
        holder.caloriesText.setText(String.format("%.2f",sportData.get(position).getTotal_calories()));
        holder.walkTimeText.setText(String.valueOf(sportData.get(position).getTotal_sport_time()));
        holder.stepText.setText(String.valueOf(sportData.get(position).getTotal_step()));
        // Every hyphen in the date string becomes a slash, and the rest of the text is unchanged.
        holder.timeText.setText(sportData.get(position).getDate().replace("-","/"));
        return convertView;
    }

    public class ViewHolder {
        TextView distanceText = null;
        TextView stepText = null;
        TextView caloriesText = null;
        TextView walkTimeText = null;
        TextView timeText = null;
    }
}
