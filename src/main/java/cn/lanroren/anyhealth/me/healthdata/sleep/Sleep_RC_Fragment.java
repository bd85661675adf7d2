/*
 * Shows one sleep record at a time (phase durations, wake count, target and a completion bar),
 * with buttons to step to a newer or older record. The first request waits until barLayout has
 * been laid out, then asks with type 6 for the date passed in the arguments, or with no date. Each
 * successful response overwrites the numeric fields and time, and updateViews renders them and
 * sizes the bar through adjustBarWidth. Both buttons send the current time, so each step starts
 * from the record on screen.
 */
package cn.lanroren.anyhealth.me.healthdata.sleep;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.SleepAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: Sleep_RC_Fragment
 * @Description: 健康管理模块中“睡眠”页的“历史记录”页面对应的 Fragment
 * 
 */
@SuppressLint("SimpleDateFormat")
public class Sleep_RC_Fragment extends Fragment {

    //==================================常量区========================================//
    
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");                                  // 时间格式化

    //===================================变量区=======================================//

    private BaseActivity activity;                          // 依附的 Activity

    private JSONObject response;                            // 已经转为 JSONObject 的服务器返回数据

    private int sleepTime, lightSleep, deepSleep, remSleep;     // 对应不同元素的睡眠时间
    /**
     * targetSleep is in seconds, as updateViews divides it by 3600; a value of 0 is treated as an
     * 8-hour target.
     */
    private int awakeTime, eventCount, targetSleep;             // 醒来时间、睡眠次数、睡眠目标

    private TextView sleepText, awakeText, remText;             // 对应不同元素的睡眠时间文本视图
    private TextView lightText, deepText, countText;            // 轻睡眠、深睡眠、睡眠次数文本视图
    private TextView totalText, dateText, targetText;           // 全部睡眠、日期、睡眠目标文本视图
    private TextView percentText;

    private ImageView nextButton, prevButton;               // 向后翻与向前翻按钮

    private FrameLayout barLayout;                          // 显示百分比的框
    /**
     * Written by updateViews and read by adjustBarWidth.
     */
    private double percent;                                 // 睡眠目标的百分比值
    /**
     * Pixel size measured once in the post runnable; both are 0 until then.
     */
    private int barWidth, barHeight;                        // 柱状框的宽和高

    /**
     * Holds the argument date until the first response, then the CLSJ of the record on screen; it
     * is sent as dtTime.
     */
    private String time;                                    // 用来记录当前日期

    //==================================辅助方法区=====================================//

    /**
     * 
     * @Title: updateViews
     * @Description: 在请求完数据并且解析了数据之后调用，用来更新TextView的值
     * @param
     * @return void
     * @throws
     */
    private void updateViews() {
        try {
            // parse reads only the leading yyyy-MM-dd and ignores any trailing text such as a
            // time, so only the date is shown.
            dateText.setText(dateFormat.format(dateFormat.parse(time)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 设置睡眠次数
        countText.setText(String.valueOf(eventCount));
        // 设置睡眠目标
        if (targetSleep == 0)
            targetText.setText("8");
        else
            targetText.setText(String.valueOf(targetSleep / 3600));
        // 当前睡眠时间占睡眠目标的百分比
        percent = (double) sleepTime / (double) (targetSleep == 0 ? 8 * 3600 : targetSleep) * 100;
        // percent divides by the target, or by 28800 seconds (8 hours) when it is 0. For example,
        // sleepTime 25200 gives 87.5, shown as "87.5%". The target text uses integer division, so
        // 27000 seconds shows as 7.
        percentText.setText(String.format("%.1f", percent) + "%");

        // 设置各种睡眠时间
        // 全部睡眠时长在 TextView 中显示
        SleepAdapter.setTime(totalText, remSleep + sleepTime, activity);
        // totalText above shows remSleep plus sleepTime, not the sum of every phase.
        SleepAdapter.setTime(remText, remSleep, activity);
        SleepAdapter.setTime(awakeText, awakeTime, activity);
        SleepAdapter.setTime(lightText, lightSleep, activity);
        SleepAdapter.setTime(sleepText, sleepTime, activity);
        SleepAdapter.setTime(deepText, deepSleep, activity);
        // Called last because it reads the percent computed above.
        adjustBarWidth();
    }

    /**
     * 
     * @Title: loadRecord
     * @Description: 根据时间和type参数请求数据
     * @param @param dateTime 时间
     * @param @param type 请求类型 1：向后翻（较新的一条），2：向前翻（较早的一条），6：首次加载
     * @return void
     * @throws
     */
    private void loadRecord(String dateTime, int type) {
        String sqlWhere = null;
        // With no date, dtTime is left out and only iGetType tells the server which record to
        // return.
        if (dateTime == null) {
            sqlWhere = "method=2012&guid=" + activity.getGUID() + "&iSJLX=10&iXM=1&iGetType=" + type;
        } else {
            sqlWhere = "method=2012&guid=" + activity.getGUID() + "&iSJLX=10&iXM=1&iGetType=" + type + "&dtTime="
                    + dateTime;
        }
        SFAccessQueue.getInstance().setOnTextCall("2012", activity, sqlWhere, null, true, true,
                new SFResonseListener() {
                    @Override
                    protected void onFailure(String data) {
                        super.onFailure(data);
                        activity.toast(data);
                    }

                    @Override
                    protected void onSuccess(Object resData) {
                        // On success every field is replaced, and missing keys become 0. When
                        // Result is false the record on screen is kept, and only types 1 and 2
                        // show a toast; type 6 fails silently.
                        response = (JSONObject) resData;
                        try {
                            if (response != null) {
                                if (response.getBoolean("Result")) {
                                    JSONObject jobject = response
                                            .getJSONObject("Value");
                                    // Updating time here lets the next button press step on from
                                    // this record.
                                    time = jobject.optString("CLSJ");
                                    targetSleep = jobject.optInt("MBSC", 0);
                                    sleepTime = jobject.optInt("SJSC", 0);
                                    deepSleep = jobject.optInt("SSSC", 0);
                                    awakeTime = jobject.optInt("QSSC", 0);
                                    remSleep = jobject.optInt("QXSC", 0);
                                    lightSleep = jobject.optInt("RSSC", 0);
                                    eventCount = jobject.optInt("XLCS", 0);
                                    updateViews();
                                } else {
                                    // 更新按钮无数据情况
                                    if (type == 1)
                                        activity.toast( "已经是最新一条数据！");
                                    else if (type == 2)
                                        activity.toast("已经是最后一条数据！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 
     * @Title: adjustBarWidth
     * @Description: 这里要灵活变化 percentText 这个控件的宽度，以显示不同大小的比例
     * @param
     * @return void
     * @throws
     */
    private void adjustBarWidth() {
        // 当 barWidth * percent / 100 大于了 90个像素小于 100%，也就是中间部分
        if (barWidth > (int) (barWidth * percent / 100)
                && (int) (barWidth * percent / 100) > 90) {
            // Width is barWidth * percent / 100, truncated; for example, barWidth 600 at 87.5
            // percent gives 525 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) (barWidth * percent / 100), barHeight);
            percentText.setLayoutParams(params);
        }
        // 当 barWidth * percent / 100 小于等于了 90个像素小于 100%
        else if ((int) (barWidth * percent / 100) <= 90) {
            // Enforces a 90 px minimum; for example, 10 percent of 600 gives 60, so 90 is used. An
            // unmeasured barWidth of 0 also lands here.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(90,
                    barHeight);
            percentText.setLayoutParams(params);
        }
        // 当百分比不小于 100% 时占满整个框
        else if (percent >= 100) {
            // Reached when the computed width is at least barWidth; for example, 100 percent of
            // 600 fails the first test and fills the frame.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    barWidth, barHeight);
            percentText.setLayoutParams(params);
        }
        
    }

    //====================================生命周期重写方法区====================================//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_hf_sleep_rc, container, false);
        // Reads the same "sCLSJ" key that the history list puts in its bundle.
        if (getArguments() != null) {
            time = getArguments().getString("sCLSJ");
        }

        prevButton = (ImageView) rootView.findViewById(R.id.hf_rc_prew);
        nextButton = (ImageView) rootView.findViewById(R.id.hf_rc_next);
        dateText = (TextView) rootView.findViewById(R.id.txt_hf_rc_time);

        awakeText = (TextView) rootView.findViewById(R.id.hf_sleep_rc_txt_QSSC);
        percentText = (TextView) rootView.findViewById(R.id.hf_sleep_rc_txt_WCMB);
        remText = (TextView) rootView.findViewById(R.id.hf_sleep_rc_txt_QXSC);
        lightText = (TextView) rootView.findViewById(R.id.hf_sleep_rc_txt_RSSC);
        sleepText = (TextView) rootView.findViewById(R.id.hf_sleep_rc_txt_SJSC);
        totalText = (TextView) rootView.findViewById(R.id.hf_sleep_rc_txt_WCSC);
        countText = (TextView) rootView.findViewById(R.id.hf_sleep_rc_txt_XLSC);
        deepText = (TextView) rootView.findViewById(R.id.hf_sleep_rc_txt_SSSC);
        targetText = (TextView) rootView.findViewById(R.id.hf_sleep_rc_txt_MBSM);
        barLayout = (FrameLayout) rootView.findViewById(R.id.hf_sleep_rc_fl_WCMB);

        // post runs after layout, so getWidth and getHeight return measured sizes; loading earlier
        // would leave adjustBarWidth working with 0.
        barLayout.post(new Runnable() {
            @Override
            public void run() {
                barWidth = barLayout.getWidth();
                barHeight = barLayout.getHeight();
                loadRecord(time, 6);
            }
        });

        // If nothing has loaded and no argument was given, time is null and the request leaves out
        // dtTime.
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadRecord(time, 1);
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadRecord(time, 2);
            }
        });

        return rootView;
    }

}
