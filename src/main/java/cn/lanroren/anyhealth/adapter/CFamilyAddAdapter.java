/*
 * Shows an array of strings as item_drop_down rows. getItem returns the string at that index and
 * getItemId returns the index.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

public class CFamilyAddAdapter extends BaseAdapter {
    private Context context;
    /**
     * The empty default is replaced by the constructor argument, so passing null makes getCount
     * throw.
     */
    private String[] items = new String[0];

    public CFamilyAddAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_drop_down, null);
            holder = new ViewHolder();
            holder.dropDownText = (TextView) convertView.findViewById(R.id.txtDrop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dropDownText.setText(items[i]);

        return convertView;
    }

    private class ViewHolder {
        private TextView dropDownText;
    }
}
