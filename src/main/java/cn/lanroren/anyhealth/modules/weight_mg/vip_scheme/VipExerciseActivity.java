/*
 * Shows one day's exercise plan and lets the user step between days, mark a day done and jump to a
 * past day picked in TaskHistoryActivity. onCreate sets calendar to today or to the "YDRQ" extra,
 * then loadUserData fetches height and weight. Only when both are nonzero does it call loadDay(0).
 * loadDay requests the day held in calendar, fills the header, lock icons and task list, and
 * resets calendar to the date the server returned. The shared weight feeds the calorie figures in
 * showTasks, and dayData keeps the last loaded day for completeTask. A day picked in history
 * returns through onActivityResult and is reloaded with loadDay(0).
 */
package cn.lanroren.anyhealth.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.VipSportTaskAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.model.VipSportTaskItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.fragment.DialogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipExerciseActivity extends BaseActivity {

    private TextView titleView, contentView;
    private ImageView backView, leftView, rightView;
    private ImageView lockIcon1, lockIcon2, lockIcon3;
    private TextView taskDateView, completionStatusView, date1View, date2View, date3View;
    private SFListView taskList;
    private VipSportTaskAdapter taskAdapter;
    private Button completionButton;
    private HealthApp app;

    private TextView dateView, emptyView;
    private LinearLayout dataLayout;
    private List<VipSportTaskItem> taskItems = new ArrayList<VipSportTaskItem>();
    /**
     * Holds the day being requested or shown. It is created in onCreate, shifted by loadDay and
     * reset from each successful response.
     */
    private Calendar calendar = null;
    private Intent historyIntent = null;
    /**
     * Request code matched in onActivityResult to recognise the result from TaskHistoryActivity.
     */
    private final int historyRequestCode = 1;
    /**
     * Null until a day loads successfully; completeTask reads its LSID, CJJD and CJSX.
     */
    private JSONObject dayData = null;
    /**
     * Zero means the value is unknown; loadUserData refuses to load a day while either one is
     * zero.
     */
    private double weight = 0, height = 0;

    /***
     * 初始化控件
     *
     * @return void
     */
    private void initViews() {
        backView = (ImageView) findViewById( R.id.imgBack );
        backView.setOnClickListener( clickListener );
        titleView = (TextView) findViewById( R.id.txtTitle );
        titleView.setText( R.string.vip_exercise );
        contentView = (TextView) findViewById( R.id.txtContent );
        contentView.setText( R.string.TJLS );
        contentView.setOnClickListener( clickListener );

        taskList = (SFListView) findViewById( R.id.lstTask );
        taskAdapter = new VipSportTaskAdapter( VipExerciseActivity.this, taskItems );
        taskList.setAdapter( taskAdapter );
        taskList.setFocusable( false );

        taskDateView = (TextView) findViewById( R.id.txtVipTaskDate );
        completionStatusView = (TextView) findViewById( R.id.txtTaskCompletionStatus );

        /* 日历切换 */
        leftView = (ImageView) findViewById( R.id.imgVipLeft );
        leftView.setOnClickListener( clickListener );
        rightView = (ImageView) findViewById( R.id.imgVipRight );
        rightView.setOnClickListener( clickListener );

        completionButton = (Button) findViewById( R.id.btnCompletion );
        completionButton.setOnClickListener( clickListener );
        // The button stays disabled until loadDay succeeds, so completeTask never runs before
        // dayData is set.
        completionButton.setEnabled( false );

        date1View = (TextView) findViewById( R.id.txtDate1 );
        date2View = (TextView) findViewById( R.id.txtDate2 );
        date3View = (TextView) findViewById( R.id.txtDate3 );

        lockIcon1 = (ImageView) findViewById( R.id.imgLock1 );
        lockIcon2 = (ImageView) findViewById( R.id.imgLock2 );
        lockIcon3 = (ImageView) findViewById( R.id.imgLock3 );

        dateView = (TextView) findViewById( R.id.txtVipDate );
        emptyView = (TextView) findViewById( R.id.txtEmpty );

        dataLayout = (LinearLayout) findViewById( R.id.linearL_Data );
    }

    /***
     * 查询按日期获取数据
     *
     * @param count 要查询的日期偏移量
     * @return void
     */
    private void loadDay(final int count) {
        DialogUtil.showProgressDialog( this, R.drawable.progress_circular, getResources().getString( R.string.Loading ) );
        // The shift is applied before the request. It is undone on failure, or when Result is
        // false with an ErrCode other than 2002, so the next arrow moves on from the shown day.
        calendar.add( Calendar.DATE, count );
        // The date goes out as yyyy-MM-dd, the same format used to parse YDRQ back into calendar.
        String url = "method=3721&guid=" + getGUID() + "&dtYDRQ=" + SFDateUtil.getStringByFormat( calendar.getTime(), "yyyy-MM-dd" );
        SFAccessQueue.getInstance().setOnTextCall( "", this, url, null, true, true, new SFResonseListener() {

            @Override
            protected void onFailure( String msg ) {
                super.onFailure( msg );
                DialogUtil.removeDialog( VipExerciseActivity.this );
                calendar.add( Calendar.DATE, -count );
            }

            @Override
            protected void onSuccess( Object response ) {
                DialogUtil.removeDialog( VipExerciseActivity.this );
                if( response != null ) {
                    JSONObject object = (JSONObject) response;
                    if( object.optBoolean( "Result" ) ) {
                        dayData = object;
                        completionButton.setEnabled( true );
                        // CJSX and YDRQ are shown exactly as the server sends them.
                        taskDateView.setText( dayData.optString( "CJSX" ) );
                        dateView.setText( dayData.optString( "YDRQ" ) );
                        // Done status comes from the presence of WCSJ, the same test
                        // TaskHistoryActivity uses.
                        if( dayData.has( "WCSJ" ) ) {
                            completionStatusView.setText( "今日任务已完成" );
                            completionButton.setText( "再做一次" );
                        } else {
                            completionStatusView.setText( "今日任务未完成" );
                            completionButton.setText( "完成任务" );
                        }

                        updateLockIcons( dayData.optJSONArray( "JDTJ" ) );

                        showTasks( dayData.optJSONArray( "YDList" ) );

                        // Calendar is reset to the server's date, so later arrow clicks count from
                        // the day actually returned even if it differs from the one requested.
                        calendar.setTime( SFDateUtil.getDateByFormat( dayData.optString( "YDRQ" ), "yyyy-MM-dd" ) );
                        dataLayout.setVisibility( View.VISIBLE );
                        emptyView.setVisibility( View.GONE );
                    } else if( object.optInt( "ErrCode" ) == 2002 ) {
                        emptyView.setText( "我们将在次日开始为您推送运动方案" );
                        emptyView.setVisibility( View.VISIBLE );
                        dataLayout.setVisibility( View.GONE );
                    } else {
                        calendar.add( Calendar.DATE, -count );
                    }
                }
            }
        } );
    }

    /***
     * 更新锁定图标
     *
     * @param jdtj 阶段统计
     * @return void
     */
    private void updateLockIcons(JSONArray jdtj) {
        // The number of stage entries sets how many locks are hidden: 1 hides the first lock, 2
        // hides the first two, 3 hides all three. Any other length leaves the icons as they are.
        switch (jdtj.length()) {
            case 1:
                lockIcon1.setVisibility( View.GONE );
                lockIcon2.setVisibility( View.VISIBLE );
                lockIcon3.setVisibility( View.VISIBLE );
                break;
            case 2:
                lockIcon1.setVisibility( View.GONE );
                lockIcon2.setVisibility( View.GONE );
                lockIcon3.setVisibility( View.VISIBLE );
                break;
            case 3:
                lockIcon1.setVisibility( View.GONE );
                lockIcon2.setVisibility( View.GONE );
                lockIcon3.setVisibility( View.GONE );
                break;
        }
    }

    /***
     * 加载用户身高体重数据
     *
     * @return void
     */
    private void loadUserData() {
        DialogUtil.showProgressDialog( this, R.drawable.progress_circular, getResources().getString( R.string.Loading ) );
        // The query string carries method 2012, the GUID and the fixed iSJLX and iGetType values
        // of 6.
        String url = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6";
        SFAccessQueue.getInstance().setOnTextCall( "", this, url, null, true, true, new SFResonseListener() {

            @Override
            protected void onFailure( String msg ) {
                super.onFailure( msg );
                DialogUtil.removeDialog( VipExerciseActivity.this );
                toast( msg );
            }

            @Override
            protected void onSuccess( Object response ) {
                DialogUtil.removeDialog( VipExerciseActivity.this );
                if( response != null ) {
                    JSONObject object = (JSONObject) response;
                    try {
                        // getBoolean throws when Result is absent. The catch below then leaves the
                        // screen as it is and loads no day.
                        if( object.getBoolean( "Result" ) ) {
                            JSONObject json = object.getJSONObject( "Value" );
                            // A missing WEI or HEI defaults to 0 and is treated as not filled in.
                            weight = json.optDouble( "WEI", 0 );
                            height = json.optDouble( "HEI", 0 );
                        }

                        // Builds a comma-joined list of the missing fields: only height gives
                        // "身高", and both give "身高,体重".
                        String msg = "";
                        if( height == 0 ) {
                            msg += ( msg.isEmpty() ? "" : "," ) + "身高";
                        }
                        if( weight == 0 ) {
                            msg += ( msg.isEmpty() ? "" : "," ) + "体重";
                        }

                        // The text is set even when nothing is missing, but it is only made
                        // visible in the else branch.
                        emptyView.setText( "您的" + msg + "数据尚未完善，我们将在您的数据完善后开始为您推送运动方案。" );

                        // Loading the first day waits until both height and weight are known,
                        // because showTasks needs weight for its calorie figures.
                        if( msg.isEmpty() ) {
                            loadDay( 0 );
                        } else {
                            emptyView.setVisibility( View.VISIBLE );
                            dataLayout.setVisibility( View.GONE );
                        }
                    } catch( JSONException e ) {
                        e.printStackTrace();
                    }
                }
            }
        } );
    }

    /***
     * 显示任务
     *
     * @param ydList 运动集合
     * @return void
     */
    private void showTasks(JSONArray ydList) {
        // A null list keeps the previous items, but the list is still scrolled to the top and
        // notified.
        if( ydList != null ) {
            taskItems.clear();
            for( int i = 0; i < ydList.length(); i++ ) {
                VipSportTaskItem item = new VipSportTaskItem();
                // Calories are DWRL × weight × YDSL, rounded with DecimalFormat's default
                // half-even rule and parsed to int. For example, 0.05 × 60 × 30 gives 90.
                int rl = Integer.parseInt( new DecimalFormat( "0" ).format( ydList.optJSONObject( i ).optDouble( "DWRL" ) * weight * ydList.optJSONObject( i ).optInt( "YDSL" ) ) );
                item.setRWNum( ydList.optJSONObject( i ).optInt( "YDID" ) );
                item.setRLXH( rl );
                item.setRWMC( ydList.optJSONObject( i ).optString( "YDMC" ) );
                item.setTJYDL( ydList.optJSONObject( i ).optString( "TJYDL" ) );
                item.setZYSX( ydList.optJSONObject( i ).optString( "ZYSX" ) );
                item.setAURL( ydList.optJSONObject( i ).optString( "AURL" ) );
                taskItems.add( item );
            }
        }
        taskList.smoothScrollToPosition( 0 );
        taskAdapter.notifyDataSetChanged();
    }

    /***
     * 保存完成任务
     *
     * @return void
     */
    private void completeTask() {
        // Sends the loaded day's LSID, CJJD and CJSX. Unlike the loads, this call shows no
        // progress dialog.
        String url = "method=3722&guid=" + getGUID() + "&iLSID=" + dayData.optString( "LSID" ) + "&iCJJD=" + dayData.optString( "CJJD" ) + "&iCJSX=" + dayData.optString( "CJSX" );
        SFAccessQueue.getInstance().setOnTextCall( "", this, url, null, true, true, new SFResonseListener() {

            @Override
            protected void onFailure( String msg ) {
                super.onFailure( msg );
            }

            @Override
            protected void onSuccess( Object response ) {
                if( response != null ) {
                    JSONObject object = (JSONObject) response;
                    // On success it sets the same labels as the WCSJ branch of loadDay; on failure
                    // it shows the server's Message as a toast.
                    if( object.optBoolean( "Result" ) ) {
                        completionStatusView.setText( "今日任务已完成" );
                        completionButton.setText( "再做一次" );
                        toast( "已经添加至运动记录" );
                    } else {
                        toast( object.optString( "Message" ) );
                    }
                }
            }
        } );
    }

    /***
     * Activity返回
     *
     * @param requestCode 请求码
     * @param resultCode 结果代码
     * @param data 返回的意图
     * @return void
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // Only the history request is handled here, and resultCode is not checked; the IsRefresh
        // flag alone decides whether to reload.
        switch (requestCode) {
            case historyRequestCode:
                Bundle bundle = data == null ? null : data.getExtras();
                // IsRefresh false (the back exits of TaskHistoryActivity) or an intent with no
                // extras leaves the current day in place.
                if( bundle != null && bundle.getBoolean( "IsRefresh", false ) ) {
                    // Calendar is moved to the picked day first, so loadDay(0) requests that day
                    // without any shift.
                    calendar.setTime( SFDateUtil.getDateByFormat( bundle.getString( "YDRQ" ), "yyyy-MM-dd" ) );
                    loadDay( 0 );
                }
                break;
        }
    }

    /***
     * Activity加载
     *
     * @return void
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        ThemeUtil.onActivityCreateSetTheme( this );

        setContentView( R.layout.activity_vip_exercise );
        setImmerseLayout( findViewById( R.id.relTitleLay ) );
        app = (HealthApp) VipExerciseActivity.this.getApplication();
        initViews();
        // Calendar must exist before loadUserData, because its success path calls loadDay, which
        // shifts and formats it.
        calendar = Calendar.getInstance();
        Intent intent = getIntent();
        // YDRQ is present when TaskHistoryActivity starts this activity directly, which it does
        // when its OutDate flag is set.
        if( intent.hasExtra( "YDRQ" ) ) {
            calendar.setTime( SFDateUtil.getDateByFormat( intent.getStringExtra( "YDRQ" ), "yyyy-MM-dd" ) );
        }
        loadUserData();
    }

    /***
     * Activity暂停
     *
     * @return void
     */
    @Override
    protected void onPause() {
        super.onPause();
        taskAdapter.notifyDataSetInvalidated();
    }

    /**
     * A single listener serves the back image, the history link, both arrows and the completion
     * button, picking the action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if( view.getId() == R.id.imgBack ) {
                //返回
                finish();
            } else if( view.getId() == R.id.txtContent ) {
                //跳转至历史Activity
                historyIntent = new Intent( VipExerciseActivity.this, TaskHistoryActivity.class );
                startActivityForResult( historyIntent, historyRequestCode );
            } else if( view.getId() == R.id.imgVipLeft ) {
                //点击左箭头
                loadDay( -1 );
            } else if( view.getId() == R.id.imgVipRight ) {
                //点击右箭头
                loadDay( 1 );
            } else if( view.getId() == R.id.btnCompletion ) {
                completeTask();
            }
        }
    };
}
