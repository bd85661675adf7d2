/*
 * Shows one sport record at a time: its date, step target and count, completion percentage, three
 * consumption values and three durations. requestData calls server method 2012 with a get-type and
 * the current record time. On success the listener copies the fields of Value into this fragment's
 * fields, and bindData pushes them into the views. That includes a percent label whose width grows
 * with the completion percentage. The first request waits until the progress container has been
 * laid out, and the next and previous buttons re-request relative to recordTime, which every
 * successful response replaces.
 */
package cn.lanroren.anyhealth.me.healthdata.sport;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFMobileUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Sport_RC_Fragment extends Fragment {

    private JSONObject responseObject;

    /**
     * CLSJ of the record on screen. It starts from the sCLSJ argument, or null when there are no
     * arguments, and every successful response replaces it, so next and previous move from the
     * displayed record.
     */
    private String recordTime;
    private int targetSteps;
    private int actualSteps;
    private int calories;
    private int sitTime;
    private int activeTime;
    private int durationTime;
    private double idleConsumption;
    private double activeConsumption;
    private double totalConsumption;
    /**
     * Measured size of progressContainer, zero until the posted runnable in onCreateView runs.
     * updateProgressBar scales percentText against it.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * bindData computes this just before calling updateProgressBar, which reads it.
     */
    private double percent;
    private BaseActivity activity;
    private ImageView prevButon;
    private ImageView nextButon;
    private TextView timeText;
    private TextView caloriesText;
    private TextView stepsText;
    private TextView percentText;
    private FrameLayout progressContainer;
    private TextView activeConsumptionText;
    private TextView idleConsumptionText;
    private TextView totalConsumptionText;
    private TextView activeTimeText;
    private TextView sitTimeText;
    private TextView durationText;
    private TextView targetText;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hf_sport_rc, container, false);
        if (getArguments() != null) {
            recordTime = getArguments().getString("sCLSJ");
        }
        prevButon = (ImageView) rootView.findViewById(R.id.hf_rc_prew);
        nextButon = (ImageView) rootView.findViewById(R.id.hf_rc_next);
        timeText = (TextView) rootView.findViewById(R.id.txt_hf_rc_time);
        caloriesText = (TextView) rootView.findViewById(R.id.hf_sport_rc_txt_YDJL);
        stepsText = (TextView) rootView.findViewById(R.id.hf_sport_rc_txt_YDBS);
        percentText = (TextView) rootView.findViewById(R.id.hf_sport_rc_txt_WCMB);
        activeConsumptionText = (TextView) rootView.findViewById(R.id.hf_sport_rc_txt_HDXH);
        idleConsumptionText = (TextView) rootView.findViewById(R.id.hf_sport_rc_txt_KXXH);
        totalConsumptionText = (TextView) rootView.findViewById(R.id.hf_sport_rc_txt_RLXH);
        activeTimeText = (TextView) rootView.findViewById(R.id.hf_sport_rc_txt_ZCHD);
        sitTimeText = (TextView) rootView.findViewById(R.id.hf_sport_rc_txt_ZCKX);
        durationText = (TextView) rootView.findViewById(R.id.hf_sport_rc_txt_HDSJ);
        targetText = (TextView) rootView.findViewById(R.id.hf_sport_rc_txt_MBBS);
        progressContainer = (FrameLayout) rootView.findViewById(R.id.hf_sport_rc_fl_WCMB);

        // post runs after the container is laid out, so getWidth and getHeight return real sizes.
        // The first request waits for this so the progress label is never sized against zero.
        progressContainer.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = progressContainer.getWidth();
                viewHeight = progressContainer.getHeight();
                requestData(recordTime, 6);
            }
        });
        nextButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next and previous both send the current recordTime; before the first response
                // arrives it is still the argument value or null.
                requestData(recordTime, 1);
            }
        });

        prevButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(recordTime, 2);
            }
        });
        return rootView;
    }

    private void bindData() {
        try {
            // Parsing then reformatting keeps only the yyyy-MM-dd part of CLSJ. On ParseException
            // the date text stays as it was and the remaining fields are still bound.
            String time = dateFormat.format(dateFormat.parse(recordTime));
            timeText.setText(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        targetText.setText(String.valueOf(targetSteps));
        // BXJL is shown divided by 1000 with one decimal; for example, 12345 becomes 12.3.
        caloriesText.setText(String.format("%.1f", (double) calories / (double) (1000)));
        stepsText.setText(String.valueOf(actualSteps));
        activeConsumptionText.setText(String.format("%.0f", activeConsumption));
        idleConsumptionText.setText(String.format("%.0f", idleConsumption));
        totalConsumptionText.setText(String.format("%.0f", totalConsumption));
        // For example, 4500 of 6000 steps gives 75.0, shown as "75.0%". In double arithmetic a
        // zero target gives Infinity or NaN instead of an exception.
        percent = ((double) actualSteps / targetSteps) * 100;
        percentText.setText(String.format("%.1f", percent) + "%");
        setDurationText(durationText, durationTime);
        setDurationText(activeTimeText, activeTime);
        setDurationText(sitTimeText, sitTime);
        updateProgressBar();
    }

    /**
     * Formats a count of seconds as rich text, with digits at 20dp and unit words at 12dp, all in
     * the dim gray color. Leftover seconds are dropped whenever there are hours or minutes: 3725
     * gives h 1, m 2 and "1小时2分钟", and 3600 gives "1小时0分钟". Under a minute, 45 gives "45秒". Zero
     * or negative input leaves builder null, so the view gets null text.
     */
    private void setDurationText(TextView textView, int totalSeconds) {
        int h = totalSeconds / 3600;
        int m = (totalSeconds % 3600) / 60;
        int s = 0;
        int hLength = String.valueOf(h).length();
        int mLength = String.valueOf(m).length();
        int sLength = 0;
        int bigFontSize = (int) SFMobileUtil.dip2px(activity, 20);
        int smallFontSize = (int) SFMobileUtil.dip2px(activity, 12);
        SpannableStringBuilder builder = null;
        // s is used only to measure the digit count for the seconds-only branch.
        if (m == 0) {
            s = totalSeconds;
            sLength = String.valueOf(s).length();
        }
        if (h > 0) {
            int start = 0;
            int end = 0;
            String text = String.valueOf(h) + "小时" + String.valueOf(m) + "分钟";
            builder = new SpannableStringBuilder(text);
            start = 0;
            // Span offsets walk the text in order: hLength digits, the two characters of 小时,
            // mLength digits, then the two characters of 分钟. Each segment gets its own color and
            // size span.
            end = hLength;
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(bigFontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
            end = end + 2;
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(smallFontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
            end = start + mLength;
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(bigFontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
            end = end + 2;
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(smallFontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            if (m > 0) {
                int start = 0, end = mLength;
                String text = String.valueOf(m) + "分钟";
                builder = new SpannableStringBuilder(text);
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(bigFontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
                end = end + 2;
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(smallFontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Here both h and m are 0, so totalSeconds is below 60 and sLength is its digit
                // count. The unit 秒 is a single character, hence end + 1.
                if (m == 0 && totalSeconds > 0) {
                    int start = 0, end = sLength;
                    String text = String.valueOf(totalSeconds) + "秒";
                    builder = new SpannableStringBuilder(text);
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(bigFontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = end;
                    end = end + 1;
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(smallFontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
        textView.setText(builder);
    }

    private void requestData(String clsj, int dataType) {
        String url;
        if (clsj == null) {
            // Without a record time the dtTime parameter is left out entirely rather than sent
            // empty.
            url = "method=2012" + "&iSJLX=" + 9 + "&iXM=" + 1 + "&iGetType=" + dataType;
        } else {
            url = "method=2012" + "&iSJLX=" + 9 + "&iXM=" + 1 + "&iGetType=" + dataType + "&dtTime=" + clsj;
        }
        url += ("&guid=" + activity.getGUID());

        // 请求单条数据，dataType为1取下一条，为2取上一条
        SFAccessQueue.getInstance().setOnTextCall("2012", activity, url, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String message) {
                super.onFailure(message);
                activity.toast(message);
            }

            @Override
            protected void onSuccess(Object result) {
                //result为解析后的JSONObject
                responseObject = (JSONObject) result;
                try {
                    if (responseObject != null && responseObject.getBoolean("Result")) {
                        JSONObject item = responseObject.getJSONObject("Value");
                        // Storing the returned CLSJ moves the navigation anchor to the record now
                        // shown.
                        recordTime = item.optString("CLSJ");
                        // optInt and optDouble fall back to 0 when a key is absent or not numeric,
                        // so a partial record still binds.
                        targetSteps = item.optInt("MBBS", 0);
                        actualSteps = item.optInt("SJBS", 0);
                        calories = item.optInt("BXJL", 0);
                        durationTime = item.optInt("HDSJ", 0);
                        sitTime = item.optInt("ZCKX", 0);
                        activeTime = item.optInt("ZCHD", 0);
                        totalConsumption = item.optDouble("RLXH", 0);
                        idleConsumption = item.optDouble("KXXH", 0);
                        activeConsumption = item.optDouble("HDXH", 0);
                        bindData();
                    } else {
                        // A false Result is reported only for next (1) and previous (2); the
                        // initial load with type 6 shows nothing.
                        if (dataType == 1) {
                            Toast.makeText(activity, "已经是最新一条数据！", Toast.LENGTH_SHORT).show();
                        } else if (dataType == 2) {
                            Toast.makeText(activity, "已经是最后一条数据！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新百分比
     */
    private void updateProgressBar() {
        // The label width is the container width scaled by percent, raised to at least 60dp so the
        // text fits and capped at the full width. For example, take viewWidth 600 with 60dp at
        // 120px. Then 50% gives 300, 10% gives 60 which is raised to 120, and 120% gives 720 which
        // falls to the last branch and becomes 600.
        int contentTextWidth = (int) SFMobileUtil.dip2px(activity, 60);
        if (viewWidth > (int) (viewWidth * percent / 100) && (int) (viewWidth * percent / 100) > contentTextWidth) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (viewWidth * percent / 100), viewHeight);
            percentText.setLayoutParams(params);
        } else if ((int) (viewWidth * percent / 100) <= contentTextWidth) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(contentTextWidth, viewHeight);
            percentText.setLayoutParams(params);
        } else if (percent >= 100) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
            percentText.setLayoutParams(params);
        }
    }
}
