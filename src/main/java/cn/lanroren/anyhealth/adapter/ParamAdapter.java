/*
 * Renders one group's health parameters: each row shows an icon loaded from assets under jkpg/, a
 * name with an optional unit, and a value looked up in a shared map. The lookup key is built from
 * the item's code type, field and code value, and the same key is stored as the value view's tag.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.ParamItem;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.HashMap;
import java.util.List;

public class ParamAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ParamItem> items;
	private Context context;
	private String groupName;
	// 数据源
	HashMap<String, String> values;

	/**
	 * The values map is held by reference, so changes made to it by the caller appear at the next
	 * bind.
	 */
	public ParamAdapter(String groupName, Context context,
			List<ParamItem> items, HashMap<String, String> values) {
		this.groupName = groupName;
		this.items = items;
		this.values = values;
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items.size();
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
			convertView = inflater.inflate(R.layout.item_param, null);
			holder.imgParam = (ImageView) convertView
					.findViewById(R.id.imgParam);
			holder.txtParamName = (TextView) convertView
					.findViewById(R.id.txtParamName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取数据源，如果有数据则显示数据
		holder.imgParam.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(
				this.context, "jkpg/" + this.items.get(position).getIcon()));
		// The value view is found on every bind rather than cached in ViewHolder.
		TextView txtParamVal = (TextView) convertView
				.findViewById(R.id.txtParamVal);
		// With a unit the name reads like "Name(unit)"; an empty or null unit shows the name
		// alone.
		if (!TextUtils.isEmpty(items.get(position).getUnit())) 
			holder.txtParamName.setText(this.items.get(position).getName() + "("
					+ this.items.get(position).getUnit() + ")");			
		else
			holder.txtParamName.setText(this.items.get(position).getName());
		// Three key forms: with no field, codeType + "XM" + codeValue (for example A, 2 gives
		// "AXM2"); with a field and codeValue 0, the field alone; otherwise codeType + field +
		// codeValue (A, B, 3 gives "AB3").
		String tag;
		if(TextUtils.isEmpty(this.items.get(position).getFiled())){
			tag = this.items.get(position).getCodeType()+"XM"+this.items.get(position).getCodeValue();
		}
		else if(this.items.get(position).getCodeValue()==0) {
			tag = this.items.get(position).getFiled();
		}
		else
			tag = this.items.get(position).getCodeType()
					+ this.items.get(position).getFiled()
					+ this.items.get(position).getCodeValue();
		txtParamVal.setTag(tag);
		// A key missing from the map passes null to setText.
		txtParamVal.setText(values.get(tag));
		return convertView;
	}

	// 缓存控件
	public class ViewHolder {
		public ImageView imgParam = null;
		public TextView txtParamName = null;
	}

}
