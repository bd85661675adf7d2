/*
 * Shows a list of plain strings, one TextView per row in the item_drop_down layout.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.ArrayList;
import java.util.List;

public class MyQuizAdapter extends BaseAdapter {
	private List<String> items = new ArrayList<String>();
	private Context context;

	public MyQuizAdapter(Context context, List<String> list) {
		this.context = context;
		this.items = list;
	}



	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	private class ViewHolder {
		private TextView label;
	}

	/**
	 * Reuses the recycled row's holder when there is one, and always rewrites the label, so reused
	 * rows never keep an old string.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_drop_down, null);
			v = new ViewHolder();
			v.label = (TextView) convertView.findViewById(R.id.txtDrop);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		v.label.setText(items.get(position));
		return convertView;
	}

}
