/*
 * Fills item_gameinvite rows for a selectable list of GameInviteItem entries, each with an image,
 * a name line, a detail line and a checkbox. Rows are reused through a ViewHolder stored in the
 * view tag. getisMyGame splits entries into two shapes. One shape shows sKHBZ or sKHNC with sQY1
 * and sQY2 and an image from Photo_URL. The other shows sGNAME, iCYSL and an optional sGDESC with
 * an image from Media_URL. The checkbox only mirrors isbSel, and the adapter attaches no listener
 * to it.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.GameInviteItem;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameInviteAdapter extends BaseAdapter {

    private Context context;
    private List<GameInviteItem> items;
    private ImageLoader imageLoader;

    public GameInviteAdapter(Context context, List<GameInviteItem> items) {
        super();
        this.context = context;
        this.items = items;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the model object itself, so callers can read or change its isbSel state by
        // position and then refresh the list.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.item_gameinvite, null);
            holder = new ViewHolder();
            holder.imgPHOTO = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvRegion = (TextView) view.findViewById(R.id.tvRegion);
            holder.cbSelItem = (CheckBox) view.findViewById(R.id.cbSelItem);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both branches set every view, the checkbox included, because a recycled row still shows
        // the previous entry's values.
        if (items.get(i).getisMyGame()) {
            imageLoader.displayImage(Constant.Photo_URL + "?id=" + items.get(i).getsPHOTO(), holder.imgPHOTO);
            // TextUtils.isEmpty treats null and an empty string alike. sKHBZ is shown only when it
            // has text; otherwise sKHNC is used.
            if (!TextUtils.isEmpty(items.get(i).getsKHBZ())) {
                holder.tvName.setText(items.get(i).getsKHBZ());
            } else {
                holder.tvName.setText(items.get(i).getsKHNC());
            }
            holder.tvRegion.setText(items.get(i).getsQY1() + " " + items.get(i).getsQY2());
            holder.cbSelItem.setChecked(items.get(i).isbSel());

        } else {
            imageLoader.displayImage(Constant.Media_URL + "?id=" + items.get(i).getsPHOTO(), holder.imgPHOTO);
            holder.tvName.setText(items.get(i).getsGNAME());

            // With a non-empty sGDESC, the line is 人数：N人, three spaces, 宣言： and the text. For
            // example, iCYSL 5 with no sGDESC gives just 人数：5人.
            if (!TextUtils.isEmpty(items.get(i).getsGDESC())) {
                holder.tvRegion.setText("人数：" + items.get(i).getiCYSL() + "人   宣言：" + items.get(i).getsGDESC());
            } else {
                holder.tvRegion.setText("人数：" + items.get(i).getiCYSL() + "人");
            }
            holder.cbSelItem.setChecked(items.get(i).isbSel());

        }


        return view;
    }

    public class ViewHolder {
        public SFCircleImageView imgPHOTO;

        public TextView tvName;

        public TextView tvRegion;

        public CheckBox cbSelItem;
    }
}
