/*
 * Shows RGameCommentItem records as comment rows of item_gamecomment: a round author photo, the
 * author's sKHNC, the sFTSJ value turned into display text by SFDateUtil.ToDateName, and the sZTNR
 * body. Rows are inflated once and their views cached in a ViewHolder tag. Each bind resets all
 * four fields, including a new image request for the recycled ImageView.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.RGameCommentItem;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RGameCommentAdapter extends BaseAdapter {

    private Context context;
    private List<RGameCommentItem> items = new ArrayList<RGameCommentItem>();
    private ImageLoader imageLoader;

    public RGameCommentAdapter(Context context, List<RGameCommentItem> items) {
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
        // getItem returns null and getItemId returns 0 for every row, so item data is reached only
        // through the list passed to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_gamecomment, null);
            holder.imgPhoto = (SFCircleImageView) convertView
                    .findViewById(R.id.imgPhoto);
            holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
            holder.txtDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.txtReply = (TextView) convertView.findViewById(R.id.tvReply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Author photos come from Constant.Photo_URL with sPHOTO as the id parameter; no options
        // are passed here, so the loader's defaults apply.
        imageLoader.displayImage(Constant.Photo_URL + "?id="
                + items.get(position).getsPHOTO(), holder.imgPhoto);
        holder.txtName.setText(items.get(position).getsKHNC());
        holder.txtDate.setText(SFDateUtil.ToDateName(items.get(position).getsFTSJ()));
        holder.txtReply.setText(items.get(position).getsZTNR());
        return convertView;
    }

    public class ViewHolder {
        SFCircleImageView imgPhoto;
        TextView txtName;
        TextView txtDate;
        TextView txtReply;
    }

}
