/*
 * Lists text rows from a string list, shading the first three rows and leaving the rest with the
 * layout's own background.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄入热量总计adapter
 */
public class CaloriesAnalysisAdapter extends BaseAdapter {

    private List<String> items = new ArrayList<>();
    private Context context;

    public CaloriesAnalysisAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Item and id are null and 0, so callers work from positions and their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_calories_analysis, null);
            vh = new ViewHolder();
            vh.text = (TextView) convertView
                    .findViewById(R.id.tvContent);
            // The layout's background is captured at inflation, so a recycled view that once
            // showed a top row can be restored for later rows.
            vh.defaultBackground = vh.text.getBackground();
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();

        }

        // Positions 0 to 2 get the WhiteSmoke color, and every other position resets to the
        // captured background.
        if (position < 3) {
            vh.text.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_WhiteSmoke));
            vh.text.setText(items.get(position));
        } else {
            ViewCompat.setBackground(vh.text, vh.defaultBackground);
            vh.text.setText(items.get(position));
        }

        return convertView;
    }

    class ViewHolder {
        TextView text;
        Drawable defaultBackground;
    }


}
