/*
 * Shows a grid of picked images. Every entry but the last is a file path decoded to a bitmap, and
 * the last entry is a drawable resource id, held as text, drawn as the add button.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.List;

public class MYDKPICAdapter extends BaseAdapter {

    private Context context;
    private List<String> paths;

    public MYDKPICAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw string, which for the last position is the resource id text, not a path.
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated on every call and convertView is ignored, so each row decodes its
        // bitmap again.
        View view = View.inflate(context, R.layout.item_healthpic,null);
        ImageView imgItemPic = (ImageView) view.findViewById(R.id.imgItemPC);
        //加按钮
        if(position == paths.size() -1){
            // The last entry is trimmed and parsed as an int resource id; non-numeric text there
            // throws NumberFormatException.
            imgItemPic.setBackgroundResource(Integer.parseInt(paths.get(position).trim()));
        }else {
            imgItemPic.setImageBitmap(SFBitMapUtil.GetSafeBitmap(paths.get(position), 102400));
        }


        return view;
    }
}
