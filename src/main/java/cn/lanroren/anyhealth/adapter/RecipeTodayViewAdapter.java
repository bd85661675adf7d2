/*
 * Feeds an expandable list in which each group is a named section and each child is an SSCBInfo
 * dish row. groupNames and childItems are parallel lists read by the same group position, so they
 * must have the same length and order. Group headers are tinted from the SSCB code of the group's
 * first child. Child rows load a circular thumbnail through the shared ImageLoader with options
 * built once in the constructor. Tapping a dish name opens DietNutritionActivity with that dish's
 * name and id.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.me.diet_exercise.DietNutritionActivity;
import cn.lanroren.anyhealth.model.SSCBInfo;
import cn.lanroren.control.imageloader.SFCircleBitmapDisplayer;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecipeTodayViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    private View.OnClickListener clickListener;
    private ImageLoader imageLoader;
    private List<String> groupNames = new ArrayList<String>();
    private List<List<SSCBInfo>> childItems= new ArrayList<List<SSCBInfo>>();
    /**
     * Colour resources at indexes 0 to 2; getGroupView picks one by SSCB code or, for other codes,
     * by group position.
     */
    private int[] textColors = new int[]{R.color.font_breakfast,R.color.font_lunch,R.color.font_dinner};
    DisplayImageOptions displayOptions;

    public RecipeTodayViewAdapter(Context context, View.OnClickListener clickListener,List<String> groupNames, List<List<SSCBInfo>> childItems){
        this.context = context;
        this.clickListener = clickListener;
        this.groupNames = groupNames;
        this.childItems = childItems;
        this.imageLoader = ImageLoader.getInstance();
        // Built once and reused for every row. Images are cached in memory and on disk, show
        // icon_default on failure and ic_launcher while loading, and are drawn through
        // SFCircleBitmapDisplayer.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.mipmap.icon_default)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .displayer(new SFCircleBitmapDisplayer())
                .build();
    }
    public Object getChild(int groupPosition, int childPosition) {
        return childItems.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {
        ChildItemHolder holder = null;
        // Rows are recycled. A new row is inflated and its three views are cached in a
        // ChildItemHolder set as its tag; a reused row gets its holder back from the tag. Every
        // field below is rewritten because a reused row may have shown another dish.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recipe_today_child,
                    null);
            // 初始化holder
            holder = new ChildItemHolder();

            holder.name = (TextView) convertView.findViewById(R.id.txtCPMC);
            holder.quantity = (TextView) convertView.findViewById(R.id.txtSSSL);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgCPTP);
            // 设置控件tag
            convertView.setTag(holder);
        } else {
            holder = (ChildItemHolder) convertView.getTag();
        }

        // The thumbnail view is tagged with the dish's CPTP value followed by ".thumb".
        holder.thumbnail.setTag(childItems.get(groupPosition).get(childPosition).getCPTP() + ".thumb");
        // The picture is requested from Constant.Media_URL with the dish's CPTP value as the id
        // query parameter, using the cached display options.
        this.imageLoader.displayImage(Constant.Media_URL + "?id=" + childItems.get(groupPosition).get(childPosition).getCPTP(), holder.thumbnail, displayOptions);
        holder.name.setText(childItems.get(groupPosition).get(childPosition).getCPMC());
        // Quantity and unit text are joined with no separator, so an SSSL of 200 is shown as 200
        // followed directly by the unit text.
        holder.quantity.setText(childItems.get(groupPosition).get(childPosition).getSSSL()+childItems.get(groupPosition).get(childPosition).getSLDW_Text());
        // The underline and teal colour mark the name as the tappable part of the row, since
        // isChildSelectable returns false for the row itself.
        holder.name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.name.setTextColor(ContextCompat.getColor(context, R.color.font_Teal));
        // A new listener is attached on every bind, so a recycled row always opens the dish it
        // currently shows. The final positions are captured at bind time and looked up again in
        // childItems when the click happens.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DietNutritionActivity.class);
                intent.putExtra("mCPMC", childItems.get(groupPosition).get(childPosition).getCPMC());
                // The id is sent as a String, so the receiving activity must read mCPID as a
                // string extra.
                intent.putExtra("mCPID",String.valueOf( childItems.get(groupPosition).get(childPosition).getCPID()));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return childItems.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    public int getGroupCount() {
        return groupNames.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recipe_today_parent, null);
            // 初始化holder
            holder = new GroupItemHolder();
            holder.categoryName = (TextView) convertView.findViewById(R.id.txtCateGory);
            // 设置控件tag
            convertView.setTag(holder);
        } else {
            holder = (GroupItemHolder) convertView.getTag();
        }

        holder.categoryName.setText(groupNames.get(groupPosition));
        // meal type: 1 breakfast, 3 lunch, 5 dinner
        switch (childItems.get(groupPosition).get(0).getSSCB()){
            case 1:
                holder.categoryName.setTextColor(ContextCompat.getColor(context, textColors[0]));
                break;
            case 3:
                holder.categoryName.setTextColor(ContextCompat.getColor(context, textColors[1]));
                break;
            case 5:
                holder.categoryName.setTextColor(ContextCompat.getColor(context, textColors[2]));
                break;
            default:
                // Codes other than 1, 3 and 5 use the colour at the group's own index, which
                // exists only for group positions 0 to 2.
                holder.categoryName.setTextColor(ContextCompat.getColor(context, textColors[groupPosition]));
                break;
        }
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class GroupItemHolder {

        public TextView categoryName;

    }

    class ChildItemHolder {

        public TextView name;
        public TextView quantity;
        public ImageView thumbnail;

    }

}
