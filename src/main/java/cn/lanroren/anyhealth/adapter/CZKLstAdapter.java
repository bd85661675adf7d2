/*
 * Shows one row per map in dataList, each with an image, four text fields and a nested SFListView
 * of that row's FWList entries. The image is fetched through the Universal Image Loader shared
 * instance from Constant.Media_URL with the row's CZKMID as the id. Row views are recycled through
 * a ViewHolder in the tag, while the nested list gets a fresh CZKFWAdapter on every bind.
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
import cn.lanroren.control.SFListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CZKLstAdapter extends BaseAdapter
{
    Context context;
    List<HashMap<String, Object>> dataList;
    LayoutInflater inflater;
    CZKFWAdapter serviceAdapter;
    private ImageLoader imageLoader;

    public CZKLstAdapter(Context context, List<HashMap<String, Object>> dataList)
    {
        this.context = context;
        this.dataList = dataList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // ImageLoader.getInstance returns the library's single shared loader, so all rows share
        // one loader.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount()
    {
        return dataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // Only a null convertView is inflated and looked up; a recycled view reuses the holder in
        // its tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_czklst, null);
            holder.imgCZK = (ImageView) convertView.findViewById(R.id.imgCZK);
            holder.txtCZKBH = (TextView) convertView.findViewById(R.id.txtCZKBH);
            holder.txtCZKLX = (TextView) convertView.findViewById(R.id.txtCZKLX);
            holder.txtKMJE = (TextView) convertView.findViewById(R.id.txtKMJE);
            holder.txtSYSJ = (TextView) convertView.findViewById(R.id.txtSYSJ);
            holder.lvFW = (SFListView) convertView.findViewById(R.id.lvFW);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image address is Constant.Media_URL followed by "?id=" and the CZKMID value.
        // toString is called on that value and on each value below, so every key read here must be
        // present and non-null.
        imageLoader.displayImage(Constant.Media_URL + "?id=" + dataList.get(position).get("CZKMID").toString(), holder.imgCZK);
        holder.txtCZKLX.setText(dataList.get(position).get("CZKLX").toString());
        // The CZKJE value is shown in txtKMJE.
        holder.txtKMJE.setText(dataList.get(position).get("CZKJE").toString());
        holder.txtCZKBH.setText(dataList.get(position).get("CZKBH").toString());
        holder.txtSYSJ.setText(dataList.get(position).get("SYSJ").toString());

        // A new CZKFWAdapter is built over this row's FWList on every bind, so a recycled view
        // always shows the current row's entries. The unchecked cast requires FWList to really be
        // a list of string maps. serviceAdapter holds only the adapter from the most recent bind.
        serviceAdapter = new CZKFWAdapter(context, (List<HashMap<String, String>>) dataList.get(position).get("FWList"));
        holder.lvFW.setAdapter(serviceAdapter);

        return convertView;
    }

    public class ViewHolder
    {
        public ImageView imgCZK = null;
        public TextView txtCZKLX = null;
        public TextView txtKMJE = null;
        public TextView txtSYSJ = null;
        public TextView txtCZKBH = null;
        public SFListView lvFW = null;
    }
}
