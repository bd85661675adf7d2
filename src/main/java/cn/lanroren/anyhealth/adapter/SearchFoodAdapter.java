/*
 * Shows food search results, one row per FoodAttr, with its name and numeric RLXS value. Row views
 * are recycled through a ViewHolder tag, and both texts are rewritten on each bind.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.FoodAttr;

import java.util.List;

/**
 * Title: SearchFoodAdapter
 * Description: 食品搜索Adapter
 */
public class SearchFoodAdapter extends BaseAdapter {

    /**
     * The list passed in is held directly, so getCount and getView always read its current
     * contents.
     */
    List<FoodAttr> foods = null;
    Context context;
    LayoutInflater inflater;

    public SearchFoodAdapter(Context context, List<FoodAttr> items){
        this.context = context;
        this.foods = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return foods.size();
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
        // A new row inflates item_searchfood and caches three TextViews in its tag; a recycled row
        // reuses that holder.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_searchfood, null);
            holder.txtFoodName = (TextView)convertView.findViewById(R.id.txtFoodName);
            holder.txtSLXS = (TextView)convertView.findViewById(R.id.txtSLXS);
            // The unit view is looked up but not written by this adapter, so its text comes from
            // the layout alone.
            holder.txtSLXSUnit = (TextView)convertView.findViewById(R.id.txtSLXSUnit);
            convertView.setTag(holder);
        }
        else{
             holder = (ViewHolder)convertView.getTag();
        }

        holder.txtFoodName.setText(foods.get(position).getFoodName());
        // The RLXS value is converted with String.valueOf and placed in the view named txtSLXS.
        holder.txtSLXS.setText(String.valueOf(foods.get(position).getRLXS()));

        return convertView;
    }

    public class ViewHolder{

        public TextView txtFoodName = null;
        public TextView txtSLXS = null;
        public TextView txtSLXSUnit = null;
    }
}
