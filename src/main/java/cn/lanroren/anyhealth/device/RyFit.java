/*
 * Bridges a RyFit body-composition scale, driven through the ryfibluetoothlibrary classes, to the
 * app's ISFBLEHabitusScale interface. The constructor calls Init, which creates the library
 * operation objects and registers the one callback object; GetScaleData then connects to the scale
 * by MAC address. Control moves forward through that callback: connect success starts pure guest
 * mode, guest-mode success sends the user's height, age and sex, and a measurement is turned into
 * a ScalesInfo and handed to dataCallBack. The userInfo field is set in GetScaleData and read
 * later in onPureGuestMode, so the two are linked by call order.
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

public class RyFit implements ISFBLEHabitusScale {
    private Context context;
    private ISFBLEHabitusScaleDataCallBack dataCallBack;
    private BluetoothDeviceOpration bluetoothDeviceOpration = null;
    private SFBLEHabitusScaleEntity.UserInfo userInfo;

    public RyFit(Context context, ISFBLEHabitusScaleDataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
        this.context = context;
        this.Init();
    }

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothOpration bluetoothOpration;

    @SuppressLint("NewApi")
    @Override
    public void GetScaleData(String macAddress, SFBLEHabitusScaleEntity.UserInfo userInfo) {
        // Stored for later use: onPureGuestMode reads height, age and sex from it once the scale
        // answers, long after this method returns.
        this.userInfo = userInfo;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // getRemoteDevice only builds a device handle from the address; no connection exists until
        // the delayed connect below runs.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread; the connect then runs on that same thread after
        // 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothOpration.connect(device);
            }
        }, 1000);
    }

    @Override
    public void Init() {
        // Init must run before GetScaleData or UnInit, since both use bluetoothOpration, which
        // stays null until here.
        bluetoothDeviceOpration = new BluetoothDeviceOpration(context);
        bluetoothOpration = new BluetoothOpration(context);
        bluetoothOpration.addBluetoothOprationCallback(bluetoothOprationCallback);

    }

    @Override
    public void UnInit() {
        bluetoothDeviceOpration = null;
        // The callback is removed before disconnect, so the disconnect made here does not reach
        // dataCallBack through onDisconnected.
        bluetoothOpration.removeBluetoothOprationCallback(bluetoothOprationCallback);
        bluetoothOpration.disconnect();
        bluetoothOpration.onDestroy();
    }

    SFBLEHabitusScaleEntity.ScalesInfo scalesInfo;
    /**
     * Single listener for every library event; the handlers with real bodies form the connect,
     * guest mode, user select and measurement sequence, and the empty ones ignore events this
     * adapter does not use.
     */
    BluetoothOprationCallback bluetoothOprationCallback = new BluetoothOprationCallback() {

        @Override
        public void onTestDataInfo(TestDataInfo testDataInfo) {
            scalesInfo = SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();
            try {
                scalesInfo.setSBLX(56);
                // If any parse throws NumberFormatException, the setters after it are skipped, but
                // the partly filled scalesInfo is still passed to onGetScaleData below.
                scalesInfo.setWEI(Double.parseDouble(testDataInfo.getWeight()));

                scalesInfo.setVL(Double.parseDouble(testDataInfo.getInfat()));

                scalesInfo.setAMG(Double.parseDouble(testDataInfo.getBodyage()));

                scalesInfo.setBFM(Double.parseDouble(testDataInfo.getBf()) * Double.parseDouble(testDataInfo.getWeight()) / 100);

                scalesInfo.setBMI(Double.parseDouble(testDataInfo.getBmi()));

                scalesInfo.setBMR(Double.parseDouble(testDataInfo.getBmr()));

                scalesInfo.setBONE(Double.parseDouble(testDataInfo.getBone()));

                scalesInfo.setPBF(Double.parseDouble(testDataInfo.getBf()) / 100);

                scalesInfo.setPBW(Double.parseDouble(testDataInfo.getWatrer()) / 100);

                scalesInfo.setSCF(Double.parseDouble(testDataInfo.getSfat()) * Double.parseDouble(testDataInfo.getWeight()) / 100);

                scalesInfo.setTBW(Double.parseDouble(testDataInfo.getWatrer()) * Double.parseDouble(testDataInfo.getWeight()) / 100);

                // Divides bone by 100 before multiplying by weight, while setBONE above keeps the
                // raw bone value.
                scalesInfo.setMINE(Double.parseDouble(testDataInfo.getBone()) / 100 * Double.parseDouble(testDataInfo.getWeight()));

                // Protein is what remains of weight after fat, mineral and water, clamped at 0 so
                // a negative remainder never reaches the callback.
                scalesInfo.setPROT(scalesInfo.getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE() - scalesInfo.getTBW() > 0 ? scalesInfo.getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE() - scalesInfo.getTBW() : 0);

                // Lean mass is weight minus fat and mineral, also clamped at 0; TBW is not
                // subtracted here, so SLM includes water.
                scalesInfo.setSLM(scalesInfo.getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE() > 0 ? scalesInfo.getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE() : 0);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            dataCallBack.onGetScaleData(scalesInfo);
        }

        @Override
        public void onSelectUserScale(int i) {
            // Status 0 lets the flow continue to the app; any other status ends the session by
            // disconnecting.
            if (i == 0)
                dataCallBack.onSelectUserScale(i);
            else
                bluetoothOpration.disconnect();
        }


        @Override
        public void onSelectAllUser(Context arg0, Intent arg1, List<User> arg2) {

        }

        @Override
        public void onSelectUserScale(List<TestDataInfo> arg0) {

        }

        @Override
        public void onDisconnected(Context arg0, Intent arg1) {
            dataCallBack.onDisconnected();
        }

        @Override
        public void onConnectSuccess(Context arg0, Intent arg1) {
            // After the app is told about the connection, pure guest mode is requested 1000 ms
            // later on a Handler bound to the thread running this callback.
            dataCallBack.onConnectSuccess();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothOpration.pureGestMode();
                }
            }, 1000);
        }

        @Override
        public void onUpdateUser(int arg0) {

        }

        @Override
        public void onWriteNumber(int arg0) {

        }

        @Override
        public void onDeleteUser(int arg0) {

        }

        @Override
        public void onDeleteUserScale(int arg0) {

        }

        @Override
        public void onPureGuestMode(int arg0) {
            // Status 0 means guest mode started; any other value disconnects.
            if (arg0 == 0) {
                // User values go to the scale only when height is 100–220 and age is 10–80. The
                // height is cast to int and sex is padded with a leading "0", e.g. height 172.6,
                // age 35, sex 1 gives "172", "35", "01". Outside those ranges only a toast is
                // shown, and dataCallBack.onPureGuestMode below is still called.
                if (bluetoothOpration != null && userInfo.getdHeight() >= 100 && userInfo.getdHeight() <= 220 && userInfo.getiAge() >= 10 && userInfo.getiAge() <= 80)
                    bluetoothOpration.selectUserScale("09", String.valueOf((int) userInfo.getdHeight()), String.valueOf(userInfo.getiAge()), "0" + userInfo.getiSex());
                else
                    Toast.makeText(context, "Age than 9 and less than 81. Height greater than 99 and less than 221.", Toast.LENGTH_SHORT).show();
                dataCallBack.onPureGuestMode(arg0);
            } else
                bluetoothOpration.disconnect();

        }

        @Override
        public void onGetUserInfo(User arg0) {

        }

        @Override
        public void onCreateNewUser(int arg0) {

        }

        @Override
        public void onQuitPureGuestMode(int arg0) {

        }

        @Override
        public void onResetScaleParam(int arg0) {

        }

        @Override
        public void onReadMacAddress(String macAddress) {
        }

        @Override
        public void onWeight(int arg0, double arg1) {

        }

        @Override
        public void onZero(int arg0) {

        }

        @Override
        public void onUserIsExist(int arg0) {

        }

        @Override
        public void onReadNumber(String arg0) {

        }
    };


}
