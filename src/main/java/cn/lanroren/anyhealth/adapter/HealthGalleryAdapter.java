/*
 * Binds a list of media records, each held as a string map, to gallery rows that show a thumbnail,
 * a caption and a date. getView reuses rows through ViewHolder and loads the thumbnail
 * asynchronously from Constant.Media_URL using the record's MID. It takes the date from DJSJ when
 * that key is present and from SCSJ otherwise.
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

public class HealthGalleryAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Each map is read for MID and DJMC, and for either DJSJ or SCSJ.
     */
    List<HashMap<String, String>> items = null;

    public HealthGalleryAdapter(Context context, List<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_healthgallery, null);
            viewHolder.imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
            viewHolder.txtPICMC = (TextView) convertView.findViewById(R.id.txtPICMC);
            viewHolder.txtSJ = (TextView) convertView.findViewById(R.id.txtSJ);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //加载预览小图
        viewHolder.imgThumb.setTag(items.get(position).get("MID") + ".thumb2");

        // The request URL is Media_URL plus "?id=" and the MID value; the loader puts the image
        // into imgThumb once it arrives.
        imageLoader.displayImage(Constant.Media_URL + "?id=" + items.get(position).get("MID")
                , viewHolder.imgThumb);

        viewHolder.txtPICMC.setText(items.get(position).get("DJMC"));
        // The presence of the DJSJ key decides which value is used; either way only its first ten
        // characters are shown, so the chosen value needs at least ten characters.
        if (items.get(position).containsKey("DJSJ")) {
            viewHolder.txtSJ.setText(items.get(position).get("DJSJ").substring(0, 10));
        }else{
            viewHolder.txtSJ.setText(items.get(position).get("SCSJ").substring(0, 10));
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView imgThumb = null;
        public TextView txtPICMC = null;
        public TextView txtSJ = null;
    }
}
