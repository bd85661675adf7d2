/*
 * Lists rooms as rows of two text fields, each row backed by a map of strings. Views are recycled
 * through a RoomViewHolder tag, and both texts are rewritten on every bind.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.HashMap;
import java.util.List;

/**
 * Title: RoomAdapter
 * Description: 病房Adapter
 */
public class RoomAdapter extends BaseAdapter {

	/**
	 * Each map supplies the room name under "FJMC" and the second field under "GKBZ"; the adapter
	 * reads no other keys.
	 */
	List<HashMap<String, String>> rooms;
	Context context;
	LayoutInflater inflater;

	public RoomAdapter(Context context, List<HashMap<String, String>> rooms){
		this.context = context;
		this.rooms = rooms;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.rooms.size();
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
		RoomViewHolder holder = null;
		// Only a new row inflates item_room and looks up its two TextViews. A recycled row gets
		// them back from the holder in its tag.
		if(convertView == null){
			holder = new RoomViewHolder();
			convertView = inflater.inflate(R.layout.item_room, null);
			holder.roomName = (TextView) convertView.findViewById(R.id.txtFJMC);
			holder.statusText = (TextView) convertView.findViewById(R.id.txtGKBZ);
			convertView.setTag(holder);
		}
		else{
			holder = (RoomViewHolder) convertView.getTag();
		}

		// Both keys are read on every bind, so a reused row never keeps text from an earlier
		// position.
		holder.roomName.setText(rooms.get(position).get("FJMC"));
		holder.statusText.setText(rooms.get(position).get("GKBZ"));

		return convertView;
	}

	class RoomViewHolder{
		public TextView roomName = null;
		public TextView statusText = null;
	}
}
