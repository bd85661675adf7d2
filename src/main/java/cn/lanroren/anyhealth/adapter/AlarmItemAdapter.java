/*
 * Binds a list of AlarmItem records to item_alarm rows, reusing rows through a ViewHolder kept in
 * the view tag. Each row shows the content text, the characters at index 10 to 15 of TXSJ, a cycle
 * label decoded from TXZQ, and an asset icon chosen by TXLX. getItem and getItemId carry no data,
 * so callers must look items up by position.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.AlarmItem;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.List;

public class AlarmItemAdapter extends BaseAdapter {
	List<AlarmItem> items;
	private LayoutInflater inflater;
	Context context;
	/**
	 * Index 0 is Sunday, which lines up with the weekly flags read from TXZQ index 1 onward.
	 */
	String[] weekNames = {"日", "一", "二", "三", "四", "五", "六"};

	public AlarmItemAdapter(Context context, List<AlarmItem> items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_alarm, null);
			holder = new ViewHolder();
			holder.contentText = (TextView) convertView.findViewById(R.id.txtTXNR);
			holder.timeText = (TextView) convertView.findViewById(R.id.txtTXSJ);
			holder.cycleText = (TextView) convertView.findViewById(R.id.txtTXZQ);
			holder.markImage = (ImageView) convertView.findViewById(R.id.imgMark);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.contentText.setText(items.get(position).getTXNR());
		String strCycle = items.get(position).getTXZQ();
		String strValue = strCycle.toUpperCase();//转化为大写
		// TXSJ must be at least 16 characters long, or substring throws.
		holder.timeText.setText(items.get(position).getTXSJ().substring(10, 16));
		// Letters are tested in the order O, D, W anywhere in the upper-cased cycle string, so the
		// first match wins; a string containing none of them is read as monthly.
		if (strValue.indexOf("O") != -1) {// 仅一次
			holder.cycleText.setText("仅一次");
		}
		else if (strValue.indexOf("D") != -1) {// 每天
			holder.timeText.setText(items.get(position).getTXSJ().substring(10, 16));
			holder.cycleText.setText("每天");
		}
		else if (strValue.indexOf("W") != -1) {// 每周
			StringBuilder sBuilder = new StringBuilder("周");
			// Flags at indices 1 to 7 map to weekNames[i - 1], so the string needs at least 8
			// characters. For example, "W0100010" has '1' at index 2 and 6 and gives "周一五".
			for (int i = 1; i <= 7; i++) {
				if (strValue.charAt(i) == '1') {
					sBuilder.append(weekNames[i - 1]);
				}
			}
			holder.cycleText.setText(sBuilder.toString());
		}
		else {// 每月
			StringBuilder sBuilder = new StringBuilder();
			// Flags at indices 1 to 31 give the day numbers, so the string needs at least 32
			// characters; '1' at index 1 and 15 gives "1 15 号 ".
			for (int i = 1; i <= 31; i++) {
				if (strValue.charAt(i) == '1') {
					sBuilder.append(i).append(" ");
				}
			}
			sBuilder.append("号 ");
			holder.cycleText.setText(sBuilder.toString());
		}
		holder.markImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "khtx/warning_" + items.get(position).getTXLX() + ".png"));
		return convertView;
	}

	public class ViewHolder {
		TextView contentText = null;
		TextView timeText = null;
		TextView cycleText = null;
		ImageView markImage = null;
	}
}
