/*
 * Shows a list of selectable options, each a map holding "Key", "Value" and "Check" strings.
 * getView prints Value, stores Key as the text view's tag and styles the row by Check. "1" picks
 * the highlighted look with the icon "khtx/icon_check_<Key>.png", and any other value picks the
 * plain look with "khtx/icon_<Key>.png". The adapter holds no selection state of its own, so the
 * look follows "Check" at draw time.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.HashMap;
import java.util.List;

public class TXLBAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, String>> items;

	public TXLBAdapter(Context context, List<HashMap<String, String>> items) {
		this.context = context;
		this.items = items;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_txlb, null);
			holder.txlbLayout = (LinearLayout) convertView
					.findViewById(R.id.lineTXLB);
			holder.txlbImage = (ImageView) convertView
					.findViewById(R.id.imgTXLB);
			holder.txlbText = (TextView) convertView.findViewById(R.id.txtTXLB);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txlbText.setText(items.get(position).get("Value"));
		// The key is kept as the TextView's tag, so code that receives the view can read the
		// option's key back without going to the list.
		holder.txlbText.setTag(items.get(position).get("Key"));
		// equals is called on the map value, so an item with no "Check" entry throws
		// NullPointerException here. Both branches set the icon, background and text colour, so a
		// recycled row never keeps the other state's styling.
		if(items.get(position).get("Check").equals("1")){
			holder.txlbImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context,"khtx/icon_check_"+items.get(position).get("Key")+".png"));
			holder.txlbLayout.setBackgroundResource(R.color.bg_GreenBlue);
			holder.txlbText.setTextColor(context.getResources().getColor(android.R.color.white));
		}else{
			holder.txlbImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context,"khtx/icon_"+items.get(position).get("Key")+".png"));
			holder.txlbLayout.setBackgroundResource(R.color.bg_LightGray);
			holder.txlbText.setTextColor(context.getResources().getColor(R.color.font_Gray));
		}
		
		return convertView;
	}

	public class ViewHolder {
		LinearLayout txlbLayout = null;
		ImageView txlbImage = null;
		TextView txlbText = null;

	}

}
