/*
 * Lets the user pick a device from a catalog read from the bundled Peripheral.json and bind it,
 * storing the choice in the local device table through DataHelper. loadData groups the catalog
 * entries by category into an expandable list, and the adapter's bind buttons call bindOnClick
 * with the row's field map as the view tag. Entries that need Bluetooth go through startScan, and
 * the shared handler then reacts to SFBLE's scan and connect status codes. Sport bands must also
 * finish a bracelet bind, which reports back through braceletCallback. bindDevice is the common
 * last step: it replaces any stored device of the same category, resets today's step data for step
 * sources and closes the screen.
 */
package cn.lanroren.anyhealth.me.mydevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.DeviceAllAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.LocalService;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.device.FITBAND;
import cn.lanroren.anyhealth.device.HW382H;
import cn.lanroren.anyhealth.model.DeviceDataInfo;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.pedometer.DataManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DeviceAllActivity extends BaseActivity {
    private DeviceDataInfo deviceDataInfo;
    /**
     * boundDevices holds the rows already stored in the database and is only handed to the
     * adapter; peripherals is the full parsed catalog.
     */
    private List<DeviceDataInfo.DeviceDataInfos> boundDevices, peripherals;
    /**
     * Replaced by the clicked row's tag in bindOnClick and read later by bindDevice, so a bind
     * always uses the last row the user tapped.
     */
    private HashMap<String, String> selectedDevice;
    private ImageView backButton;
    private TextView titleText;
    public ExpandableListView expandableListView;
    private DeviceAllAdapter adapter;
    /**
     * address is set only when the handler reports a found device, and bindDevice stores it for
     * Bluetooth entries; categoryExtra comes from the launching intent, and null or empty means
     * every group is shown.
     */
    private String bindDate, address, deviceName, category, categoryExtra;
    private Intent resultIntent;
    /**
     * Assigned only in initBracelet, and only for the two band names it checks; for other names it
     * keeps its previous value.
     */
    private ISFBLEBracelet bracelet;
    private SFBLE bluetooth;
    private BluetoothDevice device;
    //是否打开蓝牙
    private boolean bluetoothEnabled = false;
    private List<String> groupTitles;
    /**
     * Holds one inner list per group, added in the same order as groupTitles, so group i of the
     * adapter matches child list i.
     */
    private List<List<DeviceDataInfo.DeviceDataInfos>> childLists;
    private List<DeviceDataInfo.DeviceDataInfos> categoryDevices;
    private int index = 0;
    /**
     * Receives SFBLE's status codes, because it is passed to SFBLE.GetInstance. It also runs the
     * bindDevice Runnable posted from braceletCallback. Each message first removes the open
     * dialog, so one step's progress dialog is closed before the next step's dialog appears.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.removeDialog(DeviceAllActivity.this);
            switch (msg.what) {
                // 找到设备
                case 14:
                    // The device found by the scan is kept, and its address is stored in the field
                    // that bindDevice later writes to the database. The connection then starts
                    // under a new progress dialog, which the next status message removes.
                    device = bluetooth.SFBLE_GetBluetoothDevice();
                    address = device.getAddress();
                    bluetooth.SFBLE_Connect(address);
                    DialogUtil.showProgressDialog(DeviceAllActivity.this, R.drawable.progress_circular, "\u84dd\u7259\u8fde\u63a5\u4e2d");
                    break;
                // 扫描超时
                case 13:
                    // The scan ended without a device, and the dialog removal above has already
                    // closed the scan progress dialog.
                    toast("\u626b\u63cf\u8d85\u65f6");
                    break;
                // 设备未找到
                case 15:
                    toast("\u8bbe\u5907\u672a\u627e\u5230");
                    break;
                // 连接成功
                case 21:
                    toast("\u8fde\u63a5\u6210\u529f");
                    // After connecting, sport devices must first complete the bracelet bind, and
                    // bindDevice then runs from braceletCallback.onBindBracelet. Devices of other
                    // categories are stored right away.
                    if (category.equals("sport")) {
                        bracelet.BindBracelet();
                    } else {
                        bindDevice();
                    }
                    break;
            }

        }
    };

    /**
     * Joins the asset's lines without separators, which keeps JSON valid. On IOException the stack
     * trace is printed and whatever was read so far is returned.
     */
    private String readAsset(String assetName) {
        StringBuilder buffer = new StringBuilder();
        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(getAssets().open(assetName)));
            String line;
            while ((line = in.readLine()) != null)
                buffer.append(line);
            in.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return buffer.toString();
    }


    /**
     * Must run before loadData, which writes to titleText and expandableListView and appends to
     * groupTitles.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        backButton = (ImageView) findViewById(R.id.imgBack);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        selectedDevice = new HashMap<String, String>();
        groupTitles = new ArrayList<>();
    }

    /**
     * Copies the five listed fields of each entry whose category matches into new objects, then
     * appends that list to childLists as the next group. A category with no matches still adds an
     * empty group, so the group count stays equal to the number of titles.
     */
    private void fillCategoryChildren(List<DeviceDataInfo.DeviceDataInfos> device, String category) {
        categoryDevices = new ArrayList<DeviceDataInfo.DeviceDataInfos>();
        for (int i = 0; i < device.size(); i++) {
            // equals is called on the entry's own category, so every catalog entry needs a
            // non-null category.
            if (device.get(i).category.equals(category)) {
                DeviceDataInfo.DeviceDataInfos deviceDataInfos = new DeviceDataInfo.DeviceDataInfos();
                deviceDataInfos.nickName = device.get(i).nickName;
                deviceDataInfos.standardName = device.get(i).standardName;
                deviceDataInfos.Address = device.get(i).Address;
                deviceDataInfos.picName = device.get(i).picName;
                deviceDataInfos.category = device.get(i).category;
                categoryDevices.add(deviceDataInfos);
            }
        }
        childLists.add(categoryDevices);
    }

    /**
     * Rebuilds childLists and the group structure from the asset each time it is called. The title
     * depends only on whether a category extra was given.
     */
    private void loadData() {
        childLists = new ArrayList<>();
        boundDevices = new ArrayList<>();
        peripherals = new ArrayList<>();
        Gson gson = new Gson();
        String jsonData = readAsset("Peripheral.json");
        deviceDataInfo = gson.fromJson(jsonData, DeviceDataInfo.class);
        // The catalog's list replaces the empty list created just above.
        peripherals = deviceDataInfo.Peripheral;
        //获取传入的分类,确定标题是所有设备还是绑定设备
        categoryExtra = getIntent().getStringExtra("category");
        //获取已绑定设备
        boundDevices = (ArrayList) DataHelper.queryDeviceInfos(this);
        //设置设备名称标题
        if (TextUtils.isEmpty(categoryExtra)) {
            titleText.setText(R.string.Device_All);
        } else {
            titleText.setText(R.string.Device_Bind);
        }
        //按照运动,体质,血压将孩子值加入到对应组中
        categoryDevices = new ArrayList<DeviceDataInfo.DeviceDataInfos>();
        // With no category extra, all three groups appear in a fixed order. With sport, fat or bp,
        // only that group appears. Any other value adds no group, so the list stays empty.
        if (TextUtils.isEmpty(categoryExtra)) {
            groupTitles.add("\u8fd0\u52a8");
            groupTitles.add("\u4f53\u8d28");
            groupTitles.add("\u8840\u538b");
            fillCategoryChildren(peripherals, "sport");
            fillCategoryChildren(peripherals, "fat");
            fillCategoryChildren(peripherals, "bp");
        } else if (categoryExtra.equals("sport")) {
            groupTitles.add("\u8fd0\u52a8");
            fillCategoryChildren(peripherals, "sport");
        } else if (categoryExtra.equals("fat")) {
            groupTitles.add("\u4f53\u8d28");
            fillCategoryChildren(peripherals, "fat");
        } else if (categoryExtra.equals("bp")) {
            groupTitles.add("\u8840\u538b");
            fillCategoryChildren(peripherals, "bp");
        }
        expandableListView.setGroupIndicator(null);
        // The adapter gets bindOnClick for its bind buttons, together with the titles, the
        // per-group children and the bound rows read above.
        adapter = new DeviceAllAdapter(DeviceAllActivity.this, bindOnClick, groupTitles, childLists, boundDevices);
        expandableListView.setAdapter(adapter);
        for (int i = 0; i < groupTitles.size(); i++)
            expandableListView.expandGroup(i);
        // Returning true consumes every group click, so the groups expanded above stay open and
        // cannot be collapsed.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceAllActivity.this.finish();
            }
        });
    }

    //适配器中绑定设备按钮监听.
    public View.OnClickListener bindOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must be a HashMap with at least standardName and category,
            // because equals is called on standardName below.
            selectedDevice = (HashMap<String, String>) v.getTag();
            deviceName = selectedDevice.get("standardName");
            category = selectedDevice.get("category");
            // This entry is handled without Bluetooth: it is never scanned for or connected, and
            // bindDevice stores it with an empty address.
            if (deviceName.equals("\u624b\u673a\u8ba1\u6b65")) {
                // If a sport device is already bound, binding this entry replaces it, so the user
                // confirms first; cancelling only closes the dialog.
                if (DataHelper.queryDeviceByCategory(DeviceAllActivity.this, "sport") != null) {
                    DialogUtil.showAlertDialog(DeviceAllActivity.this, R.mipmap.ic_launcher, "\u63d0\u9192", "\u82e5\u91cd\u65b0\u7ed1\u5b9a\u8fd0\u52a8\u8bbe\u5907\u4f1a\u6e05\u7a7a\u5f53\u5929\u6570\u636e\uff0c\u4f60\u786e\u5b9a\u5207\u6362\u6570\u636e\u6e90\u5417\uff1f", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onNegativeClick() {
                            DialogUtil.removeDialog(DeviceAllActivity.this);
                        }

                        @Override
                        public void onPositiveClick() {
                            bindDevice();
                            DialogUtil.removeDialog(DeviceAllActivity.this);
                        }
                    });
                } else {
                    bindDevice();
                }
            } else if (bluetoothEnabled) {
                // Runs before the scan, so a band driver is registered as SFBLE's GATT callback
                // before the connect message arrives.
                initBracelet();
                if (category.equals("sport")) {
                    if (DataHelper.queryDeviceByCategory(DeviceAllActivity.this, "sport") != null) {
                        DialogUtil.showAlertDialog(DeviceAllActivity.this, R.mipmap.ic_launcher, "\u63d0\u9192", "\u82e5\u91cd\u65b0\u7ed1\u5b9a\u8fd0\u52a8\u8bbe\u5907\u4f1a\u6e05\u7a7a\u5f53\u5929\u6570\u636e\uff0c\u4f60\u786e\u5b9a\u5207\u6362\u6570\u636e\u6e90\u5417\uff1f", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onPositiveClick() {
                                startScan();
                            }
                        });
                    } else {
                        startScan();
                    }
                } else {
                    startScan();
                }

            } else {
                toast(R.string.Unsupport_Bluetooth);
            }
        }
    };

    /**
     * Asks SFBLE to scan for the selected name. Only result code 16 is acted on, showing a
     * progress dialog that the handler's next scan message removes.
     */
    private void startScan() {
        // Names containing BodyMini first show an instruction dialog, and their scan starts only
        // when the user confirms it.
        if (deviceName.contains("BodyMini")) {
            DialogUtil.showAlertDialog(DeviceAllActivity.this, R.mipmap.ic_launcher, "\u63d0\u9192", "\u82e5\u9700\u8981\u7ed1\u5b9aBodyMini\u4f53\u8d28\u79e4\uff0c\u9700\u8981\u8131\u978b\u8131\u889c\u7ad9\u5728\u4f53\u8d28\u79e4\u4e0a\uff01", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onNegativeClick() {
                    DialogUtil.removeDialog(DeviceAllActivity.this);
                }

                @Override
                public void onPositiveClick() {
                    switch (bluetooth.SFBLE_StartLeScan(deviceName, 10, false)) {
                        // 开始扫描
                        case 16:
                            DialogUtil.showProgressDialog(DeviceAllActivity.this, R.drawable.progress_circular, "\u84dd\u7259\u626b\u63cf\u4e2d");
                            break;
                    }
                    DialogUtil.removeDialog(DeviceAllActivity.this);
                }
            });
        } else {
            switch (bluetooth.SFBLE_StartLeScan(deviceName, 10, false)) {
                // 开始扫描
                case 16:
                    DialogUtil.showProgressDialog(DeviceAllActivity.this, R.drawable.progress_circular, "\u84dd\u7259\u626b\u63cf\u4e2d");
                    break;
            }
        }
    }

    /**
     * Final step of every bind path, called from the click handlers, from the handler's connect
     * case and from the Runnable posted by braceletCallback. It needs selectedDevice and
     * deviceName set, and also address for Bluetooth devices.
     */
    private void bindDevice() {
        //Insert into db
        SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd");
        bindDate = sf.format(new java.util.Date(System.currentTimeMillis()));
        // Stays true when no device of this category is stored, so the insert alone decides
        // success. Because the old row is deleted first, at most one device per category is kept.
        boolean deleteSuccess = true;
        if (DataHelper.queryDeviceByCategory(DeviceAllActivity.this, selectedDevice.get("category")) != null) {
            deleteSuccess = DataHelper.deleteDeviceByCateGory(DeviceAllActivity.this, selectedDevice.get("category"));
        }
        boolean insertSuccess;
        if (deviceName.equals("\u624b\u673a\u8ba1\u6b65")) {
            insertSuccess = DataHelper.insertDeviceInfo(DeviceAllActivity.this, selectedDevice.get("nickName"), selectedDevice.get("standardName"), "", selectedDevice.get("picName"), selectedDevice.get("category"), bindDate);
        } else {
            insertSuccess = DataHelper.insertDeviceInfo(DeviceAllActivity.this, selectedDevice.get("nickName"), selectedDevice.get("standardName"), address, selectedDevice.get("picName"), selectedDevice.get("category"), bindDate);
        }
        // If either database step fails, nothing below runs: there is no toast, the screen stays
        // open and a connected device is not disconnected.
        if (insertSuccess && deleteSuccess) {
            String strFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
            Date date = new Date(System.currentTimeMillis());
            String strToday = sdf.format(date);
            //绑定设备后清空老数据
            if (deviceName.contains("FITBAND,FITBANDC") || deviceName.equals("HW382H")) {
                //清空今日Step数据
                DataManager.getInstance(this).deleteData(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), strToday));
                // Binding a band stops LocalService, and binding the non-Bluetooth entry starts
                // it; both paths first delete today's step records.
                stopLocalService();
            } else if (deviceName.equals("\u624b\u673a\u8ba1\u6b65")) {
                //清空今日Step数据
                DataManager.getInstance(this).deleteData(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), strToday));
                startLocalService();
            }
            // Every bind except the non-Bluetooth entry went through SFBLE_Connect, so the
            // connection is dropped once the row is stored.
            if (!deviceName.equals("\u624b\u673a\u8ba1\u6b65")) {
                bluetooth.SFBLE_Disconnect();
            }
            //带分类进入时,返回绑定结果
            if (!TextUtils.isEmpty(categoryExtra)) {
                // Only when the screen was opened with a category does it return the launching
                // intent with isBind set to true; otherwise no result is set.
                resultIntent = getIntent();
                resultIntent.putExtra("isBind", true);
                setResult(RESULT_OK, resultIntent);
            }
            toast("\u7ed1\u5b9a\u6210\u529f");
            DeviceAllActivity.this.finish();
        }
    }

    private void startLocalService() {
        Intent intent = new Intent(DeviceAllActivity.this, LocalService.class);
        this.startService(intent);
    }

    private void stopLocalService() {
        Intent intent = new Intent(DeviceAllActivity.this, LocalService.class);
        this.stopService(intent);
    }

    //手环回调
    ISFBLEBraceletDataCallback braceletCallback = new ISFBLEBraceletDataCallback() {

        @Override
        public void onDiscoverServices(boolean bSucess) {
        }

        @Override
        public void onGetBraceletInfo(SFBLEBraceletEntity.BraceletInfo info) {

        }


        // The bracelet code may call this off the main thread, so bindDevice is posted to the
        // handler created with this activity. A failed bind does nothing here.
        @Override
        public void onBindBracelet(boolean bSucess) {
            if (bSucess) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bindDevice();
                    }
                });
            }

        }

        @Override
        public void onSetBraceletParam(boolean bSucess) {

        }

        @Override
        public void onGetSetpData(SFBLEBraceletEntity.SportInfo info) {

        }

        @Override
        public void onGetSportData(List<SFBLEBraceletEntity.SportInfo> listInfo) {

        }

        @Override
        public void onGetSleepData(List<SFBLEBraceletEntity.SleepInfo> listSleep) {

        }

        @Override
        public void onGetAllData(JSONObject jo) {

        }
    };

    /**
     * Chooses the bracelet driver from the selected name and makes it SFBLE's GATT callback, so
     * connection events reach the driver. FITBAND also gets a new Handler on the calling thread.
     */
    private void initBracelet() {
        if (deviceName.equals("HW382H")) {
            bracelet = new HW382H(bluetooth, braceletCallback);
            bluetooth.SFBLE_SetSFBluetoothGattCallback((ISFBLEGattCallback) bracelet);
        } else if (deviceName.contains("FITBAND,FITBANDC")) {
            bracelet = new FITBAND(bluetooth, braceletCallback, new Handler());
            bluetooth.SFBLE_SetSFBluetoothGattCallback((ISFBLEGattCallback) bracelet);
        }
    }

    /**
     * Runs on every onResume and maps SFBLE_Init's result onto bluetoothEnabled. When Bluetooth is
     * off, it asks the system to enable it with request code 1, which onActivityResult handles.
     * Any other return code leaves the flag unchanged.
     */
    public void isOpenBlueTooth() {
        switch (bluetooth.SFBLE_Init()) {
            // 蓝牙未打开
            case 2:
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                bluetoothEnabled = false;
                break;
            // 蓝牙已打开
            case 0:
                bluetoothEnabled = true;
                break;
            // 不支持蓝牙
            case 1:
                bluetoothEnabled = false;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is RESULT_CANCELED, so refusing to turn Bluetooth on closes this screen.
        if (requestCode == 1 && resultCode == 0) {
            toast("\u5fc5\u987b\u6253\u5f00\u84dd\u7259\u624d\u80fd\u7ed1\u5b9a\u8bbe\u5907!");
            bluetoothEnabled = false;
            DeviceAllActivity.this.finish();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            bluetoothEnabled = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_deviceall);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        loadData();
        setupListeners();
        // SFBLE is created here with the handler, so its status messages reach handleMessage; this
        // happens before the first onResume uses it. onDestroy uninitialises it and clears the
        // field.
        if (bluetooth == null) {
            bluetooth = SFBLE.GetInstance(this, handler);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetooth != null) {
            bluetooth.SFBLE_UnInit();
            bluetooth = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isOpenBlueTooth();
    }
}
