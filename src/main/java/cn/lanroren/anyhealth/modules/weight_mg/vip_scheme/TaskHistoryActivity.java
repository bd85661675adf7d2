/*
 * Lists past exercise days grouped by stage and lets the user pick one to reopen. onCreate reads
 * the "OutDate" flag, and initViews builds the adapter over the shared groupTitles and childItems
 * lists before calling loadHistory. On success, addGroup appends one group for each of the arrays
 * "CJJD1", "CJJD2" and "CJJD3" that is present, and the adapter is then notified. Tapping a day
 * sends its YDRQ with IsRefresh true to VipExerciseActivity, either as this activity's result or
 * by starting it fresh when OutDate is set. The back key and the title-bar image both leave
 * without asking for a refresh.
 */
package cn.lanroren.anyhealth.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.TaskHistoryAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.TaskHistoryItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 往期任务Activity
 */
public class TaskHistoryActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backButton;
    private ExpandableListView expandList;
    /**
     * Scratch list that addGroup replaces on each call; after loading, it refers to the last
     * group's children.
     */
    private List<TaskHistoryItem> currentItems;
    private TaskHistoryAdapter adapter;
    /**
     * Raw stage arrays from the response, kept only until addGroup has turned them into list
     * items.
     */
    private JSONArray basicItems, advancedItems, consolidationItems;

    /**
     * The adapter is built over this list and childItems, and addGroup appends to both before
     * notifyDataSetChanged. Index i of one always pairs with index i of the other, because a title
     * and its child list are added together.
     */
    private List<String> groupTitles = new ArrayList<String>();
    private List<List<TaskHistoryItem>> childItems = new ArrayList<List<TaskHistoryItem>>();
    /**
     * Read from the "OutDate" extra (false when absent). It decides whether a picked day is
     * returned to the caller or opened in a new VipExerciseActivity.
     */
    private boolean outDate = false;

    /***
     * 初始化控件
     *
     * @return void
     */
    private void initViews() {
        backButton = (ImageView) findViewById( R.id.imgBack );
        backButton.setOnClickListener( backClickListener );

        titleView = (TextView) findViewById( R.id.txtTitle );
        titleView.setText( R.string.TJLS );

        expandList = (ExpandableListView) findViewById( R.id.expandList );
        expandList.setGroupIndicator( null );

        // The adapter and expandList are assigned before loadHistory, because its success callback
        // notifies the adapter and expands group 0.
        adapter = new TaskHistoryAdapter( this, groupTitles, childItems );
        expandList.setAdapter( adapter );

        loadHistory();
        expandList.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id ) {
                TaskHistoryItem item = (TaskHistoryItem) adapter.getChild( groupPosition, childPosition );
                Intent intent = new Intent( TaskHistoryActivity.this, VipExerciseActivity.class );
                intent.putExtra( "IsRefresh", true );
                intent.putExtra( "YDRQ", item.getsYDRQ() );
                // When this activity was started for a result, the caller receives the intent in
                // onActivityResult. With OutDate set, the intent starts VipExerciseActivity
                // directly, which reads YDRQ in its own onCreate. Both paths finish this screen.
                if( !outDate ) {
                    setResult( RESULT_OK, intent );
                } else {
                    startActivity( intent );
                }
                finish();
                return true;
            }
        } );
    }

    /***
     * 将一个Json对象解析为Group项
     *
     * @param items 处理完成的任务JSON集合
     * @param title 任务阶段名称
     * @return void
     */
    private void addGroup( JSONArray items, String title ) {
        // A missing stage array (optJSONArray gives null) adds neither a title nor a child list,
        // so the two lists stay aligned. For example, a response with only CJJD1 and CJJD2 yields
        // two groups.
        if( items != null ) {
            currentItems = new ArrayList<TaskHistoryItem>();
            groupTitles.add( title );
            for( int i = 0; i < items.length(); i++ ) {
                TaskHistoryItem item = new TaskHistoryItem();
                // A day counts as done when its object has a WCSJ key, whatever that key's value
                // is.
                item.setbRWWC( items.optJSONObject( i ).has( "WCSJ" ) );
                // The label wraps CJSX in a fixed format, e.g. CJSX 5 becomes "第5天".
                item.setsRWMC( "第" + items.optJSONObject( i ).optString( "CJSX" ) + "天" );
                item.setsYDRQ( items.optJSONObject( i ).optString( "YDRQ" ) );
                currentItems.add( item );
            }
            childItems.add( currentItems );
        }
    }

    /***
     * 加载往期任务数据
     *
     * @return void
     */
    private void loadHistory() {
        // The progress dialog is removed in both the success and the failure callback.
        DialogUtil.showProgressDialog( this, R.drawable.progress_circular, getResources().getString( R.string.Loading ) );
        // The request carries method 3720 and the session GUID from BaseActivity.
        String url = "method=3720&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnTextCall( "", this, url, null, true, true, new SFResonseListener() {

            @Override
            protected void onFailure( String msg ) {
                super.onFailure( msg );
                DialogUtil.removeDialog( TaskHistoryActivity.this );
            }

            @Override
            protected void onSuccess( Object response ) {
                DialogUtil.removeDialog( TaskHistoryActivity.this );
                if( response != null ) {
                    JSONObject jo = (JSONObject) response;
                    // When Result is false or missing, no group is added and the list stays empty.
                    if( jo.optBoolean( "Result" ) ) {
                        basicItems = jo.optJSONArray( "CJJD1" );
                        advancedItems = jo.optJSONArray( "CJJD2" );
                        consolidationItems = jo.optJSONArray( "CJJD3" );

                        // Groups always appear in this fixed stage order, whatever order the keys
                        // have in the response.
                        addGroup( basicItems, "基础训练" );
                        addGroup( advancedItems, "进阶训练" );
                        addGroup( consolidationItems, "巩固训练" );

                        adapter.notifyDataSetChanged();

                        // Only the first group starts expanded; the others stay closed until
                        // tapped.
                        expandList.expandGroup( 0 );
                    }
                }
            }
        } );
    }

    /***
     * Activity加载
     *
     * @return void
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeUtil.onActivityCreateSetTheme( this );

        outDate = getIntent().getBooleanExtra( "OutDate", false );

        setContentView( R.layout.activity_task_history );
        setImmerseLayout( findViewById( R.id.relTitleLay ) );
        initViews();
    }

    /***
     * 返回按钮的处理逻辑
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back returns RESULT_OK with IsRefresh false so the caller keeps its current day. Other
        // keys are left to the superclass.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = getIntent();
            intent.putExtra( "IsRefresh", false );
            setResult( RESULT_OK, intent );
            finish();
        } else {
            return super.onKeyDown( keyCode, event );
        }
        return true;
    }

    /***
     * 返回按钮的监听事件
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick( View view ) {
            // The id check keeps this listener limited to the back image if it is ever attached to
            // other views.
            if( view.getId() == R.id.imgBack ) {
                Intent intent = getIntent();
                intent.putExtra( "IsRefresh", false );
                setResult( RESULT_OK, intent );
                finish();
            }
        }
    };
}
