/*
 * Lists sleep history entries, one row per SleepHSItem. Each row shows the SJSC duration as styled
 * text, two CLSJ strings, and a completion percentage coloured by whether it exceeds 100. The last
 * row gets a different background so the list closes visually. setTime is a static helper that
 * builds the duration text with large digits and small unit labels; it can be called on its own
 * with any TextView.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.me.healthdata.sleep.SleepHSItem;
import cn.lanroren.base.util.SFMobileUtil;

import java.util.List;

/**
 * Title: SleepAdapter
 */
public class SleepAdapter extends BaseAdapter {

	/**
	 * Held directly from the caller; getView reads it by position and compares the position with
	 * its size to find the last row.
	 */
	private List<SleepHSItem> items = null;
	private Context context = null;

	public SleepAdapter(Context context, List<SleepHSItem> items) {
		this.context = context;
		this.items = items;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Only new rows inflate hf_sleep_hs_listitem and look up their views; recycled rows reuse
		// the holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.hf_sleep_hs_listitem, null);
			holder.txtCLSJ_d = (TextView)convertView.findViewById(R.id.txt_hf_sleep_clsj_d);
			holder.txtSJSC = (TextView) convertView.findViewById(R.id.txt_hf_sleep_SJSC);
			holder.txtCLSJ = (TextView) convertView.findViewById(R.id.txt_hf_sleep_clsj);
			holder.txtsleepWCBFB = (TextView) convertView.findViewById(R.id.txt_hf_sleep_WCMB);
			holder.rlSMXX = (RelativeLayout) convertView.findViewById(R.id.rlYDXX);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		// 实际睡眠时长
		SleepAdapter.setTime(holder.txtSJSC, this.items.get(position)
				.getiSJSC(), this.context);
		holder.txtCLSJ.setText(this.items.get(position).getsCLSJ());
		holder.txtCLSJ_d.setText(this.items.get(position).getsCLSJ_D());
		// The percentage is shown with one decimal and a percent sign, so 87.46 becomes "87.5%".
		holder.txtsleepWCBFB.setText(String.format("%.1f",
				this.items.get(position)
						.getWCBFB())
				+ "%");
		// Only values strictly above 100 are shown green; exactly 100 is shown dark red.
		if (this.items.get(position).getWCBFB() > 100) {
			holder.txtsleepWCBFB.setTextColor(ContextCompat.getColor(
					this.context, R.color.font_LawnGreen));
		} else {
			holder.txtsleepWCBFB.setTextColor(ContextCompat.getColor(
					this.context, R.color.font_DarkRed));
		}

		// The background is set in both branches, so a recycled row that was once last does not
		// keep the bottom background.
		if(position == items.size() -1)
			holder.rlSMXX.setBackgroundResource(R.drawable.hisdata_bg_bottom);
		else
			holder.rlSMXX.setBackgroundResource(R.drawable.hisdata_bg);
		return convertView;
	}

	public static class ViewHolder {
		public TextView txtSJSC;
		public TextView txtCLSJ;
		public TextView txtCLSJ_d;
		public TextView txtsleepWCBFB;
		public RelativeLayout rlSMXX;
	}

	/**
	 * Splits iSJMS into day = iSJMS / 3600 and h = (iSJMS % 3600) / 60, builds text with
	 * two-character unit labels, and spans the digits at 20dp and the labels at 12dp, all in
	 * DimGray. For iSJMS = 3725, day = 1 and h = 2. The text is then 1 plus the label, 2 plus the
	 * label; the digits cover [0,1) and [3,4), and the labels cover [1,3) and [4,6).
	 */
	public static void setTime(TextView txtTime, int iSJMS, Context context) {
		SpannableStringBuilder style = null;

		int day = iSJMS/3600;
		int h = iSJMS % 3600 / 60;
		// hLen and mLen are digit counts, used as span boundaries because each unit label after
		// them is exactly two characters long.
		int hLen = String.valueOf(day).length();
		int mLen = String.valueOf(h).length();
		int sLen = 0;
		int ph = (int) SFMobileUtil.dip2px(context, 20);
		int psmall = (int) SFMobileUtil.dip2px(context, 12);
		// sLen is set only when h is zero, which is the only case in which the seconds branch can
		// run.
		if(h == 0){
			sLen = String.valueOf(iSJMS).length();
		}
		// This branch runs when there is at least one whole unit of 3600, and it always shows both
		// parts, even when h is zero.
		if (day > 0) {
			style = new SpannableStringBuilder(String.valueOf(day)
					+ "小时"
					+ String.valueOf(h)
					+ "分钟");
			style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)),
					0, hLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new AbsoluteSizeSpan(ph), 0, hLen,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)),
					hLen, hLen + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new AbsoluteSizeSpan(psmall), hLen, hLen + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)),
					hLen + 2, hLen + 2 + mLen,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new AbsoluteSizeSpan(ph), hLen + 2,
					hLen + 2 + mLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)),
					hLen + 2 + mLen, hLen + 2 + mLen + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new AbsoluteSizeSpan(psmall), hLen + 2 + mLen,
					hLen + 2 + mLen + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if(h > 0){
			// This branch runs for under 3600 but at least 60, for example 125 gives h = 2 and a
			// single number with its two-character label.
			style = new SpannableStringBuilder(String.valueOf(h) + "分钟");
			style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)),
					0, mLen,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new AbsoluteSizeSpan(ph), 0, mLen,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)),
					mLen, mLen + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new AbsoluteSizeSpan(psmall), mLen, mLen + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if(h == 0 && iSJMS > 0){
			// This branch runs for 1 to 59, for example 45, shown as the number followed by a
			// one-character label, so the small span covers sLen to sLen + 1.
			style = new SpannableStringBuilder(String.valueOf(iSJMS) + "秒");
			style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)),
					0, sLen,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new AbsoluteSizeSpan(ph), 0, sLen,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)),
					sLen, sLen + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new AbsoluteSizeSpan(psmall), sLen, sLen + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// If iSJMS is zero or negative, none of the branches run and style is still null when it
		// is passed to setText.
		txtTime.setText(style);

	}

}
