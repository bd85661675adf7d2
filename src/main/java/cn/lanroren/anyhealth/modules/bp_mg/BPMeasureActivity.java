/*
 * Connects to a blood-pressure meter over BLE, takes one reading, saves it to the server and
 * returns the server's assessment to the caller. onCreate builds the views and creates the SFBLE
 * instance with a message handler. onResume initialises Bluetooth and connects to the address
 * passed in the intent. The handler's connect message asks the device for a reading, and the data
 * callback then calls uploadBp. A successful save triggers uploadPgResult, which finishes the
 * activity with RESULT_OK. The connected flag, set only by the handler, keeps onResume from
 * reconnecting a link that is already open.
 */
package cn.lanroren.anyhealth.modules.bp_mg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.device.BLPS1688;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bp.ISFBLEBP;
import cn.lanroren.ble.bp.ISFBLEBPDataCallBack;
import cn.lanroren.ble.bp.SFBLEBPEntity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BPMeasureActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backButton;
    private Context context;
    private Intent intent;
    private ImageView deviceImage;
    private TextView deviceNameView;
    private TextView stateView;
    private SFBLEBPEntity.BloodPressureInfos bpInfo;
    private SFBLE ble;
    private ISFBLEBP bpDevice;
    private ShareUtil shareUtil;
    /**
     * Request code that onActivityResult matches to recognise the reply from the system
     * enable-Bluetooth screen.
     */
    private final int REQUEST_ENABLE_BT = 1;
    /**
     * Written only by BleHandler: it becomes true on message 21 and false again on message 22.
     */
    private boolean connected = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                BPMeasureActivity.this.finish();
            }
        }
    };

    /**
     * Invoked by the device object built in initDevice. A null reading is stored but not uploaded,
     * so nothing is sent and the screen stays open.
     */
    private ISFBLEBPDataCallBack bpDataCallback = new ISFBLEBPDataCallBack() {
        @Override
        public void onGetBPInfo(SFBLEBPEntity.BloodPressureInfos infos) {
            bpInfo = infos;
            if (bpInfo != null) {
                uploadBp();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_devicesysn);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        intent = getIntent();
        context = getBaseContext();
        shareUtil = new ShareUtil(context, "SFAnyhealth");

        initViews();
        bindListeners();

        // The handler is created here on the UI thread, so its messages run on that thread and may
        // update the views. If GetInstance yields null, no device is set up and onResume skips all
        // Bluetooth work.
        ble = SFBLE.GetInstance(this, new BleHandler(this));
        if (ble != null) {
            initDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and again on every return to the screen, including the return from
        // the enable-Bluetooth request, so an accepted request leads straight to a new init and
        // connect attempt.
        if (!connected && ble != null) {
            // Only the three handled codes act: 0 connects to the "Address" extra, 1 shows the
            // unsupported toast, and 2 asks the user to turn Bluetooth on. Any other value does
            // nothing.
            switch (ble.SFBLE_Init()) {
                case 0:
                    ble.SFBLE_Connect(intent.getStringExtra("Address"));
                    stateView.setText(R.string.Device_Connecting);
                    break;
                case 1:
                    toast(R.string.Unsupport_Bluetooth);
                    break;
                case 2:
                    startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), REQUEST_ENABLE_BT);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth enabling was refused
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The device is released before the SFBLE instance it was built on.
        if (bpDevice != null) {
            bpDevice.UnInit();
        }
        if (ble != null) {
            ble.SFBLE_UnInit();
        }
    }

    private void initDevice() {
        // Only the "1688BLPS" standard name gets a device. For any other name bpDevice stays null,
        // so a connection produces no reading request. The "standardName" extra must be present,
        // because equals is called on it directly.
        if (intent.getStringExtra("standardName").equals("1688BLPS")) {
            bpDevice = new BLPS1688(ble, bpDataCallback);
            // The same object is also registered as the GATT callback, so BLE events reach it.
            ble.SFBLE_SetSFBluetoothGattCallback((ISFBLEGattCallback) bpDevice);
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(this.getResources().getString(R.string.BP) + this.getResources().getString(R.string.Measure));
        backButton = (ImageView) findViewById(R.id.imgBack);
        deviceNameView = (TextView) findViewById(R.id.txtDeviceName);
        deviceNameView.setText(intent.getStringExtra("nickName"));
        stateView = (TextView) findViewById(R.id.txtStateInfo);
        deviceImage = (ImageView) findViewById(R.id.imgDevice);
        // The picture is loaded from the "jkjc/" folder of the app assets, using the picName extra
        // as the file name.
        deviceImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkjc/" + intent.getStringExtra("picName")));
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
    }

    private void uploadBp() {
        // Parameters are joined by hand into one query string. The three measurement values come
        // from bpInfo exactly as the device reported them.
        String theUrl = "method=2011" +
                "&iSJLX=2" +
                "&iSBLX=74" +
                "&iXM=1" +
                "&guid=" + getGUID() +
                "&SYS=" + bpInfo.getSYS() +
                "&DIA=" + bpInfo.getDIA() +
                "&PR=" + bpInfo.getPR();
        SFAccessQueue.getInstance().setOnTextCall("2011", context, theUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String message) {
                super.onFailure(message);
            }

            @Override
            protected void onSuccess(Object result) {
                // A null result is dropped silently, and the screen stays open.
                if (result == null)
                    return;

                JSONObject data = (JSONObject) result;
                try {
                    if (data.getBoolean("Result")) {
                        toast(R.string.Save_Success);
                        // The assessment request runs only after the reading was saved. When
                        // Result is false, the server's Message is shown instead and the screen
                        // stays open.
                        uploadPgResult();
                    } else {
                        toast(data.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the saved reading together with the user's age, the "khxb" value and the birth date
     * from preferences. A missing birth date is sent as an empty string, and khxb defaults to 0.
     */
    private void uploadPgResult() {
        String models = "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) +
                "&KHXB=" + shareUtil.getIntValue("khxb", 0) +
                "&CSRQ=" + shareUtil.getStringValue("birthDay", "");
        String theUrl = "method=3315" +
                "&iPGLB=4" +
                "&guid=" + getGUID() +
                models +
                "&SYS=" + bpInfo.getSYS() +
                "&DIA=" + bpInfo.getDIA() +
                "&PR=" + bpInfo.getPR();
        SFAccessQueue.getInstance().setOnTextCall("", context, theUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object result) {
                if (result == null)
                    return;

                JSONObject data = (JSONObject) result;
                // The launching intent is returned, so the caller gets back its own extras plus
                // PG4.
                Intent intent = BPMeasureActivity.this.getIntent();
                try {
                    // The activity finishes with RESULT_OK even when Result is false, and the
                    // caller then finds no PG4 extra. Only a JSONException keeps the screen open.
                    if (data.getBoolean("Result")) {
                        intent.putExtra("PG4", data.getInt("Value"));
                    }
                    BPMeasureActivity.this.setResult(RESULT_OK, intent);
                    BPMeasureActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * As an inner class, the handler reads and writes the activity's fields directly.
     */
    class BleHandler extends Handler {

        WeakReference activityRef;

        public BleHandler(BPMeasureActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BPMeasureActivity ac = (BPMeasureActivity) activityRef.get();
            switch (msg.what) {
                // Message 21 marks the link as up and immediately asks the device for a reading.
                case 21:
                    connected = true;
                    if (bpDevice != null) {
                        bpDevice.getBloodPressureInfo();
                    }
                    stateView.setText("设备连接成功，点击开始测量");
                    break;

                case 22:
                    connected = false;
                    stateView.setText(R.string.Device_DisConnect);
                    break;

                default:
                    break;
            }
        }
    }
}
