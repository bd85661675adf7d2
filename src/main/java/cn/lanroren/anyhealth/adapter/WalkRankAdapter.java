/*
 * Binds a list of string maps to rows of the item_walkrank layout, one map per row, reading the
 * keys PHOTO, PM, KHNC, PMSJ, RANKTYPE, UID, GOOD_COUNT and GOOD_SELF. The constructor builds the
 * image options once, and every photo load shares them. getView reuses recycled rows through
 * ViewHolder, so each branch that styles a row must also undo what the other branches may have set
 * on that view. The list is held by reference, not copied, and is read by position each time a row
 * is drawn.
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

public class WalkRankAdapter extends BaseAdapter{
	
	private Context context = null;
	/**
	 * Rows are read by position on every draw, so any key the binding parses must be present: a
	 * missing PM throws at parseInt and a missing RANKTYPE at equals.
	 */
	private List<HashMap<String,String>> items = null;
	private LayoutInflater inflater = null;
	/**
	 * One listener is shared by all rows and attached to each row's lineGood; the row's UID
	 * travels in that view's tag.
	 */
	private View.OnClickListener clickListener= null;
	private ImageLoader imageLoader = null;
	DisplayImageOptions displayOptions;
	
	public WalkRankAdapter(Context context,List<HashMap<String,String>> items,View.OnClickListener listener){
		this.context = context;
		this.items = items;
		this.clickListener = listener;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = ImageLoader.getInstance();
		// Built once and shared by every image request: caches in memory and on disk, shows photo1
		// if the load fails and the launcher icon while loading, and draws through
		// SFCircleBitmapDisplayer.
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
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder = null; 
         // Only a freshly inflated row looks up its child views; the holder stored in the tag
         // saves those lookups when the list hands back a recycled row.
         if(convertView == null){
              convertView = inflater.inflate(R.layout.item_walkrank, null);
              holder = new ViewHolder(); 
              holder.lineWalkRank = (LinearLayout)convertView.findViewById(R.id.lineWalkRank);
              holder.txtItemRank = (TextView)convertView.findViewById(R.id.txtItemRank);
              holder.imgItemPhoto = (ImageView)convertView.findViewById(R.id.imgItemPhoto);
              holder.txtItemKHNC = (TextView)convertView.findViewById(R.id.txtItemKHNC);
              holder.txtItemPMSJ = (TextView)convertView.findViewById(R.id.txtItemPMSJ);
              holder.txtItemUnit = (TextView)convertView.findViewById(R.id.txtItemUnit);
              
              holder.lineGood = (LinearLayout)convertView.findViewById(R.id.lineGood);
              holder.imgGood = (ImageView)convertView.findViewById(R.id.imgGood);
              holder.txtGoodCount = (TextView)convertView.findViewById(R.id.txtGoodCount);
              
              convertView.setTag(holder);
         }else{
             holder = (ViewHolder)convertView.getTag();
         }
         // TextUtils.isEmpty is true for both null and "", so a row with no PHOTO key also gets
         // the bundled photo1.jpg asset instead of a network request.
         if( TextUtils.isEmpty(items.get(position).get("PHOTO")) ) {
        	 holder.imgItemPhoto.setImageDrawable(new SFCircleDrawable(SFBitMapUtil.getImageFromAssetsFile(context, "photo1.jpg")));
         }else{
        	 // The request URL is Constant.Photo_URL followed by ?id= and the PHOTO value, so
        	 // PHOTO "42" asks for Photo_URL?id=42.
        	 this.imageLoader.displayImage(Constant.Photo_URL + "?id="+ items.get(position).get("PHOTO"), holder.imgItemPhoto, displayOptions);
         }
         // PM is parsed again for each comparison, and a non-numeric value throws
         // NumberFormatException. Values 1 to 3 get an icon background and blank text, which
         // clears a number left over from a recycled row.
         if( Integer.parseInt(items.get(position).get("PM"))==1 ){
     		holder.txtItemRank.setBackgroundResource(R.mipmap.icon_r1);
     		holder.txtItemRank.setText("");
     	}else if( Integer.parseInt(items.get(position).get("PM"))==2 ){
     		holder.txtItemRank.setBackgroundResource(R.mipmap.icon_r2);
     		holder.txtItemRank.setText("");
     	}else if( Integer.parseInt(items.get(position).get("PM"))==3 ){
     		holder.txtItemRank.setBackgroundResource(R.mipmap.icon_r3);
     		holder.txtItemRank.setText("");
     	}else{
     		// Any other PM is shown as text. The transparent background removes an icon that a
     		// recycled row may still carry, so PM "7" shows just the text 7.
     		holder.txtItemRank.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
     		holder.txtItemRank.setTextColor(ContextCompat.getColor(context, R.color.font_Black));
     		holder.txtItemRank.setText(items.get(position).get("PM"));
     	}
         holder.txtItemKHNC.setText(SFStringUtil.formatString(6, items.get(position).get("KHNC")));
         holder.txtItemPMSJ.setText(items.get(position).get("PMSJ"));
         // RANKTYPE picks the unit label: "1" gives Step, "2" Minutes, "3" or "13" Distance_Unit,
         // and any other value Minutes.
         if(items.get(position).get("RANKTYPE").equals("1")){
     		holder.txtItemUnit.setText(R.string.Step);
     	}else if(items.get(position).get("RANKTYPE").equals("2")){
     		holder.txtItemUnit.setText(R.string.Minutes);
     	}else if(items.get(position).get("RANKTYPE").equals("3")||items.get(position).get("RANKTYPE").equals("13")){
     		holder.txtItemUnit.setText(R.string.Distance_Unit);
     	}else {
     		holder.txtItemUnit.setText(R.string.Minutes);
     	}
         // The tag is reset on every bind so that a recycled row's lineGood reports this row's UID
         // to the click listener.
         holder.lineGood.setTag(items.get(position).get("UID"));
         holder.lineGood.setOnClickListener(clickListener);
         holder.txtGoodCount.setText(items.get(position).get("GOOD_COUNT"));
         // Boolean.parseBoolean is true only for "true" in any letter case; null, "1" or "yes" all
         // show the good_n image.
         if( Boolean.parseBoolean(items.get(position).get("GOOD_SELF")) ){
        	 holder.imgGood.setImageResource(R.mipmap.good_f);
         }else{
        	 holder.imgGood.setImageResource(R.mipmap.good_n);
         }
		return convertView;
	}
	
	/**
	 * Holds the child views looked up once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	public class ViewHolder {
		public LinearLayout lineWalkRank= null;
		public TextView txtItemRank = null;
		public ImageView imgItemPhoto = null;
		public TextView txtItemKHNC = null;
		public TextView txtItemPMSJ = null;
		public TextView txtItemUnit = null;
		public LinearLayout lineGood = null;
		public ImageView imgGood = null;
		public TextView txtGoodCount = null;
	}
}
