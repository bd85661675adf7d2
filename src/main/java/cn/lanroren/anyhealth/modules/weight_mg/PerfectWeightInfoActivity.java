/*
 * Collects the user's gender, birth date, height, waist and hip and saves them to the server.
 * Fields are prefilled from the launching intent's extras. Gender and birth date come from wheel
 * pickers: a picker view is built and then shown through DialogUtil. Saving sends one text payload
 * holding two method calls. The reply array is read in the same order as the calls, successful
 * parts are cached locally, and WeightActivity opens only when both calls succeed.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfectWeightInfoActivity extends BaseActivity {
    /**
     * Base context captured in onCreate; it is used only to build shareUtil.
     */
    private Context context;
    private ShareUtil shareUtil;
    private HealthApp app;
    //TitleLayout
    private TextView titleText;
    private ImageView backImage;
    private Button saveButton;
    //填充数据
    private Intent intent;
    private TextView genderText;
    private TextView birthText;
    private EditText heightEdit;
    private EditText waistEdit;
    private EditText hipEdit;
    //选择器
    private View pickerView;
    //按钮
    private Button okButton;
    /**
     * okButton and cancelButton are overwritten each time a picker is built, so they always belong
     * to the most recent pickerView.
     */
    private Button cancelButton;
    /**
     * One listener serves the back image, the save button and both picker text views, and
     * dispatches on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack){
                finish();
            } else if (view.getId() == R.id.btnSave){
                // Saving needs all five fields non-empty; if any is blank only a toast appears and
                // no request is sent.
                if (TextUtils.isEmpty(heightEdit.getText()) || TextUtils.isEmpty(hipEdit.getText()) || TextUtils.isEmpty(waistEdit.getText())
                        || TextUtils.isEmpty(birthText.getText()) || TextUtils.isEmpty(genderText.getText())){
                    toast("请输入完整信息");
                } else {
                    saveInfo();
                }
            } else if (view.getId() == R.id.txtAge){
                // The picker must be built first because it replaces pickerView; showing before
                // building would display the previous picker, or null on first use.
                showDatePicker();
                DialogUtil.showFragment(pickerView);
            } else if (view.getId() == R.id.txtKHXB){
                showGenderPicker();
                DialogUtil.showFragment(pickerView);
            }
        }
    };

    private void initViews(){ //获取控件
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.PersonInfo);
        backImage = (ImageView) findViewById(R.id.imgBack);
        saveButton = (Button) findViewById(R.id.btnSave);
        //填充数据
        genderText = (TextView) findViewById(R.id.txtKHXB);
        birthText = (TextView) findViewById(R.id.txtAge);
        heightEdit = (EditText) findViewById(R.id.edtHeight);
        waistEdit = (EditText) findViewById(R.id.edtWAI);
        hipEdit = (EditText) findViewById(R.id.edtHIP);
    }

    private void initListeners(){ //设置点击事件
        backImage.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        genderText.setOnClickListener(clickListener);
        birthText.setOnClickListener(clickListener);
    }

    private void fillData(){ //加载数据
        heightEdit.setText(intent.getStringExtra("HEI"));
        waistEdit.setText(intent.getStringExtra("WAI"));
        hipEdit.setText(intent.getStringExtra("HIP"));
        // KHXB extra 1 maps to 男 and 2 to 女; a missing extra reads as 0 and leaves gender blank,
        // which blocks saving until the user picks one.
        if ((intent.getIntExtra("KHXB",0)) == 1){
            genderText.setText("男");
        } else if ((intent.getIntExtra("KHXB",0)) == 2){
            genderText.setText("女");
        }
        // showDatePicker later splits this text on "-" and parses three integers, so a prefilled
        // CSRQ must be in dash-separated year-month-day form.
        birthText.setText(intent.getStringExtra("CSRQ"));
    }

    //区分控件类型的选择器
    private void showArrayPicker(TextView textView, ArrayWheelAdapter adapter, int index){
        // A fresh picker view is inflated with no parent on every call, so no state carries over
        // from an earlier picker.
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        WheelView wheelDay = (WheelView) pickerView.findViewById(R.id.wheelString);
        wheelDay.setValueTextColor(-11026856);
        okButton = (Button) pickerView.findViewById(R.id.btnOK);
        cancelButton = (Button) pickerView.findViewById(R.id.btnCancel);
        // Hands the adapter, the target text view, text size 20, the selection-line drawable, the
        // starting index and both buttons to WheelUtil.
        WheelUtil.initWheelArrayStr(getBaseContext(),adapter,textView,20,R.drawable.wheel_select_line_green,index,wheelDay,okButton,cancelButton);
    }

    /**
     * 选择性别
     */
    private void showGenderPicker(){ //获取性别、设置默认值
        // Empty gender starts the wheel at index 0 (男); any non-empty text other than 男 starts it
        // at index 1 (女).
        int index = 0;
        if (!(TextUtils.isEmpty(genderText.getText()))){
            if ((genderText.getText()).equals("男")){
                index = 0;
            } else {
                index = 1;
            }
        }
        //刻度
        String [] genderData= new String[]{"男","女"};
        //适配器
        ArrayWheelAdapter<String> genderAdapter = new ArrayWheelAdapter<String>(genderData, 2);
        //初始化选择器
        showArrayPicker(genderText,genderAdapter,index);
    }

    /**
     * 选择日期
     */
    private void showDatePicker(){
        //当前日期
        int myear, mmonth, mday;
        Calendar c = Calendar.getInstance();
        // With no birth date the wheel starts at today; Calendar.MONTH is zero-based, so March (2)
        // becomes 3.
        if (TextUtils.isEmpty(birthText.getText())){ //无日期
            myear = c.get(Calendar.YEAR);
            mmonth = (c.get(Calendar.MONTH) + 1);
            mday = c.get(Calendar.DAY_OF_MONTH);
        } else { //有日期
            // "1990-05-12" gives year 1990, month 5, day 12; text without two dashes or with
            // non-numeric parts throws here.
            String [] date = (birthText.getText().toString()).split("-");
            myear = Integer.parseInt(date[0]);
            mmonth = Integer.parseInt(date[1]);
            mday = Integer.parseInt(date[2]);
        }
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);
        WheelView wheelYear = (WheelView) pickerView.findViewById(R.id.wheelDateYear);
        WheelView wheelMonth = (WheelView) pickerView.findViewById(R.id.wheelDateMonth);
        WheelView wheelDay = (WheelView) pickerView.findViewById(R.id.wheelDateDay);
        wheelDay.setValueTextColor(-11026856);
        wheelMonth.setValueTextColor(-11026856);
        wheelYear.setValueTextColor(-11026856);
        okButton = (Button) pickerView.findViewById(R.id.btnOK);
        cancelButton = (Button) pickerView.findViewById(R.id.btnCancel);
        // The year wheel starts at 1900 and spans (current year − 1900) entries, so it ends just
        // before the current year.
        WheelUtil.initWheelDatePicker(PerfectWeightInfoActivity.this, birthText, 18, R.drawable.wheel_select_line_green,wheelYear,wheelMonth,wheelDay,okButton,cancelButton,myear,mmonth,mday, 1900,c.get(Calendar.YEAR) - 1900,false);
    }

    /**
     * 设置基本信息
     */
    private void saveInfo(){ //保存数据到服务器 method=3022  录入基本信息 method=2011  设置腰围臀围
        StringBuilder sb = new StringBuilder();
        // Call 3022 sends sex, birthdate and height; after a CRLF, call 2011 sends waist and hip
        // with fixed iSJLX=8, iSBLX=0 and iXM=1. Sex is sent as the displayed text (男 or 女), not
        // as the 1/2 code.
        String content = sb.append("method=3022&guid=").append(getGUID()).append("&sex=").append(genderText.getText())
                .append("&birthdate=").append(birthText.getText()).append("&height=").append(heightEdit.getText())
                .append("\r\nmethod=2011&guid=").append(getGUID()).append("&iSJLX=8&iSBLX=0&iXM=1&WAI=").append(waistEdit.getText())
                .append("&HIP=").append(hipEdit.getText()).toString();
        SFAccessQueue.getInstance().setOnTextCall("",getBaseContext(),content,null,true,true,new SFResonseListener(){
            @Override
            protected void onSuccess(Object obj) {
                if (obj == null){
                    return;
                }
                // Index 0 answers 3022 and index 1 answers 2011, matching the order in which the
                // calls were appended.
                JSONArray jsonArray = (JSONArray)obj;
                try {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0); //method=3022&guid
                    JSONObject jsonObject2 = jsonArray.getJSONObject(1);//method=2011&guid
                    // When 3022 succeeds, age (computed from the birth text), birth date, gender
                    // code (男 → 1, otherwise 2) and height under cache key 6 are stored locally.
                    if (jsonObject1.getBoolean("Result")){
                        shareUtil.setIntValue("age", SFDateUtil.getAge(birthText.getText().toString()));
                        shareUtil.setStringValue("birthDay",birthText.getText().toString());
                        if (genderText.getText().equals("男")) {
                            shareUtil.setIntValue("khxb",1);
                        } else {
                            shareUtil.setIntValue("khxb",2);
                        }
                        HashMap<String,String> hashMap = new HashMap<>();
                        hashMap.put("HEI",heightEdit.getText().toString());
                        app.anyhealthCache.setCacheData(6, hashMap);
                    }
                    // Waist and hip are cached under key 8 independently of the first call, so a
                    // partial success still caches whichever call passed.
                    if (jsonObject2.getBoolean("Result")){
                        HashMap<String,String> hashMap = new HashMap<>();
                        hashMap.put("WAI",waistEdit.getText().toString());
                        hashMap.put("HIP",hipEdit.getText().toString());
                        app.anyhealthCache.setCacheData(8, hashMap);
                    }
                    // Navigation happens only when both calls succeed; otherwise the screen stays
                    // open and shows no message.
                    if (jsonObject1.getBoolean("Result") && jsonObject2.getBoolean("Result")){ //成功
                        gotoActivity(WeightActivity.class);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(String Result) {
                super.onFailure(Result);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_perfect_weight_info);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        context = getBaseContext();
        app = (HealthApp)getApplication();
        shareUtil = new ShareUtil(context, "SFAnyhealth");
        // The intent is stored before fillData runs, because fillData reads its extras.
        intent = getIntent();
        initViews();
        initListeners();
        fillData();
    }
}
