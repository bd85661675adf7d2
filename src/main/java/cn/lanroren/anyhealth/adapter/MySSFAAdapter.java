/*
 * Lists SSFAItem entries, each row showing a remote image plus name, note and date texts. The
 * image address is Constant.Media_URL with an id query taken from getsMID, loaded asynchronously
 * through the ImageLoader singleton. Rows are inflated once and reused through ViewHolder.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.SSFAItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MySSFAAdapter extends BaseAdapter{
	
	Context context;
	List<SSFAItem> items;
	LayoutInflater inflater;
	private ImageLoader imageLoader;//网络图片
	
	public MySSFAAdapter(Context ctx,List<SSFAItem> items)
	{
		this.context = ctx;
		this.items = items;
		// The inflater is fetched once from the context's system service and reused for every new
		// row.
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public SSFAItem getItem(int arg0) {
		return this.items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Every field is rebound on each call, including the image, so a recycled row is overwritten
	 * rather than merged with its earlier item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if(convertView==null)
        {
        	holder = new ViewHolder();
            // Inflating with a null parent means the root view's layout parameters from
            // item_myssfa are not applied against the list.
            convertView = inflater.inflate(R.layout.item_myssfa, null);
            holder.imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
            holder.txtSSFAMC = (TextView)convertView.findViewById(R.id.txtSSFAMC);
            holder.txtFABZ = (TextView)convertView.findViewById(R.id.txtFABZ);
            holder.txtSSZHRQ = (TextView)convertView.findViewById(R.id.txtSSZHRQ);
            convertView.setTag(holder);
        }else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        //为控件数据绑定
        imageLoader.displayImage(Constant.Media_URL+"?id="+items.get(position).getsMID(), holder.imgPhoto);
        holder.txtSSFAMC.setText(items.get(position).getsFAMC());
        holder.txtFABZ.setText(items.get(position).getsFABZ());
        holder.txtSSZHRQ.setText(items.get(position).getsZHRQ());
		return convertView;
	}
	
	/**
	 * Caches the four child views found once per inflated row so later binds skip findViewById.
	 */
	public class ViewHolder
    {
		public ImageView imgPhoto = null;
        public TextView txtSSFAMC = null;
        public TextView txtFABZ = null;
        public TextView txtSSZHRQ = null;
    }

}
