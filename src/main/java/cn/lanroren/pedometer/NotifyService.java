/*
 * Runs a background Android service that counts steps from the accelerometer and turns them into
 * daily totals, activity segments and notifications. A sensor listener keeps only the newest event
 * in lastEvent. StepThread polls that event every sampleIntervalMs, runs it through
 * isStepChanged_algorithm2, filters candidates by timing, and credits steps once a ten-candidate
 * window passes process_threshold_sample. A Timer calls processPerMinuteNotification every minute;
 * it resets the totals on a new date, classifies the elapsed minutes by step rate, and stores
 * segments and day totals through DataManager. Results reach a client through a Handler set via
 * LocalBinder, and the step, timer and detector paths share fields guarded by the service's own
 * monitor.
 */
package cn.lanroren.pedometer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fields form three groups: day totals and segment bookkeeping for the per-minute path,
 * dip-detection state for isStepChanged_algorithm2, and sampling-window and tuning values for
 * StepThread. Values of -10000 or -10001 mean "not set yet". The detector recognises them with
 * checks such as < -10000, and lowPassFilter with < -1000.
 */
public class NotifyService extends Service {
    private int todayStepCount;                             // 今日累计步数
    private float todayDistance;                            // 今日累计里程
    private float todayCalories;                            // 今日累计热量
    private float todayBasalMetabolism;                     // 今日基础代谢
    private int activeMinutes;                              // 今日累计活动时长
    private int idleMinutes;                                // 今日累计静坐时长
    private int maxActiveMinutes;                           // 今日最大持续时长
    private int maxIdleMinutes;                             // 今日最大持续静坐时长
    private int validMinutes;                               // 今日累计有效持续时长
    private int maxValidMinutes;                            // 今日最大有效持续时长
    private float activeCalories;                           // 今日累计活动热量
    private float idleCalories;                             // 今日累计静坐热量
    private String todayDate;                               // 记账日期
    private int segmentStartMinute;                         // 时间段的开始分钟
    private int segmentEndMinute;                           // 时间段的结束分钟
    /**
     * These hold the totals as they were at the end of the last processed segment.
     * processSportStateChange subtracts them from the today* fields to get per-segment deltas, so
     * they must be reset together with the totals, as extractDatabaseVariables and
     * clearMaxTotalContinuVar do.
     */
    private int lastStepCount;                              // 最后的计步数
    private float lastDistance;                             // 最后的计步距离
    private float lastCalories;                             // 最后的计步热量
    private float lastBasalMetabolism;                      // 最后的计步基础代谢
    /**
     * computePerStepStatis fixes these from height, weight and runMode. StepThread multiplies them
     * by each credited step to grow the distance and calorie totals.
     */
    private float stepLength;                               // 步幅长度
    private float perStepCalories;                          // 每步消耗热量
    private float basalMetabolism;                          // 基础代谢
    /**
     * These are the lengths, in minutes, of the current unbroken idle, active and valid runs. The
     * add*Var methods extend them and raise the matching max* field when a run beats it.
     */
    private int idleRun;                                    // 静坐的连续时长
    private int activeRun;                                  // 活动的连续时长
    private int validRun;                                   // 有效的连续时长
    /**
     * These counters grow per call, not per minute: processIdleState adds idleIncrement for each
     * idle segment, and processNoneAchievedNotification adds one per call. Each is compared with
     * its limit and set back to zero once its notification is sent.
     */
    private int idleElapsed;                                // 静坐已经持续的时长
    private int nonAchievedElapsed;                         // 未达成已经持续的时长
    private boolean goalNotified;                           // 目标达成是否已经提醒过
    private boolean halfGoalNotified;                       // 半目标达成是否已经提醒过
    /**
     * Stays true until the first segment of the day is stored. While it is true,
     * processSportStateChange measures from segmentStartMinute and does not compare with
     * lastSportState.
     */
    private boolean firstSegment;                           // 是否第一个时间段

    /**
     * Two exponential averages of the squared acceleration magnitude. The fast one (weight 0.5)
     * follows each stride; the slow one (weight 0.01) is the baseline that the threshold and dip
     * depths are measured from. Both start at -10000, so the first sample seeds them directly.
     */
    private float fastFiltered;                             // 快速滤波
    private float slowFiltered;                             // 慢速滤波
    /**
     * The two previous fast-filtered values, used to find a local minimum at prevFiltered. The
     * value -10001 marks them empty until the first two samples arrive.
     */
    private float prevFiltered;                             // 前1个信号
    private float prevPrevFiltered;                         // 前2个信号
    /**
     * Ring buffer of the last 20 fast-filtered values and their times. historyIndex is the next
     * slot to write, so slot historyIndex-1 (mod 20) holds prevFiltered and slot historyIndex-2
     * holds prevPrevFiltered.
     */
    private float[] peakValues;                             // 波峰统计值
    private long[] peakTimes;                               // 波峰统计时间
    private int historyIndex;                               // 最后1个信号的统计位置
    /**
     * Set when a qualifying dip is found. While it is set, later samples decide whether the dip
     * ends in a step once minStepGapMs has passed.
     */
    private boolean inPeak;                                 // 是否进入波峰
    private float peakValue;                                // 波峰的最大值
    private long peakTime;                                  // 波峰的最大时间
    /**
     * Depth of the accepted dip below the slow baseline, taken as slowFiltered - prevFiltered when
     * the dip is detected. It is returned as the step value and feeds the sensitivity updates.
     */
    private float peakAmplitude;                            // 波峰的振幅
    /**
     * Stays true while every sample during the dip period equals the one before it. A step is
     * reported only if the signal moved at least once.
     */
    private boolean unchanged;                              // 波峰是否等高
    /**
     * Scratch array of baseline-minus-value differences, newest first. diffCount never exceeds 20,
     * because the history walk adds at most 18 entries after the first two.
     */
    private float[] diffValues;                             // 振幅差
    private int diffCount;                                  // 振幅差的数量
    private int unusedCount;                                // 未使用的数量
    private long unusedTimestamp;                           // 未使用的时间戳
    /**
     * Recomputed on every sample as slowFiltered - sensitivity. A dip counts only if its bottom
     * lies at or below this line.
     */
    private float peakThreshold;                            // 波峰过线

    private BufferedReader reader = null;
    private Timer timer = null;         // 每分钟定时器
    /**
     * Set by the first onStartCommand, so initialization and the Timer happen once per service
     * instance.
     */
    private boolean started = false;    // 是否已经启动
    private PowerManager.WakeLock wakeLock = null;  // 唤醒锁
    private boolean stopped = false;    // 是否已经停止监控计步
    private StepThread stepThread = null;
    private final IBinder binder = new LocalBinder();

    private SensorEventListener sensorListener = null;
    private SensorManager sensorManager = null;
    /**
     * The sensor callback writes this and StepThread reads it without copying. It is not cleared
     * after use, so each poll processes the most recent event again until a newer one arrives.
     */
    private SensorEvent lastEvent = null;
    private int sampleIntervalMs = 50;                      // 采样间隔毫秒
    private int sampleIndex;                                // 采样位置
    /**
     * StepThread collects this many step candidates before the first threshold check. If the check
     * passes, all of them are credited as steps at once.
     */
    private int windowSize = 10;                            // 采样窗口
    private int windowLength = windowSize;                  // 窗口区间
    /**
     * A candidate closer than minStepGapMs to the previous candidate is dropped. A gap longer than
     * maxStepGapMs since the last counted step restarts the window.
     */
    private float minStepGapMs = 250;                       // 最小两步间隔毫秒
    private float maxStepGapMs = 2500;                      // 最大两步间隔毫秒
    private float minRatio = 0.05f;                         // 最小振幅比率
    /**
     * Both start at -1, so the gap for the first candidate exceeds maxStepGapMs and always
     * restarts the window.
     */
    private long lastStepTime = -1;                         // 最后一步计步发生的时间毫秒
    private long lastSampleTime = -1;                       // 最后一次计步采样时间
    /**
     * Dip depths and times of the current candidate window, indexed by sampleIndex % windowLength.
     */
    private float[] windowValues = new float[windowLength]; // 振幅阈值数据
    private long[] windowTimes = new long[windowLength];    // 阈值采样时间
    private int windowCounter;                              // 窗口计数
    private float holdRatio = 0.5f;                         // 窗口判断保持最大振幅峰值系数
    /**
     * Sport state of the previously stored segment. It is compared with the new state to decide
     * whether the idle, valid and active runs continue.
     */
    private int lastSportState;                             // 记账期的最后运动状态
    private float fastFilterDecay = 0.5f;                   // 指数滤波衰减(快速应用)
    private float fastFilterGain = 1 - fastFilterDecay;     // 指数滤波增益(快速应用)
    private float slowFilterDecay = 0.99f;                  // 指数滤波衰减(慢速应用)
    private float slowFilterGain = 0.01f;                   // 指数滤波增益(慢速应用)
    private int nonAchievedLimit = 120;                     // 未达成限度
    /**
     * Default limits for the two reminder counters. extractDatabaseVariables and loadSettings
     * overwrite them from DataManager.
     */
    private int idleLimit = 60;    // 静坐限度
    private int monitorStartMinute = 0;                     // 监控开始的分钟时间
    private int monitorEndMinute = 24 * 60;                 // 监控结束的分钟时间
    private int goalSteps = 10000;                          // 目标计步数
    private boolean valid = true;                           // 是否有效
    /**
     * The distance below the slow baseline that a dip must reach. process_threshold_sample and
     * moving_average_threshold adjust it and clamp it to [minSensitivity, maxSensitivity];
     * setSensitivity writes it without clamping.
     */
    private float sensitivity = 5.0f;                       // 灵敏度
    private float minSensitivity = 3.5f;                    // 最小灵敏度
    private float maxSensitivity = 30;                      // 最大灵敏度
    private float sensitivityScale = 20;                    // 灵敏度的系数
    private float sensitivityDecay = 0.8f;                  // 灵敏度的采样衰减周期
    private float sensitivityGain = 0.2f;                   // 灵敏度的采样增益
    /**
     * Controls both startFile and log; while it is false, neither touches the file system.
     */
    private boolean loggingEnabled = false;                 // 是否打开输出功能
    private Handler handler = null;                         // 输出监听器
    private String userId = "1001";                         // 用户标识
    private int runMode = 0;                                // 运动模式(0:步行，1:跑步)
    /**
     * The amount processIdleState adds to idleElapsed for each idle segment. With idleLimit 60,
     * the reminder fires on the 31st idle segment in a row, since 62 > 60.
     */
    private int idleIncrement = 2;                          // 空闲增长步数
    private boolean resetFlag = false;                      // 是否恢复闭合标记
    private boolean thresholdValid = true;                  // 门限值是否有效

    /**
     * Exponential average updated by moving_period_value, starting from -10000.
     */
    private long averagePeriod = -10000;                    // 采样点间隔
    private float periodDecay = 0.81f;                      // 采样间隔衰减系数
    private float periodGain = 0.2f;                        // 采样间隔增益系数

    private String logFileName = "pedometer.txt";           // 输出文件名称
    private FileOutputStream logStream = null;              // 输出文件流

    private float heightCm = 170.0f;                        // 身高厘米
    private float weightKg = 70.0f;                         // 体重公斤
    private int age = 18;                                   // 年龄
    private int sex = 0;                                    // 性别(0:男性，1:女性)

    private static final String TAG = NotifyService.class.getSimpleName();  // 标签字符串

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 初始化变量
    public NotifyService() {
        // Zeroes the day totals and run counters and puts markers in the detector state.
        // isStepChanged_algorithm2 reads values below -10000 (the -10001 entries) as empty, and
        // -10000 in the filters makes lowPassFilter seed from the first sample.
        todayStepCount = 0;
        todayDistance = 0;
        todayCalories = 0;
        todayBasalMetabolism = 0;
        activeMinutes = 0;
        idleMinutes = 0;
        maxActiveMinutes = 0;
        maxIdleMinutes = 0;
        validMinutes = 0;
        maxValidMinutes = 0;
        activeCalories = 0;
        idleCalories = 0;
        // The snapshots start at -10001; extractDatabaseVariables replaces them before the first
        // per-minute delta is taken.
        lastStepCount = -10001;
        lastDistance = -10001;
        lastCalories = -10001;
        lastBasalMetabolism = -10001;
        idleRun = 0;
        activeRun = 0;
        validRun = 0;
        idleElapsed = 0;
        firstSegment = true;
        nonAchievedElapsed = 0;
        goalNotified = false;
        halfGoalNotified = false;

        fastFiltered = -10000;
        slowFiltered = -10000;
        prevFiltered = -10001;
        prevPrevFiltered = -10001;
        peakThreshold = -10001;
        peakValues = new float[20];
        peakTimes = new long[20];
        historyIndex = 0;
        inPeak = false;
        peakValue = -10001;
        peakTime = -10000;
        peakAmplitude = -1;
        unchanged = true;
        diffValues = new float[20];
        diffCount = 0;
        unusedCount = 2;
        unusedTimestamp = -10000;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 指数滤波，前一滤波值无效时返回当前值
    private float lowPassFilter(float curValue, float alpha, int filtertype) {
        // Returns a weighted blend of the previous filtered value (passed as alpha) and curValue.
        // With previous 100 and current 200, type 0 gives 0.99 * 100 + 0.01 * 200 = 101, and type
        // 1 gives 0.5 * 100 + 0.5 * 200 = 150.
        float outValue = curValue;
        // A previous value below -1000 means the filter has not started, so the current sample is
        // returned unchanged and valid is cleared.
        if (alpha < -1000) {
            valid = false;
        } else if (filtertype == 0) // 日平滑
        {
            outValue = slowFilterDecay * alpha + slowFilterGain * curValue;
        } else if (filtertype == 1) // 1次平滑
        {
            outValue = fastFilterDecay * alpha + fastFilterGain * curValue;
        } else {
            // Any other filter type yields -10001, which the detector reads as an empty value.
            outValue = -10001;
        }
        return outValue;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 加载设置
    private void loadSettings() {
        // Refreshes the goal, reminder limits, monitoring window and body profile from DataManager
        // without touching today's totals. stepLength, perStepCalories and basalMetabolism keep
        // their earlier values until computePerStepStatis runs again.
        DataManager dm = DataManager.getInstance(this);
        goalSteps = dm.getGoal();
        nonAchievedLimit = dm.getNonAchievedTimer();
        idleLimit = dm.getIdleTimer();
        monitorStartMinute = dm.getMonitorStart();
        monitorEndMinute = dm.getMonitorEnd();
        heightCm = dm.getHeight();
        weightKg = dm.getWeight();
        age = dm.getAge();
        sex = dm.getSex();
        dm.close();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //激活累加器
    public void addActiveVar(int pedometerstatus, int addCount) {
        // Only states 6, 10, 14 and 18 extend the active run. The maximum is raised in the same
        // step, so maxActiveMinutes never falls below activeRun.
        if (isActiveState(pedometerstatus)) {
            activeRun += addCount;
            if (activeRun > maxActiveMinutes) {
                maxActiveMinutes = activeRun;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 静坐累加器
    public void addIdleVar(int pedometerstatus, int addCount) {
        // The idle run counts only state 1; any other state leaves idleRun unchanged here.
        // processSportStateChange clears the run when the previous state was not idle.
        if (pedometerstatus == 1) {
            idleRun += addCount;
            if (idleRun > maxIdleMinutes) {
                maxIdleMinutes = idleRun;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 每日累加器
    public void addPerDayVar(int pedometerstatus, float calories, int addCount) {
        // Every minute is counted exactly once: state 1 goes to idle minutes and calories, and
        // every other state, including 6, goes to active. States 10, 14 and 18 also add to valid
        // minutes. For example, a 3-minute state-10 segment with 2.5 calories adds 3 to
        // activeMinutes, 2.5 to activeCalories and 3 to validMinutes.
        if (pedometerstatus != 1) {
            activeMinutes += addCount;
            activeCalories += calories;
        } else {
            idleMinutes += addCount;
            idleCalories += calories;
        }
        if (isValidState(pedometerstatus)) {
            validMinutes += addCount;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 有效累加器
    public void addValidVar(int pedometerstatus, int addCount) {
        // Valid runs use the narrower set 10/14/18, so a state-6 segment breaks a valid run but
        // continues an active one.
        if (isValidState(pedometerstatus)) {
            validRun += addCount;
            if (validRun > maxValidMinutes) {
                maxValidMinutes = validRun;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 属于监控期间
    public boolean belongToMonitorPeriod() {
        // Returns true unconditionally, so StepThread processes samples at every time of day;
        // monitorStartMinute and monitorEndMinute are not consulted here.
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 初始化激活变量
    public void clearActiveVar() {
        activeRun = 0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 初始化静坐变量
    public void clearIdleVar() {
        idleRun = 0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 初始化最大持续和每日累加变量
    public void clearMaxTotalContinuVar() {
        // Day-rollover reset called from processPerMinuteNotification. It zeroes the totals, runs,
        // reminder counters and notification flags, and sets firstSegment so the new day's first
        // segment is measured from segmentStartMinute.
        todayStepCount = 0;
        todayDistance = 0;
        todayCalories = 0;
        todayBasalMetabolism = 0;
        activeMinutes = 0;
        idleMinutes = 0;
        maxActiveMinutes = 0;
        maxIdleMinutes = 0;
        validMinutes = 0;
        maxValidMinutes = 0;
        activeCalories = 0;
        idleCalories = 0;
        resetFlag = false;
        idleElapsed = 0;
        firstSegment = true;
        goalNotified = false;
        halfGoalNotified = false;
        clearIdleVar();
        clearActiveVar();
        clearValidVar();
        clearNonAchievedVar();
        // The snapshots are zeroed together with the totals, so the next delta counts only steps
        // taken after the reset.
        lastStepCount = 0;
        lastBasalMetabolism = 0;
        lastDistance = 0;
        lastCalories = 0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 初始化未达成变量
    public void clearNonAchievedVar() {
        nonAchievedElapsed = 0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 初始高持续变量
    public void clearValidVar() {
        validRun = 0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 计算每步统计值
    public void computePerStepStatis() {
        // 计算基础代谢值
        // 男基础代谢：5×身高（厘米）＋13.7×体重（公斤）－6.8×年龄+66
        // 女基础代谢：1.8×身高（厘米）＋9.6×体重（公斤）－4.7×年龄+65.5
        if (sex == 0) {
            // Worked example for the sex-0 formula with the defaults 170 cm, 70 kg and age 18: 850
            // + 959 - 122.4 + 66 = 1752.6. Any sex value other than 0 or 1 gives -1.
            basalMetabolism = 5 * heightCm + 13.7f * weightKg - 6.8f * age + 66;
        } else if (sex == 1) {
            basalMetabolism = 1.8f * heightCm + 9.6f * weightKg - 4.7f * age + 65.5f;
        } else {
            basalMetabolism = -1;
        }

        // 计算步幅
        if (runMode == 0) {
            // Run mode multiplies the height-band step length by 1.45, so 0.71 m becomes about
            // 1.03 m.
            stepLength = computeStepLength();
        } else {
            stepLength = computeStepLength() * 1.45f;
        }

        // 计算卡路里
        if (runMode == 0) {
            // Per-step energy is proportional to step length times weight. With 0.71 m and 70 kg,
            // walking gives 0.53 * 0.71 * 0.0006213712 * 70 * 2.2046225 ≈ 0.036, so 10000 steps
            // add about 361 to todayCalories.
            perStepCalories = 0.53f * stepLength * 0.0006213712f * weightKg * 2.2046225f;
        } else {
            perStepCalories = 0.75f * stepLength * 0.0006213712f * weightKg * 2.2046225f;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 计算步幅长度
    public float computeStepLength() {
        // Each band includes its lower bound: exactly 165 cm falls in the 0.71 m band, and any
        // height from 195 up gets 0.83.
        if (heightCm < 150) {
            return 0.59f;
        } else if (heightCm < 165) {
            return 0.64f;
        } else if (heightCm < 180) {
            return 0.71f;
        } else if (heightCm < 195) {
            return 0.77f;
        } else {
            return 0.83f;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 删除历史的数据库记录
    public void deleteHistoryData() {
        // Called on a date change. DeleteHistory is given null, and any exception is reported as
        // message 10 instead of reaching the timer task.
        try {
            DataManager dm = DataManager.getInstance(this);
            dm.DeleteHistory(null);
            dm.close();
        } catch (Exception ex) {
            sendNotification(10, "删除历史数据错误：" + ex.getMessage());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 加载变量
    public void extractDatabaseVariables() {
        // 获取数据库变量
        DataManager dm = DataManager.getInstance(this);
        // The settings are read here as well, so on first start initialize has the stored profile
        // before computePerStepStatis runs.
        goalSteps = dm.getGoal();
        nonAchievedLimit = dm.getNonAchievedTimer();
        idleLimit = dm.getIdleTimer();
        monitorStartMinute = dm.getMonitorStart();
        monitorEndMinute = dm.getMonitorEnd();
        heightCm = dm.getHeight();
        weightKg = dm.getWeight();
        age = dm.getAge();
        sex = dm.getSex();

        // 处理今天的数据
        todayStepCount = 0;
        todayDistance = 0;
        todayCalories = 0;
        todayBasalMetabolism = 0;
        activeMinutes = 0;
        idleMinutes = 0;
        maxActiveMinutes = 0;
        maxIdleMinutes = 0;
        validMinutes = 0;
        maxValidMinutes = 0;
        activeCalories = 0;
        idleCalories = 0;

        // getTodayData is read as twelve floats in a fixed order: steps, distance, calories, basal
        // metabolism, active and idle minutes, max active and max idle, valid and max valid
        // minutes, then active and idle calories. A null result keeps the zeros set above, and
        // counts are truncated back to int.
        float restoreVariable[] = dm.getTodayData();
        if (restoreVariable != null) {
            todayStepCount = (int) restoreVariable[0];
            todayDistance = restoreVariable[1];
            todayCalories = restoreVariable[2];
            todayBasalMetabolism = restoreVariable[3];
            activeMinutes = (int) restoreVariable[4];
            idleMinutes = (int) restoreVariable[5];
            maxActiveMinutes = (int) restoreVariable[6];
            maxIdleMinutes = (int) restoreVariable[7];
            validMinutes = (int) restoreVariable[8];
            maxValidMinutes = (int) restoreVariable[9];
            activeCalories = restoreVariable[10];
            idleCalories = restoreVariable[11];
        }

        // Aligning the snapshots with the restored totals makes the first per-minute delta after a
        // restart count only new steps, not the whole restored day.
        lastCalories = todayCalories;
        lastStepCount = todayStepCount;
        lastDistance = todayDistance;
        lastBasalMetabolism = todayBasalMetabolism;
        dm.close();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 获得当前日期的字符串
    public String getTodayDateString() {
        // The yyyy-MM-dd string is the day key. processPerMinuteNotification detects a new day by
        // comparing it with todayDate, and it is passed to DataManager as the record date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 初始化计队
    public void initialize() {
        // -------------------  唤醒锁 ---------------------------
        if (wakeLock == null) {
            // A partial wake lock keeps the CPU running while the screen is off, so StepThread and
            // the minute Timer keep going. It is taken at most once and released in onDestroy.
            PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
        }

        // ------------------ 初始化日期变量 --------------------
        todayDate = getTodayDateString();

        // -------------------- 计算时间界限  ---------------------
        segmentStartMinute = minutesSinceToday();          // 時間序列的开始分钟

        // --------------------- 提取数据变量  ---------------------
        extractDatabaseVariables();

        // --------------------  计算每步相关的统计量 ---------------------
        computePerStepStatis();

        // -------------------- 初始化采样窗口  --------------------
        for (int i = 0; i < 20; i++) {
            // Order matters above: extractDatabaseVariables loads the profile that
            // computePerStepStatis uses. The history and window buffers are then filled with
            // -10000, so unwritten slots sit far below any real squared magnitude.
            peakValues[i] = -10000;
        }

        for (int i = 0; i < windowLength; i++) {
            windowValues[i] = -10000;
            windowTimes[i] = -10000;
        }

        // ----------------------- 采样间隔 -----------------------
        sampleIntervalMs = 50;

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 活动状态
    public boolean isActiveState(int pedometerstatus) {
        // Active means any moving state, 6 and above; isValidState is the same set without 6.
        return pedometerstatus == 6 || pedometerstatus == 10 || pedometerstatus == 14 || pedometerstatus == 18;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 计步算法2  根据内阈值判断是否是有效的一计步
    public float isStepChanged_algorithm2(SensorEvent event) {
        // Returns the dip depth when a step is confirmed, else -1. The signal is the squared
        // acceleration magnitude (about 96 at rest, from 9.81 squared) smoothed by the fast
        // filter. A step begins as a local minimum below slowFiltered - sensitivity, where the
        // recent history shows a sharp drop. It is confirmed when, more than minStepGapMs after
        // the dip, the signal is back at or above the dip value.
        float result = -1.0f;
        float peakVal;
        boolean judge = false;
        // Holds the service monitor, the same lock used by processPerMinuteNotification and by the
        // StepThread credit blocks, so detection never overlaps them.
        synchronized (this) {
        // Only accelerometer events are processed; any other event returns -1 and leaves all state
        // untouched.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            // 非加速度数据，不处理
        } else {
            // 加速度平方和
            float currValue = event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2];
            // Both filters update on every sample, including the warm-up samples below, so the
            // baseline is already moving before any dip can be tested.
            slowFiltered = lowPassFilter(currValue, slowFiltered, 0);
            fastFiltered = lowPassFilter(currValue, fastFiltered, 1);
            peakVal = fastFiltered;
            peakThreshold = slowFiltered - sensitivity;
            long currTime = System.currentTimeMillis();
            // The first two samples only fill prevFiltered, prevPrevFiltered and the history ring;
            // no dip test is possible until three values exist.
            if (prevFiltered < -10000) {
                // 前1个数据无效
                // 初始化波峰统计位置
                prevFiltered = peakVal;
                peakValues[historyIndex] = peakVal;
                peakTimes[historyIndex] = currTime;
                historyIndex = (historyIndex + 1) % 20;
            } else if (prevPrevFiltered < -10000) {
                //前2个数据无效
                // 初始化波峰统计位置
                prevPrevFiltered = prevFiltered;
                prevFiltered = peakVal;
                peakValues[historyIndex] = peakVal;
                peakTimes[historyIndex] = currTime;
                historyIndex = (historyIndex + 1) % 20;
            } else {
                if (inPeak) {
                    // The dip period ends once more than minStepGapMs (250 ms by default) has
                    // passed since the dip. A step is reported only if the current value has
                    // climbed back to at least the dip value and the signal moved during the wait.
                    if (currTime > peakTime + (long) minStepGapMs) {
                        // 更新反弹时间超过最小间隔
                        // 结束波峰设置
                        judge = peakVal >= peakValue && !unchanged;
                        inPeak = false;
                    } else {
                        judge = false;
                        // Before that time, a value below the dip value ends the dip period
                        // without a step. Only a value that differs from the previous one clears
                        // unchanged.
                        if (peakVal < peakValue) {
                            inPeak = false;
                        }
                        // 波峰反弹期间不更新波峰值
                        if (peakVal != prevFiltered) {
                            // 波峰期间出现不等值
                            unchanged = false;
                        }
                    }
                } else if (prevFiltered < prevPrevFiltered && prevFiltered <= peakVal && prevFiltered <= peakThreshold) {
                    // 当前值直接小于前2值且当前值小于等于前有一个值，只允许局部波谷的情况
                    // 判断历史
                    boolean lastPeakFound = true;
                    // 左边归零优先
                    int lastPeakIndex = historyIndex - 1 > 0 ? (historyIndex - 1) % 20 : (historyIndex + 20 - 1) % 20;
                    // 当前值表示波谷
                    diffValues[0] = slowFiltered - prevFiltered;
                    // Reached only for a local minimum at prevFiltered that is lower than
                    // prevPrevFiltered, not higher than the current value, and at or below
                    // peakThreshold. diffValues starts with the baseline distance of that minimum
                    // and of the sample before it; older entries follow, newest first.
                    diffValues[1] = slowFiltered - prevPrevFiltered;
                    diffCount = 2;
                    // Walks back from the third-newest history slot (i = 3) over at most 18 more
                    // entries. Only entries less than minStepGapMs older than the newest one take
                    // part, and the dip is rejected if any of them is lower than the minimum.
                    for (int i = 3; i <= 20; i++) {
                        // 历史最小步间时间
                        int currPeakIndex = historyIndex - i > 0 ? (historyIndex - i) % 20 : (historyIndex + 20 - i) % 20;
                        // The index expression never goes negative: with historyIndex 2 and i = 3
                        // it gives (2 + 20 - 3) % 20 = 19. Slots never written hold time 0, so
                        // they always end the walk through this time check.
                        boolean warp = peakTimes[currPeakIndex] <= peakTimes[lastPeakIndex] - (long) minStepGapMs;
                        if (warp) {
                            // 已经跨越最小步间
                            break;
                        } else {
                            // 历史波谱差
                            diffValues[diffCount] = slowFiltered - peakValues[currPeakIndex];
                            diffCount++;
                            // An older value below the candidate minimum means the candidate is
                            // not the lowest point in the window, so the dip is discarded.
                            if (peakValues[currPeakIndex] < prevFiltered) {
                                // 波谷低于窗口波谷
                                // 没有遇到波峰之前低于当前波谷
                                lastPeakFound = false;
                                break;
                            }
                        }
                    }
                    if (lastPeakFound) {
                        // 波峰振幅阈值
                        int fixedValue = diffCount % 2; // 补齐位
                        float startSum = 0;
                        float endSum = 0;
                        float maxSum = 0;
                        int windowDivide = diffCount / 2;
                        for (int i = 0; i < windowDivide; i++) {
                            startSum += diffValues[i];
                        }
                        int windowHalf = windowDivide + fixedValue;
                        for (int i = windowHalf; i < diffCount; i++) {
                            endSum += diffValues[i];
                        }
                        float checkValue = startSum - endSum;
                        maxSum = checkValue / windowDivide;
                        // The mean drop must be at least 5 to start the dip period. This fixed 5
                        // is separate from sensitivity, which only sets the threshold line.
                        if (maxSum >= (float) 5) {
                            // 满足进入波峰
                            // 波峰状态
                            inPeak = true;
                            // 统计波峰最大值
                            peakValue = prevFiltered;
                            // 取较小计数值作为时间毫秒
                            int curPeakIndex = (historyIndex - 1) > 0 ? (historyIndex - 1) % 20 : ((historyIndex + 20) - 1) % 20;
                            // historyIndex has not yet advanced for this sample, so slot
                            // historyIndex-1 belongs to prevFiltered. peakTime is therefore the
                            // time of the minimum itself, not of the current sample.
                            peakTime = peakTimes[curPeakIndex];
                            peakAmplitude = slowFiltered - prevFiltered;
                            unchanged = true;
                        }
                    }
                }

                // 统计波峰
                prevPrevFiltered = prevFiltered;
                prevFiltered = peakVal;
                peakValues[historyIndex] = peakVal;
                peakTimes[historyIndex] = currTime;
                historyIndex = (historyIndex + 1) % 20;

                // 返回每步结果
                if (judge) {
                    result = peakAmplitude;
                } else {
                    result = -1.0f;
                }
            }
        }
        return result;
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 有效状态
    public boolean isValidState(int pedometerstatus) {
        return pedometerstatus == 10 || pedometerstatus == 14 || pedometerstatus == 18;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 判断运动状态(1:静坐，6/10/14/18:运动强度递增)
    public int judgeSportState(int stepCount, int duration) {
        int pedometerstatus;
        // Classifies a segment by steps per minute. For example, 450 steps over 5 minutes is 90
        // per minute: state 6 for sex 0, but 10 for sex 1, whose upper bands sit 10 lower. Below
        // 10 per minute is idle (1), and any other sex value is treated as idle. The callers here
        // pass only positive durations.
        float stepTimer = (float) stepCount / (float) duration;

        if (sex == 0)   // man
        {
            if (stepTimer < 10) {
                pedometerstatus = 1;
            } else if (stepTimer < 100) {
                pedometerstatus = 6;
            } else if (stepTimer < 120) {
                pedometerstatus = 10;
            } else if (stepTimer < 140) {
                pedometerstatus = 14;
            } else {
                pedometerstatus = 18;
            }
        } else if (sex == 1) // woman
        {
            if (stepTimer < 10) {
                pedometerstatus = 1;
            } else if (stepTimer < 90) {
                pedometerstatus = 6;
            } else if (stepTimer < 110) {
                pedometerstatus = 10;
            } else if (stepTimer < 130) {
                pedometerstatus = 14;
            } else {
                pedometerstatus = 18;
            }
        } else {
            pedometerstatus = 1;
        }
        return pedometerstatus;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 输出日志
    public void log(String source, String str) {
        // Appends one CRLF-terminated line to pedometer.txt in a Log folder under external storage
        // and the AppName preference, opening and closing the file on every call. It does nothing
        // unless loggingEnabled is true, and I/O errors are dropped.
        String fullName = logFileName;
        if (loggingEnabled) {
            try {
                String storePath = Environment.getExternalStorageDirectory().getPath();
                String appName = PreferenceManager.getDefaultSharedPreferences(this).getString("AppName", "LANROREN");
                File filename = new File(storePath + File.separator + appName + File.separator + "Log" + File.separator + fullName);
                logStream = new FileOutputStream(filename, true);
                logStream.write((str + "\r\n").getBytes());
                logStream.close();
            } catch (IOException e) {
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 已经运行自今天开始过去的分钟数
    public int minutesSinceToday() {
        // Minutes since local midnight, from 0 to 1439; 13:45 gives 13 * 60 + 45 = 825. Because
        // the value wraps at midnight, segment arithmetic relies on the day-change reset in
        // processPerMinuteNotification to restart segment timing.
        Date today = new Date();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(today);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 滑动平均阈值
    public void moving_average_threshold(float curr_value) {
        // Moves sensitivity a fifth of the way toward value / 20 + 1, working on the part above 1.
        // For example, sensitivity 5 and a dip depth of 100 give 0.8 * 4 + 0.2 * 100 / 20 + 1 =
        // 5.2. The result is then clamped to [3.5, 30].
        sensitivity = sensitivityDecay * (sensitivity - 1) + sensitivityGain * curr_value / sensitivityScale + 1;
        if (sensitivity < minSensitivity) {
            sensitivity = minSensitivity;
        }
        if (sensitivity > maxSensitivity) {
            sensitivity = maxSensitivity;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 移动平均周期
    public void moving_period_value(long value) {
        // Exponential average with weights 0.81 and 0.2, truncated to long each time. Starting
        // from -10000 with value 500, it gives -8100 + 100 = -8000.
        averagePeriod = (long) (periodDecay * averagePeriod + periodGain * value);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 绑定
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same LocalBinder for every bind, giving the client direct access to this
        // service object.
        return binder;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 创建服务
    @Override
    public void onCreate() {
        super.onCreate();
        // Only prepares the log file; counting starts in onStartCommand.
        startFile();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 销毁服务
    @Override
    public void onDestroy() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
        Calendar calendar = Calendar.getInstance();
        String timestring = sdf.format(calendar.getTime());

        log(TAG, timestring + "NotifyService onDestory");
        // The destroyed message is sent before the handler is dropped below, so a client
        // registered with setHandler still receives it.
        sendNotification(6, "");

        try {
            // 注销监听器
            if (sensorManager != null && sensorListener != null) {
                sensorManager.unregisterListener(sensorListener);
            }

            // 等待停止
            Thread.yield();

            // 停止线程
            if (stepThread != null) {
                // requestStop only clears the running flag. The thread finishes its current sleep
                // and loop pass before exiting, and nothing waits for it here.
                stepThread.requestStop();
                stepThread = null;
            }

            // 停止定时器
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // 销毁发送器
            if (handler != null) {
                handler = null;
            }

            // 释放唤醒锁
            if (wakeLock != null) {
                // Released here to balance the single acquire in initialize.
                wakeLock.release();
            }

            wakeLock = null;
        } catch (Exception ex) {
        }

        super.onDestroy();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 启动服务
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // -------------------------- 首次启动服务的内容 --------------------------------------
        if (!started) {
            // The first start initializes state and schedules the minute task with zero delay.
            // processPerMinuteNotification therefore runs at once, usually on a zero-minute span
            // that does nothing, and then every 60 s on the Timer's own thread. Later start
            // commands only reload settings.
            started = true;
            // 计步系统初始化
            initialize();
            // 设置定时器来处理每分钟的数据
            if (timer == null){
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        processPerMinuteNotification();
                    }
                }, 0, 60000);
            }
        } else {
            // 提取数据库变量
            loadSettings();
        }

        // -------------------------- 注册传感器监听 --------------------------------------
        if (sensorManager == null && sensorListener == null) {
            // The callback only stores the event; all processing happens on StepThread, which
            // keeps the sensor callback short.
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // 保存当前的传感事件
                    lastEvent = event;
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };

            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // Registered once per service instance. StepThread samples the latest delivered event
            // every 50 ms, independently of when events arrive.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }

        //-------------------------------- 启动计步线程 ----------------------------------------
        if (stepThread == null) {
            stepThread = new StepThread();
            stepThread.start();
        } else {
            // A thread that has ended, for example after an exception reported as message 12, is
            // replaced on the next start command.
            if (stepThread.getState() == Thread.State.TERMINATED) {
                stepThread = new StepThread();
                stepThread.start();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance restores today's totals from DataManager in initialize.
        return START_STICKY;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 处理空闲状态
    public void processIdleState() {
        // Adds idleIncrement per idle segment whatever its length. Once the total exceeds
        // idleLimit, it sends the idle reminder (message 5) and starts again from zero.
        idleElapsed += idleIncrement;
        if (idleElapsed > idleLimit) {
            sendNotification(5, "");
            idleElapsed = 0;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 处理未完成通知
    public void processNoneAchievedNotification() {
        nonAchievedElapsed++;

        // Compares progress with the elapsed share of the monitoring window. For example, with a
        // window of 0 to 1440, a call at 720 with 4000 of 10000 steps gives 0.4 < 0.5: the counter
        // keeps growing, and message 4 is sent when it reaches nonAchievedLimit. Being on schedule
        // resets the counter.
        float timer = (float) minutesSinceToday() - monitorStartMinute;                      // 当前时间
        float maxTimer = (float) monitorEndMinute - monitorStartMinute;              //结束时间
        float stepTimer = (float) todayStepCount / (float) goalSteps;          // 比率因素

        if (stepTimer >= timer / maxTimer) {
            // 当日超出预期
            nonAchievedElapsed = 0;
        } else if (stepTimer < timer / maxTimer) {
            if (nonAchievedElapsed >= nonAchievedLimit) {
                sendNotification(4, "");
                nonAchievedElapsed = 0;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 每分钟通知定时器
    public synchronized void processPerMinuteNotification() {
        // The whole method holds the service monitor, so step crediting and detection wait while a
        // minute is processed. Exceptions are caught and reported as message 11, so they do not
        // end the Timer thread.
        try {
            // ----------------- 每日清零数据 ------------------------------
            String currDate = getTodayDateString();
            // On a new date, the totals are reset and segment timing restarts from now before
            // processSportStateChange runs, so the first segment of the new day does not span
            // midnight.
            if (!currDate.equals(todayDate)) {
                clearMaxTotalContinuVar();
                todayDate = currDate;
                segmentStartMinute = minutesSinceToday();
                deleteHistoryData();       // 清空历史记录  
            }

            // ----------------------- 运动状态变化 ---------------------------------
            processSportStateChange();

            // ----------------------- 分钟通知 ------------------------
            segmentStartMinute = minutesSinceToday();
            // Message 7 carries the day's step total as text.
            sendNotification(7, String.valueOf(todayStepCount));
        } catch (Exception ex) {
            sendNotification(11, "计步定时器错误：" + ex.getMessage());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 处理运动状态变化
    public void processSportStateChange() {
        // Per-segment deltas since the last snapshot, clamped at zero so a total below its
        // snapshot gives 0 instead of a negative segment.
        int delta_step = todayStepCount - lastStepCount;
        if (delta_step < 0) delta_step = 0;
        float delta_cal = todayCalories - lastCalories;
        if (delta_cal < 0) delta_cal = 0;
        float delta_dis = todayDistance - lastDistance;
        if (delta_dis < 0) delta_dis = 0;
        float delta_basic = todayBasalMetabolism;
        int minute_cur;
        // After the first segment, elapsed time is measured from the end of the last stored
        // segment, so segments follow one another without gaps. The first segment is measured from
        // segmentStartMinute.
        if (!firstSegment) {
            minute_cur = minutesSinceToday() - segmentEndMinute;
        } else {
            minute_cur = minutesSinceToday() - segmentStartMinute;
        }
        // A zero or negative span (no full minute yet, or a clock that went backwards) skips
        // everything, including the snapshot update, so those steps roll into the next segment.
        if (minute_cur > 0) {
            // For example, 120 new steps over 1 minute for sex 0 is 120 per minute, which gives
            // state 14.
            int ped_stat = judgeSportState(delta_step, minute_cur);
            // 每日变量
            addPerDayVar(ped_stat, delta_cal, minute_cur);
            // 判断静坐
            if (!firstSegment) {
                // Each run continues only when both this segment and the previous one qualify.
                // Otherwise the run is cleared and restarted with this segment, if this segment
                // qualifies.
                if (ped_stat == 1 && lastSportState == 1) {
                    // 连续静坐
                    addIdleVar(ped_stat, minute_cur);
                } else {
                    // 新的静坐
                    clearIdleVar();
                    addIdleVar(ped_stat, minute_cur);
                }
                // 判断有效
                if (isValidState(ped_stat) && isValidState(lastSportState)) {
                    // 连续有效
                    addValidVar(ped_stat, minute_cur);
                } else {
                    // 新的有效
                    clearValidVar();
                    addValidVar(ped_stat, minute_cur);
                }
                // 判断活动
                if (isActiveState(ped_stat) && isActiveState(lastSportState)) {
                    // 连续活动
                    addActiveVar(ped_stat, minute_cur);
                } else {
                    // 新的活动
                    clearActiveVar();
                    addActiveVar(ped_stat, minute_cur);
                }
                // 判断运动状态发生变化
                if (ped_stat != lastSportState) {
                    // Message 1 is sent for any change of the numeric state, including a change
                    // between two moving states such as 6 and 10.
                    sendNotification(1, "");
                }
                // 判断非idle
                if (ped_stat != 1) {
                    // Any moving segment restarts the behind-goal counter used by
                    // processNoneAchievedNotification.
                    clearNonAchievedVar();  // 清除非达成
                }
                // 修改时间值
                segmentStartMinute = segmentEndMinute;
                segmentEndMinute += minute_cur;
                // 存储历史时间段
                storeSportState(userId, todayDate, ped_stat, segmentStartMinute, segmentEndMinute, delta_step,
                        delta_dis, delta_cal);
                // 存储今日常规信息
                storeTodayData(userId, todayDate, todayStepCount, todayDistance,
                        todayCalories, todayBasalMetabolism, activeMinutes, idleMinutes, maxActiveMinutes,
                        maxIdleMinutes, validMinutes, maxValidMinutes, activeCalories, idleCalories);
            } else {
                // 累加有效
                if (ped_stat == 1) {
                    // The first segment has no predecessor, so each run simply starts from it if
                    // it qualifies; lastSportState is set below for the next comparison.
                    addIdleVar(ped_stat, minute_cur);
                }
                if (isValidState(ped_stat)) {
                    addValidVar(ped_stat, minute_cur);
                }
                if (isActiveState(ped_stat)) {
                    addActiveVar(ped_stat, minute_cur);
                }
                // 修改时间值
                segmentEndMinute = segmentStartMinute + minute_cur;
                // 存储历史时间段
                storeSportState(userId, todayDate, ped_stat, segmentStartMinute, segmentEndMinute, delta_step,
                        delta_dis, delta_cal);
                // 存储今日常规信息
                storeTodayData(userId, todayDate, todayStepCount, todayDistance,
                        todayCalories, todayBasalMetabolism, activeMinutes, idleMinutes, maxActiveMinutes,
                        maxIdleMinutes, validMinutes, maxValidMinutes, activeCalories, idleCalories);
                // From here on, segments chain from segmentEndMinute.
                firstSegment = false;
            }
            // 判断空闲
            if (ped_stat == 1) {
                processIdleState();
            } else {
                idleElapsed = 0;
            }

            // The snapshot is taken only after a segment is stored, so the next delta covers
            // exactly the steps since this segment's end.
            lastCalories = todayCalories;
            lastStepCount = todayStepCount;
            lastDistance = todayDistance;
            lastBasalMetabolism = todayBasalMetabolism;
            lastSportState = ped_stat;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 计步通知
    public void processStepNotification() {
        // Message 0 goes out for every credited step or batch. Each goal message fires once per
        // day, since only clearMaxTotalContinuVar clears the flags. goalSteps / 2 is integer
        // division: a goal of 10000 gives 5000, and 9999 gives 4999.
        sendNotification(0, String.valueOf(todayStepCount));
        if (todayStepCount >= goalSteps && !goalNotified) {
            sendNotification(2, "");
            goalNotified = true;
        }
        if (todayStepCount >= goalSteps / 2 && !halfGoalNotified) {
            sendNotification(3, "");
            halfGoalNotified = true;
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 每个采样窗口的阈值判断
    public boolean process_threshold_sample() {
        boolean ret = false;
        float cur_value = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
        Calendar calendar = Calendar.getInstance();
        String timestring = sdf.format(calendar.getTime());
        // 计算窗口的平均振幅
        for (int i = 0; i < windowLength; i++) {
            // Every slot has been written since the window restarted at index 0, so the average
            // covers exactly the ten candidate depths of this window.
            cur_value += windowValues[i];
        }
        // An average below 22 counts as too weak and the check fails. Otherwise sensitivity
        // becomes average / 20 + 1 (60 gives 4), then clamped.
        cur_value = cur_value / windowLength;
        if (cur_value < 22) {
            // 静态值不算
            log(TAG, timestring + "振幅过小：cur_value= " + Float.toString(cur_value));
        } else {
            // 更新灵敏度
            sensitivity = cur_value / sensitivityScale + 1;
            // A low average such as 40 would give 3.0, which is raised to minSensitivity 3.5.
            if (sensitivity < minSensitivity) {
                sensitivity = minSensitivity;
            }
            if (sensitivity > maxSensitivity) {
                sensitivity = maxSensitivity;
            }
            ret = true;
        }
        return ret;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 发送通知
    public void sendNotification(int what, String obj) {
        try {
            // Builds a message with code what. Codes 0, 7, 8, 9, 11 and 12 carry the caller's
            // text, and codes 1 to 6 carry a fixed English text. Nothing is sent while no handler
            // is set, and errors are swallowed so reporting cannot interrupt the step thread or
            // the timer.
            Message msg = Message.obtain();
            msg.what = what;
            // 输出消息
            if (what == 0) {            // 计步
                msg.obj = obj;
            } else if (what == 7) {     // 每分钟
                msg.obj = obj;
            } else if (what == 5) {
                msg.obj = "IDLE for a long time";
            } else if (what == 2) {
                msg.obj = "Your sport goal has been achieved";
            } else if (what == 4) {
                msg.obj = "Your sport goal has not been achieved";
            } else if (what == 3) {
                msg.obj = "Half goal has been achieved";
            } else if (what == 1) {
                msg.obj = "Your sport status has changed";
            } else if (what == 6) {
                msg.obj = "The service has been destroyed";
            } else if (what == 8) {     // 保存概要数据错误
                msg.obj = obj;
            } else if (what == 9) {     // 保存明细数据错误
                msg.obj = obj;
            } else if (what == 11) {    // 定时器错误
                msg.obj = obj;
            } else if (what == 12) {    // 计步线程错误
                msg.obj = obj;
            }

            // 发送消息
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 设置发送器
    public void setHandler(Handler handler) {
        // The handler is called from both StepThread and the Timer thread; Handler.sendMessage
        // delivers to the handler's own looper, where the client receives the messages.
        this.handler = handler;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 设置灵敏度
    public void setSensitivity(float value) {
        // Sets sensitivity directly, without the clamping used elsewhere; the next window check or
        // credited step replaces the value.
        sensitivity = value;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 开始输出文件
    public void startFile() {
        // When logging is enabled, creates the Log directory and an empty log file in advance, on
        // the same path that log builds.
        if (loggingEnabled == true) {
            try {
                SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(this);
                File path = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + prf.getString("AppName", "LANROREN") + File.separator + "Log");
                if (!path.exists()) {
                    path.mkdirs();
                }
                File file = new File(path, logFileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 存储运动状态数据
    public void storeSportState(String user_id, String data, int status, int nStartTime, int nEndTime,
                                int nTotalCount, float nTotalDistance, float nTotalCalorie) {
        try {
            DataManager dman = DataManager.getInstance(this);
            // Writes one segment row: date, state, start and end minute, and the segment's step,
            // distance and calorie deltas. Failures become message 9.
            dman.addTodayData(data, status, nStartTime, nEndTime, nTotalCount, nTotalDistance, nTotalCalorie);
            dman.close();
        } catch (Exception ex) {
            sendNotification(9, "保存计步明细数据错误：" + ex.getMessage());
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 存储今日数据
    public void storeTodayData(String user_id, String data, int nTotalCount, float nTotalDistance,
                               float nTotalCalorie, float nTotalBaseMetabolism, int nActiveMinutes, int nIdleMinutes,
                               int nActiveCAT, int nIdleCAT, int nValidMinutes, int nValidCAT, float nActiveCalorie, float nIdleCalorie) {
        try {
            DataManager dman = DataManager.getInstance(this);
            // Writes the day's totals keyed by date, passing them in the same order that
            // extractDatabaseVariables reads them back from getTodayData. Failures become message
            // 8.
            dman.addTodaySpecificData(data, nTotalCount, nTotalDistance, nTotalCalorie, nTotalBaseMetabolism,
                    nActiveMinutes, nIdleMinutes, nActiveCAT, nIdleCAT, nValidMinutes, nValidCAT, nActiveCalorie, nIdleCalorie);
            dman.close();
        } catch (Exception ex) {
            sendNotification(8, "保存计步概要数据错误：" + ex.getMessage());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 关闭处理,注销相关监听器, 停止定时器, 设置关闭标志
    public void turnOff() {
        // Unregisters the sensor listener and cancels the minute Timer before setting stopped;
        // both exist once onStartCommand has run.
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        timer.cancel();
        stopped = true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 启动处理,注册相关监听器, 重置停止标志
    public void turnOn() {
        // Re-registers the same listener at the same rate as onStartCommand; does nothing if the
        // service has not created them yet.
        stopped = false;
        if (sensorManager != null && sensorListener != null) {
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 本地绑定程序
    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service, so a bound client can call setHandler, setSensitivity,
         * turnOn and turnOff directly.
         */
        public NotifyService getInstance() {
            return NotifyService.this;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 计步采样线程
    class StepThread extends Thread {
        /**
         * volatile so that a requestStop from another thread is seen by the loop without locking.
         */
        private volatile boolean running = false;

        public void requestStop() {
            running = false;
        }

        @Override
        public void run() {
            running = true;
            boolean threshOK = true;
            String timestring;
            Calendar calendar;
            SimpleDateFormat sdf;
            // Each pass sleeps sampleIntervalMs (50 ms), which sets the detector's time
            // resolution. The times compared against minStepGapMs and maxStepGapMs are taken in
            // this loop, not from the sensor event.
            try {
                // 采样线程
                while (running) {
                    // 延时等待
                    Thread.sleep(sampleIntervalMs);
                    // 属于采集时间
                    if (belongToMonitorPeriod()) {
                        // 有数据处理
                        if (lastEvent != null) {
                            // 传感事件
                            SensorEvent event = lastEvent;
                            // 判断步幅变化
                            float currentValue = isStepChanged_algorithm2(event);    // 滑动值
                            // A positive value is a confirmed step from the detector, carrying its
                            // dip depth. lastSampleTime is updated for every such value, even a
                            // dropped one, so a burst of close candidates keeps pushing the
                            // minimum gap forward.
                            if (currentValue > 0) {
                                // -----------------------------------------------------
                                // 判断是否计步
                                long systime = System.currentTimeMillis();
                                // More than maxStepGapMs (2.5 s) since the last counted step
                                // restarts the window with this candidate at index 0. After a
                                // pause, the next ten candidates must pass the threshold check
                                // again before any are credited.
                                if (systime - lastStepTime > maxStepGapMs) {
                                    // 重设初始计步位置
                                    sdf = new SimpleDateFormat("HH:mm:ss");
                                    calendar = Calendar.getInstance();
                                    timestring = sdf.format(calendar.getTime());
                                    log(TAG, timestring + "两步间隔时间大于最大间隔时间");
                                    sampleIndex = 0;
                                    windowValues[sampleIndex % windowLength] = currentValue;
                                    windowTimes[sampleIndex % windowLength] = systime;
                                    lastStepTime = systime;
                                } else if (systime - lastSampleTime > minStepGapMs) {
                                    // 添加采样时间
                                    sampleIndex++;
                                    // 记录当前采样值
                                    windowValues[sampleIndex % windowLength] = currentValue;
                                    // Accepted candidates fill the window at sampleIndex % 10;
                                    // lastStepTime is updated below for each one, whether or not
                                    // it is credited.
                                    windowTimes[sampleIndex % windowLength] = systime;
                                    // 第1个窗口阈值判断
                                    if (sampleIndex == windowSize - 1) {
                                        // 重置窗口计数
                                        windowCounter = 0;
                                        // 窗口阈值
                                        threshOK = process_threshold_sample();
                                        // On the tenth candidate (index 9) the window is checked
                                        // once. Success credits all ten at once (10 steps and 10 *
                                        // stepLength metres); failure restarts the window with
                                        // this candidate.
                                        if (threshOK) {
                                            // Credits are made under the service monitor, so the
                                            // per-minute task never sees a half-updated set of
                                            // totals.
                                            synchronized (NotifyService.this) {
                                            int NewCount = windowSize;
                                            // 累加步数
                                            todayStepCount = todayStepCount + NewCount;
                                            // 累加里程
                                            todayDistance += NewCount * stepLength;
                                            // 累加热量
                                            todayCalories += NewCount * perStepCalories;
                                            // 更新基础代谢
                                            todayBasalMetabolism = basalMetabolism;
                                            // 计步通知
                                            processStepNotification();
                                            }
                                        } else {
                                            // 清空第一个窗口结果,等待重新采样
                                            thresholdValid = false;
                                            sampleIndex = 0;
                                            windowValues[sampleIndex % windowLength] = currentValue;
                                            windowTimes[sampleIndex % windowLength] = systime;
                                        }
                                    } else if (sampleIndex > windowSize - 1) {
                                        // After the first window passes, each further candidate
                                        // credits one step and nudges sensitivity toward its dip
                                        // depth, until a gap over maxStepGapMs restarts the
                                        // window.
                                        synchronized (NotifyService.this) {
                                        // 累加步数
                                        todayStepCount++;
                                        // 累加里程
                                        todayDistance += stepLength;
                                        // 累加热量
                                        todayCalories += perStepCalories;
                                        // 更新基础代谢
                                        todayBasalMetabolism = basalMetabolism;
                                        // 更新灵敏度
                                        moving_average_threshold(currentValue);
                                        // 计步通知
                                        processStepNotification();
                                        }
                                    }
                                    // 记录时间
                                    lastStepTime = systime;
                                }
                                // 记录最后1个快采样时间
                                lastSampleTime = systime;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception ends the loop and the thread. It is reported as message 12, and
                // the next onStartCommand starts a fresh thread.
                sendNotification(12, "计步主线程错误：" + ex.getMessage());
            }
        }
    }
}
