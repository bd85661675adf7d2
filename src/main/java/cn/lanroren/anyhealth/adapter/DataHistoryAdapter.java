/*
 * Shows measurement history rows, each a map read for its "value" and "date" keys. The value is
 * parsed as a double, passed through SFMathUtil.round with 2 and displayed as text, while the date
 * string is shown as given.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.base.util.SFMathUtil;

import java.util.HashMap;
import java.util.List;

public class DataHistoryAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so the row count follows whatever this list holds when the list view
     * asks.
     */
    private List<HashMap<String, String>> records;//历史记录

    public DataHistoryAdapter(Context c, List<HashMap<String, String>> lstChat) {
        records = lstChat;
        context = c;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so a record cannot be fetched through getItem and has to be read from the
        // list by index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        public TextView txtMeasureValue = null;
        public TextView txtMeasureDate = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_datahistory, null);

            holder.txtMeasureValue = (TextView) convertView.findViewById(R.id.txtMeasureValue);
            holder.txtMeasureDate = (TextView) convertView.findViewById(R.id.txtMeasureDate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Double.parseDouble throws on a missing (null) or non-numeric "value", so every record
        // must carry a numeric string such as "72.456".
        holder.txtMeasureValue.setText(SFMathUtil.round(Double.parseDouble(records.get(position).get("value")),2).toString());
        holder.txtMeasureDate.setText(records.get(position).get("date"));

        return convertView;
    }
}
