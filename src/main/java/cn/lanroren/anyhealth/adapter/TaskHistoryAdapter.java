/*
 * Feeds an expandable list of task history. groupNames gives the header text of each group, and
 * the entry of childItems at the same index gives that group's TaskHistoryItem rows. Group headers
 * switch their arrow icon with the expanded state. Child rows show a task name, a date and a
 * completed or not-completed state. Each view kind keeps its own holder class in the view tag.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.TaskHistoryItem;

import java.util.List;

public class TaskHistoryAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groupNames;
    /**
     * The two lists are parallel: childItems must have an entry for every index of groupNames, or
     * getChildrenCount throws IndexOutOfBoundsException.
     */
    private List<List<TaskHistoryItem>> childItems;

    /**
     * Both lists are kept by reference, so later changes to them show once the list view is told
     * to redraw.
     */
    public TaskHistoryAdapter(Context context, List<String> groupNames,List<List<TaskHistoryItem>> childItems){
        this.context=context;
        this.groupNames=groupNames;
        this.childItems=childItems;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, so a group or child that moves to another index gets a
        // different id.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so a child id is unique only together with its
        // group position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder=null;
        if(null==convertView){
            convertView= LayoutInflater.from(context).inflate(R.layout.group_task_history,null);
            groupHolder=new GroupViewHolder();
            groupHolder.groupNameText=(TextView)convertView.findViewById(R.id.txtGroupName);
            groupHolder.opeIcon=(ImageView)convertView.findViewById(R.id.imgOpe);

            convertView.setTag(groupHolder);
        }else{
            groupHolder=(GroupViewHolder)convertView.getTag();
        }
        // Collapsed headers show icon_enter and expanded headers show icon_mr_down. The icon is
        // set as the view background on every call, so a recycled header follows the current
        // expanded state.
        if(!isExpanded){
            groupHolder.opeIcon.setBackgroundResource(R.mipmap.icon_enter);
        }else{
            groupHolder.opeIcon.setBackgroundResource(R.mipmap.icon_mr_down);
        }
        groupHolder.groupNameText.setText(groupNames.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childHolder=null;
        if(null==convertView){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_task_history,null);
            childHolder=new ChildViewHolder();
            childHolder.stateText=(TextView)convertView.findViewById(R.id.txtTaskState);
            childHolder.nameText=(TextView)convertView.findViewById(R.id.txtItemName);
            childHolder.stateIcon=(ImageView)convertView.findViewById(R.id.imgTaskState);
            childHolder.dateText=(TextView)convertView.findViewById(R.id.txtTaskDate);

            convertView.setTag(childHolder);
        }else{
            childHolder=(ChildViewHolder)convertView.getTag();
        }
        childHolder.nameText.setText(childItems.get(groupPosition).get(childPosition).getsRWMC());
        childHolder.dateText.setText(childItems.get(groupPosition).get(childPosition).getsYDRQ());
        // When isbRWWC() is true the row shows "已完成" (completed) and makes stateIcon visible.
        // Otherwise it shows "未完成" (not completed) and sets the icon GONE, so the icon takes no
        // space in the row.
        if(childItems.get(groupPosition).get(childPosition).isbRWWC()){
            childHolder.stateText.setText("已完成");
            childHolder.stateIcon.setVisibility(View.VISIBLE);
        }else{
            childHolder.stateText.setText("未完成");
            childHolder.stateIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive clicks and selection from the ExpandableListView.
        return true;
    }

    class GroupViewHolder{
        public TextView groupNameText;
        public ImageView opeIcon;
    }
    class ChildViewHolder{
        public TextView nameText;
        public TextView stateText;
        public ImageView stateIcon;
        public TextView dateText;
    }
}
