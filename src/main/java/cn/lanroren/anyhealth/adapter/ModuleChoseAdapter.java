/*
 * Lists configurable functions as rows that show only each map's GNMC name. Rows are recycled
 * through ViewHolder, while getItem and getItemId carry no data and return null and 0.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 功能配置Adapter
 *
 */
public class ModuleChoseAdapter extends BaseAdapter {

	/**
	 * Each entry is a string map, and only its GNMC value is read.
	 */
	private List<HashMap<String, String>> items;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public ModuleChoseAdapter(Context context, List<HashMap<String, String>> items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  imageLoader = ImageLoader.getInstance();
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
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A row is inflated and its views looked up only when convertView is null; a reused row
		// brings its holder in the tag.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chosemodule, null);
			viewHolder = new ViewHolder();
			viewHolder.lineModule = (LinearLayout) convertView.findViewById(R.id.lineModule);
			viewHolder.txtGNMC = (TextView) convertView.findViewById(R.id.txtGNMC);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A map without GNMC yields null here, and setText then shows an empty row label.
		viewHolder.txtGNMC.setText(items.get(position).get("GNMC"));

		return convertView;
	}

	public class ViewHolder {
		public LinearLayout lineModule = null;
		public TextView txtGNMC = null;
	}

}
