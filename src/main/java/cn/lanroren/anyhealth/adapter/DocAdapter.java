/*
 * Lists records held as string maps. Each row shows a photo that ImageLoader fetches from
 * Constant.Photo_URL with the YHZP value as id, the YHXM and SJ values as text, and the QueueCount
 * value in parentheses. Rows are inflated through the system LayoutInflater and reuse a DocHolder
 * kept in the view tag.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class DocAdapter extends BaseAdapter {
    Context context;
    List<HashMap<String,String>> items;
    LayoutInflater inflater;
    private ImageLoader imageLoader ;
    public DocAdapter(Context context, List<HashMap<String,String>> items) {
         this.context=context;
        this.items=items;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, and every id is 0; rows can only be read from the list passed to the
        // constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocHolder holder;
        if (convertView==null) {
            holder =new DocHolder();
            convertView = inflater.inflate(R.layout.item_doc, null);
            holder.photoView=(ImageView)convertView.findViewById(R.id.imgDoc);
            holder.nameView=(TextView)convertView.findViewById(R.id.txtYHXM);
            holder.timeView=(TextView)convertView.findViewById(R.id.txtSJ);
            holder.onlineCountView=(TextView)convertView.findViewById(R.id.txtOnLineCount);
            convertView.setTag(holder);
        }else{
            holder = (DocHolder)convertView.getTag();
        }
        // Tags the photo view with the YHZP value plus ".image"; this adapter never reads that tag
        // back.
        holder.photoView.setTag(items.get(position).get("YHZP")+".image");
        imageLoader.displayImage(Constant.Photo_URL + "?id=" + items.get(position).get("YHZP"), holder.photoView);
        holder.nameView.setText(items.get(position).get("YHXM"));
        holder.timeView.setText(items.get(position).get("SJ"));
        // Wraps the count in parentheses, so "3" shows as "(3)"; a missing key shows "(null)",
        // because string concatenation renders null as "null".
        holder.onlineCountView.setText("("+items.get(position).get("QueueCount")+")");
        return convertView;
    }
    class DocHolder {
        public ImageView photoView = null;
        public TextView nameView = null;
        public TextView timeView= null;
        public TextView onlineCountView = null;

    }
}
