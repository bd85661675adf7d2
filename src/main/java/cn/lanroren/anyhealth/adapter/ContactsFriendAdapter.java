/*
 * Lists contacts as rows of LXXM and LSSJ text with a checkbox showing each item's SELECT state,
 * reusing rows through a ViewHolder stored in the view tag.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.ContactItem;

import java.util.List;

/**
 * 选择联系人适配器
 */
public class ContactsFriendAdapter extends BaseAdapter {

    Context context;
    List<ContactItem> items;
    LayoutInflater inflater;

    public ContactsFriendAdapter(Context context, List<ContactItem> items) {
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
    public ContactItem getItem(int position) {
        // Returns the ContactItem at the position, while getItemId returns 0 for every row.
        return items.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_contactfriend, null);

            holder.txtLXXM = (TextView) convertView.findViewById(R.id.txtLXXM);
            holder.cbSelItem = (CheckBox) convertView
                    .findViewById(R.id.cbSelItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The two fields are joined by a full-width space.
        holder.txtLXXM.setText(items.get(position).getLXXM()+"　"+items.get(position).getLSSJ());
        // Set on every bind, so a recycled row shows this item's selection instead of the previous
        // item's.
        holder.cbSelItem.setChecked(items.get(position).isSELECT());
        return convertView;
    }

    public class ViewHolder {
        public TextView txtLXXM;
        public CheckBox cbSelItem;
    }
}
