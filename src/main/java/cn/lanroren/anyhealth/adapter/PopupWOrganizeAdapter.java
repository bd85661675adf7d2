/*
 * Renders organisation entries as rows of item_popup_organize, showing each sDWMC and marking the
 * entry whose iYXXS is 1 with an orange suffix after a dark name. getItem returns null and
 * getItemId returns the position, so code handling a selection has to look the entry up in its own
 * list by position.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.OrganizeItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PopupWOrganizeAdapter extends BaseAdapter {

    private Context context;
    private List<OrganizeItem> items = new ArrayList<OrganizeItem>();
    private ImageLoader imageLoader;

    public PopupWOrganizeAdapter(Context context, List<OrganizeItem> items) {
        this.context = context;
        this.items = items;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // View.inflate with a null root creates a row only when the list view offers no view
            // to recycle.
            convertView = View.inflate(context, R.layout.item_popup_organize,
                    null);
            holder = new ViewHolder();
            holder.txtGameName = (TextView) convertView
                    .findViewById(R.id.tvGameName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the value 1 marks an entry; any other iYXXS shows the plain name, and because both
        // branches set the text, a recycled row never keeps an earlier marker.
        if (items.get(position).getiYXXS() == 1) {
            holder.txtGameName.setText(Html.fromHtml("<font color='#333333'>"
                    + items.get(position).getsDWMC()
                    + "</font><font color='#FF9561'>(当前机构)</font>"));
        } else {
            holder.txtGameName.setText(items.get(position).getsDWMC());
        }

        return convertView;
    }

    public class ViewHolder {
        TextView txtGameName;
    }

}
