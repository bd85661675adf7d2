/*
 * Builds the home screen's function tiles from string maps holding GNID, ICON and GNMC. Every
 * getView inflates a fresh tile, tags its container with the position and attaches the single
 * click listener passed in, so that listener can tell from the tag which tile was tapped. Icons
 * come from a bundled asset when GNID is "0", and otherwise from Constant.Media_URL through
 * ImageLoader.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 主界面功能Adapter
 */
public class ModuleAdapter extends BaseAdapter {

	private List<HashMap<String, String>> items;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Null means tiles get no click handling; a non-null listener is the same instance for all
	 * tiles.
	 */
	private View.OnClickListener clickListener = null;

	public ModuleAdapter(Context context, List<HashMap<String, String>> items, View.OnClickListener clickListener) {
		this.items = items;
		this.context = context;
		if (clickListener != null) {
			this.clickListener = clickListener;
		}
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// No view recycling: convertView is ignored and a new tile is inflated each time.
		View view = inflater.inflate(R.layout.item_module, null);

		LinearLayout lineGN = (LinearLayout) view.findViewById(R.id.lineModule);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
		TextView txtGNMC = (TextView) view.findViewById(R.id.txtGNMC);

		// Stored as a String, so code reading it back gets text such as "3" for the fourth tile,
		// not an Integer.
		lineGN.setTag(String.valueOf(position));
		if (clickListener != null) {
			lineGN.setOnClickListener(clickListener);
		}
		// GNID为0的功能图标由程序自带资源加载
		if (items.get(position).get("GNID").equals("0")) {
			// GNID is compared as text, so every map needs a GNID value, and only the exact string
			// "0" selects the bundled asset.
			imgIcon.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context,
					"module/icon_function0.PNG"));
		} else {
			// The ICON value serves both as the view's tag and as the id parameter of the
			// Media_URL request.
			imgIcon.setTag(items.get(position).get("ICON"));

			imageLoader.displayImage(Constant.Media_URL + "?id="+items.get(position).get("ICON")
							, imgIcon);
		}

		txtGNMC.setText(items.get(position).get("GNMC"));

		return view;
	}

}
