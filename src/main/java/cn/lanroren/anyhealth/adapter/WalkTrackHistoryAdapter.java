/*
 * Binds a list of string-map records to rows of the item_walktrackhistory layout, showing
 * position, distance, duration, an average pace worked out from duration and distance, and
 * startTime. Each row also shows the photo for the uid passed to the constructor, so every row
 * shows the same image. Rows are recycled through ViewHolder, and getItem hands back the row's
 * map.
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
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.modules.walk.WalkModule;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.imageloader.SFCircleBitmapDisplayer;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WalkTrackHistoryAdapter extends BaseAdapter {

	private List<HashMap<String, String>> history = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
	private Date date = null;

	private String uid ;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	DisplayImageOptions displayOptions;

	/**
	 * uid stays fixed for the adapter's lifetime and is used in every row's photo request.
	 */
	public WalkTrackHistoryAdapter(List<HashMap<String, String>> history, Context context, String uid) {
		this.history = history;
		this.uid = uid;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.mipmap.photo1)
				.showImageOnLoading(R.mipmap.ic_launcher)
				.displayer(new SFCircleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		return history.size();
	}

	@Override
	public Object getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.item_walktrackhistory, null);
			holder = new ViewHolder();
			holder.time = (TextView) view.findViewById(R.id.txtTime);
			holder.pace = (TextView) view.findViewById(R.id.txtPace);
			holder.distance = (TextView) view.findViewById(R.id.txtDistance);
			holder.runTime = (TextView) view.findViewById(R.id.txtRunTime);
			holder.address = (TextView) view.findViewById(R.id.txtAddr);
			holder.photo = (ImageView) view.findViewById(R.id.imgPhoto);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
			// The URL is Photo_URL?id= plus the adapter's uid and does not depend on the row data,
			// so the same cached image fills each row.
			imageLoader.displayImage(Constant.Photo_URL + "?id="+uid, holder.photo, displayOptions);
		holder.address.setText(history.get(index).get("position"));
		// distance is divided by 1000 and printed with two decimals in the default locale, so
		// "1500" shows as 1.50; a missing or non-numeric value throws.
		holder.distance.setText(String.format("%.2f", Double.parseDouble(history.get(index).get("distance")) / 1000));
		holder.runTime.setText(SFDateUtil.secToTime(Integer.parseInt(history.get(index).get("duration"))));
		// Pace takes the same duration, and the distance after the same division by 1000 that the
		// distance label shows.
		holder.pace.setText(SFDateUtil.formatMinAndSec(WalkModule.getAvgPace(Integer.parseInt(history.get(index).get("duration")),
				Double.parseDouble(history.get(index).get("distance")) / 1000)));
		// startTime is parsed as an int and then formatted by SFDateUtil.SecondsToTime with the
		// pattern MM/dd HH:mm.
		holder.time.setText(SFDateUtil.SecondsToTime(Integer.parseInt(history.get(index).get("startTime")),"MM/dd HH:mm"));

		return view;
	}

	public class ViewHolder {
		ImageView photo = null;
		TextView pace = null;
		TextView distance = null;
		TextView runTime = null;
		TextView time = null;
		TextView address = null;
	}

}
