/*
 * Runs the weight screen. On creation it loads the bound body-fat scale and the user's gender and
 * age, then requests the latest weight, BMI and body-fat readings with their recent histories,
 * plus the VIP diet and exercise status. The readings go into dataItems, whose order decides which
 * metric fills the left, middle and right summary slots. A 10-second timer and horizontal flings
 * rotate that order, and the middle metric also picks which history the collapsible line chart
 * plots, along with a shaded ideal band. Popups lead to manual entry, scale measurement or device
 * binding, and their results decide whether the data is reloaded.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.me.alarm.AlarmSettingActivity;
import cn.lanroren.anyhealth.me.diet_exercise.DietExerciseActivity;
import cn.lanroren.anyhealth.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealth.me.sign.MyDKFAActivity;
import cn.lanroren.anyhealth.model.DeviceDataInfo;
import cn.lanroren.anyhealth.modules.weight_mg.datadetails.WeightDataDetailsActivity;
import cn.lanroren.anyhealth.modules.weight_mg.vip_scheme.Data7DietActivity;
import cn.lanroren.anyhealth.modules.weight_mg.vip_scheme.OpenServiceActivity;
import cn.lanroren.anyhealth.modules.weight_mg.vip_scheme.VipExerciseActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.web.BridgeWebViewActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.ext.share.SFShare;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 体重主界面 */
public class WeightActivity extends BaseActivity
{
    private ImageView ssFaImage;
    private TextView jssrlText;
    private TextView zcsrlText;
    private TextView wcsrlText;
    private TextView wacsrlText;
    private TextView jsxmText;
    private TextView ydlText;
    private TextView rlxhText;
    private TextView leftDesText;
    private TextView leftValueText;
    private TextView middleUnitText;
    private TextView middleValueText;
    private TextView middleDesText;
    private TextView rightDesText;
    private TextView rightValueText;
    private TextView jgText;
    private LineChart lineChart;
    private ImageView openChartImage;
    private FrameLayout chartFrame;
    private ImageView idealRangeImage;
    private ImageView measureImage;
    /**
     * Latest weight and height from the first summary reply. Height feeds the ideal-weight band in
     * refreshChart, and weight feeds the exercise calorie estimate in loadExerciseData.
     */
    private double weight;
    private double height;
    private SFPopupWindow menuPopup;
    private SFPopupWindow entryPopup;
    private RelativeLayout titleLayout;
    private ScrollView scrollView;
    private ShareUtil shareUtil;
    private int gender;
    private int age;
    private LinearLayout vipSscLayout;
    private LinearLayout vipYdLayout;
    private TextView noVipYdText;
    private TextView noVipSscText;
    private ImageView ydFaImage;

    /**
     * Request codes for startActivityForResult. codeOne returns from the device list after a bind
     * attempt. codeTwo returns from manual entry or a scale measurement and may ask for a reload.
     */
    private final int codeOne = 1;
    private final int codeTwo = 2;
    /**
     * Bound scale for category "fat". Its nick name, standard name, address and picture name are
     * passed to the measurement screen, and isBound records whether one was found.
     */
    private DeviceDataInfo.DeviceDataInfos deviceInfo = null;
    private boolean isBound = false;
    /**
     * Set only when the VIP status reply carries ErrCode 3002. While it stays null, tapping the
     * matching VIP entry without the plan does nothing.
     */
    private String vipDietUrl = null;
    private String vipExerciseUrl = null;
    /**
     * True once the status reply reports the plan, either by Result or by ErrCode 3001. It selects
     * between the plan screen and the purchase screen, and between loading or hiding the panel.
     */
    private boolean hasVipDiet = false;
    private boolean hasVipExercise = false;
    private List<HashMap<String, String>> dataItems = new ArrayList<>();  // 包含了体重、BMI、体脂率信息
    private boolean autoRefresh = true;  // 定时轮询是否仍在进行的标识
    private ArrayList<String> xLabels = new ArrayList<>();  // X轴标签
    private ArrayList<Entry> weightEntries = new ArrayList<>();  // 体重数组
    private ArrayList<Entry> bmiEntries = new ArrayList<>();  // BMI数组
    private ArrayList<Entry> pbfEntries = new ArrayList<>();  // 体脂率数组
    /**
     * Y-range bounds of each history series, seeded from the first returned record and widened
     * while scanning. The body-fat bounds are already in percent.
     */
    private double maxWeight = 0;
    private double minWeight = 0;
    private double maxBmi = 0;
    private double minBmi = 0;
    private double maxPbf = 0;
    private double minPbf = 0;

    /**
     * Order matters here. isBound must be known before initEntryPopup picks the measure icon, and
     * bindViews must run before initChart and the requests because they use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // 获取绑定的设备信息
        deviceInfo = DataHelper.queryDeviceByCategory(this, "fat");

        if (deviceInfo != null)
        {
            isBound = true;
        }

        // 从SharedPreferences读取性别、年龄信息
        shareUtil = new ShareUtil(this, "SFAnyhealth");
        // Gender 1 and 2 choose the male and female tables in updateBodyFatRange. The default 0
        // matches neither, which leaves the body-fat band at zero.
        gender = shareUtil.getIntValue("khxb", 0);
        // Age derived from the stored birthday string; it selects the row of the body-fat table.
        age = SFDateUtil.getAge(shareUtil.getStringValue("birthDay", ""));

        bindViews();
        initChart();
        initEntryPopup();
        initMenuPopup();
        requestWeightData();  // 体重、BMI、体脂率信息；最近一周体重、BMI、体脂率信息
        requestVipStatus();  // 是否开通VIP服务状态;饮食摄入量;运动消耗量
    }

    /**
     * Looks up the views and wires every tappable one to mainClickListener. The VIP panels, their
     * fallback texts, and the summary and chart views are kept in fields so the network callbacks
     * can update them later.
     */
    private void bindViews()
    {
        ImageView backView = (ImageView) findViewById(R.id.imgBack);
        ImageView opeView = (ImageView) findViewById(R.id.imgOpe);
        Button inputButton = (Button) findViewById(R.id.btnInput);
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        scrollView = (ScrollView) findViewById(R.id.scrollId);
        ImageView dietView = (ImageView) findViewById(R.id.imgDietExercise);
        ImageView signView = (ImageView) findViewById(R.id.imgSign);
        LinearLayout promoteLayout = (LinearLayout) findViewById(R.id.linearL_promote_suggest);
        LinearLayout vipDietLayout = (LinearLayout) findViewById(R.id.linearL_vip_diet);
        LinearLayout vipExerciseLayout = (LinearLayout) findViewById(R.id.linearL_vip_exercise);

        backView.setOnClickListener(mainClickListener);
        inputButton.setOnClickListener(mainClickListener);
        opeView.setOnClickListener(mainClickListener);
        promoteLayout.setOnClickListener(mainClickListener);
        dietView.setOnClickListener(mainClickListener);
        vipDietLayout.setOnClickListener(mainClickListener);
        vipExerciseLayout.setOnClickListener(mainClickListener);
        // 中心性肥胖入口
        LinearLayout zxxfp = (LinearLayout) findViewById(R.id.linearL_zxxfp);
        zxxfp.setOnClickListener(mainClickListener);
        signView.setOnClickListener(mainClickListener);

        // VIP摄入量&运动量
        vipSscLayout = (LinearLayout) findViewById(R.id.linearL_VipSSCJ);
        vipYdLayout = (LinearLayout) findViewById(R.id.linearL_VipYDCJ);
        noVipSscText = (TextView) findViewById(R.id.txtNoVipSSCJ);
        noVipYdText = (TextView) findViewById(R.id.txtNoVipYDCJ);
        ydFaImage = (ImageView) findViewById(R.id.imgYDFA);
        ssFaImage = (ImageView) findViewById(R.id.imgSSFA);
        // 按0.4的比例设定图片高度
        SizeControl(ydFaImage);
        SizeControl(ssFaImage);


        // 摄入(支出)量
        jssrlText = (TextView) findViewById(R.id.txtJSSRL);
        zcsrlText = (TextView) findViewById(R.id.txtZCSRL);
        wcsrlText = (TextView) findViewById(R.id.txtWCSRL);  // 午餐输入量
        wacsrlText = (TextView) findViewById(R.id.txtWACSRL);  // 晚餐输入量

        // 运动量
        jsxmText = (TextView) findViewById(R.id.txtJSXM);
        ydlText = (TextView) findViewById(R.id.txtYDL);
        rlxhText = (TextView) findViewById(R.id.txtRLXH);

        leftDesText = (TextView) findViewById(R.id.txtLeftDes);
        leftValueText = (TextView) findViewById(R.id.txtLeftValue);
        middleDesText = (TextView) findViewById(R.id.txtMiddleDes);
        middleUnitText = (TextView) findViewById(R.id.txtMiddleUnit);
        middleValueText = (TextView) findViewById(R.id.txtMiddleValue);
        rightDesText = (TextView) findViewById(R.id.txtRightDes);
        rightValueText = (TextView) findViewById(R.id.txtRightValue);
        jgText = (TextView) findViewById(R.id.txtJG);
        lineChart = (LineChart) findViewById(R.id.lineChart);
        chartFrame = (FrameLayout) findViewById(R.id.frameL_Chart);
        openChartImage = (ImageView) findViewById(R.id.imgOpenChart);
        openChartImage.setOnClickListener(mainClickListener);
        // The chart starts expanded with the up arrow. It collapses itself after three seconds and
        // switches to the down arrow; the toggle in mainClickListener uses the same two states.
        openChartImage.setBackgroundResource(R.mipmap.icon_weight_up);

        openChartImage.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                chartFrame.setVisibility(View.GONE);
                openChartImage.setBackgroundResource(R.mipmap.icon_weight_down);
            }
        }, 3000);

        // This band view sits inside chartFrame and is positioned by updateTargetBand.
        idealRangeImage = (ImageView) findViewById(R.id.imgIdealrange);
    }

    // 按0.4的比例设定图片高度
    private void SizeControl(final ImageView ivDraw)
    {
        // The resize is queued on the view instead of run at once, so it happens after the current
        // layout work.
        ivDraw.post(new Runnable()
        {
            @Override
            public void run()
            {
                SFBitMapUtil.SetImageHeight(ivDraw, 0.4);
            }
        });
    }

    /**
     * One listener for all taps on the main screen, dispatched by view id.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.imgBack)
            {
                WeightActivity.this.finish();
            } else if (v.getId() == R.id.imgOpe)
            {
                // The menu is shifted 65 dp to the left of the operation icon, while the entry
                // popup below opens 30 px under the input button.
                menuPopup.showAsDropDown(findViewById(R.id.imgOpe), (int) SFMobileUtil.dip2px(WeightActivity.this, -65), 0);
            } else if (v.getId() == R.id.btnInput)
            {
                entryPopup.showAsDropDown(findViewById(R.id.btnInput), 0, 30);
            } else if (v.getId() == R.id.imgDietExercise)
            {
                gotoActivity(DietExerciseActivity.class);
            } else if (v.getId() == R.id.linearL_promote_suggest)
            {
                gotoActivity(PromoteAdviceActivity.class);
            } else if (v.getId() == R.id.linearL_vip_diet)
            {
                // hasVipDiet and vipDietUrl are filled by requestVipStatus. Until that reply
                // arrives neither branch applies and the tap is ignored; the exercise entry below
                // behaves the same way.
                if (hasVipDiet)
                {
                    gotoActivity(Data7DietActivity.class);
                } else if (vipDietUrl != null)
                {
                    Intent intent = new Intent(WeightActivity.this, OpenServiceActivity.class);
                    intent.putExtra("VipType", 12);  /*12：体重--饮食方案*/
                    intent.putExtra("URL", vipDietUrl);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.linearL_vip_exercise)
            {
                if (hasVipExercise)
                {
                    gotoActivity(VipExerciseActivity.class);
                } else if (vipExerciseUrl != null)
                {
                    Intent intent = new Intent(WeightActivity.this, OpenServiceActivity.class);
                    intent.putExtra("VipType", 22);  /*22：体重--运动方案*/
                    intent.putExtra("URL", vipExerciseUrl);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.imgSign)
            {
                gotoActivity(MyDKFAActivity.class);
            } else if (v.getId() == R.id.imgOpenChart)
            {
                // Opening the chart redraws it, because updateSummary only refreshes the chart
                // while it is visible, so a collapsed chart can hold data from before a rotation
                // or reload.
                if (chartFrame.getVisibility() == View.VISIBLE)
                {
                    chartFrame.setVisibility(View.GONE);
                    openChartImage.setBackgroundResource(R.mipmap.icon_weight_down);
                } else
                {
                    chartFrame.setVisibility(View.VISIBLE);
                    openChartImage.setBackgroundResource(R.mipmap.icon_weight_up);

                    refreshChart();
                }
            } else if (v.getId() == R.id.linearL_zxxfp)
            {
                gotoActivity(CentralObesityActivity.class);
                menuPopup.dismiss();
            }
        }
    };

    /**
     * Handles the overflow menu; each branch dismisses the menu after acting.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.linearL_Share)
            {
                SFShare share = new SFShare(WeightActivity.this, Constant.WX_APP_ID, Constant.QQ_APP_ID, 2);

                // A random name keeps each shared snapshot from overwriting an earlier one in the
                // cache folder.
                String fileName = UUID.randomUUID().toString();
                List<Bitmap> viewBitmaps = new ArrayList<>();
                // Snapshots the title bar and the whole scroll view and stacks them on the
                // background image. The result is saved as a PNG, and that file path is handed to
                // the share helper.
                viewBitmaps.add(SFBitMapUtil.createViewBitmap(titleLayout));
                viewBitmaps.add(SFBitMapUtil.createViewBitmap(scrollView));

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_weight);
                bitmap = SFBitMapUtil.combineBitmap(viewBitmaps, WeightActivity.this, bitmap);
                SFBitMapUtil.savePic(bitmap, Constant.Cache, fileName + ".png");

                share.SharePic(Constant.Cache + fileName + ".png");
                menuPopup.dismiss();
            } else if (v.getId() == R.id.linearL_SetRemind)
            {
                gotoActivity(AlarmSettingActivity.class);
                menuPopup.dismiss();
            } else if (v.getId() == R.id.linearL_DataDetails)
            {
                gotoActivity(WeightDataDetailsActivity.class);
                menuPopup.dismiss();
            } else if (v.getId() == R.id.linearL_Video)
            {
                Intent intent = new Intent(WeightActivity.this, BridgeWebViewActivity.class);
                intent.putExtra("url", Constant.Video_URL);
                startActivity(intent);
                menuPopup.dismiss();
            }
        }
    };

    /**
     * Every touch passes through gestureDetector before normal dispatch, so a fling anywhere on
     * the screen, even over the scroll view, rotates the summary slots.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (gestureDetector.onTouchEvent(ev))
        {
            return gestureDetector.onTouchEvent(ev);
        } else
        {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Handles the data-entry popup. Manual entry and measurement both return under codeTwo so
     * onActivityResult can reload. With no bound scale, the measure button opens the device list
     * for category "fat" under codeOne instead.
     */
    private View.OnClickListener entryClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.imgInputWeight)
            {
                Intent intent = new Intent(WeightActivity.this, InputWeightActivity.class);
                startActivityForResult(intent, codeTwo);

                entryPopup.dismiss();
            } else if (v.getId() == R.id.imgMeasure)
            {
                if (isBound)
                {
                    Intent intent = new Intent(WeightActivity.this, WeightMeasureActivity.class);
                    intent.putExtra("nickName", deviceInfo.nickName);
                    intent.putExtra("standardName", deviceInfo.standardName);
                    intent.putExtra("Address", deviceInfo.Address);
                    intent.putExtra("picName", deviceInfo.picName);
                    startActivityForResult(intent, codeTwo);
                } else
                {
                    Intent intent = new Intent(WeightActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "fat");
                    startActivityForResult(intent, codeOne);
                }

                entryPopup.dismiss();
            } else if (v.getId() == R.id.imgClose)
            {
                entryPopup.dismiss();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // bundle stays null when the returning screen sent no intent, and each branch checks for
        // that before reading extras.
        Bundle bundle = null;

        if (data != null)
        {
            bundle = data.getExtras();
        }

        switch (requestCode)
        {
            case codeOne://从选择设备页面返回
                if (data != null)
                {
                    // isBind reports whether the device list bound a scale. Only on success is the
                    // device re-queried, the measure icon switched to the sync image, and a prompt
                    // offered to start measuring at once.
                    isBound = bundle.getBoolean("isBind");

                    if (isBound)
                    {
                        /*绑定成功再图像变换。*/
                        deviceInfo = DataHelper.queryDeviceByCategory(this, "fat");
                        measureImage.setImageResource(R.drawable.bg_selector_weightsync);

                        DialogUtil.showAlertDialog(WeightActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), "设备绑定成功，立即检查", false, true, true, "确定", "稍后检查", new AlertDialogFragment.DialogOnClickListener()
                        {
                            @Override
                            public void onNegativeClick()
                            {

                            }

                            @Override
                            public void onPositiveClick()
                            {
                                // Mirrors the bound branch of entryClickListener using the freshly
                                // queried deviceInfo. It returns under codeTwo so a completed
                                // measurement reloads the data.
                                Intent intent = new Intent(WeightActivity.this, WeightMeasureActivity.class);
                                intent.putExtra("nickName", deviceInfo.nickName);
                                intent.putExtra("standardName", deviceInfo.standardName);
                                intent.putExtra("Address", deviceInfo.Address);
                                intent.putExtra("picName", deviceInfo.picName);
                                startActivityForResult(intent, codeTwo);
                            }
                        });
                    }
                }
                break;
            case codeTwo:
                // 未带回结果（例如直接返回）时不刷新
                boolean isNeedReload = bundle != null && bundle.getBoolean("IsRefresh", false);

                if (isNeedReload)
                {
                    requestWeightData();
                }
                break;
        }
    }

    // 体重、BMI、体脂率信息；最近一周体重、BMI、体脂率信息
    private void requestWeightData()
    {
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));

        String url;

        // Both history requests ask for at most seven rows, from 2011-01-01 up to the current
        // time.
        url = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6" + "\r\n"
                + "method=2012&guid=" + getGUID() + "&iSJLX=7&iGetType=6" + "\r\n"
                + "method=2013&guid=" + getGUID() + "&iSJLX=6&maximumRows=7&dtKSSJ=2011-01-01&dtJSSJ=" + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss") + "\r\n"
                + "method=2013&guid=" + getGUID() + "&iSJLX=7&maximumRows=7&dtKSSJ=2011-01-01&dtJSSJ=" + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");

        SFAccessQueue.getInstance().setOnTextCall("", getBaseContext(), url, null, true, true, new SFResonseListener()
        {
            @Override
            protected void onFailure(String message)
            {
                super.onFailure(message);
                DialogUtil.removeDialog(WeightActivity.this);

                toast(message);
            }

            @Override
            protected void onSuccess(Object response)
            {
                DialogUtil.removeDialog(WeightActivity.this);

                if (response != null)
                {
                    JSONArray jsonArray = (JSONArray) response;

                    // dataItems is rebuilt on every load. This also resets the rotation, so the
                    // ids restart at 0, 1, 2 in weight, BMI, body-fat order.
                    dataItems.clear();

                    try
                    {
                        // Weight and BMI are added only together. If reading 0 failed, the list
                        // may hold body fat alone, and updateSummary then writes nothing because
                        // it needs at least two items.
                        if (jsonArray.optJSONObject(0).getBoolean("Result"))
                        {
                            // 体重测量
                            JSONObject json = jsonArray.optJSONObject(0).getJSONObject("Value");
                            weight = json.optDouble("WEI", 0);
                            height = json.optDouble("HEI", 0);
                            HashMap<String, String> item = new HashMap<>();
                            item.put("id", "0");
                            item.put("Key", "WEI");
                            item.put("Des", "体重(kg)");
                            item.put("Name", "体重");
                            item.put("Unit", "kg");
                            // Values are stored already formatted to one decimal, e.g. 68.26
                            // becomes "68.3".
                            item.put("Value", String.format("%.1f", weight));
                            // Weight and BMI share the same J_BMI_Text conclusion.
                            item.put("JG", json.optString("J_BMI_Text"));  //体重结论
                            dataItems.add(item);
                            // BMI
                            item = new HashMap<>();
                            item.put("id", "1");
                            item.put("Key", "BMI");
                            item.put("Des", "BMI");
                            item.put("Name", "BMI");
                            item.put("Unit", "");  // BMI不显示单位
                            item.put("Value", String.format("%.1f", json.optDouble("BMI")));
                            item.put("JG", json.optString("J_BMI_Text"));  // BMI数据结论
                            dataItems.add(item);
                        }

                        if (jsonArray.optJSONObject(1).getBoolean("Result"))
                        {
                            // 体脂率
                            JSONObject json = jsonArray.optJSONObject(1).getJSONObject("Value");
                            json.optDouble("PBF", 0);
                            HashMap<String, String> item = new HashMap<>();
                            item.put("id", "2");
                            item.put("Key", "PBF");
                            item.put("Des", "体脂率(%)");
                            item.put("Name", "体脂率");
                            item.put("Unit", "%");
                            // PBF arrives as a fraction and is stored in percent, e.g. 0.236
                            // becomes "23.6".
                            item.put("Value", String.format("%.1f", json.optDouble("PBF") * 100));
                            item.put("JG", json.optString("J_PBF_Text"));
                            dataItems.add(item);
                        }

                        // 体重
                        if (jsonArray.optJSONObject(2).optBoolean("Result"))
                        {
                            JSONArray arrayList = jsonArray.optJSONObject(2).optJSONArray("Value");

                            // Series are replaced only when the history is non-empty, so an empty
                            // reply keeps the previous entries and bounds.
                            if (arrayList != null && arrayList.length() > 0)
                            {
                                bmiEntries.clear();
                                weightEntries.clear();
                                maxWeight = arrayList.optJSONObject(0).optDouble("WEI");
                                minWeight = arrayList.optJSONObject(0).optDouble("WEI");
                                maxBmi = arrayList.optJSONObject(0).optDouble("BMI");
                                minBmi = arrayList.optJSONObject(0).optDouble("BMI");

                                // The array is walked from its last element to its first, so the
                                // last returned record gets x index 0. Each x index is the series'
                                // current size, so records without WEI or BMI leave no gap. For
                                // example, records r0, r1, r2 become points r2 at 0, r1 at 1 and
                                // r0 at 2.
                                for (int i = 0; i < arrayList.length(); i++)
                                {
                                    if (arrayList.optJSONObject(arrayList.length() - i - 1).has("WEI"))
                                    {
                                        weightEntries.add(new Entry((float) arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("WEI"), weightEntries.size()));
                                        maxWeight = maxWeight > arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("WEI") ? maxWeight : arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("WEI");
                                        minWeight = minWeight < arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("WEI") ? minWeight : arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("WEI");
                                    }

                                    if (arrayList.optJSONObject(arrayList.length() - i - 1).has("BMI"))
                                    {
                                        bmiEntries.add(new Entry((float) arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("BMI"), bmiEntries.size()));
                                        maxBmi = maxBmi > arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("BMI") ? maxBmi : arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("BMI");
                                        minBmi = minBmi < arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("BMI") ? minBmi : arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("BMI");
                                    }
                                }
                            }
                        }

                        // 体脂率
                        if (jsonArray.optJSONObject(3).optBoolean("Result"))
                        {
                            JSONArray arrayList = jsonArray.optJSONObject(3).optJSONArray("Value");

                            if (arrayList != null && arrayList.length() > 0)
                            {
                                pbfEntries.clear();
                                // Bounds are kept in percent, like the entries, so
                                // updateBodyFatRange can add and subtract 10 points directly.
                                maxPbf = arrayList.optJSONObject(0).optDouble("PBF") * 100;
                                minPbf = arrayList.optJSONObject(0).optDouble("PBF") * 100;

                                for (int i = 0; i < arrayList.length(); i++)
                                {
                                    if (arrayList.optJSONObject(arrayList.length() - i - 1).has("PBF"))
                                    {
                                        pbfEntries.add(new Entry((float) arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("PBF") * 100, pbfEntries.size()));
                                        maxPbf = maxPbf > arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("PBF") * 100 ? maxPbf : arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("PBF") * 100;
                                        minPbf = minPbf < arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("PBF") * 100 ? minPbf : arrayList.optJSONObject(arrayList.length() - i - 1).optDouble("PBF") * 100;
                                    }
                                }
                            }
                        }

                        // The summary, and the chart if it is open, are redrawn only after all
                        // four parts are parsed. The rotation timer is then re-armed.
                        updateSummary();
                        scheduleRefresh();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 左右滑动切换显示指标的手势检测
    private GestureDetector gestureDetector = new GestureDetector(getBaseContext(), new GestureDetector.OnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (e2.getX() - e1.getX() > 0 && velocityX > 0)
            {
                // 向右
                shiftItems(1);
            } else if (e2.getX() - e1.getX() < 0 && velocityX < 0)
            {
                // 向左
                shiftItems(-1);
            }

            // Stopping is one-way. autoRefresh is never set back to true, so later reloads through
            // scheduleRefresh will not restart the timer.
            if (autoRefresh)
            {
                handler.removeCallbacks(refreshTask);
                autoRefresh = false;
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }
    });

    // 滑动图表事件
    private void shiftItems(int orientation)
    {
        for (int i = 0; i < dataItems.size(); i++)
        {
            // orientation等于1时，则向右侧滚动，等于-1则向左侧滚动。
            if (orientation == 1)
            {
                // Wrap-around example with three items: id 2 plus one equals the size and becomes
                // "0"; on the left branch, id 0 minus one becomes "2".
                dataItems.get(i).put("id", Integer.parseInt(dataItems.get(i).get("id")) + 1 == dataItems.size() ? "0" : Integer.parseInt(dataItems.get(i).get("id")) + 1 + "");
            } else if (orientation == -1)
            {
                dataItems.get(i).put("id", Integer.parseInt(dataItems.get(i).get("id")) - 1 == -1 ? (dataItems.size() - 1) + "" : Integer.parseInt(dataItems.get(i).get("id")) - 1 + "");
            }
        }

        Collections.sort(dataItems, new Comparator<HashMap<String, String>>()
        {
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs)
            {
                // Ids are compared as numbers rather than strings, so "10" would still sort after
                // "9".
                return new Double(lhs.get("id")).compareTo(new Double(rhs.get("id")));
            }
        });

        updateSummary();
    }

    // 刷新图表上的理想范围标识
    private void updateTargetBand(final int max, final int min, final double upperBand, final double lowerBand)
    {
        idealRangeImage.post(new Runnable()
        {
            @Override
            public void run()
            {
                int gap = chartFrame.getHeight() / (max - min);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, (int) (gap * (max - upperBand)), 0, 0);
                params.height = (int) (gap * (upperBand - lowerBand));
                idealRangeImage.setLayoutParams(params);
            }
        });
    }

    /**
     * Builds the entry popup. measureImage is kept in a field so onActivityResult can swap its
     * icon after a successful bind.
     */
    private void initEntryPopup()
    {
        View entryPopupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_weight_data_entry, null);
        measureImage = (ImageView) entryPopupView.findViewById(R.id.imgMeasure);
        ImageView inputWeightView = (ImageView) entryPopupView.findViewById(R.id.imgInputWeight);
        ImageView closeView = (ImageView) entryPopupView.findViewById(R.id.imgClose);
        measureImage.setOnClickListener(entryClickListener);
        inputWeightView.setOnClickListener(entryClickListener);
        closeView.setOnClickListener(entryClickListener);

        if (isBound)
        {
            measureImage.setImageResource(R.drawable.bg_selector_weightsync);
        } else
        {
            measureImage.setImageResource(R.drawable.bg_selector_weightbind);
        }

        entryPopup = new SFPopupWindow(this, entryPopupView, ListPopupWindow.MATCH_PARENT, ListPopupWindow.WRAP_CONTENT, entryPopupView.findViewById(R.id.pop_layout).getTop());
        entryPopup.setTouchable(true);
        entryPopup.setOutsideTouchable(true);
        entryPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    /**
     * Builds the overflow menu, whose four rows go to menuClickListener. It is sized to its
     * content, unlike the full-width entry popup.
     */
    private void initMenuPopup()
    {
        View menuView = LayoutInflater.from(this).inflate(R.layout.popupwindow_menu_weight, null);
        LinearLayout shareLayout = (LinearLayout) menuView.findViewById(R.id.linearL_Share);
        LinearLayout dataDetailsLayout = (LinearLayout) menuView.findViewById(R.id.linearL_DataDetails);
        LinearLayout setRemindLayout = (LinearLayout) menuView.findViewById(R.id.linearL_SetRemind);
        LinearLayout videoLayout = (LinearLayout) menuView.findViewById(R.id.linearL_Video);

        setRemindLayout.setOnClickListener(menuClickListener);
        dataDetailsLayout.setOnClickListener(menuClickListener);
        shareLayout.setOnClickListener(menuClickListener);
        videoLayout.setOnClickListener(menuClickListener);

        menuPopup = new SFPopupWindow(this, menuView, ListPopupWindow.WRAP_CONTENT, ListPopupWindow.WRAP_CONTENT, menuView.findViewById(R.id.pop_layout).getTop());
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    /**
     * Sets up a bare chart with touch enabled but dragging and scaling off, and hides the legend
     * and all axes. It installs an empty LineData so refreshChart always finds data and only has
     * to add the single data set on first use.
     */
    private void initChart()
    {
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription("暂无测量数据！");
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        // 图例不显示
        lineChart.getLegend().setEnabled(false);
        // x轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setDrawGridLines(false);
        // y轴
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);
        // Line Data
        LineData data = new LineData();
        lineChart.setData(data);
        lineChart.getAxisRight().setEnabled(false);
        // 重画动画
        lineChart.animateX(500);
    }

    /**
     * Plots the history that matches the middle slot and sets the y-range to that series' bounds
     * plus padding. Weight uses 20 kg of padding and a band for BMI 18.4 to 24 at the stored
     * height; at 170 cm that is 53.176 to 69.36 kg, with the factor 10000 converting cm² to m².
     * BMI uses 5 of padding and the band 18.4 to 24. Body fat is handed to updateBodyFatRange.
     */
    private void refreshChart()
    {
        // 没有测量数据时不刷新图表
        if (dataItems.size() < 2)
        {
            return;
        }

        ArrayList<Entry> entries = null;

        if (dataItems.get(1).get("Key").equals("WEI"))
        {
            entries = weightEntries;
            // The int cast truncates, so maxWeight 70.8 gives a ceiling of 90 and the padding can
            // fall just short of the nominal amount.
            lineChart.getAxisLeft().setAxisMaxValue((int) (maxWeight + 20));
            lineChart.getAxisLeft().setAxisMinValue((int) (minWeight - 20));
            updateTargetBand((int) (maxWeight + 20), (int) (minWeight - 20), (24 * height * height) / 10000d, (18.4 * height * height) / 10000d);
        } else if (dataItems.get(1).get("Key").equals("BMI"))
        {
            entries = bmiEntries;
            lineChart.getAxisLeft().setAxisMaxValue((int) (maxBmi + 5));
            lineChart.getAxisLeft().setAxisMinValue((int) (minBmi - 5));
            updateTargetBand((int) (maxBmi + 5), (int) (minBmi - 5), 24, 18.4);
        } else if (dataItems.get(1).get("Key").equals("PBF"))
        {
            entries = pbfEntries;  // 体脂率
            updateBodyFatRange();
        }

        // The x labels are just point indexes "0", "1", and so on, one per entry.
        xLabels.clear();

        assert entries != null;
        for (int i = 0; i < entries.size(); i++)
        {
            String day = "" + i;
            xLabels.add(day);
        }

        LineData data = lineChart.getData();

        if (data != null)
        {
            // Only the first data set is used. It is created on the first refresh; afterwards only
            // its y values are replaced, so switching metrics swaps the points rather than adding
            // a second line.
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);

            if (set == null)
            {
                set = createDataSet();
                data.addDataSet(set);
            }

            set.setYVals(entries);

            ((LineData) lineChart.getData()).setXVals(xLabels);
            ((LineData) lineChart.getData()).notifyDataChanged();
            lineChart.notifyDataSetChanged();
            // Scrolls the view to the end of the x range after the data change.
            lineChart.moveViewToX(data.getXValCount());
        }
    }

    // 体脂率理想范围
    private void updateBodyFatRange()
    {
        double maxBandIdeal = 0;
        double minBandIdeal = 0;

        if (gender == 1)
        {
            // 男性
            if (age >= 18 && age <= 20)
            {
                minBandIdeal = 5;
                maxBandIdeal = 18.9;
            } else if (age >= 21 && age <= 25)
            {
                minBandIdeal = 6.1;
                maxBandIdeal = 21.2;
            } else if (age >= 26 && age <= 30)
            {
                minBandIdeal = 9.5;
                maxBandIdeal = 22.3;
            } else if (age >= 31 && age <= 35)
            {
                minBandIdeal = 10.5;
                maxBandIdeal = 23.4;
            } else if (age >= 36 && age <= 40)
            {
                minBandIdeal = 11.6;
                maxBandIdeal = 24.4;
            } else if (age >= 41 && age <= 45)
            {
                minBandIdeal = 14.8;
                maxBandIdeal = 26.6;
            } else if (age >= 46 && age <= 50)
            {
                minBandIdeal = 15.8;
                maxBandIdeal = 27.7;
            } else if (age >= 51 && age <= 55)
            {
                minBandIdeal = 16.9;
                maxBandIdeal = 28.7;
            } else if (age >= 56)
            {
                minBandIdeal = 18.0;
                maxBandIdeal = 30.8;
            }
        } else if (gender == 2)
        {  // 女性
            if (age >= 18 && age <= 20)
            {
                minBandIdeal = 16.7;
                maxBandIdeal = 29.0;
            } else if (age >= 21 && age <= 25)
            {
                minBandIdeal = 19.3;
                maxBandIdeal = 29.6;
            } else if (age >= 26 && age <= 30)
            {
                minBandIdeal = 19.9;
                maxBandIdeal = 31.5;
            } else if (age >= 31 && age <= 35)
            {
                minBandIdeal = 20.5;
                maxBandIdeal = 32.1;
            } else if (age >= 36 && age <= 40)
            {
                minBandIdeal = 23.1;
                maxBandIdeal = 32.7;
            } else if (age >= 41 && age <= 45)
            {
                minBandIdeal = 23.7;
                maxBandIdeal = 34.4;
            } else if (age >= 46 && age <= 50)
            {
                minBandIdeal = 24.3;
                maxBandIdeal = 35.0;
            } else if (age >= 51 && age <= 55)
            {
                minBandIdeal = 24.9;
                maxBandIdeal = 35.6;
            } else if (age >= 56)
            {
                minBandIdeal = 25.5;
                maxBandIdeal = 37.2;
            }
        }

        lineChart.getAxisLeft().setAxisMaxValue((int) (maxPbf + 10));
        lineChart.getAxisLeft().setAxisMinValue((int) (minPbf - 10));

        updateTargetBand((int) (maxPbf + 10), (int) (minPbf - 10), maxBandIdeal, minBandIdeal);
    }

    /**
     * Builds the single series: a green cubic-Bezier line with round markers on the left axis,
     * with each point's value drawn in small white text.
     */
    private LineDataSet createDataSet()
    {
        LineDataSet set = new LineDataSet(null, "History Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(Color.GREEN);
        set.setCircleColor(Color.GREEN);
        set.setLineWidth(2f);
        set.setCircleRadius(4f);
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);

        return set;
    }

    // 刷新体重、BMI等简报信息
    private void updateSummary()
    {
        // 刷新简要报告数值
        if (dataItems != null && dataItems.size() != 0)
        {
            if (dataItems.size() >= 2)
            {
                leftDesText.setText(dataItems.get(0).get("Des"));
                leftValueText.setText(dataItems.get(0).get("Value"));
                middleDesText.setText(dataItems.get(1).get("Name"));
                middleValueText.setText(dataItems.get(1).get("Value"));
                middleUnitText.setText(dataItems.get(1).get("Unit"));
                jgText.setText(dataItems.get(1).get("JG"));  //BMI数据结论
            }

            if (dataItems.size() == 3)
            {
                rightDesText.setText(dataItems.get(2).get("Des"));
                rightValueText.setText(dataItems.get(2).get("Value"));
            }
        }

        // 刷新图表显示
        if (chartFrame.getVisibility() == View.VISIBLE)
        {
            refreshChart();
        }
    }

    // 定时器轮询
    Handler handler = new Handler();
    Runnable refreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            // 每10秒切换一次显示指标
            shiftItems(1);
            // Re-posts itself, so the middle slot keeps rotating every 10 s until a fling or
            // onDestroy removes the callback.
            handler.postDelayed(this, 10 * 1000);
        }
    };

    private void scheduleRefresh()
    {
        // Called after each successful weight load, including reloads triggered from
        // onActivityResult: one pending rotation at most, and none once a fling stopped it.
        handler.removeCallbacks(refreshTask);
        if (autoRefresh)
            handler.postDelayed(refreshTask, 10 * 1000);
    }

    /**
     * Clears the flag and the pending rotation so the self-reposting task is no longer scheduled
     * once the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        autoRefresh = false;
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    /**
     * Asks for both plan statuses in one call, using the same numbers 12 and 22 that
     * mainClickListener passes as VipType; reply element 0 is handled as diet and element 1 as
     * exercise. Result true or ErrCode 3001 counts as having the plan, ErrCode 3002 records the
     * purchase URL instead, and any other error leaves the flags unchanged. Both panels are loaded
     * afterwards.
     */
    private void requestVipStatus()
    {
        String url = "method=3713&iCJLB=12&guid=" + getGUID() + "\r\n" + "method=3713&iCJLB=22&guid=" + getGUID();

        SFAccessQueue.getInstance().setOnTextCall("3713", this, url, null, true, true, new SFResonseListener()
        {
            @Override
            protected void onFailure(String message)
            {
                super.onFailure(message);

                toast(message);
            }

            @Override
            protected void onSuccess(Object response)
            {
                try
                {
                    JSONObject Diet = ((JSONArray) response).getJSONObject(0);
                    JSONObject Exercise = ((JSONArray) response).getJSONObject(1);

                    if (Diet.getBoolean("Result"))
                    {
                        hasVipDiet = true;
                    } else if (Diet.optInt("ErrCode") == 3002)
                    {
                        hasVipDiet = false;
                        vipDietUrl = Diet.optString("URL");
                    } else if (Diet.optInt("ErrCode") == 3001)
                    {
                        hasVipDiet = true;
                    }

                    //判断是否购买运动方案
                    if (Exercise.getBoolean("Result"))
                    {
                        hasVipExercise = true;
                    } else if (Exercise.optInt("ErrCode") == 3002)
                    {
                        hasVipExercise = false;
                        vipExerciseUrl = Exercise.optString("URL");
                    } else if (Exercise.optInt("ErrCode") == 3001)
                    {
                        hasVipExercise = true;
                    }

                    loadDietData();
                    loadExerciseData();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Without the plan, shows the not-subscribed text. With it, hides both views until today's
     * diet plan arrives. It then sums the SSRL calories of the three meal arrays and shows each
     * meal and the day's total in whole kcal. For example, breakfast 300 and 150, lunch 600 and
     * dinner 500 give 450, 600, 500 and 1550kcal.
     */
    private void loadDietData()
    {
        if (hasVipDiet)
        {
            vipSscLayout.setVisibility(View.GONE);
            noVipSscText.setVisibility(View.GONE);

            // 当天的7日饮食方案
            String url = "method=3717&guid=" + getGUID() + "&dtCDRQ=" + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
            SFAccessQueue.getInstance().setOnTextCall("", this, url, null, true, true, new SFResonseListener()
            {
                @Override
                protected void onFailure(String message)
                {
                    super.onFailure(message);
                    toast(message);
                }

                @Override
                protected void onSuccess(Object response)
                {
                    try
                    {
                        double js_sum = 0;
                        double zc_sum = 0;
                        double wc_sum = 0;
                        double wac_sum = 0;

                        // Unlike the summary request, this reply is a single JSON object. A false
                        // Result leaves the panel hidden, and a missing meal array counts as 0.
                        JSONObject mingcius = (JSONObject) response;

                        if (mingcius.getBoolean("Result"))
                        {
                            vipSscLayout.setVisibility(View.VISIBLE);

                            JSONArray dataArray1 = mingcius.optJSONArray("SSCB1");  //早餐数据
                            JSONArray dataArray2 = mingcius.optJSONArray("SSCB3");  //中餐数据
                            JSONArray dataArray3 = mingcius.optJSONArray("SSCB5");  //晚餐数据

                            if(dataArray1!=null)
                            {
                                for (int i = 0; i < dataArray1.length(); i++)
                                {
                                    zc_sum += dataArray1.optJSONObject(i).optDouble("SSRL");
                                }
                            }

                            if (dataArray2 != null)
                            {
                                for (int i = 0; i < dataArray2.length(); i++)
                                {
                                    wc_sum += dataArray2.optJSONObject(i).optDouble("SSRL");
                                }
                            }

                            if (dataArray3 != null)
                            {
                                for (int i = 0; i < dataArray3.length(); i++)
                                {
                                    wac_sum += dataArray3.optJSONObject(i).optDouble("SSRL");
                                }
                            }

                            js_sum=zc_sum+wc_sum+wac_sum;

                            // DecimalFormat("0") rounds half-even, so 450.5 shows as 450 and 451.5
                            // as 452.
                            jssrlText.setText(new DecimalFormat("0").format(js_sum)+"kcal");
                            zcsrlText.setText(new DecimalFormat("0").format(zc_sum)+"kcal");
                            wcsrlText.setText(new DecimalFormat("0").format(wc_sum)+"kcal");
                            wacsrlText.setText(new DecimalFormat("0").format(wac_sum)+"kcal");
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } else
        {
            vipSscLayout.setVisibility(View.GONE);
            noVipSscText.setVisibility(View.VISIBLE);
            noVipSscText.setText("您尚未开通VIP服务!");
        }
    }

    /**
     * Follows the same pattern as loadDietData for today's exercise plan, but shows only the first
     * YDList entry: its name, its recommended amount and a calorie estimate.
     */
    private void loadExerciseData()
    {
        if (hasVipExercise)
        {
            vipYdLayout.setVisibility(View.GONE);
            noVipYdText.setVisibility(View.GONE);

            String url = "method=3721&guid=" + getGUID() + "&dtYDRQ=" + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
            SFAccessQueue.getInstance().setOnTextCall("", this, url, null, true, true, new SFResonseListener()
            {
                @Override
                protected void onFailure(String message)
                {
                    super.onFailure(message);
                    toast(message);
                }

                @Override
                protected void onSuccess(Object response)
                {
                    try
                    {
                        JSONObject mingcius = (JSONObject) response;

                        if (mingcius.getBoolean("Result"))
                        {
                            vipYdLayout.setVisibility(View.VISIBLE);

                            JSONArray dataArry = mingcius.optJSONArray("YDList");

                            jsxmText.setText(dataArry.getJSONObject(0).optString("YDMC"));
                            ydlText.setText(dataArry.getJSONObject(0).optString("TJYDL"));
                            // Calories are DWRL × current weight × YDSL, rounded to a whole
                            // number, e.g. 0.05 × 60 kg × 30 = 90Kcal. weight comes from
                            // requestWeightData and stays 0 until that reply is parsed, which
                            // makes the estimate 0.
                            rlxhText.setText(Integer.parseInt(new DecimalFormat("0").format(dataArry.optJSONObject(0).optDouble("DWRL")*weight*dataArry.optJSONObject(0).optInt("YDSL")))+"Kcal");
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } else
        {
            vipYdLayout.setVisibility(View.GONE);
            noVipYdText.setVisibility(View.VISIBLE);
            noVipYdText.setText("您尚未开通VIP服务!");
        }
    }
}
