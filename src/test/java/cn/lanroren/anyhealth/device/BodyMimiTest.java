/*
 * Drives the BodyMimi scale reader end to end on Robolectric. A real BleService is bound through
 * the shadow application, the reader asks for data for a 30-year-old, 175 cm male, and BleSim
 * plays the scale. After the connection the test checks the user record the app writes. It then
 * stores a full result packet on a readable characteristic and sends one notification, expecting
 * exactly one ScalesInfo whose fields match the packet.
 */
package cn.lanroren.anyhealth.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;

import com.landatia.sdk.ble.BleService;

@RunWith(RobolectricTestRunner.class)
public class BodyMimiTest {
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;

    /** Full result: 61 groups [sign, hundreds, units, hundredths] from byte 4. */
    private static byte[] resultPacket() {
        // 248 bytes is 4 leading bytes plus 61 groups of 4, so group 60 ends exactly at byte 247.
        byte[] p = new byte[248];
        p[2] = 3;
        // Pairs of group index and value. Groups 6 and 30 are filled but not checked below.
        double[][] values = {{3, 47.5}, {6, 10.2}, {9, 2.6}, {12, 36.4}, {15, 15.37}, {18, 23.5},
                {24, 8.5}, {25, 22.6}, {28, 1450}, {29, 31}, {30, 28.3}, {60, 86}};
        for (double[] v : values) {
            // Group g starts at byte 4 + 4g. Its sign byte at offset 0 stays zero because every
            // value here is positive.
            int at = 4 + (int) v[0] * 4;
            // Values are split from hundredths into three bytes. 1450 gives 145000, stored as 14,
            // 50, 0, and 15.37 gives 1537, stored as 0, 15, 37.
            int cents = (int) Math.round(v[1] * 100);
            p[at + 1] = (byte) (cents / 10000);
            p[at + 2] = (byte) (cents / 100 % 100);
            p[at + 3] = (byte) (cents % 100);
        }
        return p;
    }

    @Test
    public void bodyMiniPacketsGiveScalesInfo() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BleSim.adapterOn();
        BleService bleService = Robolectric.setupService(BleService.class);
        // The reader binds BleService, and this answers that bind with a Robolectric-created
        // instance's binder, so the bind succeeds in the test.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BleService.class), bleService.onBind(null));
        final List<SFBLEHabitusScaleEntity.ScalesInfo> results = new ArrayList<>();
        // Only onGetScaleData records anything, collecting every ScalesInfo so the test can
        // require exactly one.
        BodyMimi scale = new BodyMimi(app, new ISFBLEHabitusScaleDataCallBack() {
            public void onConnectSuccess() { }
            public void onDisconnected() { }
            public void onGetScaleData(SFBLEHabitusScaleEntity.ScalesInfo info) { results.add(info); }
            public void onSelectUserScale(int iSelectType) { }
            public void onPureGuestMode(int iUserCount) { }
        });
        SFBLEHabitusScaleEntity.UserInfo user = SFBLEHabitusScaleEntity.getInstance().new UserInfo();
        user.setiSex(1);
        user.setiAge(30);
        user.setdHeight(175);
        scale.GetScaleData(BleSim.ADDRESS, user);
        // Runs main-looper work due within 1.5 s. The app must have opened its GATT client by
        // then, because BleSim.gatt takes the latest one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // notify carries the trigger packet, result holds the full packet, and the write-only
        // characteristic receives the user record checked below.
        BluetoothGattService service = BleSim.service(GattAttributes.BLE_NEW_SCALE_SERVICE_UUID);
        BluetoothGattCharacteristic notify = BleSim.characteristic(service,
                GattAttributes.BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | READ);
        BluetoothGattCharacteristic result = BleSim.characteristic(service,
                GattAttributes.BLE_NEW_SCALE_TEST_RESULT_CHARACTERISTIC_UUID, READ);
        BleSim.characteristic(service, GattAttributes.BLE_NEW_SCALE_SET_USER_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGatt gatt = BleSim.gatt(adapter, service);
        BleSim.connect(gatt);
        // A further 500 ms of main-looper work lets the user record be written before it is
        // compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // user info: male '1', age 30, height 175
        assertArrayEquals(BleSim.bytes(0xBC, 0x01, 0x81, 0x03, '1', 30, 175, 0xD4, 0xC6, 0xC8, 0xD4),
                BleSim.written(gatt));

        // The full packet is placed before the notification, so it is already on the
        // characteristic when the app reacts.
        result.setValue(resultPacket());
        BleSim.send(gatt, notify, BleSim.bytes(0xBC, 0x01, 0x02, 0x00, 0x00, 0, 65, 37));

        assertEquals(1, results.size());
        SFBLEHabitusScaleEntity.ScalesInfo info = results.get(0);
        assertEquals(75, info.getSBLX());
        assertEquals(65.4, info.getWEI(), 1e-4);
        // PBF is the group-18 value 23.5 divided by 100. The other checks read groups 15, 3, 12,
        // 24, 25, 28, 29, 9 and 60 as stored.
        assertEquals(0.235, info.getPBF(), 1e-4);
        assertEquals(15.37, info.getBFM(), 1e-4);
        assertEquals(47.5, info.getSLM(), 1e-4);
        assertEquals(36.4, info.getTBW(), 1e-4);
        assertEquals(8.5, info.getVL(), 1e-4);
        assertEquals(22.6, info.getBMI(), 1e-4);
        assertEquals(1450, info.getBMR(), 1e-4);
        assertEquals(31, info.getAMG(), 1e-4);
        assertEquals(2.6, info.getMINE(), 1e-4);
        assertEquals(86, info.getSCORE());
        scale.UnInit();
    }
}
