/*
 * Adapts a third-party body-composition scale library to the app's habitus-scale interface.
 * GetScaleData connects by MAC address, and the library's callbacks then drive a fixed sequence:
 * after connecting, request guest mode; once guest mode succeeds, send the user's height, age and
 * sex; on a measurement, convert the library's string readings into a ScalesInfo for the app
 * callback. A single static BluetoothOpration is shared, and the static owner field keeps only the
 * most recently initialised instance's callback registered.
 */
package cn.lanroren.anyhealth.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import cn.lanroren.ble.habitusscale.ISFBLEHabitusScale;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;

import com.raldenex.ryfibluetoothlibrary.BluetoothDeviceOpration;
import com.raldenex.ryfibluetoothlibrary.BluetoothOpration;
import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;
import com.raldenex.ryfibluetoothlibrary.listener.BluetoothOprationCallback;

import java.util.List;

public class RaldeNex implements ISFBLEHabitusScale {
    private Context context;
    private ISFBLEHabitusScaleDataCallBack dataCallBack;
    private SFBLEHabitusScaleEntity.UserInfo userInfo;
    private SFBLEHabitusScaleEntity.ScalesInfo scalesInfo;
    private BluetoothDeviceOpration deviceOpration = null;
    /**
     * Shared across instances and replaced by every Init. GetScaleData and the callbacks use
     * whichever object the last Init created.
     */
    public static BluetoothOpration mBluetoothOpration;
    /**
     * The instance whose callback is registered on mBluetoothOpration; Init releases the previous
     * owner first.
     */
    private static RaldeNex owner;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;


    public RaldeNex(Context context, ISFBLEHabitusScaleDataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
        this.context = context;
        Init();
    }

    @Override
    @SuppressLint("NewApi")
    public void GetScaleData(String macAddress,SFBLEHabitusScaleEntity.UserInfo userInfo) {
        this.userInfo = userInfo;
        // Resolves the device from the MAC address, then connects a second later on a Handler
        // bound to the calling thread's Looper, so this must run on a thread that has one.
        bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothOpration.connect(device);
            }
        },1000);
    }

    @Override
    public void Init() {
        // Releasing the previous owner removes its callback, disconnects and destroys its
        // BluetoothOpration before a new one is created.
        if (owner != null) {
            owner.UnInit();
        }
        deviceOpration = new BluetoothDeviceOpration(context);
        mBluetoothOpration = new BluetoothOpration(context);
        mBluetoothOpration.addBluetoothOprationCallback(oprationCallback);
        owner = this;
    }

    @Override
    public void UnInit() {
        // Any instance clears its deviceOpration, but only the current owner shuts down the shared
        // connection, so an instance that has been replaced does nothing more.
        deviceOpration = null;
        if (owner != this) {
            return;
        }
        owner = null;
        mBluetoothOpration.removeBluetoothOprationCallback(oprationCallback);
        mBluetoothOpration.disconnect();
        mBluetoothOpration.onDestroy();
    }
    BluetoothOprationCallback oprationCallback = new BluetoothOprationCallback() {
		@Override
        public void onConnectSuccess(Context context, Intent intent) {
            dataCallBack.onConnectSuccess();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothOpration.pureGestMode();
                }
            },1000);
        }

        @Override
        public void onDisconnected(Context context, Intent intent) {
            dataCallBack.onDisconnected();
        }

        @Override
        public void onWriteNumber(int number) {
        }

        @Override
        public void onReadNumber(String number) {
        }

        @Override
        public void onReadMacAddress(String macAddress) {
        }

        @Override
        public void onPureGuestMode(int code) {
            // Code 0 means guest mode started. The user is sent only when height is 100-220 and
            // age is 10-80, both inclusive; otherwise a toast is shown. onPureGuestMode is
            // reported in both cases. A height of 172.6 and sex 1 are sent as 172 and 01. Any
            // other code disconnects.
            if (code == 0) {
                if (mBluetoothOpration != null && userInfo.getdHeight() >= 100 && userInfo.getdHeight() <= 220 && userInfo.getiAge() >= 10 && userInfo.getiAge() <= 80) {
                    mBluetoothOpration.selectUserScale("09", String.valueOf((int)userInfo.getdHeight()), String.valueOf(userInfo.getiAge()), "0" + userInfo.getiSex());
                } else {
                    Toast.makeText(context, "Age than 9 and less than 81. Height greater than 99 and less than 221", Toast.LENGTH_LONG).show();
                }
                dataCallBack.onPureGuestMode(code);
            } else {
                mBluetoothOpration.disconnect();
            }
        }

        @Override
        public void onSelectAllUser(Context context, Intent intent, List<User> userList) {
        }

        @Override
        public void onDeleteUserScale(int code) {
        }

        @Override
        public void onSelectUserScale(List<TestDataInfo> listScale) {
        }

        @Override
        public void onTestDataInfo(TestDataInfo scalesInfo) {
            double tempDouble = 0.00d;
            // Builds a fresh ScalesInfo for each measurement. Percentages arrive as strings, and
            // masses are derived by multiplying by weight. For example, weight 70, body fat 20,
            // water 55 and bone 4 give BFM 14, PBF 0.2, TBW 38.5, MINE 2.8, PROT 70 - 14 - 2.8 -
            // 38.5 = 14.7 and SLM 53.2. A negative PROT or SLM becomes 0.
            RaldeNex.this.scalesInfo = SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();
            try {
            	RaldeNex.this.scalesInfo.setSBLX(56);
                RaldeNex.this.scalesInfo.setWEI(Double.parseDouble(scalesInfo.getWeight()));
                RaldeNex.this.scalesInfo.setVL(Double.parseDouble(scalesInfo.getInfat()));
                RaldeNex.this.scalesInfo.setAMG(Double.parseDouble(scalesInfo.getBodyage()));
                RaldeNex.this.scalesInfo.setBFM(Double.parseDouble(scalesInfo.getBf()) * Double.parseDouble(scalesInfo.getWeight()) / 100);
                RaldeNex.this.scalesInfo.setBMI(Double.parseDouble(scalesInfo.getBmi()));
                RaldeNex.this.scalesInfo.setBMR(Double.parseDouble(scalesInfo.getBmr()));
                RaldeNex.this.scalesInfo.setBONE(Double.parseDouble(scalesInfo.getBone()));
                RaldeNex.this.scalesInfo.setPBF(Double.parseDouble(scalesInfo.getBf()) / 100);
                RaldeNex.this.scalesInfo.setPBW(Double.parseDouble(scalesInfo.getWatrer()) / 100);
                RaldeNex.this.scalesInfo.setSCF(Double.parseDouble(scalesInfo.getSfat()) * Double.parseDouble(scalesInfo.getWeight()) / 100);
                RaldeNex.this.scalesInfo.setTBW(Double.parseDouble(scalesInfo.getWatrer()) * Double.parseDouble(scalesInfo.getWeight()) / 100);
                RaldeNex.this.scalesInfo.setMINE(Double.parseDouble(scalesInfo.getBone()) / 100 * Double.parseDouble(scalesInfo.getWeight()));
                RaldeNex.this.scalesInfo.setPROT((tempDouble = (RaldeNex.this.scalesInfo.getWEI() - RaldeNex.this.scalesInfo.getBFM() - RaldeNex.this.scalesInfo.getMINE() - RaldeNex.this.scalesInfo.getTBW())) > 0 ? (RaldeNex.this.scalesInfo.getWEI() - RaldeNex.this.scalesInfo.getBFM() - RaldeNex.this.scalesInfo.getMINE() - RaldeNex.this.scalesInfo.getTBW()) : 0);
                RaldeNex.this.scalesInfo.setSLM((tempDouble = (RaldeNex.this.scalesInfo.getWEI() - RaldeNex.this.scalesInfo.getBFM() - RaldeNex.this.scalesInfo.getMINE())) > 0 ? (RaldeNex.this.scalesInfo.getWEI() - RaldeNex.this.scalesInfo.getBFM() - RaldeNex.this.scalesInfo.getMINE()) : 0);
            } catch (NumberFormatException e) {
                // A non-numeric reading stops the conversion at that field, and the partly filled
                // ScalesInfo is still delivered below.
                e.printStackTrace();
            }
            dataCallBack.onGetScaleData(RaldeNex.this.scalesInfo);
        }

        @Override
        public void onSelectUserScale(int code) {
            // Code 0 forwards the successful user selection, and any other code disconnects.
            if (code == 0) {
                dataCallBack.onSelectUserScale(code);
            } else {
                mBluetoothOpration.disconnect();
            }
        }

        @Override
        public void onDeleteUser(int code) {
        }

        @Override
        public void onUserIsExist(int code) {
        }

        @Override
        public void onUpdateUser(int code) {
        }

        @Override
        public void onCreateNewUser(int code) {
        }

        @Override
        public void onWeight(int code, double weight) {
        }

        @Override
        public void onZero(int code) {
        }

        @Override
        public void onGetUserInfo(User info) {
        }

        @Override
        public void onQuitPureGuestMode(int code) {
        }

        @Override
        public void onResetScaleParam(int code) {
        }
	};
}
