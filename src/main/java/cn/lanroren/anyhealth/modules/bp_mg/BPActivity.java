/*
 * Shows the user's latest blood-pressure reading and places a pointer on a chart image by its
 * systolic and diastolic values. It also offers manual input, measuring with a device or binding
 * one, reminders, history and a health-guide popup. onCreate finds a stored bp device, builds the
 * views and the popup, then requests the latest reading and the recent report. onResume refreshes
 * the calorie and suggestion texts inside the popup. Results from the input, measure and binding
 * screens return through onActivityResult, which reloads the cached reading and requests the
 * report for the new record.
 */
package cn.lanroren.anyhealth.modules.bp_mg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.CacheListener;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.me.alarm.AlarmSettingActivity;
import cn.lanroren.anyhealth.me.diet_exercise.DietExerciseActivity;
import cn.lanroren.anyhealth.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealth.model.DeviceDataInfo;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.ext.share.SFShare;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压管理主界面
 */
public class BPActivity extends BaseActivity {

    private ImageView backImage;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private ImageView shareImage;
    private ImageView inputWeightImage;
    private ImageView measureImage;
    private ImageView setRemindImage;
    private Button historyTrendButton;
    private LinearLayout healthGuideLayout;
    private LinearLayout dataLayout;
    private LinearLayout emptyLayout;
    private RelativeLayout prLayout;
    private TextView sysText;
    private TextView diaText;
    private TextView prText;
    private TextView timeText;
    private FrameLayout chartLayout;
    private ImageView pointerImage;
    private ScrollView scrollView;
    private ShareUtil shareUtil;
    private SFShare share;
    private View healthGuideView;
    private ImageView closeImage;
    private TextView bpTargetText;
    private TextView promoteSuggestText;
    private TextView caloricExpendText;
    private TextView caloricIntakeText;
    private Button recordSportButton;
    private Button recordDietButton;

    /**
     * Last reading loaded from the server or the cache. showBpValues displays these values, then
     * clamps SYS to 90–190 and DIA to 60–120 in place, so after the first display they hold the
     * clamped values used for the pointer rather than the raw ones.
     */
    private int sysValue;
    private int diaValue;
    private int prValue;
    private String measureTime;

    /**
     * Pixels per unit of a 600 by 400 design grid. They are computed in showBpValues once the
     * chart has a measured width, and updatePointPosition multiplies by them.
     */
    private float xScale;
    private float yScale;

    private int chartWidth;
    private int chartHeight;

    /**
     * Left and top margins, in pixels, given to the pointer image inside the chart frame.
     */
    private int pointX;
    private int pointY;
    /**
     * These are final ints initialised with constants, which makes them compile-time constants
     * that Java accepts as case labels in onActivityResult's switch.
     */
    private final int requestInput = 1;
    private final int requestDevice = 2;
    private final int requestMeasure = 3;
    /**
     * True when a bp device was found in local data at creation, or when the binding screen
     * returned isBind. It picks the measure icon and decides whether the measure button opens the
     * measure screen or the device list.
     */
    private boolean bound = false;
    private DeviceDataInfo.DeviceDataInfos deviceInfo = null;

    /**
     * Must run after setContentView and after bound is decided, since it looks up views in the
     * activity layout and chooses the measure icon from bound.
     */
    private void initViews(){
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.BP);
        backImage = (ImageView) findViewById(R.id.imgBack);
        shareImage = (ImageView) findViewById(R.id.imgOpe);
        shareImage.setBackgroundResource(R.drawable.button_selector_share);
        measureImage = (ImageView) findViewById(R.id.imgMeasure);
        inputWeightImage = (ImageView) findViewById(R.id.imgInputWeight);
        setRemindImage = (ImageView) findViewById(R.id.imgSetRemind);
        healthGuideLayout = (LinearLayout) findViewById(R.id.llJKZD);
        dataLayout = (LinearLayout) findViewById(R.id.llPG);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
        prLayout = (RelativeLayout) findViewById(R.id.relPR);

        historyTrendButton = (Button) findViewById(R.id.btnHistoryTrend);

        diaText = (TextView) findViewById(R.id.txtDIA);
        sysText = (TextView) findViewById(R.id.txtSYS);
        prText = (TextView) findViewById(R.id.txtPR);
        timeText = (TextView) findViewById(R.id.txtCLSJ);

        chartLayout = (FrameLayout) findViewById(R.id.flBPLV);
        pointerImage = (ImageView) findViewById(R.id.hf_bp_rc_point);

        titleLayout = (RelativeLayout)findViewById(R.id.relTitleLay);
        scrollView = (ScrollView)findViewById(R.id.scrollId);

        if(bound){
            measureImage.setImageResource(R.mipmap.icon_bpsync);
        }
        else {
            measureImage.setImageResource(R.mipmap.icon_bpbind);
        }
    }

    /**
     * Sends an already-built request string and, when Result is true, shows the target text from
     * the REPORT object. A failure or a null response leaves the text unchanged. It is used after
     * input or measurement, with the iLSID returned by that screen.
     */
    private void loadReport(String requestStr){
        final String biao = "";
        final Context ctx = this.getBaseContext();
        SFResonseListener sfRL = new SFResonseListener() {

            @Override
            protected void onSuccess(Object responseObj) {
                if(responseObj != null){
                    JSONObject jsonObject = (JSONObject) responseObj;
                    boolean boo = false;
                    try {
                        boo = jsonObject.getBoolean("Result");
                        if(boo){
                            showBpTarget(jsonObject.getJSONObject("REPORT"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        SFAccessQueue.getInstance().setOnTextCall(biao, ctx, requestStr, null, true, true, sfRL);
    }

    /**
     * optString yields an empty string when BP_GOOD is absent, so the text is cleared rather than
     * left stale.
     */
    private void showBpTarget(JSONObject jsonObject){
        bpTargetText.setText(jsonObject.optString("BP_GOOD"));
    }

    /**
     * All controls share one listener that branches on view id. clickListener is a field
     * initialised during construction, so it is already set when onCreate calls this.
     */
    private void bindClickListeners(){
        backImage.setOnClickListener(clickListener);
        shareImage.setOnClickListener(clickListener);
        historyTrendButton.setOnClickListener(clickListener);
        setRemindImage.setOnClickListener(clickListener);
        inputWeightImage.setOnClickListener(clickListener);
        measureImage.setOnClickListener(clickListener);
        healthGuideLayout.setOnClickListener(clickListener);
    }

    /**
     * Inflates the health-guide popup once, without a parent, and keeps its text views in fields.
     * The report, suggestion and calorie callbacks write into those views, so this must run before
     * any of those requests is sent.
     */
    private void initHealthGuide(){
        healthGuideView = LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_bp_mg_health_guide,null);

        bpTargetText = (TextView)healthGuideView.findViewById(R.id.txtBPTarget);
        promoteSuggestText = (TextView)healthGuideView.findViewById(R.id.txtPromoteSuggest);
        caloricExpendText = (TextView)healthGuideView.findViewById(R.id.txtCaloricExpend);
        caloricIntakeText = (TextView)healthGuideView.findViewById(R.id.txtCaloricIntake);
        closeImage = (ImageView)healthGuideView.findViewById(R.id.imgClose);
        recordSportButton = (Button)healthGuideView.findViewById(R.id.btnRecordSport);
        recordDietButton = (Button)healthGuideView.findViewById(R.id.btnRecordDiet);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(healthGuideView);
            }
        });
        recordSportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sport and diet buttons open the same screen and differ only in mIndex: 1 for
                // sport and 0 for diet.
                Intent intent = new Intent(BPActivity.this,DietExerciseActivity.class);
                intent.putExtra("mIndex",1);
                startActivity(intent);
            }
        });
        recordDietButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BPActivity.this,DietExerciseActivity.class);
                intent.putExtra("mIndex",0);
                startActivity(intent);
            }
        });
    }

    //从服务器获取最近一次测量的血压值
    private void loadLatestBp(){
        // The progress dialog is removed in both onFailure and onSuccess, so it does not stay up
        // when the request fails.
        DialogUtil.showProgressDialog(BPActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        final String biao = ""; //缓存使用的临时标
        final Context ctx = this.getBaseContext();
        String requestStr = "method=2012&guid="+getGUID()+"&iSJLX=2&iXM=1&iGetType=6";
        SFResonseListener sfRL = new SFResonseListener() {
            @Override
            protected void onFailure(String remark) {
                super.onFailure(remark);
                DialogUtil.removeDialog(BPActivity.this);
            }

            @Override
            protected void onSuccess(Object responseObj) {
                DialogUtil.removeDialog(BPActivity.this);
                if(responseObj != null){
                    JSONObject jsonObject = (JSONObject) responseObj;
                    boolean boo = false;
                    try {
                        boo = jsonObject.getBoolean("Result");
                        // Result true shows the data panel and enables the history button. Result
                        // false shows the empty panel and disables the button.
                        if(boo){
                            historyTrendButton.setEnabled(true);
                            dataLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            JSONObject valueObject = jsonObject.getJSONObject("Value");

                            // optInt falls back to 0 when a field is missing, and a PR of 0 makes
                            // showBpValues hide the pulse row.
                            sysValue = valueObject.optInt("SYS", 0);
                            diaValue = valueObject.optInt("DIA",0);
                            prValue = valueObject.optInt("PR",0);
                            SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日 HH:mm");
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            // Converts the server time from the year-month-day pattern to the
                            // month-and-day pattern with the time. If parsing fails, the
                            // ParseException is caught and showBpValues is skipped, so the panel
                            // stays visible with whatever text it last held.
                            measureTime = sdf1.format(sdf2.parse(valueObject.optString("CLSJ")));

                            showBpValues();
                        }
                        else {
                            historyTrendButton.setEnabled(false);
                            dataLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch(ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        SFAccessQueue.getInstance().setOnTextCall(biao, ctx, requestStr, null, true, true, sfRL);
    }

    /**
     * Reads the newest reading from the application cache instead of the server; it is used after
     * a new record is entered or measured. On failure nothing changes. On success it fills the
     * same fields and reuses the same time conversion and showBpValues as loadLatestBp.
     */
    private void loadCachedBp(){
        ((HealthApp)getApplication()).anyhealthCache.getCacheData(getGUID(), 2, "", 1L,new CacheListener() {
            @Override
            public void onReceive(boolean isSuccess, HashMap<String, String> result) {
                if(isSuccess){
                    historyTrendButton.setEnabled(true);
                    dataLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                    sysValue = Integer.parseInt(result.get("SYS"));
                    diaValue = Integer.parseInt(result.get("DIA"));
                    prValue = Integer.parseInt(result.get("PR"));
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日 HH:mm");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        measureTime = sdf1.format(sdf2.parse(result.get("CLSJ")));

                        showBpValues();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch(ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //获取改善建议
    private void loadSuggestion(){
        final String biao = ""; //缓存使用的临时标
        final Context ctx = this.getBaseContext();
        String requestStr = "method=3324&aiPGLB=4&guid="+getGUID();
        SFResonseListener sfRL = new SFResonseListener() {

            @Override
            protected void onSuccess(Object responseObj) {
                if(responseObj != null){
                    JSONObject jsonObject = (JSONObject) responseObj;
                    boolean boo = false;
                    try {
                        boo = jsonObject.getBoolean("Result");
                        if(boo){
                            JSONObject valueObject = jsonObject.getJSONObject("Value");
                            // An absent YJNR sets the suggestion text to empty.
                            promoteSuggestText.setText(valueObject.optString("YJNR",""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        SFAccessQueue.getInstance().setOnTextCall(biao, ctx, requestStr, null, true, true, sfRL);
    }

    //获取卡路里
    private void loadCalorie(){
        final String biao = ""; //缓存使用的临时标
        final Context ctx = this.getBaseContext();
        String requestStr = "method=2095&iVer=2&guid="+getGUID();
        SFResonseListener sfRL = new SFResonseListener() {

            @Override
            protected void onSuccess(Object responseObj) {
                if(responseObj != null){
                    JSONObject jsonObject = (JSONObject) responseObj;
                    boolean boo = false;
                    try {
                        boo = jsonObject.getBoolean("Result");
                        if(boo){
                            // DecimalFormat("0") rounds the double to a whole number, half-even by
                            // default, so 123.6 becomes 124 and 122.5 becomes 122. parseInt then
                            // turns that text back into an int, which is placed between the label
                            // and the unit.
                            caloricExpendText.setText(getString(R.string.caloric_expend)+ Integer.parseInt(new DecimalFormat("0").format(jsonObject.optDouble("YDRL")))+getString(R.string.Kcal));
                            caloricIntakeText.setText(getString(R.string.caloric_intake)+ Integer.parseInt(new DecimalFormat("0").format(jsonObject.optDouble("SSRL")))+getString(R.string.Kcal));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        SFAccessQueue.getInstance().setOnTextCall(biao, ctx, requestStr, null, true, true, sfRL);
    }

    /**
     * The text is set from the raw values first, and the clamping below changes only the values
     * the pointer uses. A SYS of 200 is therefore shown as 200 but plotted at 190.
     */
    private void showBpValues() throws JSONException{
        sysText.setText(String.valueOf(sysValue));
        diaText.setText(String.valueOf(diaValue));
        timeText.setText(measureTime);

        // A pulse of 0 or less, including the optInt default, hides the pulse row.
        if(prValue > 0){
            prLayout.setVisibility(View.VISIBLE);
            prText.setText(String.valueOf(prValue));
        }
        else {
            prLayout.setVisibility(View.GONE);
        }

        if(sysValue>190){
            sysValue = 190;
        }else if(sysValue<90){
            sysValue = 90;
        }

        if(diaValue>120){
            diaValue = 120;
        }else if(diaValue<60){
            diaValue = 60;
        }
        // Posting defers the sizing until the frame has been laid out, so getWidth returns the
        // real width instead of 0.
        chartLayout.post(new Runnable() {
            @Override
            public void run() {
                SFBitMapUtil.SetImageHeight(chartLayout,0.6666666666666666);
                chartWidth = chartLayout.getWidth();
                // The height is derived locally as two thirds of the width, the same ratio passed
                // to SetImageHeight, and the scales map the 600 by 400 grid onto that area. A
                // chart 900 pixels wide gives a height of 600 and both scales 1.5.
                chartHeight = (int) (chartWidth*0.6666666666666666);

                yScale = chartHeight/(float)400;
                xScale = chartWidth/(float)600;

                updatePointPosition();
            }
        });
    }

    /**
     * Maps the clamped values onto the grid at 5 units per mmHg. SYS 90 to 190 spans x 35 to 535,
     * and DIA 120 down to 60 spans y 45 to 345, so a higher diastolic value moves the pointer up.
     * For SYS 140 and DIA 90 at scale 1, x = 50*5+35 = 285 and y = 30*5+45 = 195.
     */
    private void updatePointPosition(){
        pointX = (int) (((sysValue-90)*5+50-15)*xScale);
        pointY = (int) (((120-diaValue)*5+60-15)*yScale);

        // New WRAP_CONTENT params replace the previous margins entirely, and the margins place the
        // pointer's top-left corner.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(pointX,pointY,0,0);
        pointerImage.setLayoutParams(layoutParams);
    }

    /**
     * Sends two requests in one string separated by CRLF, with the second giving iLSID as an
     * expression rather than a number. The listener reads the response as a JSONArray. It shows
     * the report from index 1 only when both index 0 and index 1 have Result true.
     */
    private void loadRecentReport(){
        final String biao = ""; //缓存使用的临时标
        final Context ctx = this.getBaseContext();
        String requestStr = "method=3312&iPGLB=4&iCLBZ=3&guid="+getGUID()+
                            "\r\nmethod=3314&guid="+getGUID()+"&iLSID={$0.Value[PGLB==4].LSID}";
        SFResonseListener sfRL = new SFResonseListener() {

            @Override
            protected void onSuccess(Object responseObj) {
                if(responseObj != null){
                    JSONArray jsonArray = (JSONArray) responseObj;
                    boolean boo = false;
                    try {
                        boo = jsonArray.getJSONObject(0).getBoolean("Result") &&
                                jsonArray.getJSONObject(1).getBoolean("Result");
                        if(boo){
                            showBpTarget(jsonArray.getJSONObject(1).getJSONObject("REPORT"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        SFAccessQueue.getInstance().setOnTextCall(biao, ctx, requestStr, null, true, true, sfRL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Input and measure results are handled the same way. When data is present, the cached
        // reading is reloaded and the report is requested for the PG4 id, or 0 if that extra is
        // absent.
        switch (requestCode){
            case requestInput:
            case requestMeasure:
                if(data != null) {
                    String report= "method=3314&guid="+getGUID()+"&iLSID="+data.getIntExtra("PG4",0);
                    loadCachedBp();
                    loadReport(report);
                }
                break;
            case requestDevice:
                if(data != null) {
                    Bundle bundle = data.getExtras();
                    // getBoolean returns false when isBind is absent, so returning from the device
                    // screen without that flag sets bound to false.
                    bound = bundle.getBoolean("isBind");
                    if(bound){
                        // Re-reads the bp device so that the measure launch below and later
                        // measure clicks use the newly bound device's name, address and picture.
                        deviceInfo = DataHelper.queryDeviceByCategory(this,"bp");
                        measureImage.setImageResource(R.mipmap.icon_bpsync);
                        DialogUtil.showAlertDialog(BPActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), "设备绑定成功，立即检查", false, true, true, "确定", "稍后检查", new AlertDialogFragment.DialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        Intent intent = new Intent(BPActivity.this, BPMeasureActivity.class);
                                        intent.putExtra("nickName", deviceInfo.nickName);
                                        intent.putExtra("standardName", deviceInfo.standardName);
                                        intent.putExtra("Address", deviceInfo.Address);
                                        intent.putExtra("picName", deviceInfo.picName);
                                        // Started with requestMeasure, so its result comes back to
                                        // the first case of this switch.
                                        startActivityForResult(intent, requestMeasure);
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                    }
                }
                break;
        }
    }

    /**
     * One handler serves every clickable control in the main layout and dispatches on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack){
                finish();
            }
            else if(v.getId() == R.id.imgOpe){
                // Captures the title bar and the whole scroll view as bitmaps and combines them
                // into one image. The image is saved under the cache folder with a random UUID
                // name, so earlier captures are not overwritten, and that file path is shared.
                share = new SFShare(BPActivity.this, Constant.WX_APP_ID, Constant.QQ_APP_ID, 2);
                String strFileName = UUID.randomUUID().toString();
                List<Bitmap> bitmaps = new ArrayList<>();
                bitmaps.add(SFBitMapUtil.createViewBitmap(titleLayout));
                bitmaps.add(SFBitMapUtil.createViewBitmap(scrollView));
                Bitmap bmp = SFBitMapUtil.combineBitmap(bitmaps, BPActivity.this, -1);
                SFBitMapUtil.savePic(bmp, Constant.Cache, strFileName + ".png");
                share.SharePic(Constant.Cache + strFileName + ".png");
            }else if(v.getId() == R.id.btnHistoryTrend){
                gotoActivity(BpHistoricaltrendActivity.class);
            }
            else if(v.getId() == R.id.imgInputWeight) {
                Intent intent = new Intent(BPActivity.this, InputBPActivity.class);
                startActivityForResult(intent, requestInput);
            }
            else if(v.getId() == R.id.imgMeasure) {
                // With a bound device the measure screen opens directly, using the stored device
                // details. Otherwise the device list opens filtered to bp, and its result returns
                // under requestDevice.
                if (bound) {
                    Intent intent = new Intent(BPActivity.this, BPMeasureActivity.class);
                    intent.putExtra("nickName", deviceInfo.nickName);
                    intent.putExtra("standardName", deviceInfo.standardName);
                    intent.putExtra("Address", deviceInfo.Address);
                    intent.putExtra("picName", deviceInfo.picName);
                    startActivityForResult(intent, requestMeasure);
                } else {
                    Intent intent = new Intent(BPActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "bp");
                    startActivityForResult(intent, requestDevice);
                }
            }
            else if(v.getId() == R.id.imgSetRemind){
                gotoActivity(AlarmSettingActivity.class);
            }
            else if(v.getId() == R.id.llJKZD){
                // Shows the popup built in initHealthGuide; its close icon removes it again.
                DialogUtil.showFragment(healthGuideView);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareUtil = new ShareUtil(this,"SFAnyhealth");
        setContentView(R.layout.activity_bp);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // A stored bp device marks the activity as bound before initViews chooses the measure
        // icon.
        deviceInfo = DataHelper.queryDeviceByCategory(this,"bp");
        if(deviceInfo != null){
            bound = true;
        }

        // Views, listeners and the popup must exist before the requests below, because their
        // callbacks write into both the main views and the popup views.
        initViews();
        bindClickListeners();
        initHealthGuide();

        loadLatestBp();
        loadRecentReport();
    }

    @Override
    protected void onResume() {
        // Calorie and suggestion texts are re-requested on every resume, for example when the user
        // returns from the diet and exercise screen opened from the popup.
        super.onResume();
        loadCalorie();
        loadSuggestion();
    }
}
