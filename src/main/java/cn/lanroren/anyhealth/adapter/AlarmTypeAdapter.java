/*
 * Shows one row per AlarmGroup with the group name and a nested SFListView of its alarms. Each
 * bind gives the nested list a new AlarmItemAdapter and a new click listener. Taps on an inner
 * item are forwarded to the listener passed to the constructor, so one outer handler serves every
 * group.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.AlarmGroup;
import cn.lanroren.anyhealth.model.AlarmItem;
import cn.lanroren.control.SFListView;

import java.util.List;

public class AlarmTypeAdapter extends BaseAdapter {
	List<AlarmGroup> groups;
	AdapterView.OnItemClickListener itemClickListener;
	private LayoutInflater inflater;
	Context context;
	public AlarmTypeAdapter(Context context, List<AlarmGroup> groups, AdapterView.OnItemClickListener clickListener) {
		this.groups = groups;
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemClickListener = clickListener;
	}

	@Override
	public int getCount() {
		return groups.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.group_alarm, null);
			holder.groupNameView = (TextView) convertView.findViewById(R.id.txtGroupName);
			holder.itemListView = (SFListView)convertView.findViewById(R.id.lvNotification);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.groupNameView.setText(groups.get(position).getGroupName());
		List<AlarmItem> items = groups.get(position).getNotifis();
		// A new adapter is built on every bind, so a recycled row always shows the current group's
		// items.
		AlarmItemAdapter adapter = new AlarmItemAdapter(context, items);
		holder.itemListView.setAdapter(adapter);
		// The listener is replaced on each bind so that it captures this row's group position. The
		// forwarded call carries the item index within the group as the position and the group
		// index in the id slot.
		holder.itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int viewPosition, long id) {
				itemClickListener.onItemClick(adapterView, view, viewPosition, position);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView groupNameView = null;
		SFListView itemListView = null;
	}
}
