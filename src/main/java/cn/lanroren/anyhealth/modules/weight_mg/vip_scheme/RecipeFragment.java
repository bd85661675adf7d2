/*
 * Shows one day's meal plan as an expandable list that is always fully open, built from two lists
 * passed in through the fragment arguments: group titles under "grouplist" and a list of SSCBInfo
 * lists under "itemlist". onCreateView reads both, hands them with a do-nothing click handler to
 * RecipeTodayViewAdapter, expands every group and consumes group clicks. The arguments must be set
 * before the view is created, because they are read without a null check.
 */
package cn.lanroren.anyhealth.modules.weight_mg.vip_scheme;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.RecipeTodayViewAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.SSCBInfo;

import java.util.ArrayList;
import java.util.List;

/***
 * 每天配餐详情页面
 */
public class RecipeFragment extends Fragment {

    public ExpandableListView expandableListView;
    private List<String> groupTitles;
    private List<List<SSCBInfo>> childItems;
    public RecipeTodayViewAdapter mRecipeTodayViewAdapter;
    public View mView;
    public Context mContext;
    public TextView tcContent;

    private Bundle arguments;


    /**
     * Click handler passed to the adapter at creation; its body is empty, so any view the adapter
     * binds it to reacts to nothing.
     */
    public View.OnClickListener bindOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /***
     * 创建Fragment
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    /***
     * 在Appear之前完成视图绘制和事件绑定
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The cast means the host activity must be a BaseActivity, or creating the view throws
        // ClassCastException.
        mContext = (BaseActivity) getActivity();
        arguments = getArguments();
        groupTitles = new ArrayList<>();
        childItems = new ArrayList<>();
        childItems = (List<List<SSCBInfo>>) arguments.getSerializable( "itemlist" );
        // The number of entries here sets how many groups the loop below expands.
        groupTitles = arguments.getStringArrayList( "grouplist" );

        mView = inflater.inflate( R.layout.view_recipe_today, container, false );
        expandableListView = (ExpandableListView) mView.findViewById( R.id.expandableListView );
        expandableListView.setGroupIndicator( null );//取消组指示器
        mRecipeTodayViewAdapter = new RecipeTodayViewAdapter( mContext, bindOnClick, groupTitles, childItems );
        expandableListView.setAdapter( mRecipeTodayViewAdapter );
        //默认展开所有组
        for( int i = 0; i < groupTitles.size(); i++ ) {
            expandableListView.expandGroup( i );
        }
        // With this listener in place, a group can't be collapsed after the loop above has opened
        // it.
        expandableListView.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id ) {
                //true 再次点击的时候不会折叠
                return true;
            }
        } );
        return mView;
    }

}
