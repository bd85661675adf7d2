/*
 * Lists notifications, each row showing a fixed system avatar, a time built from the ChatItem's
 * TZSJ through SFDateUtil.ToDateName, and the TZNR content. Rows are recycled through ViewHolder,
 * so getView rewrites only these three views on each call.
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
import cn.lanroren.anyhealth.model.ChatItem;
import cn.lanroren.base.util.SFDateUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<ChatItem> items;
	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<ChatItem> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return null and 0 for every position, so a click handler cannot
		// recover the ChatItem through them; it has to index the same list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflation and view lookup happen only when no row is offered for reuse; otherwise the
		// holder cached in the tag is used.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message, null);
			viewHolder.lineMessage = (LinearLayout) convertView.findViewById(R.id.lineMessage);
			viewHolder.imgItemPhoto = (ImageView) convertView.findViewById(R.id.imgItemPhoto);
			viewHolder.txtFrom = (TextView) convertView.findViewById(R.id.txtFrom);
			viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			viewHolder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// The avatar is set to the same resource on every bind, so a recycled row never keeps
		// another image.
		viewHolder.imgItemPhoto.setImageResource(R.mipmap.photo_sys);
		// TZSJ is passed exactly as getTZSJ returns it; SFDateUtil turns it into the display text.
		viewHolder.txtTime.setText(SFDateUtil.ToDateName(items.get(position).getTZSJ()));
		viewHolder.txtContent.setText(items.get(position).getTZNR());

		return convertView;
	}

	public class ViewHolder {
		public LinearLayout lineMessage = null;
		public ImageView imgItemPhoto = null;
		public TextView txtFrom = null;
		public TextView txtTime = null;
		public TextView txtContent = null;
	}
}
