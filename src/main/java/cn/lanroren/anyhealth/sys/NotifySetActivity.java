/*
 * Notification settings screen whose switches and quiet-hour times are written to the
 * "SFAnyhealth" preferences as soon as they change. The receive switch shows or hides the other
 * options and, when turned on, loads the sound, vibration and do-not-disturb switches from stored
 * values; turning do-not-disturb on fills in stored or default start and end times and shows the
 * time rows. Tapping a time row makes showTimePicker build a fresh wheel picker into
 * timeDialogView, which the click listener then passes to DialogUtil; OK writes the chosen time to
 * both the label and its preference key. shareUtil must exist before the switches fire, which
 * onCreate ensures by creating it first.
 */
package cn.lanroren.anyhealth.sys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;

public class NotifySetActivity extends BaseActivity {

    private TextView titleText;
    private ImageView backImage;
    private Switch receiveSwitch;
    private Switch voiceSwitch;
    private Switch vibrateSwitch;
    private Switch notDisturbSwitch;
    private LinearLayout notifyLayout;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private ShareUtil shareUtil;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout timeLayout;
    /**
     * Holds the picker built by the latest showTimePicker call; the click listener shows it right
     * after, so the build must come before DialogUtil.showFragment.
     */
    private View timeDialogView;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.relStartTime) {
                // Must run first, because it sets the timeDialogView shown on the next line.
                showStartTimePicker();
                DialogUtil.showFragment(timeDialogView);
            } else if (v.getId() == R.id.relEndTime) {
                showEndTimePicker();
                DialogUtil.showFragment(timeDialogView);
            }
        }
    };

    private void initViews() {
        backImage = (ImageView)findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText=(TextView)findViewById(R.id.txtTitle);
        titleText.setText(R.string.Notify);
        startTimeText=(TextView)findViewById(R.id.txtStartTime);
        endTimeText=(TextView)findViewById(R.id.txtEndTime);
        timeLayout=(LinearLayout)findViewById(R.id.llTime);
        notifyLayout=(LinearLayout)findViewById(R.id.llNotify);
        startTimeLayout=(RelativeLayout)findViewById(R.id.relStartTime);
        startTimeLayout.setOnClickListener(clickListener);
        endTimeLayout=(RelativeLayout)findViewById(R.id.relEndTime);
        endTimeLayout.setOnClickListener(clickListener);
        receiveSwitch=(Switch)findViewById(R.id.swtReceiveNotifications);
        receiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the master switch on re-reads the three sub-switches, with sound and
                // vibration defaulting on and do-not-disturb off; setChecked fires their listeners
                // only when a state changes, and they write back the value just read.
                if (isChecked){
                    notifyLayout.setVisibility(View.VISIBLE);
                    shareUtil.setBooleanValue("receive_switch", true);
                    voiceSwitch.setChecked(shareUtil.getBooleanValue("receive_bell", true));
                    vibrateSwitch.setChecked(shareUtil.getBooleanValue("receive_virbration", true));
                    notDisturbSwitch.setChecked(shareUtil.getBooleanValue("disturb_switch", false));
                }
                else {
                    // Turning it off hides the options but keeps their stored values for next
                    // time.
                    notifyLayout.setVisibility(View.GONE);
                    shareUtil.setBooleanValue("receive_switch", false);
                }
            }
        });
        voiceSwitch=(Switch)findViewById(R.id.swtVoice);
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shareUtil.setBooleanValue("receive_bell",isChecked);
            }
        });
        vibrateSwitch=(Switch)findViewById(R.id.swtVibrate);
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shareUtil.setBooleanValue("receive_virbration",isChecked);
            }
        });
        notDisturbSwitch=(Switch)findViewById(R.id.swtNotDisturb);
        notDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    shareUtil.setBooleanValue("disturb_switch",true);
                    // A stored start time is shown as it is; with none, 23:00 is both shown and
                    // saved, so a later picker or read finds a value.
                    if (shareUtil.hasValue("disturb_start")){
                        startTimeText.setText(shareUtil.getStringValue("disturb_start","23:00"));
                    }
                    else{
                        startTimeText.setText("23:00");
                        shareUtil.setStringValue("disturb_start","23:00");
                    }
                    // The end time follows the same rule, defaulting to 08:00.
                    if (shareUtil.hasValue("disturb_end")){
                        endTimeText.setText(shareUtil.getStringValue("disturb_end","08:00"));
                    }
                    else{
                        endTimeText.setText("08:00");
                        shareUtil.setStringValue("disturb_end","08:00");
                    }
                    timeLayout.setVisibility(View.VISIBLE);
                }
                else{
                    shareUtil.setBooleanValue("disturb_switch",false);
                    // The stored start and end times are kept when quiet hours are switched off.
                    timeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the hour and minute from the label, builds a new wheel picker seeded with them, and on
     * OK saves the formatted time under settingKey.
     */
    private void showTimePicker(final TextView timeView,final String settingKey){
        int hour, minute;
        Calendar calendar = Calendar.getInstance();
        // An empty label starts the wheels at the current time of day.
        if (TextUtils.isEmpty(timeView.getText())){
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        else {
            // Otherwise the label is split at ':' and both parts are parsed, e.g. "23:00" gives
            // hour 23 and minute 0.
            String[] time = timeView.getText().toString().trim().split(":");
            hour = Integer.parseInt(time[0]);
            minute = Integer.parseInt(time[1]);
        }
        // A new view is inflated on every call, so no wheel state carries over between openings.
        timeDialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_time, null);
        final WheelView hourWheel = (WheelView) timeDialogView.findViewById(R.id.wheelHour);
        final WheelView minutesWheel = (WheelView) timeDialogView.findViewById(R.id.wheelMinitue);
        hourWheel.setValueTextColor(0xFF03A86D);
        hourWheel.setCyclic(true);
        minutesWheel.setValueTextColor(0xFF03A86D);
        minutesWheel.setCyclic(true);
        final Button timeOKButton = (Button) timeDialogView.findViewById(R.id.btnOK);
        timeOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                // Joins the two wheels' current item indexes as "h:m", e.g. 8 and 5 give "8:5",
                // before SFDateUtil.dateTimeFormat formats it.
                String times=SFDateUtil.dateTimeFormat(hourWheel.getCurrentItem()+":"+minutesWheel.getCurrentItem());
                timeView.setText(times);
                // The label and the preference get the same string, so the next opening parses
                // exactly what was saved.
                shareUtil.setStringValue(settingKey, times);
            }
        });
        Button timeCancelButton = (Button) timeDialogView.findViewById(R.id.btnCancel);
        // Hands both wheels, the cancel button and the starting hour and minute to WheelUtil to
        // finish the picker setup.
        WheelUtil.initWheelTimePicker2(getBaseContext(), 20, R.drawable.wheel_select_line,
                hourWheel, minutesWheel, timeCancelButton, hour, minute, false);
    }

    /**起始时间*/
    private void showStartTimePicker() {
        showTimePicker(startTimeText,"disturb_start");
    }
    /**结束时间*/
    private void showEndTimePicker() {
        showTimePicker(endTimeText,"disturb_end");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_notifyset);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        shareUtil=new ShareUtil(this,"SFAnyhealth");
        initViews();
        // Receiving defaults to on when nothing is stored.
        if (shareUtil.getBooleanValue("receive_switch",true)){
            notifyLayout.setVisibility(View.VISIBLE);
        }
        else{
            notifyLayout.setVisibility(View.GONE);
        }
        // If this call leaves the switch state unchanged, its listener does not run, and the
        // sub-switches are not loaded from preferences here.
        receiveSwitch.setChecked(shareUtil.getBooleanValue("receive_switch",true));
    }

}
