/*
 * Shows and edits a user's basic profile: gender, birth date, and blood, special-info, nation,
 * occupation, marital and education codes. onCreate binds the views, and that setup starts an
 * asynchronous fetch of the stored profile. It also loads parallel key/value resource arrays that
 * turn server integer codes into display strings and back. Tapping a row builds a wheel picker
 * into the shared pickerView and wheelView fields, which the click listener then shows as a dialog
 * fragment; confirming updates the row text and, for coded rows, the code field. Save sends every
 * code plus the birth date text and, on success, closes the screen with result 1.
 */
package cn.lanroren.anyhealth.me.healthdata;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：基本信息界面
 */
public class SelfInfoActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout birthdayLayout, genderLayout, bloodLayout, specialInfoLayout, nationLayout, maritalLayout, occupationLayout, educationLayout;
    private TextView genderText, birthdayText, specialInfoText, bloodText, nationText, maritalText, occupationText, educationText;
    private Button saveButton;
    /**
     * Each show* method overwrites pickerView and wheelView. The click listener shows pickerView
     * right after building it, and the confirm listeners read wheelView when clicked, so both
     * always refer to the most recently built picker.
     */
    private View pickerView;
    private WheelView wheelView;
    private Button okButton, cancelButton;

    /**
     * Each keys/values pair is parallel: values[i] is the text shown for server code keys[i], and
     * wheel index i maps back to keys[i]. onCreate fills them from resource arrays.
     */
    private int bloodKeys[], specialInfoKeys[], nationKeys[], occupationKeys[], maritalKeys[], educationKeys[];
    private String bloodValues[], specialInfoValues[], nationValues[], occupationValues[], maritalValues[], educationValues[];
    /**
     * These are the codes saveInfo sends. They start as shown, then take the loaded profile values
     * or a confirmed pick; genderCode is instead recomputed from the gender text at save time.
     */
    private int genderCode = 1, bloodCode = 0, specialInfoCode = 0, nationCode = 0, maritalCode = 0, educationCode = 0, occupationCode = 0;

    /**
     * Linear scan that returns the value at the first index whose key matches; e.g. keys {1,2},
     * values {"A","B"}, key 2 gives "B". An unmatched key yields "", so the row appears blank.
     */
    private String findValueByKey(int[] keys, String[] values, int key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return values[i];
            }
        }

        return "";
    }

    /**
     * Wires every row and the save button to the one shared clickListener and binds the text views
     * before loadBasicInfo runs, because its success callback writes into those views.
     */
    private void initViews() {
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText = findViewById(R.id.txtTitle);
        titleText.setText(R.string.BasicInfo);

        birthdayLayout = findViewById(R.id.relCSSJ);
        birthdayLayout.setOnClickListener(clickListener);
        genderLayout = findViewById(R.id.relKHXB);
        genderLayout.setOnClickListener(clickListener);
        bloodLayout = findViewById(R.id.relKHXX);
        bloodLayout.setOnClickListener(clickListener);
        specialInfoLayout = findViewById(R.id.relTSXX);
        specialInfoLayout.setOnClickListener(clickListener);
        nationLayout = findViewById(R.id.relKHMZ);
        nationLayout.setOnClickListener(clickListener);
        educationLayout = findViewById(R.id.relWHCD);
        educationLayout.setOnClickListener(clickListener);
        maritalLayout = findViewById(R.id.relHYZK);
        maritalLayout.setOnClickListener(clickListener);
        occupationLayout = findViewById(R.id.relKHZY);
        occupationLayout.setOnClickListener(clickListener);

        genderText = findViewById(R.id.txtKHXB);
        birthdayText = findViewById(R.id.txtCSSJ);
        bloodText = findViewById(R.id.txtKHXX);
        specialInfoText = findViewById(R.id.txtTSXX);
        nationText = findViewById(R.id.txtKHMZ);
        occupationText = findViewById(R.id.txtKHZY);
        maritalText = findViewById(R.id.txtHYZK);
        educationText = findViewById(R.id.txtWHCD);

        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(clickListener);

        loadBasicInfo();
    }

    /**
     * Used only for gender. WheelUtil receives the target TextView and the ok button itself, so no
     * local confirm listener runs and no code field changes; saveInfo derives genderCode from the
     * resulting text.
     */
    private void showStringWheel(TextView textView, ArrayWheelAdapter arrayWheelAdapter, int currentSelectId) {
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        wheelView = pickerView.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xff333333);
        okButton = pickerView.findViewById(R.id.btnOK);
        cancelButton = pickerView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(getBaseContext(), arrayWheelAdapter, textView, 20, R.drawable.wheel_select_line, currentSelectId, wheelView, okButton, cancelButton);
    }

    /**
     * Unlike showStringWheel, the caller's listener is installed on the ok button and only the
     * cancel button is handed to WheelUtil. The listener must therefore close the dialog and store
     * both the code and the text itself.
     */
    private void showWheelWithListener(ArrayWheelAdapter arrayWheelAdapter, int currentSelectId, View.OnClickListener okClickListener) {
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        wheelView = pickerView.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xff333333);
        okButton = pickerView.findViewById(R.id.btnOK);
        cancelButton = pickerView.findViewById(R.id.btnCancel);
        //不是直接finish
        okButton.setOnClickListener(okClickListener);
        WheelUtil.initWheelArrayStr(getBaseContext(), arrayWheelAdapter, 18, R.drawable.wheel_select_line, currentSelectId, wheelView, cancelButton);
    }

    /**
     * Fetches the profile (request 2054) for the current GUID behind a progress dialog. Both
     * failure and success remove the dialog before doing anything else.
     */
    private void loadBasicInfo() {
        DialogUtil.showProgressDialog(SelfInfoActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall("2054", this, "method=2054&guid=" + getGUID(), null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errMsg) {
                super.onFailure(errMsg);
                DialogUtil.removeDialog(SelfInfoActivity.this);
                toast(errMsg);
            }

            @Override
            protected void onSuccess(Object obj) {
                DialogUtil.removeDialog(SelfInfoActivity.this);
                try {
                    JSONObject response = (JSONObject) obj;
                    // getBoolean throws if "Result" is absent. The catch below only logs it, so
                    // the user sees no message in that case.
                    if (response != null && response.getBoolean("Result")) {
                        // A missing KHXB defaults to 1, which shows 男. Values other than 1 or 2
                        // leave the gender text unchanged.
                        switch (response.optInt("KHXB", 1)) {
                            case 1:
                                genderText.setText("男");
                                break;
                            case 2:
                                genderText.setText("女");
                                break;
                        }

                        // The loaded codes are stored, not just displayed, so saving without
                        // touching a row resends its original code. A missing field becomes 0,
                        // which displays "" unless 0 is one of the keys.
                        bloodCode = response.optInt("KHXX", 0);
                        specialInfoCode = response.optInt("TSXX", 0);
                        nationCode = response.optInt("KHMZ", 0);
                        occupationCode = response.optInt("KHZY", 0);
                        maritalCode = response.optInt("HYZK", 0);
                        educationCode = response.optInt("WHCD", 0);

                        bloodText.setText(findValueByKey(bloodKeys, bloodValues, bloodCode));
                        specialInfoText.setText(findValueByKey(specialInfoKeys, specialInfoValues, specialInfoCode));

                        birthdayText.setText(response.optString("CSRQ", "1990-01-01"));

                        nationText.setText(findValueByKey(nationKeys, nationValues, nationCode));
                        occupationText.setText(findValueByKey(occupationKeys, occupationValues, occupationCode));
                        maritalText.setText(findValueByKey(maritalKeys, maritalValues, maritalCode));
                        educationText.setText(findValueByKey(educationKeys, educationValues, educationCode));
                    } else {
                        toast(R.string.Load_Error);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds request 2055 from the stored codes and the current text of the gender and birthday
     * rows, then finishes the activity if the server accepts it.
     */
    private void saveInfo() {
        // Any gender text other than 男, including an empty one, is sent as 2.
        if (genderText.getText().equals("男")) {
            genderCode = 1;
        } else {
            genderCode = 2;
        }

        // Values are appended as-is. The birth date goes out in the dash-separated text form that
        // the birthday picker also parses.
        String serviceMethod = "method=2055&guid=" + getGUID() + "&iKHXB=" + genderCode
                + "&dtCSRQ=" + birthdayText.getText().toString() + "&iKHXX=" + bloodCode
                + "&iTSXX=" + specialInfoCode + "&iKHMZ=" + nationCode
                + "&iKHZY=" + occupationCode + "&iHYZK=" + maritalCode + "&iWHCD=" + educationCode;

        SFAccessQueue.getInstance().setOnTextCall("2055", this, serviceMethod, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errMsg) {
                super.onFailure(errMsg);
                toast(errMsg);
            }

            @Override
            protected void onSuccess(Object obj) {
                try {
                    JSONObject response = (JSONObject) obj;
                    // A null response does nothing. A false Result shows the server's "Message",
                    // and if that key is missing, getString throws and the exception is only
                    // logged.
                    if (response != null && response.getBoolean("Result")) {
                        toast(R.string.Save_Success);

                        // Result code 1 tells the calling activity that the profile was saved
                        // before this screen closes.
                        setResult(1);
                        finish();
                    } else if (response != null) {
                        toast(response.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the date picker at the date currently shown in birthdayText, or at today's date when
     * the text is empty.
     */
    private void showBirthdayPicker() {
        Calendar now = Calendar.getInstance();

        int year, month, dayOfMonth;

        if (TextUtils.isEmpty(birthdayText.getText())) {
            year = now.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to match the 1-based month parsed from
            // the text branch.
            month = now.get(Calendar.MONTH) + 1;
            dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        } else {
            // The text must be three numeric parts separated by "-"; e.g. "1990-01-01" gives year
            // 1990, month 1, day 1. Any other shape makes the indexing or parseInt throw.
            String[] initDate = birthdayText.getText().toString().split("-");

            year = Integer.parseInt(initDate[0]);
            month = Integer.parseInt(initDate[1]);
            dayOfMonth = Integer.parseInt(initDate[2]);
        }

        //生日
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);
        WheelView yearWheel = pickerView.findViewById(R.id.wheelDateYear);
        WheelView monthWheel = pickerView.findViewById(R.id.wheelDateMonth);
        WheelView dayWheel = pickerView.findViewById(R.id.wheelDateDay);

        dayWheel.setValueTextColor(0xff333333);
        monthWheel.setValueTextColor(0xff333333);
        yearWheel.setValueTextColor(0xff333333);

        Button okButton = pickerView.findViewById(R.id.btnOK);
        Button cancelButton = pickerView.findViewById(R.id.btnCancel);

        // The year bounds are built from 1900 and the current year, so the year range follows the
        // device clock.
        WheelUtil.initWheelDatePicker(this, birthdayText, 18, R.drawable.wheel_select_line, yearWheel, monthWheel, dayWheel, okButton, cancelButton, year, month, dayOfMonth, 1900, now.get(Calendar.YEAR) - 1900, false);
    }

    private void showGenderPicker() {
        // Indices 0 and 1 match the order of the genders array below, and an empty text starts the
        // wheel on 男.
        int gender = 0;        //0 男 1 女
        if (!TextUtils.isEmpty(genderText.getText())) {
            gender = (genderText.getText().equals("男") ? 0 : 1);
        }

        String[] genders = new String[]{"男", "女"};
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(genders, genders.length);

        //性别
        showStringWheel(genderText, adapter, gender);
    }

    /**
     * Starts the wheel on the entry whose value equals the current text. Index 0 is used when
     * nothing matches, for example after an unknown code loaded as "", and a duplicated value
     * resolves to its last occurrence.
     */
    private void showSpecialInfoPicker() {
        //特殊信息
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(specialInfoValues);

        int specialInfoIndex = 0;
        for (int index=0; index<specialInfoValues.length; index++) {
            if (specialInfoText.getText().equals(specialInfoValues[index])) {
                specialInfoIndex = index;
            }
        }

        showWheelWithListener(adapter, specialInfoIndex, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                // The wheel's current index selects both the code from specialInfoKeys and the
                // display string from the adapter built on specialInfoValues. This relies on the
                // two arrays being the same length and in the same order.
                specialInfoCode = specialInfoKeys[wheelView.getCurrentItem()];
                String value = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                specialInfoText.setText(value);
            }
        });
    }

    //血型
    private void showBloodPicker() {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(bloodValues);

        int bloodIndex = 0;
        for (int index=0; index<bloodValues.length; index++) {
            if (bloodText.getText().equals(bloodValues[index])) {
                bloodIndex = index;
            }
        }

        showWheelWithListener(adapter, bloodIndex, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                bloodCode = bloodKeys[wheelView.getCurrentItem()];
                String value = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                bloodText.setText(value);
            }
        });
    }

    //民族
    private void showNationPicker() {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(nationValues);

        int nationIndex = 0;
        for (int index=0; index<nationValues.length; index++) {
            if (nationText.getText().equals(nationValues[index])) {
                nationIndex = index;
            }
        }

        showWheelWithListener(adapter, nationIndex, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                nationCode = nationKeys[wheelView.getCurrentItem()];
                String value = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                nationText.setText(value);
            }
        });
    }

    /**
     * Preselects by matching maritalText, and on confirm stores maritalKeys at the wheel index
     * along with its string.
     */
    private void showMaritalPicker() {
        //婚姻状况
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(maritalValues);

        int maritalIndex = 0;
        for (int index=0; index<maritalValues.length; index++) {
            if (maritalText.getText().equals(maritalValues[index])) {
                maritalIndex = index;
            }
        }

        showWheelWithListener(adapter, maritalIndex, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                maritalCode = maritalKeys[wheelView.getCurrentItem()];
                String value = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                maritalText.setText(value);
            }
        });
    }

    //文化程度
    private void showEducationPicker() {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(educationValues);

        int educationIndex = 0;
        for (int index=0; index<educationValues.length; index++) {
            if (educationText.getText().equals(educationValues[index])) {
                educationIndex = index;
            }
        }

        showWheelWithListener(adapter, educationIndex, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                educationCode = educationKeys[wheelView.getCurrentItem()];
                String value = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                educationText.setText(value);
            }
        });
    }

    /**
     * Preselects by matching occupationText, and on confirm stores occupationKeys at the wheel
     * index along with its string.
     */
    private void showOccupationPicker() {
        //职业
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(occupationValues);

        int occupationIndex = 0;
        for (int index=0; index<occupationValues.length; index++) {
            if (occupationText.getText().equals(occupationValues[index])) {
                occupationIndex = index;
            }
        }

        showWheelWithListener(adapter, occupationIndex, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                occupationCode = occupationKeys[wheelView.getCurrentItem()];
                String value = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                occupationText.setText(value);
            }
        });
    }

    /**
     * Dispatches by view id. For each row the show* call must come before DialogUtil.showFragment,
     * because showFragment displays the pickerView field that the call has just replaced. Save
     * sends the request directly, with no progress dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.relKHXB) {
                showGenderPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.relTSXX) {    //特殊信息
                showSpecialInfoPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.relKHXX) {    //血型
                showBloodPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.relCSSJ) {       //生日
                showBirthdayPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.relKHMZ) {
                showNationPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.relKHZY) {        //职业
                showOccupationPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.relWHCD) {       //文化程度
                showEducationPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.relHYZK) {       //婚姻状况
                showMaritalPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.btnSave) {
                saveInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_selfinfo);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        initViews();
        //初始化选择性的数据
        bloodValues = getResources().getStringArray(R.array.blood_val);
        bloodKeys = getResources().getIntArray(R.array.blood_key);
        specialInfoValues = getResources().getStringArray(R.array.tsxx_val);
        specialInfoKeys = getResources().getIntArray(R.array.tsxx_key);
        nationValues = getResources().getStringArray(R.array.khmz_val);
        nationKeys = getResources().getIntArray(R.array.khmz_key);
        occupationValues = getResources().getStringArray(R.array.khzy_val);
        occupationKeys = getResources().getIntArray(R.array.khzy_key);
        maritalValues = getResources().getStringArray(R.array.hyzk_val);
        maritalKeys = getResources().getIntArray(R.array.hyzk_key);
        educationValues = getResources().getStringArray(R.array.whcd_val);
        educationKeys = getResources().getIntArray(R.array.whcd_key);
    }
}
