/*
 * Binds a list of GameItem records to item_gamehistory rows, each showing an image, a name, a
 * count against a limit and a date range. getView inflates a row only when no recycled view is
 * passed in. It stores the looked-up child views in a ViewHolder kept as the view tag, so later
 * binds skip findViewById. Each item's getbRunGame flag chooses both the image base URL and the
 * label of the count line, so one row layout serves two kinds of record.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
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

public class GameHistoryAdapter extends BaseAdapter {

    private Context context;

    /**
     * The constructor replaces this with the caller's list and keeps that reference. Changes the
     * caller makes to the list show up after notifyDataSetChanged.
     */
    private List<GameItem> items = new ArrayList<>();

    private ImageLoader imageLoader;

    public GameHistoryAdapter(Context context, List<GameItem> items) {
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
            view = View.inflate(context, R.layout.item_gamehistory, null);
            holderView = new ViewHolder();
            holderView.photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            holderView.name = (TextView) view.findViewById(R.id.tvGameName);
            holderView.peopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
            holderView.date = (TextView) view.findViewById(R.id.tvGameDate);
            view.setTag(holderView);
        } else {
            holderView = (ViewHolder) view.getTag();
        }

        // When getbRunGame is true, the image comes from Media_URL and the label is 团数. Otherwise
        // it comes from Photo_URL and the label is 人数. The image URL is always the base, then
        // ?id=, then getsPHOTO.
        if (items.get(i).getbRunGame()) {
            imageLoader.displayImage(Constant.Media_URL + "?id=" + items.get(i).getsPHOTO(), holderView.photo);
            // A getiRSXZ of 0 prints 无限制 in place of the limit. For example, iCJRS 3 with iRSXZ 10
            // in the second branch gives 人数：3/10.
            if (items.get(i).getiRSXZ() == 0) {
                holderView.peopleNum.setText("团数：" + items.get(i).getiCJRS() + "/无限制");
            } else {
                holderView.peopleNum.setText("团数：" + items.get(i).getiCJRS() + "/" + items.get(i).getiRSXZ());
            }
        } else {
            imageLoader.displayImage(Constant.Photo_URL + "?id=" + items.get(i).getsPHOTO(), holderView.photo);
            if (items.get(i).getiRSXZ() == 0) {
                holderView.peopleNum.setText("人数：" + items.get(i).getiCJRS() + "/无限制");
            } else {
                holderView.peopleNum.setText("人数：" + items.get(i).getiCJRS() + "/" + items.get(i).getiRSXZ());
            }
        }

        holderView.name.setText(items.get(i).getsBSMC());
        // Start and end values are joined with 至 exactly as the item holds them, with no date
        // formatting applied.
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
