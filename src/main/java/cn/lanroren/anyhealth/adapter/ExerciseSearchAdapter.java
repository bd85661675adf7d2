/*
 * Shows exercise search results as rows of an icon and a name, reusing row views through a
 * ViewHolder kept in each view's tag. The icon is requested by id from Constant.Media_URL through
 * the ImageLoader singleton, which loads it into the row's circular image view.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.ExerciseSearchData;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 运动搜索适配器
 */
public class ExerciseSearchAdapter extends BaseAdapter {

    private ArrayList<ExerciseSearchData.ExerciseSearchDataInfo> searchList;
    private Context context;
    private Float weightFactor;
    private ImageLoader imageLoader;

    public ExerciseSearchAdapter(Context Context, ArrayList<ExerciseSearchData.ExerciseSearchDataInfo> searchList, Float weightFactor) {
        this.context = Context;
        this.weightFactor = weightFactor;
        // The list is held by reference; getCount reads its size on every call, so a null list
        // throws there.
        this.searchList = searchList;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned; a click handler has to index its own reference to the
        // results.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no view is recycled; the holder in the tag saves repeated
        // findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_exercise_search, null);
            holder = new ViewHolder();
            holder.iconView = (SFCircleImageView) convertView.findViewById(R.id.imgMID);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtSSMC);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icon and name are set on every bind because a recycled row still shows the previous
        // result until replaced.
        imageLoader.displayImage(Constant.Media_URL + "?id=" + searchList.get(position).ICON, holder.iconView);
        holder.nameView.setText(searchList.get(position).YDMC);
        return convertView;
    }

    class ViewHolder {
        SFCircleImageView iconView;
        TextView nameView;
    }
}
