/*
 * Binds GameItem records to item_gamejion rows with an image, a name, a colored
 * count-against-limit line and a date range. A ViewHolder stored as the view tag lets recycled
 * rows skip the findViewById lookups. getbRunGame is tested twice: first to choose Media_URL or
 * Photo_URL for the image, then to choose the 团数 or 人数 label. The count line is built as HTML font
 * markup and turned into styled text by Html.fromHtml before it is set on the TextView.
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
import cn.lanroren.anyhealth.model.GameItem;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GameJionAdapter extends BaseAdapter {

    private Context context;

    /**
     * The constructor replaces this with the caller's list. The adapter reads that same list on
     * every getCount and getView.
     */
    private List<GameItem> items = new ArrayList<>();

    private ImageLoader imageLoader;

    public GameJionAdapter(Context context, List<GameItem> items) {
        this.context = context;
        this.items = items;

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holderView;
        if (view == null) {
            view = View.inflate(context, R.layout.item_gamejion, null);
            holderView = new ViewHolder();
            holderView.photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            holderView.date = (TextView) view.findViewById(R.id.tvGameDate);
            holderView.peopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
            holderView.name = (TextView) view.findViewById(R.id.tvGameName);

            view.setTag(holderView);
        } else {
            holderView = (ViewHolder) view.getTag();
        }


        // The image URL is the chosen base followed by ?id= and getsPHOTO.
        if (items.get(i).getbRunGame()){
            imageLoader.displayImage(Constant.Media_URL + "?id=" + items.get(i).getsPHOTO(), holderView.photo);
        }else {
            imageLoader.displayImage(Constant.Photo_URL + "?id=" + items.get(i).getsPHOTO(), holderView.photo);
        }
        holderView.name.setText(items.get(i).getsBSMC());

        // The label and the slash are wrapped in one font color and getiCJRS in another, so the
        // current count stands out from the text around it.
        if (items.get(i).getbRunGame()) {

            // A getiRSXZ of 0 prints 无限制 inside the label-colored tag instead of a limit number.
            if (items.get(i).getiRSXZ() == 0) {
                holderView.peopleNum.setText(Html.fromHtml( "<font color='#AAAAAA'>团数：</font><font color='#FF9561'>" + items.get(i).getiCJRS() + "</font><font color='#AAAAAA'>/无限制</font>"));
            } else {
                // Only the label, the count and the slash sit inside font tags. getiRSXZ follows
                // outside them, so it takes the TextView's own color. For example, iCJRS 4 with
                // iRSXZ 8 renders 团数：4/8 with only the 4 highlighted.
                holderView.peopleNum.setText(Html.fromHtml( "<font color='#AAAAAA'>团数：</font><font color='#FF9561'>" + items.get(i).getiCJRS() + "</font><font color='#AAAAAA'>/</font>" + items.get(i).getiRSXZ() + ""));
            }
        } else {
            if (items.get(i).getiRSXZ() == 0) {
                holderView.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>" + items.get(i).getiCJRS()+ "</font><font color='#AAAAAA'>/无限制</font>"));
            } else {
                holderView.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>" + items.get(i).getiCJRS()+ "</font><font color='#AAAAAA'>/</font>" + items.get(i).getiRSXZ() + ""));
            }
        }
        // The two values are joined with 至 as stored, with no date parsing or formatting.
        holderView.date.setText(items.get(i).getsKSRQ() + "至" + items.get(i).getsJSRQ());
        return view;
    }

    public class ViewHolder {
        SFCircleImageView photo;
        TextView name;
        TextView peopleNum;
        TextView date;
    }
}
