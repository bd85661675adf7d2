/*
 * Shows function categories from a names array and gives each of the first seven rows its own
 * icon, background and text colour, in a selected or an unselected form. The selection is the
 * single index held in selectedPosition, which is set from outside through setSelectedPosition and
 * compared with each position while binding. Rows are recycled through ViewHolder, so each branch
 * rewrites the background, icon and colour together, leaving nothing from the row's previous
 * position.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

public class ModuleTypeAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	/**
	 * -1 matches no position, so every row draws unselected until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;// 选中的位置

	String[] names = null;

	public ModuleTypeAdapter(Context context,String[] names) {
		this.context = context;
		this.names = names;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count follows the names array, while styling branches exist only for positions 0
		// to 6; a row past that gets its text but keeps whatever background and icon its recycled
		// view last had.
		return names.length;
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

		ViewHolder viewHolder = null;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_moduletype, null);
			viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			viewHolder.txtTypeName = (TextView) convertView.findViewById(R.id.txtTypeName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//根据种类给出不同图标
		if (position == 0) {
			// Each position has its own selected resources; for example position 2, when selected,
			// uses bg_function_on3, fuction_no3 and Sel_Font_3.
			if (selectedPosition == position) {
				convertView.setBackgroundResource(R.drawable.bg_function_on1);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no1);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.Sel_Font_1));

			} else {
				// All unselected rows share bg_function_off and UnSel_Font and differ only in
				// their _off icon.
				convertView.setBackgroundResource(R.drawable.bg_function_off);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no1_off);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.UnSel_Font));
			}
		} else if (position == 1) {
			if (selectedPosition == position) {
				convertView.setBackgroundResource(R.drawable.bg_function_on2);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no2);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.Sel_Font_2));
			}else{
				convertView.setBackgroundResource(R.drawable.bg_function_off);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no2_off);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.UnSel_Font));
			}
		} else if (position == 2) {
			if (selectedPosition == position) {
				convertView.setBackgroundResource(R.drawable.bg_function_on3);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no3);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.Sel_Font_3));
			}else{
				convertView.setBackgroundResource(R.drawable.bg_function_off);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no3_off);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.UnSel_Font));
			}
		} else if (position == 3) {
			if (selectedPosition == position) {
				convertView.setBackgroundResource(R.drawable.bg_function_on4);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no4);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.Sel_Font_4));
			}else{
				convertView.setBackgroundResource(R.drawable.bg_function_off);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no4_off);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.UnSel_Font));
			}
		}else if (position == 4) {
			if (selectedPosition == position) {
				convertView.setBackgroundResource(R.drawable.bg_function_on5);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no5);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.Sel_Font_5));
			}else{
				convertView.setBackgroundResource(R.drawable.bg_function_off);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no5_off);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.UnSel_Font));
			}
		}else if(position == 5){
			if (selectedPosition == position) {
				// The same three settings as the other positions, set in a different order, which
				// does not change the result.
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.Sel_Font_6));
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no6);
				convertView.setBackgroundResource(R.drawable.bg_function_on6);
			}else{
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.UnSel_Font));
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no6_off);
				convertView.setBackgroundResource(R.drawable.bg_function_off);
			}
		}else if(position == 6){
			if (selectedPosition == position) {
				convertView.setBackgroundResource(R.drawable.bg_function_on7);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no7);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.Sel_Font_7));
			}else{
				convertView.setBackgroundResource(R.drawable.bg_function_off);
				viewHolder.imgIcon.setImageResource(R.mipmap.fuction_no7_off);
				viewHolder.txtTypeName.setTextColor(ContextCompat.getColor(context,R.color.UnSel_Font));
			}
		}

		// The text is set after the styling branches, so every row, including those without a
		// branch, shows its name.
		viewHolder.txtTypeName.setText(names[position]);
		return convertView;
	}

	/**
	 * Only stores the index; rows already on screen change only when getView runs again, for
	 * instance after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public class ViewHolder {
		public ImageView imgIcon = null;
		public TextView txtTypeName = null;

	}

}
