/*
 * Lists games in rows showing a round photo, the game name, a participant count against its cap, a
 * created-by-me label and the date range. The bRunGame flag picks both the image base URL
 * (Media_URL or Photo_URL) and the count label: 团数 for a team count or 人数 for a headcount. The
 * count line is built as HTML with inline font colours and rendered through Html.fromHtml.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.GameItem;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *  游戏适配器
 */
public class GameAdapter extends BaseAdapter {

	private List<GameItem> games = new ArrayList<GameItem>();
	private Context context;
	private ImageLoader imageLoader;
	
	public GameAdapter(Context context,List<GameItem> games) {
		this.context=context;
		// The list is held by reference, and getItem returns null, so click handlers must index
		// this same list.
		this.games=games;
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	public class ViewHolder {

		SFCircleImageView photoView=null;
		TextView gameNameView=null,createdView=null,peopleNumView=null,gameDateView=null;

	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_mygame, null);
			holder = new ViewHolder();
			holder.photoView=(SFCircleImageView)convertView.findViewById(R.id.imgPHOTO);
			holder.gameNameView=(TextView)convertView.findViewById(R.id.tvGameName);
			holder.createdView=(TextView)convertView.findViewById(R.id.tvCreateGame);
			holder.peopleNumView=(TextView)convertView.findViewById(R.id.tvPeopleNum);
			holder.gameDateView=(TextView)convertView.findViewById(R.id.tvGameDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(games.get(position).getbRunGame()){
			imageLoader.displayImage(Constant.Media_URL + "?id="+ games.get(position).getsPHOTO(), holder.photoView);
			// An iRSXZ of 0 means no cap and shows 无限制 (unlimited) after the slash. Otherwise the
			// cap follows the slash outside the coloured spans, in the default text colour: 5
			// joined with a cap of 10 reads 团数：5/10.
			if(games.get(position).getiRSXZ()==0){
				holder.peopleNumView.setText(Html.fromHtml("<font color='#AAAAAA'>团数：</font><font color='#FF9561'>"+games.get(position).getiCJRS()+"</font><font color='#AAAAAA'>/无限制</font>"));
			}else{
				holder.peopleNumView.setText(Html.fromHtml("<font color='#AAAAAA'>团数：</font><font color='#FF9561'>"+games.get(position).getiCJRS()+"</font><font color='#AAAAAA'>/</font>"+games.get(position).getiRSXZ()));				
			}
		}else{
			// Other games load the photo from Photo_URL and label the count as people rather than
			// teams.
			imageLoader.displayImage(Constant.Photo_URL + "?id="+ games.get(position).getsPHOTO(), holder.photoView);
			if(games.get(position).getiRSXZ()==0){
				holder.peopleNumView.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>"+games.get(position).getiCJRS()+"</font><font color='#AAAAAA'>/无限制</font>"));
			}else{
				holder.peopleNumView.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>"+games.get(position).getiCJRS()+"</font><font color='#AAAAAA'>/</font>"+games.get(position).getiRSXZ()));				
			}
		}
		holder.gameNameView.setText(games.get(position).getsBSMC());
		// The label is hidden for other games because a recycled row may still show it.
		if(games.get(position).getbSELF()){
			holder.createdView.setVisibility(View.VISIBLE);
			holder.createdView.setText("我创建的");
		}else{
			holder.createdView.setVisibility(View.GONE);
		}
		// Start and end dates are shown as the item gives them, joined by 至 ("to").
		holder.gameDateView.setText(games.get(position).getsKSRQ()+"至"+games.get(position).getsJSRQ());
		return convertView;
	}

}
