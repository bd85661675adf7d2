/*
 * Fragment page that shows today's latest workout and checks whether the server reports a new run
 * title or level. onCreate stores the host activity, ensures the tables exist and opens the
 * "SFAnyhealth" preference store. onCreateView binds the views, marks the view as created and
 * sends request 3075, whose reply is kept in honorData. The pager's visibility hints drive the
 * rest. When the page becomes visible it reloads today's workout, fills the ring, and compares
 * honorData with the stored RunGrade and RunGradeLv values. It shows an upgrade dialog when they
 * differ.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.circleprogress.Circleprogressbar;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 跑步运动数据
 */
public class RunFragment extends Fragment {
    private Button runButton;
    private TextView dateText;
    private TextView distanceText;
    private TextView paceText;
    private TextView timeText;
    private TextView calorieText;
    private Circleprogressbar progressBar;
    private BaseActivity activity;
    private HashMap<String, String> workout = null;
    private ShareUtil shareUtil;
    /**
     * Guards setUserVisibleHint, which the pager may call before onCreateView, while the view
     * fields are still null.
     */
    private boolean viewCreated = false;
    /**
     * Mirrors the last visibility hint, so onResume reloads only when this page is the one on
     * screen.
     */
    private boolean visible = false;
    boolean isEnabled = true;
    private int progress = 0;
    /**
     * Stays null until request 3075 succeeds. checkHonorUpgrade does nothing while it is null, so
     * if the page becomes visible before the reply arrives, no check happens until the next time
     * it becomes visible.
     */
    private JSONObject honorData = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                activity.finish();
            } else if (v.getId() == R.id.btnRun) {
                activity.gotoActivity(WalkTrackForGPSActivity.class);
            }
        }
    };

    /**
     * Returns false and leaves the views untouched when no workout exists for today. The date
     * always shows today because the row comes from today. Distance uses one decimal here: "3456"
     * metres shows as "3.5". The progress ring is not set here.
     */
    private boolean loadTodayWorkout() {
        workout = DataHelper.getTodayLastWorkout(activity);
        if (workout != null) {
            dateText.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy年MM月dd日"));
            paceText.setText(SFDateUtil.formatMinAndSec(WalkModule.getAvgPace(Integer.parseInt(workout.get("duration")), Double.parseDouble(workout.get("distance")) / 1000)));
            distanceText.setText(String.format("%.1f", Integer.parseInt(workout.get("distance")) / 1000.0));
            calorieText.setText(String.format("%.1f", Double.parseDouble(workout.get("calorie"))));
            timeText.setText(SFDateUtil.secToTime(Integer.parseInt(workout.get("duration"))));
            return true;
        } else {
            return false;
        }
    }

    /**
     * On failure the server message is toasted. On success the reply is stored as-is for the next
     * visibility check.
     */
    private void requestHonorData() {
        SFAccessQueue.getInstance().setOnTextCall("3075",
                activity, "method=3075&guid=" + activity.getGUID(), null, true, true,
                new SFResonseListener() {
                    @Override
                    protected void onFailure(String info) {
                        activity.toast(info);
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        honorData = (JSONObject) data;
                    }
                });
    }

    /**
     * Acts only when the reply's Result is true. If either preference key is missing, the dialog
     * always shows. If both keys are present and the stored title ends with the server's title,
     * the dialog shows only when the stored level does not end with the server's class. For
     * example, stored title "A" with level "2" against server "A" and "3" shows it, while against
     * "A" and "2" it does not. If the titles differ, the dialog shows.
     */
    private void checkHonorUpgrade() {
        if (honorData != null && honorData.optBoolean("Result")) {
            if (shareUtil.hasValue("RunGrade") && shareUtil.hasValue("RunGradeLv")) {
                //头衔相同
                if (shareUtil.getStringValue("RunGrade", "小旋风").endsWith(honorData.optString("HonorTitle"))) {
                    //等级不相等
                    if (!shareUtil.getStringValue("RunGradeLv", "新手").endsWith(honorData.optString("HonorClass")))
                        showHonorDialog();
                } else {
                    //头衔不相等
                    if (!shareUtil.getStringValue("RunGrade", "小旋风").endsWith(honorData.optString("HonorTitle")))
                        showHonorDialog();
                }
            } else
                showHonorDialog();
        }
    }

    //提示升级
    private void showHonorDialog() {
        // The layout is inflated without a parent because DialogUtil displays it; the close button
        // removes this same view.
        final View dialogView = LayoutInflater.from(RunFragment.this.activity).inflate(R.layout.view_updatehoner, null);
        final TextView gradeView = (TextView) dialogView.findViewById(R.id.txtGrade);
        final TextView distanceView = (TextView) dialogView.findViewById(R.id.txtDistance);
        final ImageView closeImage = (ImageView) dialogView.findViewById(R.id.imgClose);
        final ImageView gradeImage = (ImageView) dialogView.findViewById(R.id.imgGrade);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(dialogView);
            }
        });
        gradeView.setText(honorData.optString("HonorClass"));
        distanceView.setText(honorData.optString("HonorNext") + "公里");
        // Any title other than these three leaves the image without a background.
        if (honorData.optString("HonorTitle").equals("飞毛腿"))
            gradeImage.setBackgroundResource(R.mipmap.grade_fmt);
        else if (honorData.optString("HonorTitle").equals("闪电侠"))
            gradeImage.setBackgroundResource(R.mipmap.grade_sdx);
        else if (honorData.optString("HonorTitle").equals("小旋风"))
            gradeImage.setBackgroundResource(R.mipmap.grade_xxf);
        // The server's title and class are saved before the dialog is shown, so a later check
        // against the same reply finds matching values and stays silent.
        shareUtil.setStringValue("RunGrade", honorData.optString("HonorTitle"));
        shareUtil.setStringValue("RunGradeLv", honorData.optString("HonorClass"));
        DialogUtil.showFragment(dialogView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is a BaseActivity; any other host makes this cast throw.
        activity = (BaseActivity) getContext();
        DataHelper.CreateWayPointTable(activity);
        DataHelper.CreateWorkoutTable(activity);
        shareUtil = new ShareUtil(activity, "SFAnyhealth");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run, container, false);

        runButton = (Button) view.findViewById(R.id.btnRun);
        runButton.setOnClickListener(clickListener);
        dateText = (TextView) view.findViewById(R.id.txtDate);
        distanceText = (TextView) view.findViewById(R.id.txtRunDistance);
        paceText = (TextView) view.findViewById(R.id.txtPace);
        timeText = (TextView) view.findViewById(R.id.txtRunTime);
        calorieText = (TextView) view.findViewById(R.id.txtRunCal);
        progressBar = (Circleprogressbar) view.findViewById(R.id.circleProgressBarRun);

        // With a maximum of 100, the visibility handler's values of 0 and 100 mean an empty or a
        // full ring.
        progressBar.setMax(100);
        viewCreated = true;
        // A fresh honor request is sent every time the view is rebuilt.
        requestHonorData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while visible; with no workout today, it still shows today's date.
        if (visible && !loadTodayWorkout())
            dateText.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy年MM月dd日"));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // Before the view exists only the flag is recorded; onResume uses it later.
        if (viewCreated) {
            if (visible) {
                progress = 100;
                //加载今日统计数据
                if (!loadTodayWorkout())
                    dateText.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy年MM月dd日"));
                //判断是否有头衔变化
                checkHonorUpgrade();
            } else
                progress = 0;
            progressBar.setProgress(progress);
        }
    }

}
