/*
 * Binds a list of SportHSItem records to list rows laid out by hf_sport_hs_listitem. getView
 * inflates a row only when no recycled view is offered. It keeps the row's child views in a
 * ViewHolder stored as the view's tag, then writes the fields of the item at that position into
 * them. The percentage text colour and the row background are chosen per position, so both are set
 * on every call and none of them is left over from a recycled row.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.SportHSItem;

import java.util.List;

public class SportAdapter extends BaseAdapter {
	private Context context = null;
	private List<SportHSItem> items = null;
	
	public SportAdapter(Context context, List<SportHSItem> items) {
		this.context = context;
		this.items =items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { //绘制每个view 
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.hf_sport_hs_listitem, null);

			holder.measureDateText = (TextView) convertView.findViewById(R.id.txt_hf_sport_clsj_d);
			holder.burnedEnergyText = (TextView) convertView.findViewById(R.id.txt_hf_sport_BXJL);
			holder.measureTimeText = (TextView) convertView.findViewById(R.id.txt_hf_sport_clsj);
			holder.sampleCountText = (TextView) convertView.findViewById(R.id.txt_hf_sport_SJBS);
			holder.completionText = (TextView) convertView.findViewById(R.id.txt_hf_sportWCBFB);
			holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.rlYDXX);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getiBXJL() is divided by 1000.0 and printed with one decimal, so 2500 becomes "2.5".
		// String.format uses the default locale, so the decimal mark follows the device setting.
		holder.burnedEnergyText.setText(String.format("%.1f",items.get(position).getiBXJL()/1000.0));
		holder.sampleCountText.setText(String.valueOf(items.get(position).getiSJBS()));
		holder.measureTimeText.setText(items.get(position).getsCLSJ());
		holder.measureDateText.setText(items.get(position).getsCLSJ_D());
        holder.completionText.setText(String.format("%.1f",items.get(position).getWCBFB())+"%");

		// The comparison is strict: a value of exactly 100 shows "100.0%" in font_DarkRed, and
		// only values above 100 turn font_LawnGreen.
		if( items.get(position).getWCBFB()>100 ){
			holder.completionText.setTextColor(ContextCompat.getColor(context, R.color.font_LawnGreen));
		}else{
			holder.completionText.setTextColor(ContextCompat.getColor(context, R.color.font_DarkRed));
		}
		
		// The last row gets the hisdata_bg_bottom background, and every other row, including a
		// recycled former last row, is reset to hisdata_bg.
		if (position==items.size()-1) {
			holder.infoLayout.setBackgroundResource(R.drawable.hisdata_bg_bottom);
		}else {
			holder.infoLayout.setBackgroundResource(R.drawable.hisdata_bg);
		}
		
		return convertView;
	}
	
	public static class ViewHolder {
		private RelativeLayout infoLayout;
		private TextView measureDateText;
		private TextView burnedEnergyText;	
		private TextView measureTimeText;
		private TextView sampleCountText;
		private TextView completionText;
	}
}
