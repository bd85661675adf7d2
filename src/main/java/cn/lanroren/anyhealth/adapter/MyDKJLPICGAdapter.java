/*
 * Fills a grid with remote pictures whose ids are in picList, loading each through the shared
 * ImageLoader from Constant.Media_URL with an id query. Tapping a picture opens ViewIMGAty with
 * the whole id list and the tapped index, so the viewer can page through all of them.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.control.gallery.ViewIMGAty;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyDKJLPICGAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> picList;

	/**
	 * The ImageLoader singleton must already be configured elsewhere before displayImage is
	 * called.
	 */
	public MyDKJLPICGAdapter(Context context,ArrayList<String> picList) {
		this.context = context;
		this.picList = picList;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public Object getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView photo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_healthpic, null);
			holder = new ViewHolder();
			holder.photo=(ImageView) convertView.findViewById(R.id.imgItemPC);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The final copy lets the click listener capture the list; the listener is replaced on
		// every bind, so a recycled view always opens its current position.
		final ArrayList<String> pics=picList;
		imageLoader.displayImage(Constant.Media_URL+"?id="+picList.get(position), holder.photo);
		holder.photo.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ViewIMGAty.class);
                intent.putExtra("LocalPath",Constant.Media_URL);
                // The ids are passed as a String array together with the base URL, rather than
                // full addresses.
                intent.putExtra("FileName", pics.toArray(new String[pics.size()]));
                intent.putExtra("ImageIndex", position);
                context.startActivity(intent);		
			}
		});
		return convertView;
	}

	private ImageLoader imageLoader;// 网络图片
}
