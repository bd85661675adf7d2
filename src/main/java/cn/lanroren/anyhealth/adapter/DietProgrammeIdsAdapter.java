/*
 * Shows a fixed expandable list: one group titled from groupTitles and exactly three children,
 * each an ingredient name with an amount written into the code. No data is passed in; the context
 * is used only to inflate the parent and child layouts, which happens fresh on every call.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.ArrayList;

public class DietProgrammeIdsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<String> groups = new ArrayList<String>();
    private String []groupTitles={"西红柿炖牛腩"};

    public DietProgrammeIdsAdapter(Context context) {
        super();
        this.context = context;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = View.inflate(context, R.layout.item_recipe_today_child, null);
        TextView tvTitle=(TextView)convertView.findViewById(R.id.txtTitle);
        TextView tvContent=(TextView)convertView.findViewById(R.id.txtContent);
        TextView tvBtn=(TextView)convertView.findViewById(R.id.txtBtn);
        View view=convertView.findViewById(R.id.viewLine);
        // getChildrenCount limits positions to 0 through 2, so each of these three branches fills
        // one row.
        if(childPosition==0){
            tvTitle.setText("香菇");
            tvContent.setText("50g");
        }else if(childPosition==1){
            tvTitle.setText("番茄");
            tvContent.setText("2个");
        }
        else if(childPosition==2){
            tvTitle.setText("土豆");
            tvContent.setText("2个");
            // Only the last child hides its divider; every child view is newly inflated, so the
            // hidden line cannot carry over to another row.
            view.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Three for every group, matching the three branches in getChildView.
        return 3;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groupTitles.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = View.inflate(context, R.layout.item_recipe_today_parent, null);
        TextView txtCateGory = (TextView) convertView.findViewById(R.id.txtCateGory);

        txtCateGory.setText(groupTitles[groupPosition]);


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is reported as not selectable.
        return false;
    }
}
