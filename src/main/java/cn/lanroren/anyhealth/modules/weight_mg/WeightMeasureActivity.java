/*
 * Runs one body-composition measurement on a Bluetooth scale, then uploads the reading and closes.
 * onCreate reads the "standardName" and "Address" extras and builds a RyFit or BodyMimi scale
 * object from substrings of the name. Once SFBLE_Init reports ready in onResume, the cached height
 * is loaded and startMeasure sends the user's height, sex and age to the scale. The reading
 * arrives in scaleCallback. saveWeightData then uploads two method-2011 records and caches them. A
 * cached waist/hip lookup follows, and saveBodyMeasures uploads two method-3315 records and
 * finishes. Each step is started from the previous step's asynchronous callback, and the steps
 * share state through the height, scalesInfo, waist and hip fields.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.CacheListener;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.device.BodyMimi;
import cn.lanroren.anyhealth.device.RyFit;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScale;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class WeightMeasureActivity extends BaseActivity {

    /**
     * Base context taken in onCreate and used for the scale constructors, preferences, asset
     * bitmaps and network requests.
     */
    private Context context;
    /**
     * Launching intent, kept so it can be handed back as result data when the screen closes by
     * back key, back icon or a declined Bluetooth request.
     */
    private Intent intent;
    private HealthApp app;
    private ShareUtil pre;
    private SFBLE ble;
    /**
     * Height comes from cache type 6 (key HEI), and waist and hip come from cache type 8 (keys WAI
     * and HIP). Each is set only when its cache lookup succeeds.
     */
    private double height, waist, hip;

    // UI
    private TextView titleText, deviceNameText;
    /**
     * Bound by initViews for this instance of the activity.
     */
    private TextView stateInfoText;
    private ImageView backImage, deviceImage;

    /**
     * Set by createScaleDevice only for RaldeNex, RyFit or BodyMini names, and stays null for any
     * other name.
     */
    private ISFBLEHabitusScale scale;
    /**
     * Latest reading from onGetScaleData. saveWeightData, its success handler and saveBodyMeasures
     * all read it later, after the callback has returned.
     */
    private SFBLEHabitusScaleEntity.ScalesInfo scalesInfo;
    private SFBLEHabitusScaleEntity.UserInfo userInfo;
    private final int defaultMode = 1;
    /**
     * Static, so it is shared by every instance, and each onCreate overwrites it with its own
     * extra. All device-family branching in this class tests substrings of it.
     */
    private static String deviceStandardName;
    private String address;
    /**
     * Set by the scale callbacks. While true, onResume skips BLE init, so coming back to a
     * connected screen does not restart the measurement.
     */
    private boolean connected = false;

    /**
     * Activity Result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the Bluetooth enable request from onResume. If the user declines, the
        // screen closes with RESULT_OK. Otherwise onResume runs again after this and retries
        // SFBLE_Init.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_CANCELED) {
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    //创建体脂仪对象
    private void createScaleDevice() {
        // Either substring makes a RyFit, as in onResume and startMeasure. A name matching neither
        // rule leaves scale null.
        if (deviceStandardName.contains("RaldeNex") || deviceStandardName.contains("RyFit")) {
            scale = new RyFit(context, scaleCallback);
        } else if (deviceStandardName.contains("BodyMini")) {
            scale = new BodyMimi(context, scaleCallback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_devicesysn);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        ble = SFBLE.GetInstance(this, null);
        context = this.getBaseContext();
        intent = getIntent();
        deviceStandardName = intent.getStringExtra("standardName");
        address = intent.getStringExtra("Address");
        app = (HealthApp) getApplication();
        pre = new ShareUtil(context, "SFAnyhealth");
        // scaleCallback is a field initializer, so it is already set when the scale constructor
        // receives it here.
        if (ble != null) {
            createScaleDevice();
        }
        // initViews reads the nickName and picName extras and the context, so it must run after
        // they are set. bindListeners needs backImage, which initViews binds.
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scale object is released before the shared SFBLE instance.
        if (scale != null) {
            scale.UnInit();
        }
        if (ble != null) {
            ble.SFBLE_UnInit();
        }
    }

    //初始化
    @Override
    protected void onResume() {
        super.onResume();
        if (!connected) {
            // Return codes handled: 0 means ready, so the height lookup starts and measurement
            // follows when it answers. 1 shows an unsupported toast. 2 asks the user to turn
            // Bluetooth on under request code 1. Any other code does nothing.
            switch (ble.SFBLE_Init()) {
                case 0:
                    loadHeightFromCache();
                    // The status text is set at once, while the height lookup is still pending.
                    if (deviceStandardName.contains("RaldeNex") || deviceStandardName.contains("RyFit")) {
                        stateInfoText.setText(R.string.Device_Connecting);
                    } else if (deviceStandardName.contains("BodyMini")) {
                        stateInfoText.setText("请脱鞋脱袜站上体质秤开始测量...");
                    }
                    break;
                case 1:
                    toast(R.string.Unsupport_Bluetooth);
                    break;
                case 2:
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    }

    //开始测量
    private void startMeasure() {
        // Maps the stored khxb to the scale's sex code: 1 becomes 1, 2 becomes 0, anything else
        // becomes 1. Only the RaldeNex/RyFit branch uses it; BodyMini gets the stored value
        // unchanged.
        int iSex = 0;
        switch (pre.getIntValue("khxb", 1)) {
            case 1:
                iSex = 1;
                break;
            case 2:
                iSex = 0;
                break;
            default:
                iSex = 1;
                break;
        }
        // UserInfo is an inner class of the entity, so it is created through the entity's
        // instance.
        userInfo = SFBLEHabitusScaleEntity.getInstance().new UserInfo();

        if (deviceStandardName.contains("RaldeNex") || deviceStandardName.contains("RyFit")) {
            userInfo.setdHeight(height);
            userInfo.setiSex(iSex);
            // Age is derived from the stored birthDay, with "" passed when none is stored.
            userInfo.setiAge(SFDateUtil.getAge(pre.getStringValue("birthDay", "")));
            scale.GetScaleData(address, userInfo);
        } else {
            if (deviceStandardName.contains("BodyMini")) {
                userInfo.setiSex(pre.getIntValue("khxb", 1));
                userInfo.setdHeight(height);
                userInfo.setiAge(SFDateUtil.getAge(pre.getStringValue("birthDay", "")));
                scale.GetScaleData(address, userInfo);
            } else
                ble.SFBLE_Connect(address);
        }
    }

    // 获取身高信息
    private void loadHeightFromCache() {
        // 从缓存获取身高
        app.anyhealthCache.getCacheData(getGUID(), 6, "", 1296000L,
                new CacheListener() {
                    @Override
                    public void onReceive(boolean state, HashMap<String, String> hashMap) {
                        if (state) {
                            height = Double.parseDouble(hashMap.get("HEI"));
                            startMeasure();
                        }

                    }
                });

    }

    private void loadWaistHipFromCache() {
        // 从缓存获取腰臀
        app.anyhealthCache.getCacheData(getGUID(), 8, "", 1296000L,
                new CacheListener() {
                    @Override
                    public void onReceive(boolean state, HashMap<String, String> hashMap) {
                        if (state) {
                            waist = Double.parseDouble(hashMap.get("WAI"));
                            hip = Double.parseDouble(hashMap.get("HIP"));
                            saveBodyMeasures();
                        }

                    }
                });
    }

    private void initViews() {
        //标题栏
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(getString(R.string.Weight) + getString(R.string.Measure));
        backImage = (ImageView) findViewById(R.id.imgBack);
        deviceNameText = (TextView) findViewById(R.id.txtDeviceName);
        deviceNameText.setText(intent.getStringExtra("nickName"));
        //测量状态信息显示
        stateInfoText = (TextView) findViewById(R.id.txtStateInfo);
        //设备图片
        deviceImage = (ImageView) findViewById(R.id.imgDevice);
        // The device picture is loaded from assets under "jkjc/" plus the picName extra.
        deviceImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkjc/" + intent.getStringExtra("picName")));
    }

    private void bindListeners() {
        backImage.setOnClickListener(backClickListener);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back icon is handled. It ends with RESULT_OK and the launching intent, the
            // same as the back key.
            switch (v.getId()) {
                case R.id.imgBack:
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    // 维护体脂仪外部回调信息
    private ISFBLEHabitusScaleDataCallBack scaleCallback = new ISFBLEHabitusScaleDataCallBack() {

        @Override
        public void onSelectUserScale(int state) {
            // Only state 0 shows the stand-on prompt. Other states are ignored.
            switch (state) {
                case 0:
                    stateInfoText.setText("请脱鞋脱袜站上体质秤开始测量...");
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onGetScaleData(final SFBLEHabitusScaleEntity.ScalesInfo scalesInfo) {
            // Stored in the field because the upload and cache steps read it after this callback
            // returns.
            WeightMeasureActivity.this.scalesInfo = scalesInfo;
            // A reading that could not be decoded (null) or has a BMI of zero counts as failed, so
            // nothing is uploaded.
            if (scalesInfo != null && scalesInfo.getBMI() > 0.00) {
                saveWeightData();
            } else {
                stateInfoText.setText("测量失败，请重新测量");
            }
        }

        @Override
        public void onDisconnected() {
            // Cleared so that the next onResume runs SFBLE_Init again.
            connected = false;
            stateInfoText.setText(R.string.Device_DisConnect);
        }

        @Override
        public void onConnectSuccess() {
            // Only RaldeNex/RyFit names show the connected text; BodyMini keeps its stand-on
            // prompt.
            connected = true;
            if (deviceStandardName.contains("RaldeNex") || deviceStandardName.contains("RyFit")) {
                stateInfoText.setText(R.string.Device_Connected);
            }
        }

        @Override
        public void onPureGuestMode(int BMI) {
        }
    };

    // 保存体脂仪相关信息
    private void saveWeightData() {
        String params12 = null;
        // Each device family sends its own key set. BodyMini also sends the _L/_H range fields and
        // SCORE.
        if (deviceStandardName.contains("RaldeNex") || deviceStandardName.contains("RyFit")) {
            // MINE and PROT are rounded half-up to two decimals through BigDecimal, for example
            // 3.14159 becomes 3.14, then sent as float.
            params12 = "HEI=" + height
                    + "&WEI=" + scalesInfo.getWEI()
                    + "&BMI=" + scalesInfo.getBMI()
                    + "&VL=" + scalesInfo.getVL()
                    + "&PBW=" + scalesInfo.getPBW()
                    + "&BMR=" + scalesInfo.getBMR()
                    + "&PBF=" + scalesInfo.getPBF()
                    + "&SLM=" + scalesInfo.getSLM()
                    + "&BONE=" + scalesInfo.getBONE()
                    + "&TBW=" + scalesInfo.getTBW()
                    + "&BFM=" + scalesInfo.getBFM()
                    + "&SCF=" + scalesInfo.getSCF()
                    + "&AMG=" + scalesInfo.getAMG()
                    + "&MINE=" + new BigDecimal(scalesInfo.getMINE()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()
                    + "&PROT=" + new BigDecimal(scalesInfo.getPROT()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        } else if (deviceStandardName.contains("BodyMini")) {
            params12 = "HEI=" + height
                    + "&WEI=" + scalesInfo.getWEI()
                    + "&BMI=" + scalesInfo.getBMI()
                    + "&VL=" + scalesInfo.getVL()
                    + "&TBW=" + scalesInfo.getTBW()
                    + "&BMR=" + scalesInfo.getBMR()
                    + "&PBW=" + scalesInfo.getPBW()
                    + "&PBF=" + scalesInfo.getPBF()
                    + "&SLM=" + scalesInfo.getSLM()
                    + "&BFM=" + scalesInfo.getBFM()
                    + "&AMG=" + scalesInfo.getAMG()
                    + "&SMM=" + scalesInfo.getSMM()
                    + "&MINE=" + new BigDecimal(scalesInfo.getMINE()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()
                    + "&PROT=" + new BigDecimal(scalesInfo.getPROT()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()
                    + "&BONE=" + scalesInfo.getBONE()
                    + "&BFM_L=" + scalesInfo.getBFM_L()
                    + "&BFM_H=" + scalesInfo.getBFM_H()
                    + "&BMI_L=" + scalesInfo.getBMI_L()
                    + "&BMI_H=" + scalesInfo.getBMI_H()
                    + "&SMM_L=" + scalesInfo.getSMM_L()
                    + "&SMM_H=" + scalesInfo.getSMM_H()
                    + "&C_BFW=" + scalesInfo.getC_BFW()
                    + "&PBF_L=" + scalesInfo.getPBF_L()
                    + "&PBF_H=" + scalesInfo.getPBF_H()
                    + "&SLM_STA=" + scalesInfo.getSLM_STA()
                    + "&SCORE=" + scalesInfo.getSCORE();
        }
        // Two request lines are joined with CRLF and share guid and the reading's iSBLX. The line
        // with iSJLX=6 carries only HEI and WEI. The line with iSJLX=7 carries the full params12
        // set.
        String params = "method=2011&iSJLX=6&iSBLX=" + scalesInfo.getSBLX() + "&iXM=1&guid=" + getGUID() + "&HEI=" + height +
                "&WEI=" + scalesInfo.getWEI() + "\r\nmethod=2011&iSJLX=7&iSBLX=" + scalesInfo.getSBLX() +
                "&iXM=1&guid=" + getGUID() + "&" + params12;
        SFAccessQueue.getInstance().setOnTextCall("2011", context, params, null, true, true,
                new SFResonseListener() {

                    @Override
                    protected void onFailure(String t) {
                        // A failure only reaches the base listener. The screen stays open and no
                        // status text changes.
                        super.onFailure(t);
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        if (data != null) {
                            JSONArray array = (JSONArray) data;
                            try {
                                // Indexes 0 and 1 are read, matching the two request lines. Both
                                // must report Result true before anything is cached.
                                if (array.getJSONObject(0).getBoolean("Result")
                                        && array.getJSONObject(1).getBoolean("Result")) {
                                    toast("保存成功");
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("WEI", scalesInfo.getWEI() + "");
                                    // The new weight is cached under type 6, the same type the
                                    // height is read from.
                                    app.anyhealthCache.setCacheData(6, map);
                                    HashMap<String, String> weightMap = new HashMap<String, String>();
                                    weightMap.put("WEI", scalesInfo.getWEI() + "");
                                    weightMap.put("BMI", scalesInfo.getBMI() + "");
                                    weightMap.put("VL", scalesInfo.getVL() + "");
                                    weightMap.put("PBW", scalesInfo.getPBW() + "");
                                    weightMap.put("BMR", scalesInfo.getBMR() + "");
                                    weightMap.put("PBF", scalesInfo.getPBF() + "");
                                    weightMap.put("SLM", scalesInfo.getSLM() + "");
                                    // The cache uses the key "Bone", while the upload uses "BONE".
                                    // SMM and the BodyMini range fields are not cached.
                                    weightMap.put("Bone", scalesInfo.getBONE() + "");
                                    weightMap.put("TBW", scalesInfo.getTBW() + "");
                                    weightMap.put("BFM", scalesInfo.getBFM() + "");
                                    weightMap.put("SCF", scalesInfo.getSCF() + "");
                                    weightMap.put("AMG", scalesInfo.getAMG() + "");
                                    app.anyhealthCache.setCacheData(7, weightMap);
                                    // 从缓存获取腰臀围信息
                                    loadWaistHipFromCache();
                                } else {
                                    toast("保存失败");
                                }
                            } catch (JSONException e) {
                                // A malformed response is only logged. There is no toast, and the
                                // screen stays open.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void saveBodyMeasures() {
        // Shared by both 3315 lines. The KHXB default here is 0, while startMeasure defaults khxb
        // to 1.
        String paramStr = "&HEI=" + height + "&WEI=" + scalesInfo.getWEI() +
                "&KHXB=" + pre.getIntValue("khxb", 0) + "&CSRQ=" + pre.getStringValue("birthDay", "");
        // The line with iPGLB=1 sends height, weight, sex, birth date and age. The line with
        // iPGLB=2 sends the same fields plus WAI and HIP.
        String params = "method=3315&iPGLB=1&guid=" + getGUID() + paramStr
                + "&AGE=" + SFDateUtil.getAge(pre.getStringValue("birthDay", "")) +
                "\r\nmethod=3315&iPGLB=2&guid=" + getGUID() + paramStr
                + "&AGE=" + SFDateUtil.getAge(pre.getStringValue("birthDay", "")) + "&WAI=" + waist + "&HIP=" + hip;
        SFAccessQueue.getInstance().setOnTextCall("", context, params, null, true, true,
                new SFResonseListener() {

                    @Override
                    protected void onSuccess(Object data) {
                        if (data != null) {
                            JSONArray array = (JSONArray) data;
                            // Only when both results are true does the returned intent get
                            // IsRefresh=true and RESULT_OK. The finish below runs for any non-null
                            // response, so a rejected save closes the screen without that flag.
                            if (array.optJSONObject(0).optBoolean("Result")
                                    && array.optJSONObject(1).optBoolean("Result")) {
                                Intent intent = getIntent();
                                intent.putExtra("IsRefresh", true);
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                        }
                    }
                });
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always reports RESULT_OK, even when nothing was saved. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, intent);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

}
