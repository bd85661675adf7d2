/*
 * Shows a list of card maps as rows with an icon and a name, using the layout resource passed in.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 卡片管理适配器
 */
public class CardManageAdapter extends ArrayAdapter<HashMap<String, String>> {
    private Context context;
    private int layoutRes;
    private List<HashMap<String, String>> cards;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public CardManageAdapter(Context context, int resource,
                             List<HashMap<String, String>> cards) {
        // The same list goes to ArrayAdapter, so count and item lookups come from it and follow
        // changes made through ArrayAdapter's add, insert and remove.
        super(context, resource, cards);
        this.context = context;
        this.layoutRes = resource;
        this.cards = cards;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // Inflated against parent without attaching, so the row's layout params match the
            // parent's type.
            convertView = inflater.inflate(layoutRes, parent, false);
        }

        // The drag_handle view shows the icon. Views are looked up on every bind because no holder
        // is kept.
        ImageView imgIcon = (ImageView) convertView
                .findViewById(R.id.drag_handle);
        TextView txtName = (TextView) convertView
                .findViewById(R.id.txtCardName);

        imageLoader.displayImage(Constant.Media_URL + "?id="
                + cards.get(position).get("ICON"), imgIcon);
        txtName.setText(cards.get(position).get("GNMC"));

        return convertView;
    }
}
