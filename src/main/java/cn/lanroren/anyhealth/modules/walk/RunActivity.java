/*
 * Shows a summary of one stored workout: date, distance in kilometres, average pace, duration,
 * calories, and a ring that tracks distance against a 5000 goal. onCreate binds the views and
 * ensures the waypoint and workout tables exist. onResume calls loadWorkout(0) each time the
 * screen comes to the front, so the figures refresh after a GPS tracking session started from the
 * run button. When no workout is returned, only the date is filled, with today's date.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.circleprogress.Circleprogressbar;

import java.util.Calendar;
import java.util.HashMap;

public class RunActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private ImageView historyButton;
    private Button runButton;
    private Button goWalkButton;
    private TextView titleText;
    private TextView dateText;
    private TextView distanceText;
    private TextView paceText;
    private TextView timeText;
    private TextView calorieText;
    private Circleprogressbar progressBar;
    /**
     * Holds one workout row as string pairs; the keys read are id, startTime, duration, distance
     * and calorie, and each value is parsed from its string when used.
     */
    private HashMap<String, String> workout = null;
    /**
     * Set to the id of the row most recently loaded.
     */
    private int workoutId = 0;
    private ShareUtil shareUtil;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                RunActivity.this.finish();
            } else if (v.getId() == R.id.imgHistory) {
                gotoActivity(WalkTrackHistoryActivity.class);
            } else if (v.getId() == R.id.btnGoWalk) {
                RunActivity.this.finish();
            } else if (v.getId() == R.id.btnRun) {
                gotoActivity(WalkTrackForGPSActivity.class);
            }
        }
    };

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        historyButton = (ImageView) findViewById(R.id.imgHistory);
        historyButton.setOnClickListener(clickListener);
        runButton = (Button) findViewById(R.id.btnRun);
        runButton.setOnClickListener(clickListener);
        goWalkButton = (Button) findViewById(R.id.btnGoWalk);
        goWalkButton.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Run);

        dateText = (TextView) findViewById(R.id.txtDate);
        distanceText = (TextView) findViewById(R.id.txtRunDistance);
        paceText = (TextView) findViewById(R.id.txtPace);
        timeText = (TextView) findViewById(R.id.txtRunTime);
        calorieText = (TextView) findViewById(R.id.txtRunCal);
        progressBar = (Circleprogressbar) findViewById(R.id.circleProgressBarRun);

        //设置目标为5公里
        progressBar.setMax(5000);
    }

    /**
     * Fetches the workout for the given id and fills every view from it. It returns false and
     * leaves all views unchanged when DataHelper returns null. The caller then falls back to
     * showing today's date.
     */
    private boolean loadWorkout(int workoutid) {
        workout = DataHelper.getWorkout(workoutid, this);
        if (workout != null) {
            workoutId = Integer.parseInt(workout.get("id"));
            // A startTime of zero gets today's date instead of a converted timestamp.
            if (Integer.parseInt(workout.get("startTime")) != 0l)
                dateText.setText(SFDateUtil.SecondsToTime(Integer.parseInt(workout.get("startTime")), "yyyy年MM月dd日"));
            else
                dateText.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy年MM月dd日"));
        } else {
            return false;
        }
        // The distance is converted from metres to kilometres before the pace is computed from it
        // together with the duration in seconds.
        paceText.setText(SFDateUtil.formatMinAndSec(WalkModule.getAvgPace(Integer.parseInt(workout.get("duration")), Double.parseDouble(workout.get("distance")) / 1000)));
        // Shown in kilometres with two decimals: a distance of "3456" displays as "3.46".
        distanceText.setText(String.format("%.2f", Integer.parseInt(workout.get("distance")) / 1000.0));
        calorieText.setText(String.format("%.1f", Double.parseDouble(workout.get("calorie"))));
        timeText.setText(SFDateUtil.secToTime(Integer.parseInt(workout.get("duration"))));
        progressBar.setProgress(Integer.parseInt(workout.get("distance")));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_run);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        shareUtil = new ShareUtil(this, "SFAnyhealth");
        DataHelper.CreateWayPointTable(this);
        DataHelper.CreateWorkoutTable(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load runs in onResume rather than onCreate so that returning from the tracking
        // screen shows the newest figures.
        if (!loadWorkout(0))
            dateText.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy年MM月dd日"));
    }
}
