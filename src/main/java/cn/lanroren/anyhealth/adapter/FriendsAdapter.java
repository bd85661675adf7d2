/*
 * Binds a list of friends to rows showing a round profile photo, a gender icon, a display name,
 * the sQY text and, optionally, a delete icon. The constructor builds one set of image options
 * that every photo request reuses: memory and disk caching, loading and failure placeholders, and
 * circular display. When a delete listener is given, each row's delete icon is shown and tagged
 * with its position, so the single shared listener can tell which friend was tapped.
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
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.FriendsItem;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.imageloader.SFCircleBitmapDisplayer;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 好友列表适配器
 */
public class FriendsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FriendsItem> friends;
	private Context context;
	DisplayImageOptions displayOptions; 
	private ImageLoader imageLoader;
	/**
	 * Null hides the delete icon on every row; otherwise this one listener serves all rows.
	 */
	private View.OnClickListener deleteListener=null;
	
	public FriendsAdapter(Context context, List<FriendsItem> friends,View.OnClickListener deleteListener) {
		this.context = context;
		this.friends = friends;
		this.deleteListener=deleteListener;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = ImageLoader.getInstance();	
		// Built once, so getView reuses the same options instead of creating them for each row.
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
		return friends.size();
	}

	@Override
	public FriendsItem getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0; getItem is the way to reach a row's FriendsItem.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_friends, null);
			holder.imgKHXB = (ImageView) convertView.findViewById(R.id.imgKHXB);
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			holder.txtKHNC = (TextView) convertView.findViewById(R.id.txtKHNC);
			holder.txtQY = (TextView) convertView.findViewById(R.id.txtQY);
			holder.imgDelFriend=(ImageView)convertView.findViewById(R.id.imgDelFriend);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The photo view's tag is the photo id plus ".image" and is rewritten on each bind, so it
		// follows the row's current friend.
		holder.imgPhoto.setTag(friends.get(position).getsPHOTO()+".image");		
		imageLoader.displayImage(Constant.Photo_URL + "?id="+ friends.get(position).getsPHOTO(), holder.imgPhoto,displayOptions);

		// Gender value 1 selects the male icon; every other value shows the female icon.
		if(friends.get(position).getiKHXB()==1){
			holder.imgKHXB.setBackgroundResource(R.mipmap.icon_male);
		}else{
			holder.imgKHXB.setBackgroundResource(R.mipmap.icon_female);
		}
		// A non-empty sKHBZ is shown instead of sKHNC; either string is passed through
		// SFStringUtil.formatString with 6.
		if(TextUtils.isEmpty(friends.get(position).getsKHBZ())){
			holder.txtKHNC.setText(SFStringUtil.formatString(6,friends.get(position).getsKHNC()));
		}else{
			holder.txtKHNC.setText(SFStringUtil.formatString(6,friends.get(position).getsKHBZ()));	
		}
		holder.txtQY.setText(friends.get(position).getsQY());
		// Visibility is set in both branches because recycled rows keep their previous state; the
		// tag is the position as a string, which the listener has to parse back.
		if(deleteListener!=null){
			holder.imgDelFriend.setVisibility(View.VISIBLE);
			holder.imgDelFriend.setTag(String.valueOf(position));
			holder.imgDelFriend.setOnClickListener(deleteListener);
		}else{
			holder.imgDelFriend.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView imgPhoto = null, imgKHXB = null,imgDelFriend=null;
		public TextView txtKHNC = null,txtQY = null;

	}

}
