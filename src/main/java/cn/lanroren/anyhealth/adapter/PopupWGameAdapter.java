/*
 * Fills a list with one row per RGameItem, each showing that item's sGNAME in the tvGameName view
 * of item_popup_organize.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.RGameItem;

import java.util.List;

/**
 * 跑团选择弹出框: 每行一个跑团名称
 */
public class PopupWGameAdapter extends BaseAdapter {

    private Context context;
    private List<RGameItem> items;

    public PopupWGameAdapter(Context context, List<RGameItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list is read live and must not be null; later changes to it show after
        // notifyDataSetChanged.
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new rows are inflated; the text below is set every time because a recycled row
            // still shows its old name.
            convertView = View.inflate(context, R.layout.item_popup_organize, null);
        }
        ((TextView) convertView.findViewById(R.id.tvGameName)).setText(items.get(position).getsGNAME());
        return convertView;
    }
}
