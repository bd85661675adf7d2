/*
 * Shows rows built from maps with the keys IconID and Name. IconID must be a decimal string
 * holding a resource id, because Integer.valueOf throws NumberFormatException on anything else.
 * Every row shows the same fixed status label. getItem returns null and getItemId returns 0, so
 * callers must work from positions.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.HashMap;
import java.util.List;

public class BCheckAdapter extends BaseAdapter {

    List<HashMap<String,String>> items;
    Context context;
    LayoutInflater inflater;

    public BCheckAdapter(Context context, List<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(
                    R.layout.item_bcheck,
                    null
            );
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtXXX = (TextView) convertView.findViewById(R.id.txtXXX);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置控件显示内容。
        holder.imgIcon.setImageResource(Integer.valueOf(items.get(position).get("IconID")));
        // A missing Name key gives null, which the TextView shows as empty text.
        holder.txtName.setText(items.get(position).get("Name"));
        // The label is constant and is not taken from the row data.
        holder.txtXXX.setText("已完成");
        return convertView;
    }

    public class ViewHolder {
        public ImageView imgIcon = null;
        public TextView txtName = null;
        public TextView txtXXX = null;
    }
}
