/*
 * Binds a list of card maps to rows showing an icon, a name and a description, reusing rows
 * through a ViewHolder kept in the view tag. Icons are fetched by Universal Image Loader from
 * Constant.Media_URL, with the card's ICON value as the id query parameter. GNMC and GNMS fill the
 * two texts.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 添加卡片适配器
 */
public class CardAddAdapter extends BaseAdapter {
    private List<HashMap<String, String>> cards;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public CardAddAdapter(Context context, List<HashMap<String, String>> cards) {
        this.context = context;
        this.cards = cards;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shared Universal Image Loader singleton. It must be initialized with a configuration
        // before displayImage is used.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Views are looked up once per inflated row, and recycled rows take their holder from the
        // tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_card_add, null);

            holder.imgCardIcon = (ImageView) convertView
                    .findViewById(R.id.imgCardIcon);
            holder.txtCardMC = (TextView) convertView
                    .findViewById(R.id.txtCardMC);
            holder.txtCardMS = (TextView) convertView
                    .findViewById(R.id.txtCardMS);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind requests the icon again for the current position, so a recycled ImageView is
        // pointed at this card's image.
        imageLoader.displayImage(Constant.Media_URL + "?id="
                + cards.get(position).get("ICON"), holder.imgCardIcon);
        holder.txtCardMC.setText(cards.get(position).get("GNMC"));
        holder.txtCardMS.setText(cards.get(position).get("GNMS"));

        return convertView;
    }

    public class ViewHolder {
        public ImageView imgCardIcon = null;
        public TextView txtCardMC = null;
        public TextView txtCardMS = null;
    }
}
