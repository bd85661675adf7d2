/*
 * Feeds a list with one row per day string and lays the rows out in a zigzag: even positions show
 * only the right-hand panel and odd positions show only the left. Each visible panel takes its
 * label from sevenNames by position. A panel is drawn as chosen when its day string occurs inside
 * selectedDay. Every panel is tagged with its day string, so the one shared click listener can
 * tell which day was tapped.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 饮食
 */
public class Data7DietAdapter extends BaseAdapter {

    private Context context;
    /**
     * Labels are looked up by row position, so the day list must hold at most seven entries or
     * getView reads past this array.
     */
    private String[] sevenNames = {"第一天", "第二天", "第三天", "第四天", "第五天", "第六天", "第七天"};
    private List<String> selectedDays = new ArrayList<>();
    private String selectedDay;
    private View.OnClickListener clickListener;

    /**
     * The day list is kept by reference, not copied. selectedDay must be non-null because every
     * getView calls contains on it.
     */
    public Data7DietAdapter(Context context, List<String> days, String day, View.OnClickListener clickListener) {
        this.context = context;
        this.selectedDays = days;
        this.selectedDay = day;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return selectedDays.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_data7, null);
            holder = new ViewHolder();
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rlRight);
            holder.rightData = (TextView) convertView.findViewById(R.id.tvRightData);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.ivRight);
            holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.rlLeft);
            holder.leftData = (TextView) convertView.findViewById(R.id.tvLeftData);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.ivLeft);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Parity picks the side: position 0 gives (0+1)%2 = 1 and uses the right panel, while
        // position 1 gives 0 and uses the left. A recycled row must therefore hide the panel it
        // does not use.
        if ((position + 1) % 2 == 0) {
            holder.rightLayout.setVisibility(View.INVISIBLE);
            // The selection test is a substring check on one string, not a list lookup: with
            // selectedDay "d2,d5", the row for "d5" gets the on background, the on icon and black
            // text.
            if (selectedDay.contains(selectedDays.get(position))) {
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.leftLayout.setBackgroundResource(R.mipmap.bg_dayleft_on);
                holder.leftIcon.setBackgroundResource(R.mipmap.icon_fsenter_on);
                holder.leftData.setText(sevenNames[position]);
                holder.leftData.setTextColor(Color.BLACK);
                // The click listener receives this view, so it reads the tapped day from this tag.
                holder.leftLayout.setTag(selectedDays.get(position));
                holder.leftLayout.setOnClickListener(clickListener);
            } else {
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.leftData.setText(sevenNames[position]);
                holder.leftLayout.setTag(selectedDays.get(position));
                holder.leftLayout.setOnClickListener(clickListener);
            }
        } else {
            holder.leftLayout.setVisibility(View.INVISIBLE);
            // This is the same substring test as the left branch, but it uses the right-hand on
            // background.
            if (selectedDay.contains(selectedDays.get(position))) {
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightLayout.setBackgroundResource(R.mipmap.bg_dayright_on);
                holder.rightIcon.setBackgroundResource(R.mipmap.icon_fsenter_on);
                holder.rightData.setText(sevenNames[position]);
                holder.rightData.setTextColor(Color.BLACK);
                holder.rightLayout.setTag(selectedDays.get(position));
                holder.rightLayout.setOnClickListener(clickListener);
            } else {
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightData.setText(sevenNames[position]);
                holder.rightLayout.setTag(selectedDays.get(position));
                holder.rightLayout.setOnClickListener(clickListener);
            }
        }
        
        return convertView;
    }

    /**
     * Caches the six child views found once per inflated row, so recycled rows skip findViewById.
     */
    class ViewHolder {
        RelativeLayout rightLayout;
        TextView rightData;
        ImageView rightIcon;
        RelativeLayout leftLayout;
        TextView leftData;
        ImageView leftIcon;
    }

}
