/*
 * Shows a list of strings as striped rows of a single TextView. Even positions, 0 included, get a
 * WhiteSmoke background, the layout's own gravity and right padding. Odd positions get the
 * layout's own background, left and vertically centered gravity, and left padding. The holder
 * keeps the gravity and background read at inflation so any recycled row can be reset to them.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.base.util.SFMobileUtil;

import java.util.ArrayList;
import java.util.List;

public class DietUntritionAdapter extends BaseAdapter{
    private Context context;
    private List<String> items = new ArrayList<String>();
    public DietUntritionAdapter(Context context ,List<String> items ){
        this.context  =  context ;
        this.items = items ;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, and getItem returns null.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DietUntritionHolder holder;
        if (convertView==null){
            convertView =View.inflate(context, R.layout.item_diet_untrition,null);
            holder=new DietUntritionHolder();
            holder.tvContent=(TextView)convertView.findViewById(R.id.tvContent);
            // Captured once, before any styling is applied, so these are the layout's defaults.
            holder.defaultGravity=holder.tvContent.getGravity();
            holder.defaultBackground=holder.tvContent.getBackground();
            convertView.setTag(holder);
        }else{
            holder = (DietUntritionHolder)convertView.getTag();
        }
        holder.tvContent.setText(items.get(position));
        // Position 0 gets the same styling as the other even positions; 0 % 2 is also 0.
        if (position==0){
            holder.tvContent.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.bg_WhiteSmoke)));
            holder.tvContent.setGravity(holder.defaultGravity);
            // The padding is whatever SFMobileUtil.px2dip returns for 30, used as right padding
            // here and as left padding on odd rows.
            holder.tvContent.setPadding(0,0,SFMobileUtil.px2dip(context,30.0F),0);
        }else if(position%2==0){
            holder.tvContent.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,R.color.bg_WhiteSmoke)));
            holder.tvContent.setGravity(holder.defaultGravity);
            holder.tvContent.setPadding(0,0,SFMobileUtil.px2dip(context,30.0F),0);
        }else{
            // Every branch sets background, gravity and padding together, so a row recycled from
            // the other parity keeps none of its old style.
            holder.tvContent.setBackgroundDrawable(holder.defaultBackground);
            holder.tvContent.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            holder.tvContent.setPadding(SFMobileUtil.px2dip(context,30.0F),0,0,0);
        }
        return convertView;
    }

    class DietUntritionHolder{
        TextView tvContent;
        int defaultGravity;
        Drawable defaultBackground;
    }
}
