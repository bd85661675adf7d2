/*
 * Lists comments on a game, each row showing the commenter's round photo, nickname, comment time
 * and comment text. Rows are recycled through a ViewHolder kept in the view's tag. The photo is
 * requested by id from Constant.Photo_URL through the shared ImageLoader, which loads it into the
 * row's circular image view.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.GameCommentItem;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *游戏的评论适配器
 */
public class GameCommentAdapter extends BaseAdapter {
	
	/**
	 * This empty list is replaced by the constructor's argument, which is kept by reference, so
	 * later changes to the caller's list appear once the adapter is notified.
	 */
	private List<GameCommentItem> comments = new ArrayList<GameCommentItem>();
	private Context context;
	private ImageLoader imageLoader;
	
	public GameCommentAdapter(Context context,List<GameCommentItem> comments) {
		this.context=context;
		this.comments=comments;
		this.imageLoader = ImageLoader.getInstance();
	}
	
	public class ViewHolder {

		SFCircleImageView photoView=null;
		TextView nameView=null,dateView=null,replyView=null;
		
	}
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row reports id 0 and no item, so click handlers must map positions to comments
		// through their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflates only when no view is recycled; otherwise the holder stored in the tag
			// supplies the four child views.
			convertView=View.inflate(context, R.layout.item_gamecomment, null);
			holder.photoView=(SFCircleImageView)convertView.findViewById(R.id.imgPhoto);
			holder.nameView=(TextView)convertView.findViewById(R.id.tvName);
			holder.dateView=(TextView)convertView.findViewById(R.id.tvDate);
			holder.replyView=(TextView)convertView.findViewById(R.id.tvReply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(Constant.Photo_URL + "?id="+ comments.get(position).getsPHOTO(), holder.photoView);
		holder.nameView.setText(comments.get(position).getsKHNC());
		// The stored sPLSJ value is passed through SFDateUtil.ToDateName before display instead of
		// being shown as stored.
		holder.dateView.setText(SFDateUtil.ToDateName(comments.get(position).getsPLSJ()));
		holder.replyView.setText(comments.get(position).getsPLNR());
		return convertView;
	}

}
