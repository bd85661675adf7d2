/*
 * Shows one day's walking summary: a circular progress bar against the daily goal, plus step,
 * time, calorie and distance figures. The goal comes from the "EverydayStep" preference (default
 * 10000). Figures come from the pedometer history store, and from a per-day "Steps" preference
 * when no external device is bound. lazyLoad reads the goal, looks up the bound "sport" device,
 * then redraws today. With the phone pedometer it binds LocalService, whose messages reach the
 * handler for live updates. An external device makes the icon open WalkSyncActivity, and its
 * result redraws and uploads. A server call may also show an honour dialog.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.LocalService;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealth.model.DeviceDataInfo;
import cn.lanroren.anyhealth.sys.SetHealthGoalsActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.circleprogress.Circleprogressbar;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.pedometer.DataManager;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计步主页面
 */
public class WalkFragment extends Fragment {
    private BaseActivity baseActivity;
    private TextView txtDate;
    private Calendar startCalendar = Calendar.getInstance(); //导入积步历史记录的最初日期
    private Calendar lastCalendar; //上一个使用的日历
    private Calendar todayCalendar; //保存今天系统时间的日历
    private TextView txtStepTarget;
    private TextView txtCircleCal;
    private TextView txtCircleTime;
    private TextView txtCircleStep;
    private Circleprogressbar circleProgressBar;
    private TextView txtDistance; //距离控件
    private Button btnSetTarget;
    private ImageView imgDevice; //设备图片
    /**
     * Set only in onServiceConnected and cleared on unbind or disconnect; bindLocalService uses it
     * to skip binding again once a connection exists.
     */
    private LocalService localService;
    private Intent serviceIntent;
    private DataManager dataManager;
    private ShareUtil shareUtil;
    private View dialogView;
    /**
     * Set in onCreateView so that setUserVisibleHint never runs lazyLoad before the widgets it
     * writes to exist.
     */
    private boolean viewReady;  //视图是否初始化
    private int dailyTarget;
    /**
     * Result of the last refreshDevice lookup for category "sport"; null when nothing is bound,
     * which also stops onCreateView from requesting the honour data.
     */
    private DeviceDataInfo.DeviceDataInfos boundDevice = null;
    /**
     * True only for a device other than "手机计步"; the phone pedometer and the no-device case both
     * leave it false, so today's steps are read from the preference.
     */
    private boolean deviceBound = false; //是否绑定了运动类型设备
    private final int requestDevice = 2;
    private final int requestSync = 3;

    /**
     * 加载健走荣誉
     */
    private void loadWalkGrade() {
        // Sends request "3125" with the user's GUID; onSuccess receives a parsed JSONObject
        // carrying Result plus either Message or the HonorTitle, HonorClass and HonorNext fields.
        SFAccessQueue.getInstance().setOnTextCall("3125", baseActivity, "method=3125&guid=" + baseActivity.getGUID(), null, true, true, new SFResonseListener() {

            @Override
            protected void onFailure(String responseText) {
                baseActivity.toast(responseText);
            }

            @Override
            protected void onSuccess(Object response) {
                try {
                    JSONObject jo = (JSONObject) response;
                    boolean Result = jo.getBoolean("Result");
                    // With Result true there are three cases that show the dialog. The first is
                    // when no title or level is stored yet. The second is when the stored title
                    // ends with the response title but the stored level does not end with the
                    // response class. The third is when the title differs. Example: stored 健走之星
                    // and 新手, response 健走之星 with a different class, takes the second branch. If
                    // both match, nothing is shown.
                    if (Result) {
                        //没有存储过历史称号数据
                        if (!shareUtil.hasValue("WalkGrade") || !shareUtil.hasValue("WalkGradeLv")) {
                            showHonorDialog(jo); //展示荣誉对话框
                        }
                        //历史 健走之星  新称号   大侠
                        else if (shareUtil.getStringValue("WalkGrade", "健走之星").endsWith(jo.optString("HonorTitle")) && !shareUtil.getStringValue("WalkGradeLv", "新手").endsWith(jo.optString("HonorClass"))) {
                            showHonorDialog(jo);
                        }
                        //历史 大侠 新称号  健走之星
                        else if (!shareUtil.getStringValue("WalkGrade", "健走之星").endsWith(jo.optString("HonorTitle"))) {
                            showHonorDialog(jo);
                        }
                    } else {
                        String message = jo.getString("Message");
                        baseActivity.toast(message);
                    }
                } catch (JSONException e) {
                    // Reached when Result or Message is missing or has the wrong type.
                    baseActivity.toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * 加载历史记录显示到视图控件
     *
     * @param date 需要加载的日期
     */
    private void loadHistory(String date) {
        // All four totals start at zero so that a day with no record still draws as zeros.
        float astep = 0;
        float amile = 0;
        int atime = 0;
        float acalorie = 0;
        DataManager manager = DataManager.getInstance(baseActivity);
        float[] data;
        // Any exception while reading is treated like a missing record. The manager is closed in
        // finally on both paths.
        try {
            data = manager.getHistoryData(date);
        } catch (Exception ex) {
            data = null;
        } finally {
            manager.close();
        }
        if (data != null) {
            // Index 0 holds steps, 1 distance (divided by 1000 for display), 2 time and 8
            // calories.
            astep = data[0];
            amile = data[1];
            atime = (int) data[2];
            acalorie = data[8];
            // For today without an external device, the "<yyyy-MM-dd>Steps" preference replaces
            // the stored step count. It falls back to data[0] when the key is absent.
            if (isToday() && !deviceBound) {
                astep = Float.parseFloat(shareUtil.getStringValue(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd") + "Steps", String.valueOf(data[0])));
            }
        }
        //无历史记录
        else {
            //未绑定运动设备 当前是当天
            if (!deviceBound && isToday()) {
                // Only steps and the progress bar are written here before returning early. The
                // other widgets keep the zeros that resetProgress set when called from
                // refreshToday.
                astep = Float.parseFloat(shareUtil.getStringValue(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd") + "Steps", "0"));
                txtCircleStep.setText(String.valueOf((int) astep));
                circleProgressBar.setProgress((int) astep);
                return;
            }
        }
        circleProgressBar.setProgress((int) astep);
        txtCircleStep.setText(String.valueOf((int) astep));
        txtCircleTime.setText(String.valueOf((int) acalorie));
        txtCircleCal.setText(String.valueOf(atime));
        // Example: amile 3456 becomes "3.46". String.format uses the default locale, so the
        // decimal separator follows it.
        txtDistance.setText(String.format("%.2f", amile / 1000.0));
    }

    /**
     * 展示荣誉对话框
     *
     * @param jsonObject json对象
     */
    private void showHonorDialog(JSONObject jsonObject) {
        // Inflates a new view on each call. The local dialogView and txtDistance shadow the fields
        // of the same names.
        final View dialogView = LayoutInflater.from(baseActivity).inflate(R.layout.view_updatehoner, null);
        TextView txtGrade = (TextView) dialogView.findViewById(R.id.txtGrade);
        TextView txtDistance = (TextView) dialogView.findViewById(R.id.txtDistance);
        ImageView imgCancel = (ImageView) dialogView.findViewById(R.id.imgClose);
        ImageView imgGrade = (ImageView) dialogView.findViewById(R.id.imgGrade);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(dialogView);
            }
        });
        txtGrade.setText(jsonObject.optString("HonorClass"));
        txtDistance.setText(jsonObject.optString("HonorNext") + "公里");
        // Only these three titles set an image; any other title leaves the layout's default
        // background.
        if (jsonObject.optString("HonorTitle").equals("健走达人")) {
            imgGrade.setBackgroundResource(R.mipmap.grade_jzdr);

        } else if (jsonObject.optString("HonorTitle").equals("神行太保")) {
            imgGrade.setBackgroundResource(R.mipmap.grade_sxtb);
        } else if (jsonObject.optString("HonorTitle").equals("健走之星")) {
            imgGrade.setBackgroundResource(R.mipmap.grade_jzzx);
        }
        // The new title and class are stored before showing, so the next loadWalkGrade comparison
        // does not show the same honour again.
        shareUtil.setStringValue("WalkGrade", jsonObject.optString("HonorTitle"));
        shareUtil.setStringValue("WalkGradeLv", jsonObject.optString("HonorClass"));
        DialogUtil.showFragment(dialogView);
    }

    /**
     * 刷新设备显示
     */
    private void refreshDevice() {
        boundDevice = DataHelper.queryDeviceByCategory(baseActivity, "sport");
        if (boundDevice != null) {
            // The phone pedometer keeps deviceBound false and binds LocalService so steps update
            // live.
            if (boundDevice.standardName.equals("手机计步")) {
                deviceBound = false;
                bindLocalService();
                imgDevice.setImageResource(R.mipmap.icon_bindsport);
            } else {
                deviceBound = true;
                imgDevice.setImageResource(R.mipmap.icon_syncsport);
                unbindLocalService(); //绑定了其他计步设备 解除绑定本地计步服务
                // An external device counts steps itself, so the local service is released and
                // today's phone step preference is zeroed.
                shareUtil.setStringValue(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd") + "Steps", "0");
            }
        } else {
            shareUtil.setStringValue(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd") + "Steps", "0");
            imgDevice.setImageResource(R.mipmap.icon_bindsport);
            // With no device, the prompt to choose a sport device appears each time unless the
            // user once cancelled with the checkbox ticked, which stores "step" as 1.
            if (shareUtil.getIntValue("step", 0) == 0) {
                dialogView = LayoutInflater.from(baseActivity).inflate(R.layout.dialog_infocheckbox, null);
                TextView textView = (TextView) dialogView.findViewById(R.id.txtString);
                textView.setText(R.string.Sport_Device);
                final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.chk);
                Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(baseActivity, DeviceAllActivity.class);
                        intent.putExtra("category", "sport");
                        // Request code 2 is handled in onActivityResult, which rereads the device
                        // if the result says a device was bound.
                        startActivityForResult(intent, 2);
                        DialogUtil.removeDialog(baseActivity);
                    }
                });
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.removeDialog(baseActivity);
                        if (checkBox.isChecked()) {
                            shareUtil.setIntValue("step", 1);
                        }
                    }
                });
                DialogUtil.showDialog(dialogView);
            }
        }
    }

    /**
     * 绑定本地服务
     */
    private void bindLocalService() {
        if (localService == null) {
            serviceIntent = new Intent(baseActivity, LocalService.class);
            baseActivity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to LocalService.LocalBinder, and the handler is registered so
            // that the service's messages reach handleMessage.
            localService = ((LocalService.LocalBinder) binder).getInstance();
            localService.setHandler(handler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            localService = null;
        }
    };

    /**
     * 解绑本地服务
     */
    private void unbindLocalService() {
        if (localService != null) {
            // localService is cleared here as well because onServiceDisconnected is not called for
            // an explicit unbind.
            baseActivity.unbindService(serviceConnection);
            localService = null;
        }
    }

    /**
     * 同步积步数据
     */
    private void syncStepData() {
        // Today is redrawn first. Only the phone pedometer's data is then uploaded, and any
        // exception from the upload is dropped so the redraw stands.
        refreshToday();
        try {
            if (boundDevice != null && boundDevice.standardName.equals("手机计步")) {
                WalkDataUpload.synchStepData(baseActivity, false, true);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 是否是今天
     *
     * @return true 则是今天 否则false
     */
    private boolean isToday() {
        // Compares the current date with todayCalendar's date at day precision. It turns false
        // only after the day has changed since onCreate or refreshToday last set todayCalendar.
        String selected = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        String today = SFDateUtil.getStringByFormat(todayCalendar.getTime(), "yyyy-MM-dd");
        return selected.equals(today);
    }

    /**
     * 重置进度条
     */
    private void resetProgress() {
        circleProgressBar.setProgress(0);
        txtCircleStep.setText("0");
        txtCircleTime.setText("0");
        txtCircleCal.setText("0");
        txtDistance.setText("0.00");
    }

    /**
     * 设置指定的时间为今天的时间
     */
    private void refreshToday() {
        // todayCalendar is reset before loadHistory so that isToday inside it holds. resetProgress
        // clears every widget first because loadHistory's early return writes only the step
        // fields.
        Calendar selc = Calendar.getInstance();
        todayCalendar = Calendar.getInstance();
        txtDate.setText(SFDateUtil.getStringByFormat(selc.getTime(), "yyyy年MM月dd日"));
        resetProgress();
        loadHistory(SFDateUtil.getStringByFormat(selc.getTime(), "yyyy-MM-dd"));
        lastCalendar = Calendar.getInstance();
    }

    /**
     * refreshDevice must run before syncStepData, because the latter reads boundDevice and relies
     * on deviceBound through loadHistory. Runs from onCreateView and again each time the fragment
     * becomes visible.
     */
    protected void lazyLoad() {
        dailyTarget = shareUtil.getIntValue("EverydayStep", 10000);
        txtStepTarget.setText("目标" + dailyTarget + "步");
        circleProgressBar.setMax(dailyTarget);
        refreshDevice();
        syncStepData();
    }

    /**
     * Created with the thread's looper at field initialisation, so messages are handled on the UI
     * thread. what 0 carries today's step text in obj, what 7 asks for a full redraw, and other
     * codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //处理数据
            switch (msg.what) {
                case 0:
                    //日期是当前日期
                    if (isToday()) {
                        txtCircleStep.setText(msg.obj.toString());
                    }
                    break;
                case 7:
                    //日期是当前日期
                    if (isToday()) {
                        refreshToday();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 comes from DeviceAllActivity, and its "isBind" extra says whether a device was
        // chosen.
        if (requestCode == 2) {
            if (data != null) {
                if (data.getExtras().getBoolean("isBind")) {
                    // refreshDevice sets deviceBound for an external device only and binds the
                    // in-app step service for the phone pedometer.
                    refreshDevice();
                    if (deviceBound) {
                        // Offers an immediate sync; the positive button opens WalkSyncActivity
                        // with requestSync, whose result is handled below.
                        DialogUtil.showAlertDialog(baseActivity, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), "设备绑定成功，立即同步", false, true, true, "确定", "稍后同步", new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                Intent intent = new Intent(baseActivity, WalkSyncActivity.class);
                                intent.putExtra("standardName", boundDevice.standardName);
                                intent.putExtra("BindDate", boundDevice.bindDate);
                                intent.putExtra("Address", boundDevice.Address);
                                intent.putExtra("picName", boundDevice.picName);
                                startActivityForResult(intent, requestSync);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                        // Runs whatever the user answers, so the phone pedometer service is
                        // unbound and stopped once an external device is bound.
                        unbindLocalService(); //如果使用其他设备进行计步 则需要解绑本地服务和停掉服务
                        Intent intent = new Intent(baseActivity, LocalService.class);
                        baseActivity.stopService(intent);
                    }
                }
            }
        } else if (requestCode == 3) {
            // After a sync, today is redrawn from the updated store and the upload runs.
            refreshToday();
            WalkDataUpload.synchStepData(baseActivity, false, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity; any other host fails this cast.
        baseActivity = (BaseActivity) getContext();
        dataManager = DataManager.getInstance(baseActivity);//计步管理类
        // The first entry returned sets startCalendar; when there is no history it keeps the
        // current time.
        String[] historyDays = dataManager.getHistoryDay();
        if (historyDays != null && historyDays.length > 0)
            startCalendar.setTime(SFDateUtil.getDateByFormat(historyDays[0], "yyyy-MM-dd"));
        lastCalendar = Calendar.getInstance();
        // Every preference key in this class (goal, steps, honours, "step") lives in the
        // "SFAnyhealth" store.
        shareUtil = new ShareUtil(baseActivity, "SFAnyhealth");
        todayCalendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walk, container, false);
        imgDevice = (ImageView) view.findViewById(R.id.imgDevice);
        imgDevice.setOnClickListener(clickListener);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtStepTarget = (TextView) view.findViewById(R.id.txtStep_TargetText);
        txtCircleCal = (TextView) view.findViewById(R.id.txtCircleCal);
        txtCircleTime = (TextView) view.findViewById(R.id.txtCircleTime);
        txtCircleStep = (TextView) view.findViewById(R.id.txtCircleStep);
        txtDistance = (TextView) view.findViewById(R.id.txtDistance);
        circleProgressBar = (Circleprogressbar) view.findViewById(R.id.circleProgressBarStep);
        btnSetTarget = (Button) view.findViewById(R.id.btnSet_Target);
        btnSetTarget.setOnClickListener(clickListener);

        // Marked ready before lazyLoad so later visibility changes may reload.
        viewReady = true;
        //开始加载数据
        lazyLoad();

        // boundDevice has just been set by lazyLoad, so the honour request is made only when some
        // sport device is bound.
        if (boundDevice != null)
            loadWalkGrade();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新目标
        dailyTarget = shareUtil.getIntValue("EverydayStep", 10000);
        txtStepTarget.setText("目标" + dailyTarget + "步");
        circleProgressBar.setMax(dailyTarget);
    }

    @Override
    public void onDestroy() {
        // The handler is detached before unbinding so the service stops posting. Pending messages
        // are then dropped so none reach the destroyed views.
        if (localService != null) {
            localService.setHandler(null);
        }
        unbindLocalService();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgDevice) {
                // An external device opens its sync screen with its stored fields. Otherwise the
                // sport device list opens with request code 2, the same path as the prompt in
                // refreshDevice.
                if (deviceBound) {
                    Intent intent = new Intent(baseActivity, WalkSyncActivity.class);
                    intent.putExtra("standardName", boundDevice.standardName);
                    intent.putExtra("Address", boundDevice.Address);
                    intent.putExtra("picName", boundDevice.picName);
                    intent.putExtra("BindDate", boundDevice.bindDate);
                    startActivityForResult(intent, requestSync);
                } else {
                    Intent intent = new Intent(baseActivity, DeviceAllActivity.class);
                    intent.putExtra("category", "sport");
                    startActivityForResult(intent, 2);
                }
            } else if (v.getId() == R.id.btnSet_Target) {
                baseActivity.gotoActivity(SetHealthGoalsActivity.class);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visibility may arrive before the view exists. In that case viewReady is false
        // and onCreateView's own lazyLoad covers it.
        if (isVisibleToUser) {
            if (viewReady) {
                lazyLoad();
            }
        }
    }
}
