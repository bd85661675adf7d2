/*
 * Shows exercise search results, one row per ExerciseAttr, with its name and numeric XHXS value.
 * Row views are recycled through a ViewHolder tag, and both texts are set again on each bind.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.ExerciseAttr;

import java.util.List;

/**
 * Title: SearchExerciseAdapter
 * Description: 运动搜索Adapter
 */
public class SearchExerciseAdapter extends BaseAdapter {

    /**
     * The list passed in is held directly, so getCount and getView always read its current
     * contents.
     */
    List<ExerciseAttr> exercises = null;
    Context context;
    LayoutInflater inflater;

    public SearchExerciseAdapter(Context context, List<ExerciseAttr> items) {
        this.context = context;
        this.exercises = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return exercises.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates item_searchexercise and caches three TextViews in its tag; a recycled
        // row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_searchexercise, null);
            holder.txtExerciseName = (TextView) convertView.findViewById(R.id.txtExerciseName);
            holder.txtRLXS = (TextView) convertView.findViewById(R.id.txtRLXS);
            // The unit view is looked up but not written by this adapter, so it keeps whatever
            // text the layout gives it.
            holder.txtRLXSUnit = (TextView) convertView.findViewById(R.id.txtRLXSUnit);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The YDMC value fills the name view.
        holder.txtExerciseName.setText(exercises.get(position).getYDMC());
        // The XHXS number is converted with String.valueOf and shown in the view named txtRLXS.
        holder.txtRLXS.setText(String.valueOf(exercises.get(position).getXHXS()));

        return convertView;
    }

    public class ViewHolder {

        public TextView txtExerciseName = null;
        public TextView txtRLXS = null;
        public TextView txtRLXSUnit = null;
    }
}
