/*
 * Lists parameter groups, each row holding a group title, an edit area and a nested list that a
 * new ParamAdapter fills with that group's items. All groups share one values map and one click
 * listener passed in by the caller. The edit area's tag tells the listener which group was tapped.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.ParamGroup;
import cn.lanroren.control.SFListView;

import java.util.HashMap;
import java.util.List;

public class ParamGroupAdapter extends BaseAdapter   {

	private LayoutInflater inflater;
	// 数据源
	private List<ParamGroup> groups;
	// 健康参数数据信息
	private HashMap<String, String> values;
	private ParamAdapter paramAdapter;
	private BaseActivity activity;
	private View.OnClickListener clickListener;
	/**
	 * The activity serves both as the inflater's source and as the context handed to every nested
	 * ParamAdapter.
	 */
	public ParamGroupAdapter(BaseActivity activity, List<ParamGroup> groups,
			HashMap<String, String> values,View.OnClickListener clickListener) {
		this.groups = groups;
		this.values = values;
		this.activity = activity;
		this.clickListener=clickListener;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.groups.size();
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
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_paramgroup, null);
			holder.relEdit = (RelativeLayout) convertView
					.findViewById(R.id.relEdit);
			holder.txtGroupName = (TextView) convertView
					.findViewById(R.id.txtGroupName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtGroupName.setText(groups.get(position).getName());
		// The tag joins the group's type name and name with a comma, for example "T,Blood" from
		// type name T and name Blood.
		holder.relEdit.setTag(groups.get(position).getTypeName()+","+groups.get(position).getName());
		holder.relEdit.setOnClickListener(this.clickListener);
		SFListView lvParam = (SFListView) convertView.findViewById(R.id.lvParam);
		// A new ParamAdapter is built for every bind, and the field keeps only the adapter from
		// the latest bind.
		paramAdapter = new ParamAdapter(groups.get(position).getName(),activity, groups.get(position).getItems(), values);
		lvParam.setAdapter(paramAdapter);

		return convertView;
	}
	
	public class ViewHolder {
		public TextView txtGroupName = null;
		public RelativeLayout relEdit = null;
	}


}
