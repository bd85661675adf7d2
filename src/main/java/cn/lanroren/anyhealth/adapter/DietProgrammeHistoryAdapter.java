/*
 * Shows string-map records one per row, with the row's only text taken from the record's "CDRQ"
 * value. Each inflated row caches its TextView in a ViewHolder stored as the view tag.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.HashMap;
import java.util.List;

public class DietProgrammeHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap<String,String>> records;
    public DietProgrammeHistoryAdapter(Context context,List<HashMap<String, String>> his) {
        this.context=context;
        this.records=his;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole map for the position.
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder =new ViewHolder();
            convertView = View.inflate(context, R.layout.item_dietprogrammehis, null);
            holder.txtCPSJ=(TextView)convertView.findViewById(R.id.txtCPSJ);
            convertView.setTag(holder);
        }else{
            // A recycled row reads its holder back from the tag set at inflation, skipping
            // findViewById.
            holder = (ViewHolder)convertView.getTag();
        }
        holder.txtCPSJ.setText(records.get(position).get("CDRQ"));

        return convertView;
    }

    public class  ViewHolder{
        private TextView txtCPSJ;
    }
}
