/*
 * Supplies the rows of a participant ranking list: each CSZItem becomes one row with a round
 * photo, a rank that gets a badge for ranks 1 to 3, a name with an optional tag, a BSDF value and,
 * when listType is 4, a JLJF value. getView inflates item_gameinfo_participant only when no
 * recycled row is offered and caches its child views in a ViewHolder stored as the view's tag. It
 * then rebinds every field on each call, so any visual setting changed for one item has to be
 * reset for the others. The list given to the constructor is kept by reference, so getCount and
 * getView read whatever it holds when the list view asks.
 */
package cn.lanroren.anyhealth.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.CSZItem;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.imageloader.SFCircleBitmapDisplayer;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ParticipantAdapter extends BaseAdapter {
    Context context;
    List<CSZItem> items;
    LayoutInflater inflater;
    /**
     * Only the value 4 changes the output, by showing the llJLJF block with JLJF; any other value
     * hides it with GONE.
     */
    private int listType = 1; // 1:步数 4计量
    private int displayUnit = 1;// 1:步数 2:时间

    private ImageLoader imageLoader = null;
    private DisplayImageOptions displayOptions;

    public ParticipantAdapter(Context context, List<CSZItem> items,
                              int listType, int displayUnit) {
        this.context = context;
        this.items = items;
        this.listType = listType;
        this.displayUnit = displayUnit;
        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // Built once per adapter and shared by every row's image request, so getView does not
        // create new options on each bind.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .showImageOnFail(R.mipmap.photo1) // 设置图片加载失败图片
                .showImageOnLoading(R.mipmap.ic_launcher)
                .displayer(new SFCircleBitmapDisplayer()).build(); // 设置显示成圆形图片
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_gameinfo_participant,
                    null);
            holder.imgPhoto = (ImageView) convertView
                    .findViewById(R.id.imgPhoto);
            holder.txtRowID = (TextView) convertView
                    .findViewById(R.id.txtRowID);
            // Captured once at inflation, before any row changes it; getTextSize returns pixels,
            // which is why the reset further down uses COMPLEX_UNIT_PX rather than SP.
            holder.rowIDTextSize = holder.txtRowID.getTextSize();
            holder.txtKHNC = (TextView) convertView.findViewById(R.id.txtKHNC);
            holder.txtBSDF = (TextView) convertView.findViewById(R.id.txtBSDF);
            holder.txtJLJF = (TextView) convertView.findViewById(R.id.txtJLJF);
            holder.llJLJF = (LinearLayout) convertView
                    .findViewById(R.id.llJLJF);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The URL is Constant.Photo_URL plus an id query parameter; the request is issued on every
        // bind, so a recycled ImageView loads the current item's photo.
        imageLoader.displayImage(Constant.Photo_URL + "?id="
                + items.get(position).getPhotoID(), holder.imgPhoto,
                displayOptions);

        // A displayUnit other than 1 or 2 matches no case and leaves txtBSDF as it was, which on a
        // recycled row means the text of an earlier item.
        switch (this.displayUnit) {
            case 1:
                holder.txtBSDF.setText(String.valueOf(items.get(position)
                        .getiBSDF())
                        + "步");
                break;
            case 2:
                // Integer division truncates: a BSDF of 125 gives 2 and a BSDF of 59 gives 0
                // before the suffix is appended.
                int usetime = items.get(position).getiBSDF() / 60;
                holder.txtBSDF.setText(Integer.parseInt(String.valueOf(usetime))
                        + "分钟");
                break;
        }

        if (this.listType == 4) {// 计量
            holder.llJLJF.setVisibility(View.VISIBLE);
            holder.txtJLJF.setText(String
                    .valueOf(items.get(position).getiJLJF()));
        } else {
            holder.llJLJF.setVisibility(View.GONE);
        }

        // A rank of 0 or less shows no rank text and no badge.
        if (items.get(position).getiBSPM() > 0) {
            if(items.get(position).getiBSPM()==1)
            {
                holder.txtRowID.setBackgroundResource(R.mipmap.bg_rank_r);
                holder.txtRowID.setTextColor(Color.WHITE);
            }
            else if(items.get(position).getiBSPM()==2)
            {
                holder.txtRowID.setBackgroundResource(R.mipmap.bg_rank_o);
                holder.txtRowID.setTextColor(Color.WHITE);
            }
            else if(items.get(position).getiBSPM()==3)
            {
                holder.txtRowID.setBackgroundResource(R.mipmap.bg_rank_b);
                holder.txtRowID.setTextColor(Color.WHITE);
            }
            else {
                // Ranks above 3 clear any badge and white text that a recycled row may still carry
                // from a top-three item.
                holder.txtRowID.setBackground(null);
                holder.txtRowID.setTextColor(Color.BLACK);
            }
            // Ranks from 100 up get a fixed 12sp size; ranks 1 to 99 get back the pixel size saved
            // at inflation, undoing a 12sp size left on a recycled view.
            if(items.get(position).getiBSPM()>99){
                holder.txtRowID.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            } else {
                holder.txtRowID.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.rowIDTextSize);
            }
            holder.txtRowID.setText(String
                    .valueOf(items.get(position).getiBSPM()));
        } else {
            holder.txtRowID.setBackground(null);
            holder.txtRowID.setText("");
        }
        // FQRBZ is tested first, so an item that is both FQRBZ and SELF shows only the first tag;
        // every branch passes KHNC through SFStringUtil.formatString with 6.
        if (items.get(position).isFQRBZ()) {
            holder.txtKHNC.setText(Html.fromHtml("<font color=\"#000000\">"
                    + SFStringUtil.formatString(6, items.get(position).getKHNC()) + "</font><font color=\"#999999\">（发起人）</font>"));
        } else if (items.get(position).isSELF()) {
            holder.txtKHNC.setText(Html.fromHtml("<font color=\"#000000\">"
                    + SFStringUtil.formatString(6, items.get(position).getKHNC()) + "</font><font color=\"#999999\">（我）</font>"));
        } else {
            holder.txtKHNC.setText(SFStringUtil.formatString(6, items.get(position).getKHNC()));
        }

        return convertView;
    }

    /**
     * Holds the child views found once at inflation, plus the original rank text size that getView
     * restores for ranks below 100.
     */
    public class ViewHolder {
        public ImageView imgPhoto = null;
        public TextView txtKHNC = null;
        public TextView txtRowID = null;
        public float rowIDTextSize = 0f;
        public TextView txtBSDF = null;
        public TextView txtJLJF = null;
        public LinearLayout llJLJF = null;
    }
}
