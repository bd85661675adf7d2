/*
 * Turns a list of PointsDetailItem records into rows of item_pointsdetail, showing JFLX, JFSL, the
 * LJJF value and the JFSJ value split into separate date and time fields. Views are inflated only
 * when no recycled row is offered, and their TextViews are cached in a ViewHolder tag; every bind
 * overwrites all five fields, so no text is carried over from an earlier item.
 */
package cn.lanroren.anyhealth.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.PointsDetailItem;

import java.util.List;

/**
 * 积分明细
 */
public class PointsDetailAdapter extends BaseAdapter{

    private Context context = null;
    private List<PointsDetailItem> items = null;
    private LayoutInflater inflater;

    public PointsDetailAdapter(List<PointsDetailItem> items, Context context){
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder =null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_pointsdetail,null);
            holder = new ViewHolder();
            holder.txtBalance = (TextView)convertView.findViewById(R.id.txtBalance);
            holder.txtRevenueExpenditure = (TextView) convertView.findViewById(R.id.txtRevenueExpenditure);
            holder.txtTradingItems = (TextView)convertView.findViewById(R.id.txtTradingItems);
            holder.txtDate = (TextView)convertView.findViewById(R.id.txtDate);
            holder.txtTime = (TextView)convertView.findViewById(R.id.txtTime);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.txtTradingItems.setText(items.get(position).getJFLX());
        holder.txtRevenueExpenditure.setText(items.get(position).getJFSL());
        holder.txtBalance.setText(String.valueOf(items.get(position).getLJJF()));
        // JFSJ must contain a space: the part before the first space loses its first two
        // characters and becomes the date, and the part after it becomes the time, so "AB12-34
        // 56:78" shows "12-34" and "56:78". With no space, index 1 throws
        // ArrayIndexOutOfBoundsException, and a first part shorter than two characters makes
        // substring throw.
        holder.txtDate.setText(items.get(position).getJFSJ().split(" ")[0].substring(2));
        holder.txtTime.setText(items.get(position).getJFSJ().split(" ")[1]);
        return convertView;
    }

    public class ViewHolder{
        TextView txtTradingItems = null;
        TextView txtRevenueExpenditure = null;
        TextView txtBalance = null;
        TextView txtDate = null;
        TextView txtTime = null;
    }
}
