/*
 * Binds RGameJionItem records to rows of item_rgamejion: a round icon fetched by sICON, the sGNAME
 * name, a sKHNC line and a participant count. It follows the same binding steps as RGameAdapter,
 * without the self-created marker and the group labels. Each row's views are cached in a
 * ViewHolder tag when the row is first inflated, and every field is rewritten on each bind.
 * getItem returns null, so callers read items by position.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.RGameJionItem;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RGameJionAdapter extends BaseAdapter {

    private Context context;
    private List<RGameJionItem> items = new ArrayList<RGameJionItem>();
    private ImageLoader imageLoader;

    public RGameJionAdapter(Context context, List<RGameJionItem> items) {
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
            convertView = View.inflate(context, R.layout.item_rgamejion, null);
            holder = new ViewHolder();
            holder.txtGameName = (TextView) convertView
                    .findViewById(R.id.tvGameName);
            holder.txtPeopleNum = (TextView) convertView
                    .findViewById(R.id.tvPeopleNum);
            holder.txtKHNC = (TextView) convertView.findViewById(R.id.tvKHNC);
            holder.imgPhoto = (SFCircleImageView) convertView.findViewById(R.id.imgPHOTO);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Builds the icon URL from Constant.Media_URL and sICON with the default loader options;
        // the request is issued again on each bind, so a recycled view loads the current item's
        // icon.
        imageLoader.displayImage(Constant.Media_URL + "?id="
                + items.get(position).getsICON(), holder.imgPhoto);
        holder.txtGameName.setText(items.get(position).getsGNAME());

        // The sKHNC value is shown after a fixed 团长: label.
        holder.txtKHNC.setText("团长:" + items.get(position).getsKHNC());

        // An iSLXZ of 0 is shown as no limit; otherwise the text is iCYSL, a grey slash, then
        // iSLXZ outside any font tag, so 3 and 10 give 人数：3/10.
        if (items.get(position).getiSLXZ() == 0) {
            holder.txtPeopleNum
                    .setText(Html
                            .fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>"
                                    + items.get(position).getiCYSL()
                                    + "</font><font color='#AAAAAA'>/无限制</font>"));
        } else {
            holder.txtPeopleNum
                    .setText(Html
                            .fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>"
                                    + items.get(position).getiCYSL()
                                    + "</font><font color='#AAAAAA'>/</font>"
                                    + items.get(position).getiSLXZ()));
        }

        return convertView;
    }

    public class ViewHolder {
        TextView txtGameName;
        TextView txtPeopleNum;
        TextView txtKHNC;
        SFCircleImageView imgPhoto;
    }

}
