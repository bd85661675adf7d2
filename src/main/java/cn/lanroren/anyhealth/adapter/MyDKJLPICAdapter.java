/*
 * Shows a numbered list of check-in records, one row per MyDKFASignInfo, each with a relative date
 * label, a time or 补打卡 marker, optional text, a nested picture grid and an optional comment block.
 * The constructor records today's year, month and day once; getJLData compares each record's date
 * against those fields to choose 今天, 昨天 or the plain date. getView parses the record's DKSJ string
 * by fixed character positions, so every DKSJ must be laid out as yyyy-MM-dd followed by an HH:mm
 * time at positions 11 to 16. Rows are recycled through ViewHolder, so each branch resets what the
 * other branch changed.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.MyDKFASignData;
import cn.lanroren.anyhealth.util.SpecialCalendar;
import cn.lanroren.control.SFGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyDKJLPICAdapter extends BaseAdapter {
	private ArrayList<MyDKFASignData.MyDKFASignInfo> items = new ArrayList<MyDKFASignData.MyDKFASignInfo>();
	private Context context;
	private String todayText;
	private int todayYear;
	private int todayMonth;
	private int todayDay;
	/**
	 * Today is captured here and never refreshed, so an adapter kept alive past midnight still
	 * labels dates against the day it was built.
	 */
	public MyDKJLPICAdapter(Context context, ArrayList<MyDKFASignData.MyDKFASignInfo> items) {
		this.context = context;
		this.items = items;
		// 初始化今天
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		todayText = df.format(d);

		// Splitting the formatted yyyy-MM-dd string gives plain integers, for example month 3
		// rather than "03", which getJLData compares directly with the parsed record fields.
		todayYear = Integer.parseInt(todayText.split("-")[0]);
		todayMonth = Integer.parseInt(todayText.split("-")[1]);
		todayDay = Integer.parseInt(todayText.split("-")[2]);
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
		return position;
	}
	/**
	 * Returns 今天 for today, 昨天 for the day before (including across a month or year boundary), the
	 * first ten characters of dt for other earlier dates, and an empty string for a later day or
	 * month in the current year.
	 */
	public String getJLData(String dt,int selecttYear,int selectMonth,int selectDay){
		String sZHT = "";
		if(selecttYear==todayYear){
			if(selectMonth==todayMonth){
				if(selectDay==todayDay){
					sZHT="今天";
				}else if(selectDay==todayDay-1){
					sZHT="昨天";
				}else if(selectDay<todayDay){
					// An earlier day of the same month, for example day 5 when today is day 9,
					// shows as the yyyy-MM-dd prefix of dt.
					sZHT=dt.substring(0,10);
				}			
			}else if(selectMonth<todayMonth){
				//获取该月最大天数
				SpecialCalendar sc = new SpecialCalendar();
				//闰年
				boolean isLeapyear = sc.isLeapYear(todayYear);
				// The leap-year flag comes from todayYear, which equals the record's year in this
				// branch, so February gets its correct length.
				int maxday=sc.getDaysOfMonth(isLeapyear, selectMonth);
				// Covers yesterday across a month boundary: with todayMonth 3 and todayDay 1, a
				// record in month 2 whose day equals maxday shows 昨天.
				if(todayDay==1 && selectMonth==todayMonth-1 && maxday==selectDay){
					sZHT="昨天";
				}else{
					sZHT=dt.substring(0,10);
				}
			}
			
		}else{
			// Covers yesterday across a year boundary: the only such case is the 31st of month 12
			// of the previous year when today is the 1st of month 1.
			if(selecttYear==todayYear-1 && todayMonth==1 && todayDay==1 && selectMonth==12 && 31==selectDay){
				sZHT="昨天";
			}else{
				sZHT=dt.substring(0,10);
			}
		}		
		return sZHT;		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_mydkfainfo, null);
			holder = new ViewHolder();
			holder.infoLayout = (LinearLayout) convertView
					.findViewById(R.id.llDKfainfo);
			holder.commentLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlComment);
			holder.roundCountText = (TextView) convertView
					.findViewById(R.id.txtRoundCount);
			holder.timeText = (TextView) convertView.findViewById(R.id.txtTime);
			holder.dateText = (TextView) convertView.findViewById(R.id.txtDate);
			holder.picGrid = (SFGridView) convertView
					.findViewById(R.id.gvAddSingPIC);
			holder.infoText = (TextView) convertView
					.findViewById(R.id.txtInfo);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.txtComment);
			holder.commentAuthorText = (TextView) convertView
					.findViewById(R.id.txtDPRY);
			holder.commentTimeText = (TextView) convertView
					.findViewById(R.id.txtDPSJ);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.roundCountText.setText("" + (position + 1));
		// Year, month and day are cut from fixed offsets 0-4, 5-7 and 8-10, so a shorter or
		// differently laid-out DKSJ throws here.
		int selectdate_year = Integer.parseInt(items.get(position).DKSJ.substring(0, 4));
		int selectdate_month = Integer.parseInt(items.get(position).DKSJ.substring(5, 7));
		int selectdate_day= Integer.parseInt(items.get(position).DKSJ.substring(8, 10));
		holder.dateText.setText(getJLData(items.get(position).DKSJ, selectdate_year, selectdate_month, selectdate_day));
		// A 补打卡 record shows that marker in place of its HH:mm time, which is cut from DKSJ
		// positions 11 to 16.
		if(items.get(position).BJDK)
			holder.timeText.setText("补打卡");
		else
			holder.timeText.setText(items.get(position).DKSJ.substring(11,16));
		if (TextUtils.isEmpty(items.get(position).WBNR)) {
			holder.infoText.setVisibility(View.GONE);
		}else{
			holder.infoText.setVisibility(View.VISIBLE);
			holder.infoText.setText(items.get(position).WBNR);
		}
		
		// TPList must be non-null. The cast needs infoText's parent to be a RelativeLayout, and
		// the top margin is set in both branches because a recycled row may carry the other
		// branch's value.
		if (items.get(position).TPList.isEmpty()) {
			holder.picGrid.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) holder.infoText.getLayoutParams();
			lp.topMargin=10;
			holder.infoText.setLayoutParams(lp);
		} else {
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) holder.infoText.getLayoutParams();
			lp.topMargin=0;
			holder.infoText.setLayoutParams(lp);
			holder.picGrid.setVisibility(View.VISIBLE);
			// A fresh grid adapter is built on every bind, so a recycled row never shows the
			// previous record's pictures.
			MyDKJLPICGAdapter picAdapter = new MyDKJLPICGAdapter(context,
					items.get(position).TPList);
			holder.picGrid.setAdapter(picAdapter);
		}
		if (TextUtils.isEmpty(items.get(position).DKDP)) {
			holder.commentLayout.setVisibility(View.GONE);
			// The texts are cleared as well as hidden so a recycled row carries no stale comment;
			// when DKDP is present, DPSJ needs at least ten characters.
			holder.commentText.setText("");
			holder.commentAuthorText.setText("");
			holder.commentTimeText.setText("");
		}else{
			holder.commentLayout.setVisibility(View.VISIBLE);
			holder.commentText.setText(items.get(position).DKDP);
			holder.commentAuthorText.setText(items.get(position).DPRY);
			holder.commentTimeText.setText(items.get(position).DPSJ.substring(0,10));
		}
		// The grid is disabled on every bind, so taps reach the picture views themselves rather
		// than a grid selection.
		holder.picGrid.setClickable(false);
		holder.picGrid.setPressed(false);
		holder.picGrid.setEnabled(false);
		return convertView;
	}

	class ViewHolder {
		LinearLayout infoLayout;
		RelativeLayout commentLayout;
		TextView roundCountText;
		TextView timeText;
		TextView dateText;
		SFGridView picGrid;
		TextView infoText;
		TextView commentText;
		TextView commentAuthorText;
		TextView commentTimeText;

	}
}
