/*
 * Lists name and value pairs from maps keyed "Name", "Unit" and "Value". The name column shows the
 * name, with the unit in brackets when there is one, and the value column shows Value as given.
 * Rows reuse their recycled view and the ViewHolder kept in its tag.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.HashMap;
import java.util.List;

public class ViewDataAdapter extends BaseAdapter {
	List<HashMap<String, String>> items;
	Context context;
	private LayoutInflater inflater;

	public ViewDataAdapter(Context cxt, List<HashMap<String, String>> items) {
		this.items = items;
		this.context = cxt;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_viewdata, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.txtItemName);
			holder.valueText = (TextView) convertView.findViewById(R.id.txtItemValue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // TextUtils.isEmpty is true for both null and "", so a map with a missing or empty "Unit"
        // shows the bare name. With Name "Weight" and Unit "kg", the label reads "Weight( kg )".
        if(!TextUtils.isEmpty(items.get(position).get("Unit"))){
            holder.nameText.setText(items.get(position).get("Name") + "( " + items.get(position).get("Unit") + " )");
        }else {
            holder.nameText.setText(items.get(position).get("Name"));
        }
        holder.valueText.setText(items.get(position).get("Value"));
		return convertView;
	}

	public class ViewHolder {
		TextView nameText = null;
		TextView valueText = null;
	}
}
