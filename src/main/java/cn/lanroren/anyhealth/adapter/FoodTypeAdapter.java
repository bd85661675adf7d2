/*
 * Lists food category names from a string array and highlights one selected row.
 * setSelectedPosition records the index that getView compares each position with, giving that row
 * one background colour and every other row another.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

/**
 *
 * <p>Description:食物分类适配器</p>
 */
public class FoodTypeAdapter extends BaseAdapter {

    String foodTypes[] = null;
    Context context;
    LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted until a selection is set.
     */
    private int selectedPosition = -1;

    public FoodTypeAdapter(Context context, String foodtypes[]) {
        this.context = context;
        this.foodTypes = foodtypes;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return foodTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_foodtype, null);
            holder.txtTypeName = (TextView) convertView.findViewById(R.id.txtTypeName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a background because a recycled view keeps the colour of its last
        // position.
        if (selectedPosition == position) {
            // 选中的节点背景颜色变化
            convertView.setBackgroundResource(R.color.bg_color2);
        } else {
            // 其他节点的背景颜色
            convertView.setBackgroundResource(R.color.bg_color1);
        }
        holder.txtTypeName.setText(foodTypes[position]);

        return convertView;
    }

    /**
     * Only stores the index; the caller must call notifyDataSetChanged for rows to be redrawn with
     * the new highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class ViewHolder {
        public TextView txtTypeName = null;

    }
}
