/*
 * Binds a list of string maps to rows of the item_walktodayrank layout, reading the keys PHOTO,
 * PM, KHNC, PMSJ, RANKTYPE, UID, GOOD_COUNT and GOOD_SELF. getView inflates a new row on every
 * call and wires its child views directly, so no styling carries over from one row to another. The
 * image options are built once in the constructor and shared by all photo loads. One click
 * listener is set on every row's lineGood area, with the row's UID as that view's tag.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.imageloader.SFCircleBitmapDisplayer;
import cn.lanroren.control.imageloader.SFCircleDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class WalkTodayRankAadpter extends BaseAdapter{

	private Context context = null;
	private List<HashMap<String,String>> items = null;
	private LayoutInflater inflater = null;
	private View.OnClickListener clickListener= null;
	private ImageLoader imageLoader = null;
	DisplayImageOptions displayOptions;

	public WalkTodayRankAadpter(Context context,List<HashMap<String,String>> items,View.OnClickListener listener){
		this.context = context;
		this.items = items;
		this.clickListener = listener;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = ImageLoader.getInstance();
		// Shared by every photo load: caches in memory and on disk, shows photo1 on failure and
		// the launcher icon while loading, and draws through SFCircleBitmapDisplayer.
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
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View itemView;
		// The passed view is not reused, so each row starts from the layout defaults; this is why
		// the PM branches below need not clear any text or background set for another row.
		itemView = inflater.inflate(R.layout.item_walktodayrank, null);

		LinearLayout lineWalkRank = (LinearLayout) itemView.findViewById(R.id.lineWalkRank);
		TextView txtItemRank = (TextView) itemView.findViewById(R.id.txtItemRank);
		ImageView imgItemPhoto = (ImageView) itemView.findViewById(R.id.imgItemPhoto);
		TextView txtItemKHNC = (TextView) itemView.findViewById(R.id.txtItemKHNC);
		TextView txtItemPMSJ = (TextView) itemView.findViewById(R.id.txtItemPMSJ);
		TextView txtUnit = (TextView) itemView.findViewById(R.id.txtUnit);
		// Only RANKTYPE "1" shows Step; every other value, "2" included, shows Distance_Unit. A
		// missing RANKTYPE throws NullPointerException.
		if (items.get(position).get("RANKTYPE").equals("1")){
			txtUnit.setText(R.string.Step);
		}else {
			txtUnit.setText(R.string.Distance_Unit);
		}
		LinearLayout lineGood = (LinearLayout)itemView.findViewById(R.id.lineGood);
		TextView txtGoodCount = (TextView)itemView.findViewById(R.id.txtGoodCount);
		ImageView imgGood = (ImageView) itemView.findViewById(R.id.imgGood);

		// A null or empty PHOTO falls back to the photo1.jpg asset; otherwise the image loads from
		// Constant.Photo_URL with ?id= and the PHOTO value appended.
		if (TextUtils.isEmpty(items.get(position).get("PHOTO"))) {
			imgItemPhoto.setImageDrawable(new SFCircleDrawable(SFBitMapUtil.getImageFromAssetsFile(context, "photo1.jpg")));
		} else {
			this.imageLoader.displayImage(Constant.Photo_URL + "?id=" + items.get(position).get("PHOTO"), imgItemPhoto, displayOptions);
		}

		// PM 1, 2 or 3 shows an icon and keeps the layout's own text; any other number is shown as
		// black text. A non-numeric PM throws NumberFormatException.
		if (Integer.parseInt(items.get(position).get("PM")) == 1) {
			txtItemRank.setBackgroundResource(R.mipmap.icon_r1);
		} else if (Integer.parseInt(items.get(position).get("PM")) == 2) {
			txtItemRank.setBackgroundResource(R.mipmap.icon_r2);
		} else if (Integer.parseInt(items.get(position).get("PM")) == 3) {
			txtItemRank.setBackgroundResource(R.mipmap.icon_r3);
		} else {
			txtItemRank.setTextColor(ContextCompat.getColor(context, R.color.font_Black));
			txtItemRank.setText(items.get(position).get("PM"));
		}
		txtItemKHNC.setText(SFStringUtil.formatString(6, items.get(position).get("KHNC")));
		txtItemPMSJ.setText(items.get(position).get("PMSJ"));
		txtGoodCount.setText(items.get(position).get("GOOD_COUNT"));
		// The UID tag lets the single shared listener tell which row's lineGood was clicked.
		lineGood.setTag(items.get(position).get("UID"));
		lineGood.setOnClickListener(clickListener);
		// Only "true", in any letter case, selects good_f; null or any other string gives good_n.
		if (Boolean.parseBoolean(items.get(position).get("GOOD_SELF"))) {
			imgGood.setImageResource(R.mipmap.good_f);
		} else {
			imgGood.setImageResource(R.mipmap.good_n);
		}
		return itemView;
	}

	public class ViewHolder {
		public LinearLayout lineWalkRank = null;
		public TextView txtItemRank = null;
		public ImageView imgItemPhoto = null;
		public TextView txtItemKHNC = null;
		public TextView txtItemPMSJ = null;
		public LinearLayout lineGood = null;
		public TextView txtGoodCount = null;
		public ImageView imgGood = null;
	}


}
