/*
 * Records an outdoor walk from GPS fixes and shows the position on a Baidu map. After the first
 * fix the user can start a short countdown, which creates a workout row; from then on each fix is
 * stored and may add time, distance, splits, ascent and calories. Fixes flow from locationListener
 * into onLocationReceived, which draws the track, stores a waypoint, appends to uploadData, and
 * calls updateStats only when this fix and the previous one were both taken while recording.
 * Spoken prompts are built as queues of asset paths and played one clip after another by
 * playVoice. Stopping saves the totals through DataHelper and can upload them; the screen closes
 * once both the stop prompt and the save step have completed.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.AlertDialogFragment.DialogOnClickListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Name：WalkTrackForGPSActivity.java
 * Description：GPS户外步行轨迹窗口
 */
public class WalkTrackForGPSActivity extends BaseActivity {
    // 返回按钮
    private ImageView backImage;
    // 标题
    private TextView titleText;
    // 声音播放
    private MediaPlayer mediaPlayer;
    // 百度地图
    private MapView mapView;
    // 百度地图图层
    private BaiduMap baiduMap;
    // 位置和运动状态布局
    private LinearLayout locationLayout, runningLayout;
    // GPS状态
    private TextView gpsStateText, runDescText;
    // 里程、配速、消耗
    private TextView distanceText, paceText, consumeText;
    // 取消,准备好
    private Button cancelButton, okButton;
    // 暂停,开始,结束
    private Button pauseButton, startButton, stopButton;
    // 时间计时器
    private Chronometer chronometer;
    // 倒计时view
    private View countdownView;
    private TextView countdownText;
    /**
     * Kept so onDestroy can cancel a countdown that is still running when the screen goes away.
     */
    private StartCountdownTimer startCountdownTimer;
    // 位置管理
    private LocationManager locationManager;
    // 是否为第一次定位
    boolean firstFix = true;
    // 上步有效位置
    private Location lastLocation;
    // 记录的点数据
    private List<LatLng> trackPoints = new ArrayList<>();
    // 数据库插入记录的ID
    private int workoutId;
    private HashMap<String, String> workoutList = null;


    // 记录状态类型定义
    private int recordState = -1;
    /**
     * recordState moves between STATE_IDLE (-1), STATE_RECORDING and STATE_PAUSED. Its number is
     * also written into every waypoint row and every uploadData entry, so these values are part of
     * the stored data.
     */
    private final int STATE_RECORDING = 3;
    private final int STATE_PAUSED = 1;
    private final int STATE_DONE = 2;
    private final int STATE_IDLE = -1;

    // 开始时间戳
    private long startTime;
    // 结束时间戳
    private long endTime;
    // 运动时长
    private int durationSeconds;
    //分段时长
    private int splitSeconds;
    //上一公里分段时长
    private int lastSplitSeconds;
    // 运动距离
    private int distanceMeters;
    // 运动卡路里
    private double calories;

    /*两点间分段距离*/
    private double segmentDistance;
    // 公里数
    private int kilometerCount;
    // 最快每公里分段时间
    private int fastestSplit;
    // 最慢每公里分段时间
    private int slowestSplit;
    // 总爬升量
    private int totalAscent;
    // 上一状态
    private int previousRecordState = -1;
    // 平均配速(秒/公里)
    private int averagePace = 0;

    // 半马拉松距离
    private int halfMarathonDistance = 21097;
    // 全马拉松距离
    private int marathonDistance = 42195;
    // 上传到服务器数据
    private String uploadData = "";
    // 身高,体重
    private float height, weight;
    // 语音队列
    private List<String> voiceQueue = null;
    // 起点位置
    private volatile String address = "";
    // 语音索引
    private int voiceIndex;
    // 暂停时间
    private long pausedElapsed = 0;
    //用户完成处理阶段 0:未完成 1:处理中 2:已完成
    private int finishStage = 0;

    //延时标志
    private boolean finishPending = false;

    /**
     * Name：onCreate
     * Description：窗口创建
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        // The map SDK is initialised before setContentView because the layout inflates a MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_walktrackforgps);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // 获取身高、体重
        ShareUtil chartShared = new ShareUtil(this, "SFAnyhealth");
        // Height and weight come from shared preferences, falling back to 170 and 65 when unset,
        // and feed the calorie formula in updateStats.
        height = chartShared.getFloatValue("height", 170f);
        weight = chartShared.getFloatValue("weight", 65f);
        // 初始化布局
        this.initViews();
        // 初始化获取位置管理器
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.getBestProvider(createCriteria(), true);
        // 开始侦听位置状态
        startLocationUpdates();
    }

    /**
     * Name：initViews
     * Description：初始化视图组件
     */
    private void initViews() {
        backImage = (ImageView) this.findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) this.findViewById(R.id.txtTitle);
        titleText.setText(R.string.Track);
        mapView = (MapView) this.findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // My-location display must be on for the marker data set in onLocationReceived to appear
        // on the map.
        baiduMap.setMyLocationEnabled(true);
        MyLocationConfiguration.LocationMode locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                locationMode, true, null));
        locationLayout = (LinearLayout) this.findViewById(R.id.lLayoutLocation);
        runningLayout = (LinearLayout) this.findViewById(R.id.lLayoutRuning);
        gpsStateText = (TextView) this.findViewById(R.id.txtGPSState);
        runDescText = (TextView) this.findViewById(R.id.txtRunDes);
        distanceText = (TextView) this.findViewById(R.id.txtDistance);
        paceText = (TextView) this.findViewById(R.id.txtPace);
        consumeText = (TextView) this.findViewById(R.id.txtConsume);
        cancelButton = (Button) this.findViewById(R.id.btnRunCancle);
        cancelButton.setOnClickListener(clickListener);
        okButton = (Button) this.findViewById(R.id.btnRunOK);
        okButton.setOnClickListener(clickListener);
        pauseButton = (Button) this.findViewById(R.id.btnPause);
        pauseButton.setOnClickListener(clickListener);
        startButton = (Button) this.findViewById(R.id.btnStart);
        startButton.setOnClickListener(clickListener);
        stopButton = (Button) this.findViewById(R.id.btnStop);
        stopButton.setOnClickListener(clickListener);
        chronometer = (Chronometer) this.findViewById(R.id.chronometer);
        // 倒计时
        countdownView = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.popupwindow_reciprocal, null);
        // The countdown layout is inflated once here and shown in a dialog by the OK button;
        // StartCountdownTimer writes into countdownText and removes the view when it finishes.
        countdownText = (TextView) countdownView
                .findViewById(R.id.txtReciprocal);
    }

    /**
     * Name：clickListener
     * Description：点击事件监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The back arrow and the stop button share confirmStop, which decides between closing
            // at once and asking to end the run. Cancel sits in locationLayout, which the OK
            // branch hides, so it can only close the screen before any workout row exists.
            if (arg0.getId() == R.id.imgBack) {
                confirmStop();
            } else if (arg0.getId() == R.id.btnRunCancle) {
                WalkTrackForGPSActivity.this.finish();
            } else if (arg0.getId() == R.id.btnRunOK) {
                // OK swaps the waiting panel for the running panel and starts a 4-second countdown
                // ticking each second; recording itself begins only in
                // StartCountdownTimer.onFinish.
                locationLayout.setVisibility(View.GONE);
                runningLayout.setVisibility(View.VISIBLE);
                DialogUtil.showFragment(countdownView);
                startCountdownTimer = new StartCountdownTimer(
                        4000, 1000);
                startCountdownTimer.start();
            } else if (arg0.getId() == R.id.btnPause) {
                // 切换按钮
                startButton.setVisibility(View.VISIBLE);
                // Pausing leaves location updates running. Fixes still draw track and store
                // waypoints marked STATE_PAUSED, but updateStats is skipped for them.
                pauseButton.setVisibility(View.GONE);
                // 修改记录状态
                onRecordPause();
                // 语音提示
                voiceIndex = 0;
                // Each prompt replaces the queue and resets voiceIndex; playVoice releases any
                // current player, so a clip still playing is cut off.
                voiceQueue = new ArrayList<>();
                voiceQueue.add("audiofemale/pause.mp3");
                playVoice();
            } else if (arg0.getId() == R.id.btnStart) {
                // 切换按钮
                startButton.setVisibility(View.GONE);
                // Resuming restores STATE_RECORDING, but the first fix after it still sees
                // previousRecordState as STATE_PAUSED, so the pause gap adds no time or distance.
                pauseButton.setVisibility(View.VISIBLE);
                // 修改记录状态
                onRecordStart();
                // 语音提示
                voiceIndex = 0;
                voiceQueue = new ArrayList<>();
                voiceQueue.add("audiofemale/goon.mp3");
                playVoice();
            } else if (arg0.getId() == R.id.btnStop) {
                confirmStop();
            }
        }
    };

    /**
     * Name：confirmStop
     * Description：询问停止
     */
    private void confirmStop() {
        // There are three cases. Idle with no save in progress (before a run, or after saving)
        // closes at once. Recording or paused before any save asks for confirmation. Idle while
        // finishStage is 1 does nothing, so back presses are ignored while the save dialogs are
        // up.
        if (recordState == -1 && finishStage != 1) {
            finish();
        } else if (recordState != -1
                && finishStage == 0) {
            DialogUtil
                    .showAlertDialog(
                            WalkTrackForGPSActivity.this,
                            R.mipmap.ic_launcher,
                            "提示",
                            "确定结束本次运动？",
                            false,
                            true,
                            true,
                            new DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    // Stopping sets STATE_IDLE first, so later fixes return early
                                    // in onLocationReceived and the stop clip's completion
                                    // listener takes part in closing the screen.
                                    onRecordStop();
                                    // lastLocation is null only if no fix arrived while recording,
                                    // so there is nothing to save; the placeholder row from the
                                    // countdown is deleted and the screen closes.
                                    if (lastLocation != null) {
                                        // 语音提示
                                        voiceIndex = 0;
                                        voiceQueue = new ArrayList<>();
                                        voiceQueue.add("audiofemale/stop.mp3");
                                        playVoice();
                                        // 保存数据
                                        saveWorkout();
                                    } else {
                                        DataHelper.deleteWorkout(
                                                WalkTrackForGPSActivity.this,
                                                workoutId);
                                        WalkTrackForGPSActivity.this.finish();
                                    }

                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
        }
    }

    /**
     * Name：saveWorkout
     * Description：保存运动记录
     */
    private void saveWorkout() {
        // finishStage 1 blocks confirmStop until a dialog answer sets it to 2. finish() happens in
        // those answers only if the stop clip has already completed (finishPending); otherwise the
        // completion listener in playVoice closes the screen.
        finishStage = 1;
        // 保存到本地
        if (saveLocally()) {
            // Declining the upload ends the save step at once; accepting leaves the end of the
            // save step to uploadWorkout's callbacks.
            DialogUtil
                    .showAlertDialog(
                            WalkTrackForGPSActivity.this,
                            R.mipmap.ic_launcher,
                            "提示",
                            "本地数据保存成功！是否同步云端？",
                            false,
                            true,
                            true,
                            new DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    uploadWorkout();
                                }

                                @Override
                                public void onNegativeClick() {
                                    finishStage = 2;
                                    if (finishPending) {
                                        finish();
                                    }
                                }
                            });
        } else {
            // When UpdateWorkout reports failure, the workout row and its waypoints are both
            // removed before closing, so no half-filled record remains.
            DialogUtil
                    .showAlertDialog(
                            WalkTrackForGPSActivity.this,
                            R.mipmap.ic_launcher,
                            "提示",
                            "本次运动保存失败!",
                            false,
                            true,
                            false,
                            new DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    DataHelper.deleteWorkout(
                                            WalkTrackForGPSActivity.this,
                                            workoutId);
                                    DataHelper.deleteWayPoint(
                                            WalkTrackForGPSActivity.this,
                                            workoutId);
                                    WalkTrackForGPSActivity.this.finish();
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
        }
    }

    /**
     * Name：addCustomElements
     * Description：绘制上一位置到新位置的轨迹线
     *
     * @param newLocation
     */
    public void addCustomElements(Location newLocation) {
        // trackPoints is reused and emptied on each call, so every overlay is a separate two-point
        // line from lastLocation to the new fix. lastLocation must be non-null, which the caller
        // checks. Both points pass through WalkModule.GPStoBaidu, like the marker position.
        trackPoints.clear();
        // 开始点
        LatLng point0 = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        // 开始点转百度
        point0 = WalkModule.GPStoBaidu(point0);
        trackPoints.add(point0);
        // 下一个点
        LatLng point1 = new LatLng(newLocation.getLatitude(),
                newLocation.getLongitude());
        // 下一个点转百度
        point1 = WalkModule.GPStoBaidu(point1);
        trackPoints.add(point1);
        // 添加到地图上
        PolylineOptions ooPolyline = new PolylineOptions().width(10)
                .color(0xff0793f5).points(trackPoints);
        baiduMap.addOverlay(ooPolyline);
    }

    /**
     * Name：onLocationReceived
     * Description：接收到位置变化
     *
     * @param newLocation
     */
    private void onLocationReceived(Location newLocation) {
        // Every fix, recorded or not, moves the marker and animates the camera to zoom 18 on the
        // point returned by WalkModule.GPStoBaidu. The marker accuracy is a fixed 50, not the
        // fix's own value.
        LatLng currentPoint = new LatLng(newLocation.getLatitude(),
                newLocation.getLongitude());
        // 转百度
        currentPoint = WalkModule.GPStoBaidu(currentPoint);
        // 设置当前位置
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(50)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(newLocation.getBearing())
                .latitude(currentPoint.latitude)
                .longitude(currentPoint.longitude).build();
        baiduMap.setMyLocationData(locData);
        // 定位地图状态
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(currentPoint).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                .build()));
        // 绘制点
        if (firstFix) {
            // The very first fix only reveals the OK button and description; it is not stored, and
            // lastLocation stays null.
            firstFix = false;
            gpsStateText.setText("定位成功");
            runDescText.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        } else {
            // Until the countdown finishes, recordState is -1, so fixes update only the map. This
            // also keeps lastLocation null until recording has begun.
            if (recordState == -1)
                return;
            int tdiff = 0;
            // lastLocation is null only for the first fix after recording begins, which has no
            // earlier point to join or measure from.
            if (lastLocation != null) {
                try {
                    // 时间
                    long t1 = newLocation.getTime();
                    long t2 = lastLocation.getTime();
                    // This is the number of seconds between the two fixes; for example, fix times
                    // 12000 ms apart give 12.
                    tdiff = (int) (t1 - t2) / 1000;
                    // 绘制轨迹线
                    addCustomElements(newLocation);
                } catch (Exception ex) {
                    this.showMessage("画轨迹出现异常！");
                }
                // Time and distance count only when both fixes were taken while recording. For
                // example, fixes during a pause carry STATE_PAUSED; after resuming, the next fix B
                // sees a paused previous state and adds nothing, and only fix C adds the B-to-C
                // seconds and metres.
                if ((recordState == STATE_RECORDING && previousRecordState == STATE_RECORDING)) {
                    durationSeconds += tdiff;
                    splitSeconds += tdiff;
                    updateStats(newLocation);
                }
            } else {
                // The run's first recorded fix: its start address is looked up off the main
                // thread, since HTTPGetString waits for the network.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // address is volatile because this background thread writes it while
                        // saveLocally and uploadWorkout read it on the main thread; they use
                        // whatever has been stored by then.
                        address = WalkModule.getAddressForBaidu2(WalkTrackForGPSActivity.this, newLocation);
                    }
                }).start();
            }
            // Every fix after recording starts, paused ones included, becomes a waypoint with map
            // coordinates, its time in seconds, altitude truncated to int and the current state.
            // segmentDistance is the value updateStats last set, and it keeps its old value on
            // fixes that skip updateStats.
            DataHelper.AddWayPoint(WalkTrackForGPSActivity.this, workoutId,
                    currentPoint.latitude, currentPoint.longitude,
                    newLocation.getTime() / 1000, segmentDistance,
                    (int) newLocation.getAltitude(), recordState);
            // uploadData grows by one "state,seconds since startTime,lat,lng,altitude;" entry per
            // fix. Fix time is in milliseconds from the provider and startTime is in seconds from
            // the system clock, so both are in seconds when subtracted.
            try {
                // 上传到服务器的数据
                uploadData += recordState
                        + ","
                        + String.valueOf(newLocation.getTime() / 1000
                        - startTime) + "," + currentPoint.latitude
                        + "," + currentPoint.longitude + ","
                        + String.valueOf((int) newLocation.getAltitude())
                        + ";";
            } catch (Exception ex) {
                this.showMessage("构建上传服务器数据出现异常！");
            }
            // 保存最后的位置
            lastLocation = newLocation;
            // previousRecordState is saved together with lastLocation so the next fix can tell
            // whether the segment between them was recorded.
            previousRecordState = recordState;
        }
    }

    /**
     * Name：queueKilometerVoice
     * Description：组织公里语音播报
     */
    private void queueKilometerVoice() {
        // 语音提示
        voiceIndex = 0;
        voiceQueue = new ArrayList<>();
        // Kilometres 5 and 10 use their own clips around the total time. Every other kilometre
        // announces the total distance and total time.
        if (kilometerCount == 5) {
            voiceQueue.add("audiofemale/five0.mp3");
            queueDurationVoice(durationSeconds);
            voiceQueue.add("audiofemale/five1.mp3");
        } else if (kilometerCount == 10) {
            voiceQueue.add("audiofemale/ten0.mp3");
            queueDurationVoice(durationSeconds);
            voiceQueue.add("audiofemale/ten1.mp3");
        } else {
            // 总距离
            voiceQueue.add("audiofemale/distance.mp3");
            queueNumberVoice(kilometerCount);
            voiceQueue.add("audiofemale/kilometre.mp3");
            // 总时长
            voiceQueue.add("audiofemale/duration.mp3");
            queueDurationVoice(durationSeconds);
            // From kilometre 2 on, the last split is added, plus one of two clips chosen by
            // whether this split (splitSeconds) was slower than the one before (lastSplitSeconds).
            // updateStats calls this before it overwrites lastSplitSeconds, which keeps that
            // comparison valid.
            if (kilometerCount > 1) {
                voiceQueue.add("audiofemale/lastkilometre.mp3");
                queueDurationVoice(splitSeconds);
                if (lastSplitSeconds < splitSeconds)
                    voiceQueue.add("audiofemale/refuel.mp3");
                else
                    voiceQueue.add("audiofemale/keepup.mp3");
            }
        }
    }

    /**
     * Name：queueDurationVoice
     * Description：组织时长声音队列
     *
     * @param totalSeconds
     */
    private void queueDurationVoice(int totalSeconds) {
        // Durations fall into three ranges. Up to 60 s is read as seconds alone, e.g. 60 gives
        // 6,10,second. Up to 3600 s is read as minutes and seconds, e.g. 754 gives 12 min 34 s,
        // which is 1,10,2,minute,3,10,4,second. Longer durations use hours, minutes and seconds,
        // e.g. 3725 gives 1 hour 2 minutes 5 seconds. Zero parts are still spoken with the 0 clip.
        if (totalSeconds <= 60) {
            // 总秒数
            queueNumberVoice(totalSeconds);
            voiceQueue.add("audiofemale/second.mp3");
        } else if (totalSeconds <= 3600) {
            // 总分钟
            queueNumberVoice(totalSeconds / 60);
            voiceQueue.add("audiofemale/minute.mp3");
            // 总秒数
            queueNumberVoice(totalSeconds % 60);
            voiceQueue.add("audiofemale/second.mp3");
        } else if (totalSeconds > 3600) {
            // 总时
            queueNumberVoice(totalSeconds / 3600);
            voiceQueue.add("audiofemale/hour.mp3");
            // 总分钟
            queueNumberVoice((totalSeconds % 3600) / 60);
            voiceQueue.add("audiofemale/minute.mp3");
            // 总秒数
            queueNumberVoice(totalSeconds % 60);
            voiceQueue.add("audiofemale/second.mp3");
        }
    }

    /**
     * Name：queueNumberVoice
     * Description：组织数字声音队列
     */
    private void queueNumberVoice(int num) {
        // Numbers are built from digit clips. Below 10 a single clip is used; otherwise the tens
        // digit, the 10 clip, then the units digit unless it is zero. For example, 37 gives 3,10,7
        // and 40 gives 4,10.
        if (num < 10) {
            voiceQueue.add("audiofemale/" + String.valueOf(num) + ".mp3");
        } else if (num >= 10) {
            voiceQueue.add("audiofemale/" + String.valueOf(num / 10) + ".mp3");
            voiceQueue.add("audiofemale/10.mp3");
            if ((num % 10) != 0)
                voiceQueue.add("audiofemale/" + String.valueOf(num % 10)
                        + ".mp3");
        }
    }

    /**
     * Name：updateStats
     * Description：更新状态数据
     *
     * @param newLocation
     */
    private void updateStats(Location newLocation) {
        // 总距离
        segmentDistance = WalkModule.getDistance(
                lastLocation.getLatitude(),
                lastLocation.getLongitude(),
                newLocation.getLatitude(), newLocation.getLongitude());

        // distanceMeters is an int, so the compound add truncates: 812 m plus a 7.8 m segment
        // gives 819 m, and the fraction is lost on every fix.
        distanceMeters += segmentDistance;

        distanceText.setText(String.format("%.3f",
                ((double) distanceMeters / 1000)));

        try {
            // Integer division means a kilometre is counted when distanceMeters reaches a new
            // whole thousand. For example, 2004 m with kilometerCount 1 gives 2 > 1. At most one
            // kilometre is counted per fix.
            if ((distanceMeters / 1000) > kilometerCount) {
                kilometerCount += 1;
                // Announcements stop from kilometre 100 on, but splits are still tracked.
                if (kilometerCount < 100) {
                    queueKilometerVoice();
                    playVoice();
                }
                // The first completed kilometre sets both fastestSplit and slowestSplit. Later
                // splits replace whichever one they exceed.
                if (fastestSplit == 0 || splitSeconds < fastestSplit) {
                    fastestSplit = splitSeconds;
                }
                if (splitSeconds > slowestSplit) {
                    slowestSplit = splitSeconds;
                }
                // splitSeconds restarts for the next kilometre; lastSplitSeconds keeps this split
                // for the next announcement's comparison.
                lastSplitSeconds = splitSeconds;
                splitSeconds = 0;
            } else if ((distanceMeters >= halfMarathonDistance)
                    && halfMarathonDistance != 0) {
                // 语音提示
                voiceIndex = 0;
                // The half-marathon branch sits behind the kilometre check, so it runs on the
                // first fix at or past 21097 m that does not also complete a kilometre. Setting
                // halfMarathonDistance to 0 makes it speak only once. The marathon branch below
                // works the same way.
                voiceQueue = new ArrayList<String>();
                voiceQueue.add("audiofemale/halfmarathon.mp3");
                voiceQueue.add("audiofemale/totalduration.mp3");
                queueDurationVoice(durationSeconds);
                playVoice();
                halfMarathonDistance = 0;
            } else if ((distanceMeters >= marathonDistance)
                    && marathonDistance != 0) {
                // 语音提示
                voiceIndex = 0;
                voiceQueue = new ArrayList<String>();
                voiceQueue.add("audiofemale/marathon.mp3");
                voiceQueue.add("audiofemale/totalduration.mp3");
                queueDurationVoice(durationSeconds);
                playVoice();
                marathonDistance = 0;
            }
        } catch (Exception ex) {
            this.showMessage("组织语音播报出现异常！");
        }

        try {
            if (distanceMeters > 0) {
                // Average pace is in seconds per kilometre, from total recorded time. For example,
                // 600 s over 1500 m gives 400 s/km, which formatMinAndSec displays.
                averagePace = (int) (durationSeconds / ((double) distanceMeters / 1000));
                // Calories are distanceMeters divided by WalkModule.computeStepLength(height),
                // times WalkModule.computeStepCalorie(height, weight). They are recomputed from
                // the totals each time rather than summed per segment.
                calories = (distanceMeters / WalkModule
                        .computeStepLength(height))
                        * WalkModule.computeStepCalorie(height,
                        weight);
                consumeText.setText(String
                        .format("%.1f", calories));
            }
            paceText.setText(SFDateUtil.formatMinAndSec(averagePace));
            // 计算总爬升量
            if (newLocation.hasAltitude() && lastLocation.hasAltitude()) {
                // Only climbs count, and both fixes must report altitude. A rise from 40.6 m to
                // 43.2 m adds 2.6, which the int compound add truncates to 2 from an ascent of 0;
                // descents add nothing.
                if (lastLocation.getAltitude() < newLocation.getAltitude()) {
                    totalAscent += newLocation.getAltitude()
                            - lastLocation.getAltitude();
                }
            }
        } catch (Exception ex) {
            this.showMessage("更新UI数据出现异常！");
        }
    }

    /**
     * Name：createCriteria
     * Description：获取合理的位置准则
     *
     * @return
     */
    private Criteria createCriteria() {
        // The criteria describe a fine-accuracy, no-cost, low-power provider that reports speed,
        // bearing and altitude; onCreate passes them to getBestProvider.
        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        locationCriteria.setSpeedRequired(true);
        locationCriteria.setCostAllowed(false);
        locationCriteria.setBearingRequired(true);
        locationCriteria.setAltitudeRequired(true);
        locationCriteria.setPowerRequirement(Criteria.POWER_LOW);
        return locationCriteria;
    }

    /**
     * Name：startLocationUpdates
     * Description：开始位置监听
     */
    private void startLocationUpdates() {
        // GpsStatus listeners are refused from API 30 on for apps targeting it (the manifest targets 34).
        if (android.os.Build.VERSION.SDK_INT < 30) locationManager.addGpsStatusListener(gpsStatusListener);
        // Updates come from the GPS provider only, with minimum time 0 and minimum distance 10 m.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
                10, locationListener);
    }

    /**
     * Name：stopLocationUpdates
     * Description：结束位置监听
     */
    private void stopLocationUpdates() {
        // This removes both listeners added in startLocationUpdates, under the same API-level
        // check.
        locationManager.removeUpdates(locationListener);
        if (android.os.Build.VERSION.SDK_INT < 30) locationManager.removeGpsStatusListener(gpsStatusListener);
    }

    /**
     * Name：saveLocally
     * Description：保存到本地数据库
     */
    private boolean saveLocally() {
        // The end time is the last recorded fix's time in seconds, not the moment Stop was
        // pressed. The row created in StartCountdownTimer.onFinish is filled with the accumulated
        // totals and the start address.
        endTime = lastLocation.getTime() / 1000;
        return DataHelper.UpdateWorkout(WalkTrackForGPSActivity.this,
                workoutId, startTime, endTime, durationSeconds, distanceMeters,
                fastestSplit, slowestSplit, totalAscent, calories, address);
    }

    /**
     * Name：uploadWorkout
     * Description：上传到服务器
     */
    private void uploadWorkout() {
        // The progress dialog stays up until one of the callbacks below removes it.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
                "正在同步中...");

        // The request is one "&"-joined parameter string. It holds start and end times as
        // formatted dates, the start address, duration, distance, ascent, calories, fastest and
        // slowest split, the whole uploadData track, and getGUID().
        StringBuilder builder = new StringBuilder();

        builder.append("method=3072");

        builder.append("&iSBLX=50");

        builder.append("&dtCLSJ=");
        builder.append(SFDateUtil.SecondsToTime((int) startTime, "yyyy-MM-dd HH:mm:ss"));

        builder.append("&dtJSSJ=");
        builder.append(SFDateUtil.SecondsToTime((int) endTime, "yyyy-MM-dd HH:mm:ss"));

        builder.append("&sYDDZ=");
        builder.append(address);

        builder.append("&iYDSJ=");
        builder.append(durationSeconds);

        builder.append("&iYDJL=");
        builder.append(distanceMeters);

        builder.append("&iLJPS=");
        builder.append(totalAscent);

        builder.append("&dblRLXH=");
        builder.append(calories);

        builder.append("&iZKPS=");
        builder.append(fastestSplit);

        builder.append("&iZMPS=");
        builder.append(slowestSplit);

        builder.append("&asDATA=");
        builder.append(uploadData);

        builder.append("&guid=");
        builder.append(getGUID());

        // 提交任务到服务器
        SFAccessQueue.getInstance().setOnTextCall("3072", this,
                builder.toString(), null, true, true, new SFResonseListener() {

                    @Override
                    protected void onSuccess(Object response) {
                        DialogUtil.removeDialog(WalkTrackForGPSActivity.this);
                        try {
                            JSONObject result = ((JSONObject) response);
                            // The response is read as JSON: a true Result shows a success toast;
                            // otherwise its Message is shown.
                            if (result.optBoolean("Result"))
                                toast("上传成功！");
                            else
                                toast(result
                                        .optString("Message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Success, failure and a parse error all end the save step. The screen
                            // closes here only if the stop clip has already finished.
                            finishStage = 2;
                            if (finishPending) {
                                finish();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(String message) {
                        DialogUtil.removeDialog(WalkTrackForGPSActivity.this);
                        toast(message);
                        finishStage = 2;
                        if (finishPending) {
                            finish();
                        }
                    }
                });
    }

    /**
     * Name：playVoice
     * Description：播放语音提示
     */
    private void playVoice() {
        // This plays voiceQueue[voiceIndex] from the app's assets. Any earlier player is released,
        // the file is opened by descriptor and prepared asynchronously, and onPrepared starts it.
        // If opening throws IOException, the player is never prepared and neither listener below
        // fires for it.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        // 打开介质文件
        AssetFileDescriptor descriptor;
        // 设置介质文件
        try {
            descriptor = getAssets().openFd(voiceQueue.get(voiceIndex));
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // 异步准备
            mediaPlayer.prepareAsync();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // 侦听器
        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // 开始或继续播放
                mp.start();
            }
        });
        // 完成播放
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion chains to the next clip by recursion until the last index; a queue of
                // 4 clips plays indices 0 to 3.
                if ((voiceQueue.size() - 1) > voiceIndex) {
                    voiceIndex += 1;
                    playVoice();
                }
                // After Stop (recordState -1), a finished clip closes the screen if the save step
                // is done (finishStage 2). Otherwise it sets finishPending so the save callbacks
                // close it. The two paths meet here, whichever ends last.
                if (recordState == -1) {
                    if (finishStage == 2) {
                        WalkTrackForGPSActivity.this.finish();
                    } else {
                        finishPending = true;
                    }
                }
            }
        });
        // 播放错误，返回
        mediaPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener and the rest of the queue is not played.
                return true;
            }
        });
    }

    /**
     * Name：releasePlayer
     * Description：释放播放器
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                // release() frees the native player; the field is cleared so a later call does not
                // release it again.
                mediaPlayer.release();
                mediaPlayer = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Name：onRecordStart
     * Description：启动记录
     */
    public void onRecordStart() {
        // The chronometer base is shifted back by the time already shown; for example,
        // pausedElapsed of 90000 ms resumes the display at 01:30.
        chronometer.setBase(SystemClock.elapsedRealtime() - pausedElapsed);
        chronometer.start();
        recordState = STATE_RECORDING;
    }

    /**
     * Name：onRecordPause
     * Description：暂停记录
     */
    public void onRecordPause() {
        // 计时器暂停
        chronometer.stop();
        // 记录已用时间
        pausedElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
        // 修改工作状态
        recordState = STATE_PAUSED;
    }

    /**
     * Name：onRecordStop
     * Description：结束记录
     */
    public void onRecordStop() {
        // Stop clears the paused time, resets the base so the display returns to zero, and sets
        // STATE_IDLE, which onLocationReceived and the playVoice completion listener both check.
        pausedElapsed = 0;
        // 当前系统时间
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.stop();
        recordState = STATE_IDLE;
    }

    /**
     * Name：gpsStatusListener
     * Description：GPS状态改变监听器
     */
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        // This listener is registered only below API 30, and it reacts to no event.
        @Override
        public void onGpsStatusChanged(int statusEvent) {
            // 获取状态更新
            switch (statusEvent) {
                default:
                    break;
            }
        }
    };

    /**
     * Name：locationListener
     * Description：位置改变监听器
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A fix is processed only while mapView exists; a null location shows the "location
            // failed" text instead.
            if (location != null && mapView != null) {
                onLocationReceived(location);
            } else {
                gpsStateText.setText("定位失败");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Turning GPS off while the screen is open brings up the same prompt that onResume
            // shows.
            checkGpsEnabled();
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // 获取状态更新
            switch (status) {
                default:
                    break;
            }
        }
    };

    /**
     * Name：checkGpsEnabled
     * Description：检查GPS是否开启
     */
    private void checkGpsEnabled() {
        // When GPS is off, a dialog offers the system location settings. Returning from them
        // resumes the activity, and onResume checks again.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示",
                    "此功能需要开启GPS并在户外使用！", true, true, true, new DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }
    }

    /**
     * Name：showMessage
     * Description：弹出提示
     *
     * @param param
     */
    private void showMessage(String param) {
        // The catch blocks in the fix path call this to report a failed step in a dialog; the rest
        // of that fix's processing continues afterwards.
        DialogUtil.showAlertDialog(WalkTrackForGPSActivity.this,
                R.mipmap.ic_launcher, "提示",
                param, false, true, false,
                new DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Name：onDestroy
     * Description：窗口销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending countdown is cancelled so its onFinish cannot insert a workout after the
        // screen is gone; location updates, the map and the player are then released.
        if (startCountdownTimer != null) {
            startCountdownTimer.cancel();
        }
        stopLocationUpdates();
        mapView.onDestroy();
        releasePlayer();
    }

    @Override
    protected void onPause() {
        // MapView needs the activity's pause and resume passed on to it.
        mapView.onPause();
        super.onPause();
    }

    /**
     * Name：onResume
     * Description：窗口恢复
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // GPS is checked on every resume, so returning from settings without enabling it shows the
        // prompt again.
        checkGpsEnabled();
    }

    /**
     * Name：onKeyDown
     * Description：监听手机键盘
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The first back press is consumed and sent to confirmStop, so back acts like the stop
        // button; key repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // 询问停止
            confirmStop();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Name：StartCountdownTimer
     * Description：倒数计时器
     */
    class StartCountdownTimer extends CountDownTimer {
        /**
         * 构造函数
         */
        public StartCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * onTick
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left are shown by integer division; for example, 2999 ms shows 2.
            countdownText.setText(String.valueOf(millisUntilFinished / 1000));
        }

        /**
         * onFinish
         */
        @Override
        public void onFinish() {
            // startTime is wall-clock seconds. onLocationReceived subtracts it from fix times for
            // uploadData, and saveLocally stores it with the workout.
            DialogUtil.removeDialog(countdownView);
            // 当前时间
            startTime = System.currentTimeMillis() / 1000;
            // A placeholder row with zero totals is inserted now so waypoints have a workoutId;
            // saveLocally fills it in later. If the insert returns 0 or less, recording never
            // starts and fixes only update the map.
            workoutId = (int) DataHelper.AddWorkout(
                    WalkTrackForGPSActivity.this, startTime, 0, 0, 0, 0, 0, 0,
                    0, "");
            // 添加成功
            if (workoutId > 0) {
                //开始记录
                onRecordStart();
                // 语音提示
                voiceIndex = 0;
                voiceQueue = new ArrayList<>();
                voiceQueue.add("audiofemale/start.mp3");
                playVoice();
            }
            // 添加成功后，当前运动记录超过100条
            List<HashMap<String, String>> workoutList = DataHelper
                    .getAllWorkouts(WalkTrackForGPSActivity.this);
            assert workoutList != null;
            int recordTotal = workoutList.size();
            // Once more than 100 workouts exist, the entry at the end of the list from
            // getAllWorkouts is deleted together with its waypoints, one for each workout started.
            if (recordTotal > 100) {
                // 删除运动工作表
                DataHelper
                        .deleteWorkout(WalkTrackForGPSActivity.this, Integer
                                .parseInt(workoutList.get(recordTotal - 1).get(
                                        "id")));
                // 删除途径点表
                DataHelper.deleteWayPoint(WalkTrackForGPSActivity.this,
                        Integer.parseInt(workoutList.get(recordTotal - 1).get(
                                "id")));
            }
        }

    }
}
