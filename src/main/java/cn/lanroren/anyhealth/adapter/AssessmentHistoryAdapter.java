/*
 * Lists past assessments, each a HashMap read by the keys PGGY, JGBZ and PGSJ. When PGGY is empty,
 * the row shows a grey placeholder string and the plain jgbz asset. Otherwise it shows the PGGY
 * text in black and an asset whose name includes JGBZ. The date shown is the first 10 characters
 * of PGSJ. getItem returns the row's map.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.HashMap;
import java.util.List;

public class AssessmentHistoryAdapter extends BaseAdapter {

	Context context;
	List<HashMap<String, String>> history;
	LayoutInflater inflater;

	public AssessmentHistoryAdapter(
		Context context,
		List<HashMap<String, String>> history
	)
	{
		this.context = context;
		this.history = history;
		inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(
				R.layout.item_assessmenthistory,
				null
			);
			holder.txtPGJG = (TextView) convertView.findViewById(R.id.txtPGJG);
			holder.imgJGBZ = (ImageView) convertView.findViewById(R.id.imgJGBZ);

			holder.txtPGSJ = (TextView) convertView.findViewById(R.id.txtPGSJ);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置控件显示内容。
		if (TextUtils.isEmpty(history.get(position).get("PGGY"))) {
			holder.txtPGJG.setTextColor(
				ContextCompat.getColor(context, R.color.font_Gray)
			);
			holder.txtPGJG.setText(R.string.PGGY_Empty);
			holder.imgJGBZ.setImageBitmap(
				SFBitMapUtil.getImageFromAssetsFile(
					context,
					"jkpg/jgbz.png"
				)
			);
		} else {
			holder.txtPGJG.setTextColor(Color.BLACK);
			holder.txtPGJG.setText(history.get(position).get("PGGY"));
			// For JGBZ "1", the path becomes "jkpg/jgbz1.png".
			holder.imgJGBZ.setImageBitmap(
					SFBitMapUtil.getImageFromAssetsFile(
							context,
							"jkpg/jgbz" + history.get(position).get("JGBZ") + ".png"
					)
			);
		}

		// PGSJ must be present and at least 10 characters long, or this line throws.
		holder.txtPGSJ.setText(history.get(position).get("PGSJ").substring(0, 10));
		return convertView;
	}

	public class ViewHolder {
		public TextView txtPGJG;
		public ImageView imgJGBZ;
		public TextView txtPGSJ;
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

}
