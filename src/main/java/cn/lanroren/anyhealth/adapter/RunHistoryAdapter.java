/*
 * Lists past runs, one row per map of string values. The distance is turned into a two-decimal
 * figure divided by 1000. The duration is formatted as a time and combined with that figure into
 * an average pace through WalkModule. The start time is shown as a yyyy/MM/dd date.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.modules.walk.WalkModule;
import cn.lanroren.base.util.SFDateUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Title: RunHistoryAdapter
 */

public class RunHistoryAdapter extends BaseAdapter {

    /**
     * Each map must hold numeric strings under "distance", "duration" and "startTime" plus text
     * under "position". A non-numeric value makes getView throw NumberFormatException.
     */
    private List<HashMap<String, String>> records = null;
    private LayoutInflater inflater;

    public RunHistoryAdapter(List<HashMap<String, String>> record, Context context) {
        this.records = record;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows inflate item_runhistory and cache their five TextViews in a ViewHolder tag;
        // recycled rows reuse it.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_runhistory, null);
            holder = new ViewHolder();
            holder.time = (TextView)convertView.findViewById(R.id.txtTime);
            holder.pace = (TextView)convertView.findViewById(R.id.txtPace);
            holder.distance = (TextView)convertView.findViewById(R.id.txtDistance);
            holder.runTime = (TextView)convertView.findViewById(R.id.txtRunTime);
            holder.address = (TextView)convertView.findViewById(R.id.txtAddr);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        holder.address.setText(records.get(position).get("position"));
        // Distance is divided by 1000 and rounded to two decimals, so "5234" becomes 5.234 and is
        // shown as "5.23".
        holder.distance.setText(String.format("%.2f", (Double.parseDouble(records.get(position).get("distance")) / 1000)));
        // The duration string is parsed to an int and formatted by SFDateUtil.secToTime.
        holder.runTime.setText(SFDateUtil.secToTime(Integer.parseInt(records.get(position).get("duration"))));
        // Pace is computed from the integer duration and the distance divided by 1000, then
        // formatted by SFDateUtil.formatMinAndSec.
        holder.pace.setText(SFDateUtil.formatMinAndSec(WalkModule.getAvgPace(Integer.parseInt(records.get(position).get("duration")), Double.parseDouble(records.get(position).get("distance")) / 1000)));
        // startTime is parsed as an int and rendered with the pattern yyyy/MM/dd.
        holder.time.setText(SFDateUtil.SecondsToTime(Integer.parseInt(records.get(position).get("startTime")), "yyyy/MM/dd"));
        return convertView;
    }


    public class ViewHolder{
        TextView pace = null;
        TextView distance = null;
        TextView runTime = null;
        TextView time = null;
        TextView address = null;
    }
}
