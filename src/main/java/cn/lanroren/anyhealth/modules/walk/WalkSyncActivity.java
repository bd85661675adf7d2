/*
 * Syncs step data from a bracelet into the local pedometer store, then returns RESULT_OK to its
 * caller. Each onResume calls connectDevice, which gets the SFBLE instance with this activity's
 * handler, picks a bracelet driver by standardName and starts a connection. When the handler
 * receives message 21, the user's profile from ShareUtil is pushed to the bracelet. A successful
 * onSetBraceletParam callback then requests sport data, and onGetSportData merges each record into
 * DataManager before finishing. The bracelet driver and SFBLE are released in onDestroy.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.device.FITBAND;
import cn.lanroren.anyhealth.device.HW382H;
import cn.lanroren.anyhealth.util.LogUtil;
import cn.lanroren.anyhealth.util.OtherUtil;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;
import cn.lanroren.pedometer.DataManager;
import cn.lanroren.pedometer.PreferenceService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class WalkSyncActivity extends BaseActivity {
    private ShareUtil shareUtil;
    private TextView titleView;
    private ImageView backImageView;
    private Intent intent;
    private TextView deviceNameView;
    private TextView stateInfoView;
    private ImageView deviceImageView;
    /**
     * Static, so the value read in onCreate is shared by every instance of this activity and
     * outlives any one of them.
     */
    private static String standardName;
    private String bleAddress;
    private String bindDate;
    private DataManager dataManager;
    /**
     * Set once SFBLE_Connect has been called, so later onResume calls do not start a second
     * connection.
     */
    private boolean connecting = false;
    /**
     * Matched in onActivityResult to recognise the reply to the Bluetooth enable request.
     */
    private final int requestCode = 1;
    private SFBLE bleManager;
    private ISFBLEBracelet bracelet;
    /**
     * Built through the shared SFBLEBraceletEntity instance because BraceletParam is an inner
     * class; it is filled and sent each time message 21 arrives.
     */
    private SFBLEBraceletEntity.BraceletParam braceletParam = SFBLEBraceletEntity.getInstance().new BraceletParam();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_devicesysn);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        shareUtil = new ShareUtil(this, "SFAnyhealth");
        intent = getIntent();
        bindDate = intent.getStringExtra("BindDate"); // 绑定时间
        standardName = intent.getStringExtra("standardName"); //手环标识
        bleAddress = intent.getStringExtra("Address"); //手环地址
        dataManager = DataManager.getInstance(this);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        titleView = (TextView)findViewById(R.id.txtTitle);
        titleView.setText(R.string.Walk_Sync);
        backImageView = (ImageView)findViewById(R.id.imgBack);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deviceNameView = (TextView)findViewById(R.id.txtDeviceName);
        deviceNameView.setText(standardName);
        stateInfoView = (TextView)findViewById(R.id.txtStateInfo);
        deviceImageView = (ImageView)findViewById(R.id.imgDevice);
        deviceImageView.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(this,"jkjc/" + intent.getStringExtra("picName")));
    }

    /**
     * 连接手环设备
     */
    private void connectDevice() {
        // The handler passed here is where SFBLE posts its connection messages, which are handled
        // below.
        bleManager = SFBLE.GetInstance(this, handler);
        if (bleManager != null) {//初始化手环SDK
            // Runs on every call, before the connecting check, so a new driver is built and
            // registered as the GATT callback even when a connection is already under way.
            initBracelet();
        }
        if (connecting) {
            return;
        }
        // The returned state picks the branch: 0 starts the connection, 1 only shows the
        // unsupported text, and 2 asks the system to turn Bluetooth on.
        int state = bleManager.SFBLE_Init();//初始化蓝牙
        switch (state) {
            case 0:
                // Reads the address extra straight from the intent; this is the same value stored
                // in bleAddress.
                bleManager.SFBLE_Connect(intent.getStringExtra("Address"));//连接手环
                stateInfoView.setText(R.string.Device_Connecting);
                connecting = true;
                break;
            case 1:
                stateInfoView.setText(R.string.Unsupport_Bluetooth);
                break;
            case 2:
                //打开蓝牙
                startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), requestCode);
                break;
            default:
                break;
        }

    }

    /**
     * Created in a field initializer, so it is bound to the main thread's looper and may update
     * views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 21 shows the connected text and sends the stored user profile, falling
                // back to the defaults shown here when a key is missing.
                case 21:
                    stateInfoView.setText("连接成功");
                    braceletParam.setiCurrentStepsTarget(shareUtil.getIntValue("EverydayStep", 10000));
                    // Step length is scaled by 100 and truncated, so a value of 0.7 from
                    // computeStepLength becomes 70.
                    braceletParam.setiStride((int) (OtherUtil.computeStepLength(shareUtil.getFloatValue("height", 170f)) * 100));
                    // A stored khxb of 2 maps to 0; every other value, including the default 1,
                    // maps to 1.
                    braceletParam.setiSex(shareUtil.getIntValue("khxb", 1) == 2 ? 0 : 1);
                    braceletParam.setiAge(SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "1985-01-01")));
                    braceletParam.setiHeight((int)shareUtil.getFloatValue("height", 170f));
                    braceletParam.setdWeight(shareUtil.getFloatValue("weight", 70f));
                    // Sends the current phone time in yyyyMMddHHmm form along with the profile.
                    braceletParam.setsBraceletTime(SFDateUtil.getStringByFormat(new Date(), "yyyyMMddHHmm"));
                    bracelet.SetBraceletParam(braceletParam);
                    break;
                case 22:
                    stateInfoView.setText(R.string.Device_DisConnect);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picks the driver from standardName; when neither test matches, bracelet keeps its previous
     * value, which is null on first use. The chosen driver is also registered as SFBLE's GATT
     * callback so that it receives the Bluetooth events.
     */
    private void initBracelet() {
        if (standardName.equals("HW382H")) {
            bracelet = new HW382H(bleManager, dataCallback);
            bleManager.SFBLE_SetSFBluetoothGattCallback((ISFBLEGattCallback) bracelet);
        } else if (standardName.contains("FITBAND") && standardName.contains("FITBANDC")) {
            bracelet = new FITBAND(bleManager, dataCallback, new Handler());
            bleManager.SFBLE_SetSFBluetoothGattCallback((ISFBLEGattCallback) bracelet);
        }
    }

    /**
     * Only onSetBraceletParam and onGetSportData act; the other callbacks ignore their data.
     */
    ISFBLEBraceletDataCallback dataCallback = new ISFBLEBraceletDataCallback() {
        @Override
        public void onDiscoverServices(boolean b) {

        }

        @Override
        public void onBindBracelet(boolean b) {

        }

        @Override
        public void onGetBraceletInfo(SFBLEBraceletEntity.BraceletInfo braceletInfo) {

        }

        @Override
        public void onSetBraceletParam(boolean b) {
            // A failed parameter write leaves the screen on the connected text and requests no
            // data.
            if (b) {
                bracelet.GetSportData();
                stateInfoView.setText("数据同步中...");
            }
        }

        @Override
        public void onGetSleepData(List<SFBLEBraceletEntity.SleepInfo> list) {

        }

        @Override
        public void onGetSportData(List<SFBLEBraceletEntity.SportInfo> list) {
            if (list != null) {
                LogUtil.writeLog(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm") + " 取到" + list.size() + "条数据");
                boolean isSuccess = true;
                PreferenceService preferenceService = new PreferenceService(WalkSyncActivity.this);
                preferenceService.setAppName(Constant.APPNAME);
                preferenceService.setUserID(String.valueOf(shareUtil.getIntValue("khbh", 1001)));
                for (int i = 0; i < list.size(); i++) {
                    SFBLEBraceletEntity.SportInfo info = list.get(i);
                    // A record is stored only when dateCompare returns zero or more for the bind
                    // date against the record's getDtCLSJ date. The bind date is first parsed as
                    // yy-MM-dd and then rewritten as yyyy-MM-dd.
                    if (SFDateUtil.dateCompare(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(bindDate, "yy-MM-dd"), "yyyy-MM-dd"), info.getDtCLSJ()) >= 0)
                    {
                        // A non-null array means this date already has a row, so its values are
                        // added to the incoming ones rather than replaced.
                        float[] items = dataManager.getHistoryData(info.getDtCLSJ());
                        if (items != null) {//更新当天的数据
                            // Totals are summed field by field, so an existing items[0] of 3000
                            // plus an incoming getiSJBS of 500 stores 3500. items[3] is not read,
                            // and getDblBMR is written as received rather than added.
                            isSuccess &= dataManager.addTodaySpecificData(
                                    info.getDtCLSJ(), info.getiSJBS() + (int) items[0],
                                    info.getiBXJL() + items[1],
                                    (float) info.getDblRLXH() + items[2],
                                    (float) info.getDblBMR(),
                                    info.getiHDSJ() + (int) items[4],
                                    info.getiKXSJ() + (int) items[5],
                                    info.getiZCHD() + (int) items[6],
                                    info.getiZCKX() + (int) items[7],
                                    info.getiYXSJ() + (int) items[8],
                                    info.getiZCYX() + (int) items[9],
                                    (float) info.getDblHDXH() + items[10],
                                    (float) info.getDblKXXH() + items[11]
                                );
                        } else { //新增当天的数据
                            isSuccess &= dataManager.addTodaySpecificData(
                                    info.getDtCLSJ(), info.getiSJBS(),
                                    info.getiBXJL(),
                                    (float) info.getDblRLXH(),
                                    (float) info.getDblBMR(),
                                    info.getiHDSJ(),
                                    info.getiKXSJ(),
                                    info.getiZCHD(),
                                    info.getiZCKX(),
                                    info.getiYXSJ(),
                                    info.getiZCYX(),
                                    (float) info.getDblHDXH(),
                                    (float) info.getDblKXXH()
                                );
                        }

                        // These six comma-separated strings are parallel lists in which entry j of
                        // each belongs to the same segment. The loop takes its count from the
                        // start list, so each other list needs at least as many entries. Every
                        // entry must parse as a number, or parseInt/parseFloat throws
                        // NumberFormatException.
                        String[] ksSj = info.getAiKSSJ().split(",");
                        String[] jsSj = info.getAiJSSJ().split(",");
                        String[] sj = info.getAiSJBS().split(",");
                        String[] jl = info.getAiBXJL().split(",");
                        String[] zt = info.getAiHDZT().split(",");
                        String[] xh = info.getAdblRLXH().split(",");

                        for (int j = 0; j < ksSj.length; j++) {
                            isSuccess &= dataManager.addTodayData(info.getDtCLSJ(), Integer.parseInt(zt[j]), Integer.parseInt(ksSj[j]), Integer.parseInt(jsSj[j]),
                                    Integer.parseInt(sj[j]), Float.parseFloat(jl[j]), Float.parseFloat(xh[j]));
                        }
                    }
                }
                // Hands RESULT_OK and the launching intent back as soon as the whole list has been
                // processed.
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // A null list disconnects and leaves the activity open.
                bleManager.SFBLE_Disconnect();
            }
        }

        @Override
        public void onGetSetpData(SFBLEBraceletEntity.SportInfo sportInfo) {

        }

        @Override
        public void onGetAllData(JSONObject jsonObject) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancel is handled here; on RESULT_OK the retry happens in onResume.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_CANCELED) {//用户不同意打开蓝牙
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The driver is released before SFBLE itself; either may be null if connectDevice never
        // ran or no driver matched.
        if (bracelet != null) {
            bracelet.UnInit();
        }
        if (bleManager != null) {
            bleManager.SFBLE_UnInit();
        }
    }
}
