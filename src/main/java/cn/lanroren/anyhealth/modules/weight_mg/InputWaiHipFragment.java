/*
 * Lets the user enter waist and hip measurements with a timestamp and send them to the server. A
 * tap on Save checks both fields and disables the button. It then reads the cached height and
 * weight for the current GUID, and only after that read builds and sends a two-line request. Save
 * is enabled again on a failed cache read, on a failed request, or once a non-null reply is
 * handled. A tap on the date text builds a new wheel picker and shows it. After a successful save
 * the typed waist and hip are written to cache key 8, which InputWeightFragment reads.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class InputWaiHipFragment extends Fragment {

    private BaseActivity activity;
    private HealthApp app;
    private ShareUtil shareUtil;

    private TextView dateText;
    private EditText waistEdit, hipEdit;
    private Button saveButton;
    private View datePickerView;
    /**
     * Captured once in onCreate. It sets both the initial date text and the year values passed to
     * the picker, so neither follows the clock while the fragment lives.
     */
    private Calendar calendar;
    /**
     * Filled by the cache callback in loadCacheData and read only by submitData, which that same
     * callback calls right after filling them.
     */
    private double height, weight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is the hosting activity here. The cast needs that host to be a BaseActivity,
        // whose toast and getGUID are used throughout.
        activity = (BaseActivity) getContext();
        app = (HealthApp) activity.getApplication();
        shareUtil = new ShareUtil(activity, "SFAnyhealth");
        calendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_waihip, container, false);
        initViews(view);
        setListeners();
        return view;
    }

    private void initViews(View view) {
        saveButton = (Button) view.findViewById(R.id.btnSave);
        dateText = (TextView) view.findViewById(R.id.txtCLSJ);
        // Shows the creation time to the minute. submitData later appends ":00" to this text, so
        // the format must stay yyyy-MM-dd HH:mm to give a full timestamp.
        dateText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
        waistEdit = (EditText) view.findViewById(R.id.edtWai);
        hipEdit = (EditText) view.findViewById(R.id.edtHip);
    }

    private void setListeners() {
        saveButton.setOnClickListener(clickListener);
        dateText.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnSave) {
                // Empty, unparsable or zero values are rejected. Any other number, including a
                // negative one, goes on to the save path.
                if (TextUtils.isEmpty(waistEdit.getText())
                        || parseOrZero(waistEdit.getText()) == 0) {
                    activity.toast("请输入正确的腰围");
                    saveButton.setEnabled(true);
                } else if (TextUtils.isEmpty(hipEdit.getText())
                        || parseOrZero(hipEdit.getText()) == 0) {
                    activity.toast("请输入正确的臀围");
                    saveButton.setEnabled(true);
                } else {
                    // Disabled before the cache read so a second tap cannot start another
                    // submission.
                    saveButton.setEnabled(false);
                    loadCacheData();
                }
            } else if (view.getId() == R.id.txtCLSJ) {
                showDatePicker();
                // showDatePicker inflates a new picker view on each tap, so it must run before the
                // view is shown.
                DialogUtil.showFragment(datePickerView);
            }
        }
    };

    /**
     * Parses the field text as a double and turns unparsable text into 0, so callers treat it like
     * a zero entry: "72.5" gives 72.5 and "7a" gives 0. It is package-private and static because
     * InputWeightFragment uses it too. Callers check for empty text first.
     */
    static double parseOrZero(CharSequence text) {
        try {
            return Double.parseDouble(text.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 日期
    private void showDatePicker() {
        // Inflated without a parent. It is displayed by the DialogUtil.showFragment call in
        // onClick.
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
        // Hands the picker the five wheels, both buttons and dateText. The last numeric arguments
        // are 1900 and the number of years from 1900 to the year held in calendar.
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

    // 身高、体重
    private void loadCacheData() {
        // 从缓存读取
        CacheListener cacheListener = new CacheListener() {
            @Override
            public void onReceive(boolean success, HashMap<String, String> data) {
                // If the cache read fails, nothing is submitted and Save is enabled again. HEI and
                // WEI must both be present and numeric to parse.
                if (success) {
                    height = Double.parseDouble(data.get("HEI"));
                    weight = Double.parseDouble(data.get("WEI"));
                    submitData();
                } else
                    saveButton.setEnabled(true);
            }
        };
        // Reads cache key 6 for this GUID, and the callback takes HEI and WEI from it.
        // InputWeightFragment writes WEI under this same key after its own successful save.
        app.anyhealthCache.getCacheData(activity.getGUID(), 6,
                "", 1296000L, cacheListener);
    }

    // 提交
    private void submitData() {
        // First request line: the waist and hip as typed, plus the chosen time with ":00" added,
        // so text of the form yyyy-MM-dd HH:mm becomes yyyy-MM-dd HH:mm:ss.
        String dataParam1 = "method=2011&iSJLX=8&iSBLX=0&iXM=1&guid=" + activity.getGUID()
                + "&WAI=" + waistEdit.getText()
                + "&HIP=" + hipEdit.getText()
                + "&dtTime=" + dateText.getText().toString() + ":00";
        // Second request line. Height and weight are concatenated as doubles, so a cached "170" is
        // sent as 170.0. The line also carries the stored khxb value, the birthday, the age
        // SFDateUtil derives from it, and the typed waist and hip.
        String dataParam2 = "method=3315&iPGLB=2&guid=" + activity.getGUID()
                + "&HEI=" + height
                + "&WEI=" + weight
                + "&KHXB=" + shareUtil.getIntValue("khxb", 0)
                + "&CSRQ=" + shareUtil.getStringValue("birthDay", "")
                + "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", ""))
                + "&WAI=" + waistEdit.getText()
                + "&HIP=" + hipEdit.getText();

        // The lines are joined with CRLF so both go out in a single queued call.
        String dataParam = dataParam1
                + "\r\n" + dataParam2;

        SFResonseListener jObjectRequestListener = new SFResonseListener() {
            @Override
            protected void onSuccess(Object result) {
                if (result != null) {
                    JSONArray response = (JSONArray) result;

                    try {
                        // Only the first response object's Result flag decides success. When it is
                        // false, that object's Message is shown instead.
                        if (response.getJSONObject(0).getBoolean("Result")) {
                            activity.toast("保存成功");
                            SFMobileUtil.closeKeyboard(activity);
                            HashMap<String, String> data = new HashMap<>();
                            data.put("WAI", waistEdit.getText().toString());
                            data.put("HIP", hipEdit.getText().toString());
                            // Key 8 is where InputWeightFragment looks for waist and hip, so this
                            // write is what lets a later weight save go ahead.
                            app.anyhealthCache.setCacheData(8, data);//更新缓存
                        } else {
                            activity.toast(response.getJSONObject(0).getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on a true Result, a false Result and a malformed response alike, so
                        // Save comes back after any non-null reply.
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
        // Queues the combined two-line body under the identifier "2011", with the listener above
        // handling the reply.
        SFAccessQueue.getInstance().setOnTextCall(
                "2011",
                activity,
                dataParam,
                null,
                true,
                true,
                jObjectRequestListener);
    }
}
