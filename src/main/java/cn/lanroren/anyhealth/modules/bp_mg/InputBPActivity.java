/*
 * Lets the user type a blood-pressure reading (systolic, diastolic and pulse) and its time, saves
 * it to the server, then fetches an assessment and returns it to the caller. The save button first
 * checks each field, then disables itself and calls submitBp. Once the reading is saved,
 * uploadPgResult runs and finishes the activity with RESULT_OK, adding PG4 when the server sends
 * one. The text in timeView is both where the picker writes the chosen time and the value that
 * gets sent, so its format must stay "yyyy-MM-dd HH:mm".
 */
package cn.lanroren.anyhealth.modules.bp_mg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class InputBPActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backButton;
    private Button saveButton;
    private EditText sysEdit, diaEdit, prEdit;
    private TextView timeView;
    private Context context;
    private View wheelView;
    /**
     * Holds the time when the screen was created; it fills the initial time text and is used for
     * the picker's year range.
     */
    private Calendar calendar;
    private ShareUtil shareUtil;
    private HealthApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_input_bp);

        app = (HealthApp) this.getApplication();
        context = getBaseContext();
        shareUtil = new ShareUtil(context, "SFAnyhealth");
        calendar = Calendar.getInstance();


        initViews();
        bindListeners();

        setImmerseLayout(findViewById(R.id.relTitleLay));
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(this.getResources().getString(R.string.manually) + this.getResources().getString(R.string.BP));

        backButton = (ImageView) findViewById(R.id.imgBack);
        saveButton = (Button) findViewById(R.id.btnSave);
        timeView = (TextView) findViewById(R.id.txtCLSJ);
        // submitBp extends this format with seconds, so changing it changes what the server
        // receives.
        timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
        sysEdit = (EditText) findViewById(R.id.edtSYS);
        diaEdit = (EditText) findViewById(R.id.edtDIA);
        prEdit = (EditText) findViewById(R.id.edtPR);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        timeView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                InputBPActivity.this.finish();
            } else if (v.getId() == R.id.btnSave){
                // Each field must be non-empty and parse to a number above zero. "120" passes,
                // while "0", "-5" and "abc" (which parses as 0) all show that field's toast and
                // stop the save.
                if(TextUtils.isEmpty(sysEdit.getText()) || (parseOrZero(sysEdit.getText()) <= 0)) {
                    toast(R.string.SYS_input_empty);
                    return;
                }
                if(TextUtils.isEmpty(diaEdit.getText()) || (parseOrZero(diaEdit.getText()) <= 0)) {
                    toast(R.string.DIA_input_empty);
                    return;
                }
                if(TextUtils.isEmpty(prEdit.getText()) || (parseOrZero(prEdit.getText()) <= 0)) {
                    toast(R.string.PR_input_empty);
                    return;
                }

                // Save is disabled before sending, so repeated taps cannot submit the same reading
                // twice while a request is in flight.
                saveButton.setEnabled(false);
                submitBp();
            } else if (v.getId() == R.id.txtCLSJ) {
                // showTimePicker must run first, because it builds the view that wheelView then
                // holds.
                showTimePicker();
                DialogUtil.showFragment(wheelView);
            }
        }
    };

    private void showTimePicker() {
        LayoutInflater inflater2 = LayoutInflater.from(this.getBaseContext());
        // A fresh picker view is inflated on every tap, so no state from an earlier picker carries
        // over.
        wheelView = inflater2.inflate(R.layout.wheel_datetime, null);

        WheelView yearWv = (WheelView) wheelView.findViewById(R.id.wheelDateYear);
        WheelView monWv = (WheelView) wheelView.findViewById(R.id.wheelDateMonth);
        WheelView dayWv = (WheelView) wheelView.findViewById(R.id.wheelDateDay);
        WheelView hourWv = (WheelView) wheelView.findViewById(R.id.wheelHH);
        WheelView minuteWv = (WheelView) wheelView.findViewById(R.id.wheelMM);

        dayWv.setValueTextColor(0xFF57BE58);
        monWv.setValueTextColor(0xFF57BE58);
        yearWv.setValueTextColor(0xFF57BE58);
        hourWv.setValueTextColor(0xFF57BE58);
        minuteWv.setValueTextColor(0xFF57BE58);


        Button btnOk = (Button) wheelView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) wheelView.findViewById(R.id.btnCancel);

        // WheelUtil is given timeView, so the chosen time is written back into that text.
        WheelUtil.initWheelDateTimePicker(
                this,
                timeView,
                Gravity.CENTER_VERTICAL,
                R.drawable.wheel_select_line_green,
                yearWv,
                monWv,
                dayWv,
                hourWv,
                minuteWv,
                btnOk,
                btnCancel,
                0,
                0,
                0,
                0,
                0,
                1900,
                calendar.get(Calendar.YEAR) - 1900,
                true
        );
    }

    /**
     * Any text that is not a valid number yields 0, which the save checks treat as missing input.
     * For example, "72.5" gives 72.5 and "7x" gives 0.
     */
    private static double parseOrZero(CharSequence text) {
        try {
            return Double.parseDouble(text.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void submitBp() {
        // The field texts are sent exactly as typed. ":00" is appended so the time carries
        // seconds, turning "HH:mm" into "HH:mm:ss". Without a pulse value, the PR parameter is
        // left out.
        String theUrl = TextUtils.isEmpty(prEdit.getText()) ?
                "method=2011" +
                "&iSJLX=2" +
                "&iSBLX=0" +
                "&iXM=1" +
                "&guid=" + getGUID() +
                "&SYS=" + sysEdit.getText().toString() +
                "&DIA=" + diaEdit.getText().toString() +
                "&dtTime=" + timeView.getText().toString() + ":00" :
                "method=2011" +
                "&iSJLX=2" +
                "&iSBLX=0" +
                "&iXM=1" +
                "&guid=" + getGUID() +
                "&SYS=" + sysEdit.getText().toString() +
                "&DIA=" + diaEdit.getText().toString() +
                "&PR=" + prEdit.getText().toString() +
                "&dtTime=" + timeView.getText().toString() + ":00";
        SFAccessQueue.getInstance().setOnTextCall("2011", context, theUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String message) {
                super.onFailure(message);
                // A failed request re-enables Save so the user can retry.
                saveButton.setEnabled(true);
            }

            @Override
            protected void onSuccess(Object result) {
                // A null result leaves Save disabled and the screen open.
                if(result == null)
                    return;

                JSONObject data = (JSONObject) result;
                try {
                    if (data.getBoolean("Result")) {
                        toast(R.string.Save_Success);
                        uploadPgResult();
                    } else {
                        toast(data.getString("Message"));
                        // Save is re-enabled when the server rejected the reading or sent
                        // unparseable JSON. After a successful save it stays disabled.
                        saveButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    saveButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Reads the three fields again once the save has succeeded. Age, the "khxb" value and the
     * birth date come from preferences, defaulting to an empty birth date and 0.
     */
    private void uploadPgResult() {
        String models = "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay","")) +
                "&KHXB=" + shareUtil.getIntValue("khxb", 0) +
                "&CSRQ=" + shareUtil.getStringValue("birthDay","");
        String theUrl = "method=3315" +
                "&iPGLB=4" +
                "&guid=" + getGUID() +
                models +
                "&SYS=" + sysEdit.getText() +
                "&DIA=" + diaEdit.getText() +
                "&PR=" + prEdit.getText();
        SFAccessQueue.getInstance().setOnTextCall("", context, theUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object result) {
                if(result == null)
                    return;

                JSONObject data = (JSONObject) result;
                // Returning the launching intent hands the caller its own extras plus PG4.
                Intent intent = InputBPActivity.this.getIntent();
                try {
                    // RESULT_OK is set even when Result is false, just without PG4. Only a
                    // JSONException keeps the screen open.
                    if (data.getBoolean("Result")) {
                        intent.putExtra("PG4", data.getInt("Value"));
                    }
                    InputBPActivity.this.setResult(RESULT_OK, intent);
                    InputBPActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
