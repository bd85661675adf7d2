/*
 * Tests the RyFit scale reader and the library's BluetoothOpration against a fake scale exposing
 * one characteristic that both notifies and accepts writes. Before each test the adapter is turned
 * on and the library's BluetoothService is made bindable. The main test plays the scale's frames
 * in order, checks each reply the app writes, and ends with one ScalesInfo. The second test checks
 * that a connect issued before the binding completes still opens a GATT client.
 */
package cn.lanroren.anyhealth.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;

import com.raldenex.ryfibluetoothlibrary.BluetoothOpration;
import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

@RunWith(RobolectricTestRunner.class)
public class RyFitTest {
    private static final String FFE0 = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String FFE1 = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;

    @Before
    public void bindableService() {
        adapter = BleSim.adapterOn();
        // A bind to BluetoothService is answered with this Robolectric-created instance's binder.
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.onBind(null));
    }

    /**
     * Puts the app's latest GATT client into gattOut[0] and returns FFE1, which carries both
     * notifications and the app's writes.
     */
    private BluetoothGattCharacteristic scale(BluetoothGatt[] gattOut) {
        BluetoothGattService service = BleSim.service(FFE0);
        BluetoothGattCharacteristic ffe1 = BleSim.characteristic(service, FFE1,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE);
        gattOut[0] = BleSim.gatt(adapter, service);
        return ffe1;
    }

    private static void frame(BluetoothGatt gatt, BluetoothGattCharacteristic c, int... bytes) {
        BleSim.send(gatt, c, BleSim.bytes(bytes));
    }

    @Test
    public void scaleFramesGiveBodyComposition() {
        final List<SFBLEHabitusScaleEntity.ScalesInfo> results = new ArrayList<>();
        RyFit ryFit = new RyFit(app, new ISFBLEHabitusScaleDataCallBack() {
            public void onConnectSuccess() { }
            public void onDisconnected() { }
            public void onGetScaleData(SFBLEHabitusScaleEntity.ScalesInfo info) { results.add(info); }
            public void onSelectUserScale(int iSelectType) { }
            public void onPureGuestMode(int iUserCount) { }
        });
        SFBLEHabitusScaleEntity.UserInfo user = SFBLEHabitusScaleEntity.getInstance().new UserInfo();
        user.setdHeight(175);
        user.setiAge(30);
        user.setiSex(1);
        ryFit.GetScaleData(BleSim.ADDRESS, user);
        // Runs main-looper work due within one second, so the app has opened its GATT client
        // before scale looks it up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BluetoothGatt[] gatt = new BluetoothGatt[1];
        BluetoothGattCharacteristic ffe1 = scale(gatt);
        BleSim.connect(gatt[0]);

        frame(gatt[0], ffe1, 0xFB, 0xF8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The app answers the first frame by writing the single byte 0xE1. The next frame carries
        // that byte back.
        assertArrayEquals(BleSim.bytes(0xE1), BleSim.written(gatt[0]));
        frame(gatt[0], ffe1, 0x00, 0xE1, 0x00);
        // guest mode: code 09, height (175 - 100) / 0.5 = 150, age 30, sex 01
        assertArrayEquals(BleSim.bytes(0xC0, 0x09, 150, 30, 0x01), BleSim.written(gatt[0]));
        // Same pattern: this frame carries back the 0xC0 just written.
        frame(gatt[0], ffe1, 0x00, 0xC0, 0x00);
        // weight 70.0, fat 20.0 %, water 55.0 %
        frame(gatt[0], ffe1, 0xD0, 0x02, 0x01, 0x00, 0x10, 0x32, 0x54, 0x36, 0x02, 0xBC, 0x00, 0xC8, 0x02, 0x26);
        // The acknowledgement is 0xFA followed by the frame's first three bytes.
        assertArrayEquals(BleSim.bytes(0xFA, 0xD0, 0x02, 0x01), BleSim.written(gatt[0]));
        // muscle 50.0, bone 4.0 %, BMR 1600, subcutaneous fat 15.0 %, visceral 8, body age 30
        frame(gatt[0], ffe1, 0xD0, 0x02, 0x02, 0x00, 0x01, 0xF4, 0x00, 0x28, 0x06, 0x40, 0x00, 0x96, 0x08, 0x1E);

        // The expected values fit together. BFM 14.0 = 70.0 × 0.20, TBW 38.5 = 70.0 × 0.55, MINE
        // 2.8 = 70.0 × 0.04, PROT 14.7 = 70.0 − 14.0 − 38.5 − 2.8, and BMI 22.9 is 70 / 1.75² ≈
        // 22.86 rounded.
        assertEquals(1, results.size());
        SFBLEHabitusScaleEntity.ScalesInfo info = results.get(0);
        assertEquals(56, info.getSBLX());
        assertEquals(70.0, info.getWEI(), 1e-9);
        assertEquals(22.9, info.getBMI(), 1e-9);
        assertEquals(0.2, info.getPBF(), 1e-9);
        assertEquals(14.0, info.getBFM(), 1e-9);
        assertEquals(38.5, info.getTBW(), 1e-9);
        assertEquals(1600, info.getBMR(), 1e-9);
        assertEquals(8, info.getVL(), 1e-9);
        assertEquals(30, info.getAMG(), 1e-9);
        assertEquals(2.8, info.getMINE(), 1e-9);
        assertEquals(14.7, info.getPROT(), 1e-9);
        ryFit.UnInit();
    }

    @Test
    public void connectRequestedBeforeServiceBindsStillConnects() {
        BluetoothOpration opration = new BluetoothOpration(app);
        // connect is called right after construction, before the main looper is idled.
        opration.connect(adapter.getRemoteDevice(BleSim.ADDRESS));
        BleSim.idle();

        // Exactly one GATT client must exist, so the early request is neither lost nor repeated.
        assertEquals(1, shadowOf(adapter.getRemoteDevice(BleSim.ADDRESS)).getBluetoothGatts().size());
        opration.onDestroy();
    }
}
