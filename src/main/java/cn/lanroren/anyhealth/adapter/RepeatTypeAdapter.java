/*
 * Shows a list of day entries. Each entry is a map whose "Key" holds the label and whose "Value"
 * is "1" for the selected style. Rows are recycled through a ViewHolder tag and repainted on every
 * bind, so a reused row shows only the state of its current entry.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.HashMap;
import java.util.List;

/**
 * Title: RepeatTypeAdapter
 * Description: 星期Adapter
 */
public class RepeatTypeAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	/**
	 * Each map must contain both "Key" and "Value"; getView calls equals on "Value", so a missing
	 * value would throw there.
	 */
	private List<HashMap<String, String>> items;

	public RepeatTypeAdapter(Context context, List<HashMap<String, String>> items){
		this.context = context;
		this.items = items;
		// The inflater is fetched once here and reused for every new row.
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only new rows inflate item_repeattype and look up lineRepeatType and txtDay; recycled
		// rows reuse the holder stored in their tag.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_repeattype, null);
			holder.container = (LinearLayout)convertView.findViewById(R.id.lineRepeatType);
			holder.dayText = (TextView)convertView.findViewById(R.id.txtDay);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.dayText.setText(items.get(position).get("Key"));
		// Any value other than "1", for example "0", gets the gray style. Both branches set the
		// background and the text colour, so a recycled row never keeps the previous entry's look.
		if(items.get(position).get("Value").equals("1")){	// checked
			holder.container.setBackgroundResource(R.color.bg_GreenBlue);
			holder.dayText.setTextColor(context.getResources().getColor(android.R.color.white));
		}
		else{
			holder.container.setBackgroundResource(R.color.bg_LightGray);
			holder.dayText.setTextColor(context.getResources().getColor(R.color.font_Gray));
		}

		return convertView;
	}

	public class ViewHolder{
		LinearLayout container = null;
		TextView dayText = null;
	}

}
