/*
 * Binds RGameItem records to rows of item_rgame: an icon loaded by sICON, the sGNAME name, a sKHNC
 * line, a participant count against a limit, and visibility flags for a self-created marker and
 * for one of two group labels. Each row is inflated once, its views are cached in a ViewHolder
 * tag, and every text and visibility is set again on each bind, so a recycled row shows only the
 * current item's state. getItem returns null, so callers read items from their list by position.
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
import cn.lanroren.anyhealth.model.RGameItem;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RGameAdapter extends BaseAdapter {

    private Context context;
    private List<RGameItem> items = new ArrayList<RGameItem>();
    private ImageLoader imageLoader;

    public RGameAdapter(Context context, List<RGameItem> items) {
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
            convertView = View.inflate(context, R.layout.item_rgame, null);
            holder = new ViewHolder();
            holder.txtGameName = (TextView) convertView
                    .findViewById(R.id.tvGameName);
            holder.txtCreateGame = (TextView) convertView
                    .findViewById(R.id.tvCreateGame);
            holder.txtPeopleNum = (TextView) convertView
                    .findViewById(R.id.tvPeopleNum);
            holder.txtKHNC = (TextView) convertView.findViewById(R.id.tvKHNC);
            holder.txtOGroup = (TextView) convertView
                    .findViewById(R.id.tvOGroup);
            holder.txtEGroup = (TextView) convertView
                    .findViewById(R.id.tvEGroup);
            holder.imgPhoto = (SFCircleImageView) convertView.findViewById(R.id.imgPHOTO);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icons use Constant.Media_URL rather than the photo URL used for user pictures; no
        // DisplayImageOptions are passed, so the loader's configured defaults apply.
        imageLoader.displayImage(Constant.Media_URL + "?id="
                + items.get(position).getsICON(), holder.imgPhoto);
        holder.txtGameName.setText(items.get(position).getsGNAME());

        // bSELF sets the create marker both ways, so a recycled row never keeps a marker from
        // another item.
        if (items.get(position).getbSELF()) {
            holder.txtCreateGame.setVisibility(View.VISIBLE);
        } else {
            holder.txtCreateGame.setVisibility(View.GONE);
        }
        // An iSLXZ of 0 is shown as no limit. Otherwise iCYSL is shown over iSLXZ: with 5 and 20
        // the text reads 人数：5/20, where 20 comes after the last font tag and so takes the view's
        // own text color.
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

        holder.txtKHNC.setText("团长:" + items.get(position).getsKHNC());
        // Exactly one group label is visible: a positive iDWBH shows txtEGroup, and zero or a
        // negative value shows txtOGroup.
        if (items.get(position).getiDWBH() > 0) {
            holder.txtEGroup.setVisibility(View.VISIBLE);
            holder.txtOGroup.setVisibility(View.GONE);
        } else {
            holder.txtEGroup.setVisibility(View.GONE);
            holder.txtOGroup.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView txtGameName;
        TextView txtCreateGame;
        TextView txtPeopleNum;
        TextView txtKHNC;
        TextView txtOGroup;
        TextView txtEGroup;
        SFCircleImageView imgPhoto;
    }

}
