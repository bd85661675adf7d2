/*
 * Lets the user enter body weight with a timestamp and submit it along with assessments that also
 * need height, waist and hip. Save checks the weight and disables the button. It then chains two
 * cache reads, height from key 6 and then waist and hip from key 8, with each callback starting
 * the next step. submitData sends three request lines in one call. A break anywhere in the chain,
 * or a failed request, enables Save again. After success the typed weight is written back to key
 * 6, the key InputWaiHipFragment reads height and weight from.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.anyhealth.Filter.DecimalsFilter;
import cn.lanroren.anyhealth.Filter.RangeFilter;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.CacheListener;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class InputWeightFragment extends Fragment {

    private BaseActivity activity;
    private HealthApp app;
    private ShareUtil shareUtil;

    private TextView dateText;
    private EditText weightEdit;
    private Button saveButton;
    private View datePickerView;
    private Calendar calendar;
    /**
     * Set by the two cache callbacks before submitData runs: height in loadHeight, waist and hip
     * in loadWaistHip.
     */
    private double height, waist, hip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a BaseActivity, since its toast and getGUID are used
        // throughout.
        activity = (BaseActivity) getContext();
        app = (HealthApp) activity.getApplication();
        shareUtil = new ShareUtil(activity, "SFAnyhealth");
        calendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_weight, container, false);
        initViews(view);
        setListeners();
        return view;
    }

    private void initViews(View view) {
        saveButton = (Button) view.findViewById(R.id.btnSave);
        dateText = (TextView) view.findViewById(R.id.txtCLSJ);
        // Minute-precision creation time. submitData appends ":00" to this text, so the format
        // must stay yyyy-MM-dd HH:mm.
        dateText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
        weightEdit = (EditText) view.findViewById(R.id.edtWeight);
        // Filters limit what can be typed. The check on Save still rejects empty, zero, negative
        // or unparsable text.
        weightEdit.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(1)});
    }

    private void setListeners() {
        saveButton.setOnClickListener(clickListener);
        dateText.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnSave) {
                if (TextUtils.isEmpty(weightEdit.getText())
                        || InputWaiHipFragment.parseOrZero(weightEdit.getText()) <= 0) {
                    activity.toast("请输入正确的体重");
                } else {
                    // Disabled for the whole chain of two cache reads and the request.
                    saveButton.setEnabled(false);
                    loadHeight();
                }
            } else if (view.getId() == R.id.txtCLSJ) {
                showDatePicker();
                // The picker view is rebuilt on each tap, so showDatePicker must run before the
                // view is shown.
                DialogUtil.showFragment(datePickerView);
            }
        }
    };

    // 日期
    private void showDatePicker() {
        datePickerView = LayoutInflater.from(activity).inflate(R.layout.wheel_datetime, null);
        WheelView year = (WheelView) datePickerView.findViewById(R.id.wheelDateYear);
        WheelView month = (WheelView) datePickerView.findViewById(R.id.wheelDateMonth);
        WheelView day = (WheelView) datePickerView.findViewById(R.id.wheelDateDay);

        WheelView wheelHH = (WheelView) datePickerView.findViewById(R.id.wheelHH);
        WheelView wheelMM = (WheelView) datePickerView.findViewById(R.id.wheelMM);

        day.setValueTextColor(0xFF57BE58);
        month.setValueTextColor(0xFF57BE58);
        year.setValueTextColor(0xFF57BE58);
        wheelHH.setValueTextColor(0xFF57BE58);
        wheelMM.setValueTextColor(0xFF57BE58);

        Button btnOk = (Button) datePickerView.findViewById(R.id.btnOK);
        Button btnCance = (Button) datePickerView.findViewById(R.id.btnCancel);
        // Same picker setup as the waist/hip form: the last numeric arguments are 1900 and the
        // number of years from 1900 to the year held in calendar.
        WheelUtil.initWheelDateTimePicker(activity,
                dateText,
                Gravity.CENTER_VERTICAL,
                R.drawable.wheel_select_line_green,
                year,
                month,
                day,
                wheelHH,
                wheelMM,
                btnOk,
                btnCance,
                0,
                0,
                0,
                0,
                0,
                1900,
                calendar.get(Calendar.YEAR) - 1900,
                true);
    }

    // 身高
    private void loadHeight() {
        // 从缓存读取
        CacheListener cacheListener = new CacheListener() {
            @Override
            public void onReceive(boolean success, HashMap<String, String> data) {
                // If this read fails, the chain stops here and Save is enabled again.
                if (success && data.get("HEI") != null) {
                    height = Double.parseDouble(data.get("HEI"));
                    // The second read is started from inside this callback, so the height read
                    // always finishes before the waist/hip read begins.
                    loadWaistHip();
                } else
                    saveButton.setEnabled(true);
            }
        };
        // Reads cache key 6 for this GUID. Only its HEI value is used here.
        app.anyhealthCache.getCacheData(activity.getGUID(), 6,
                "", 1296000L, cacheListener);
    }

    // 腰臀围
    private void loadWaistHip() {
        // 从缓存读取
        CacheListener cacheListener = new CacheListener() {
            @Override
            public void onReceive(boolean success, HashMap<String, String> data) {
                // Waist and hip must both be cached and numeric. InputWaiHipFragment stores them
                // under key 8 after a successful save; a user who has none is asked for them.
                if (success && data.get("WAI") != null && data.get("HIP") != null) {
                    waist = Double.parseDouble(data.get("WAI"));
                    hip = Double.parseDouble(data.get("HIP"));
                    submitData();
                } else {
                    // Only a successful read that lacks waist or hip shows the prompt. A failed
                    // read just re-enables Save without a message.
                    if (success)
                        activity.toast("请先保存腰臀围");
                    saveButton.setEnabled(true);
                }
            }
        };
        app.anyhealthCache.getCacheData(activity.getGUID(), 8,
                "", 1296000L, cacheListener);
    }

    // 提交
    private void submitData() {
        // First line: height as a double and weight as typed, with ":00" appended to the
        // minute-precision date text.
        String dataParam1 = "method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + activity.getGUID()
                + "&HEI=" + height
                + "&WEI=" + weightEdit.getText().toString()
                + "&dtTime=" + dateText.getText().toString() + ":00";
        // Shared by both assessment lines. For example, height 170.0 and weight "65.5" give
        // "&HEI=170.0&WEI=65.5", followed by the khxb and birthday fields.
        String otherParam = "&HEI=" + height
                + "&WEI=" + weightEdit.getText().toString()
                + "&KHXB=" + shareUtil.getIntValue("khxb", 0)
                + "&CSRQ=" + shareUtil.getStringValue("birthDay", "");
        // Assessment line with iPGLB=1: the shared fields and the age, with no waist or hip.
        String dataParam2 = "method=3315&iPGLB=1&guid=" + activity.getGUID()
                + otherParam
                + "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", ""));
        // Assessment line with iPGLB=2: the shared fields plus the cached waist and hip as
        // doubles, so a cached "80" is sent as 80.0.
        String dataParam3 = "method=3315&iPGLB=2&guid=" + activity.getGUID()
                + otherParam
                + "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", ""))
                + "&WAI=" + waist
                + "&HIP=" + hip;

        // The three lines are joined with CRLF and sent in a single queued call.
        String dataParam = dataParam1
                + "\r\n" + dataParam2
                + "\r\n" + dataParam3;

        SFResonseListener jObjectRequestListener = new SFResonseListener() {
            @Override
            protected void onSuccess(Object result) {
                if (result != null) {
                    JSONArray response = (JSONArray) result;
                    try {
                        // Success is decided only by the first response object's Result flag.
                        if (response.getJSONObject(0).getBoolean("Result")) {
                            activity.toast("保存成功");
                            SFMobileUtil.closeKeyboard(activity);
                            HashMap<String, String> data = new HashMap<>();
                            data.put("WEI", weightEdit.getText().toString());
                            // Stores only WEI under key 6. InputWaiHipFragment reads WEI from this
                            // key for its own assessment line.
                            app.anyhealthCache.setCacheData(6, data);
                        } else {
                            activity.toast(response.getJSONObject(0).getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Re-enables Save after any non-null reply, including a false Result or a
                        // JSON parse error.
                        saveButton.setEnabled(true);
                    }
                }
            }

            @Override
            protected void onFailure(String failMessage) {
                super.onFailure(failMessage);
                // Re-enables Save after a failed request so the user can try again.
                saveButton.setEnabled(true);
            }
        };
        // Same queue call as in the waist/hip form, except that the first argument is an empty
        // identifier.
        SFAccessQueue.getInstance().setOnTextCall(
                "",
                activity,
                dataParam,
                null,
                true,
                true,
                jObjectRequestListener);
    }
}
