/*
 * Builds an editable form from a list of field maps. Each row shows "Name", with "Unit" in
 * parentheses when present, and an EditText preloaded with "Value". Text typed into it is written
 * straight back into that row's map under "Value". The watcher is attached once per inflated view
 * and finds its row through the holder's position field, which getView updates on every bind.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.HashMap;
import java.util.List;

public class DataItemAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> items;
	private LayoutInflater inflater;

	public DataItemAdapter(Context c, List<HashMap<String, String>> lstChat) {
		context = c;
		items = lstChat;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		public TextView txtDataItem = null;
		public EditText edtDataItem = null;
		/**
		 * -1 marks a holder that is being rebound, during which edits must not be stored.
		 */
		public int position = -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_dataitem, null);

			holder.txtDataItem = (TextView) convertView.findViewById(R.id.txtDataItem);
			holder.edtDataItem = (EditText) convertView.findViewById(R.id.edtDataItem);
			final ViewHolder watched = holder;
			holder.edtDataItem.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Skipping negative positions keeps the programmatic setText in getView from
					// writing into any map.
					if (watched.position >= 0)
						items.get(watched.position).put("Value", s.toString());
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// TextUtils.isEmpty treats null and "" alike. With Name "Weight" and Unit "kg" the label
		// reads "Weight( kg )".
		if (!TextUtils.isEmpty(items.get(position).get("Unit")))
			holder.txtDataItem.setText(items.get(position).get("Name") + "( " + items.get(position).get("Unit") + " )");
		else
			holder.txtDataItem.setText(items.get(position).get("Name"));

		// The "NotNull" flag and "Key" travel as view tags, so code reading the form's views can
		// tell which fields are required and which key each input belongs to.
		holder.txtDataItem.setTag(items.get(position).get("NotNull"));

		holder.edtDataItem.setTag(items.get(position).get("Key"));
		// Clearing position before setText matters: when a view is recycled from row 3 to row 7,
		// the watcher would otherwise store row 7's value into row 3's map.
		holder.position = -1;
		holder.edtDataItem.setText(items.get(position).get("Value"));
		holder.position = position;

		return convertView;
	}
}
