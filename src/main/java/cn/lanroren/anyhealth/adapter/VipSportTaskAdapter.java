/*
 * Builds one card per VipSportTaskItem from item_vipsporttask. Each card has an ordinal label, the
 * task's text fields, an energy figure in kcal and an animated cover that Glide loads from the
 * item's URL. Views are reused through a ViewHolder in the row's tag. The cover request is cleared
 * before each new load, so a recycled card does not show another task's image.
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
import cn.lanroren.anyhealth.model.VipSportTaskItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class VipSportTaskAdapter extends BaseAdapter {
	private Context context = null;
	private List<VipSportTaskItem> items = null;
	
	public VipSportTaskAdapter(Context context, List<VipSportTaskItem> items) {
		this.context = context;
		this.items =items;
	}
	
	/**
	 * Indexes a fixed ten-entry table, so n must be 0 to 9, and any other value throws
	 * ArrayIndexOutOfBoundsException. getView calls it only with 1 to 9.
	 */
	private String toChineseNumeral(int n) {
		String sNumStr[] = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
		return sNumStr[n];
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_vipsporttask, null);
			
			holder.taskNumText = (TextView) convertView.findViewById(R.id.txtRWNum);
			holder.taskNameText = (TextView) convertView.findViewById(R.id.txtRWMC); //任务名称
			holder.energyText = (TextView) convertView.findViewById(R.id.txtRLXH); //热量消耗
			holder.descText = (TextView) convertView.findViewById(R.id.txtZYSX); //注意事项
			holder.exerciseText = (TextView) convertView.findViewById(R.id.txtYDL); //运动量
			holder.coverImage = (ImageView) convertView.findViewById(R.id.imgCover);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions are zero-based, so the first task gets numeral one. toChineseNumeral labels
		// the first nine tasks; later tasks show Arabic digits.
		holder.taskNumText.setText("任务" + (position + 1 <= 9 ? toChineseNumeral(position+1) : String.valueOf(position+1)) + "：");
		holder.taskNameText.setText(items.get(position).getRWMC());
		// The cast to int drops any fraction, so 123.9 shows as "123kcal".
		holder.energyText.setText(((int)items.get(position).getRLXH()) + "kcal");
		holder.exerciseText.setText(items.get(position).getTJYDL());
		holder.descText.setText(items.get(position).getZYSX());


		// Clearing first cancels any request still bound to this recycled ImageView, so a slow
		// earlier load cannot finish into the wrong row.
		Glide.clear(holder.coverImage);
		// asGif decodes the source as an animated GIF, and SOURCE caches the downloaded original
		// data on disk. The loding drawable shows until the image arrives, and then the image
		// cross-fades in.
		Glide.with(context)
				.load(items.get(position).getAURL())
				.asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(R.drawable.loding)
				.crossFade()
				.into(holder.coverImage);
		return convertView;
	}
	
	public static class ViewHolder {
		private TextView taskNumText;
		private TextView taskNameText;
		private TextView energyText;
		private TextView descText;
		private TextView exerciseText;
		private ImageView coverImage;
	}
}
