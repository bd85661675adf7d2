/*
 * Lists RGameHomeItem members as rows of item_rgame_manage with a round photo, sKHNC, sKHQY and a
 * selection CheckBox. The editable flag, fixed at construction, decides whether any checkbox can
 * appear, and even in edit mode an item whose bGLBZ is true shows none. The checked state is
 * copied from each item's bSel on every bind. Views are cached in a ViewHolder tag set when a row
 * is first inflated.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.RGameHomeItem;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RGameManageAdapter extends BaseAdapter {

    private Context context;
    private List<RGameHomeItem> items = new ArrayList<RGameHomeItem>();
    private ImageLoader imageLoader;
    private boolean editable;

    public RGameManageAdapter(Context context, List<RGameHomeItem> items, boolean editable) {
        this.context = context;
        this.items = items;
        this.editable = editable;
        imageLoader = ImageLoader.getInstance();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_rgame_manage,
                    null);
            holder = new ViewHolder();
            holder.imgPHOTO = (SFCircleImageView) convertView
                    .findViewById(R.id.imgPHOTO);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvKHQY = (TextView) convertView.findViewById(R.id.tvKHQY);
            holder.cbSelItem = (CheckBox) convertView
                    .findViewById(R.id.cbSelItem);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Member photos come from Constant.Photo_URL with sPHOTO as the id parameter and the
        // loader's default options.
        imageLoader.displayImage(Constant.Photo_URL + "?id="
                + items.get(position).getsPHOTO(), holder.imgPHOTO);

        holder.tvName.setText(items.get(position).getsKHNC());
        holder.tvKHQY.setText(items.get(position).getsKHQY());

        // Editable with bGLBZ false gives VISIBLE, while bGLBZ true or editable false gives GONE;
        // every branch sets visibility, so a recycled row keeps none from an earlier item.
        if (editable) {
            if (items.get(position).getbGLBZ() == false) {
                holder.cbSelItem.setVisibility(View.VISIBLE);
            } else {
                holder.cbSelItem.setVisibility(View.GONE);
            }
        } else {
            holder.cbSelItem.setVisibility(View.GONE);
        }
        // Runs for hidden checkboxes too, so the checked state follows bSel even on rows where the
        // box is GONE, and a recycled CheckBox never keeps another item's tick.
        holder.cbSelItem.setChecked(items.get(position).isbSel());
        return convertView;
    }

    public class ViewHolder {
        public SFCircleImageView imgPHOTO;
        public TextView tvName;
        public CheckBox cbSelItem;
        public TextView tvKHQY;
    }

}
