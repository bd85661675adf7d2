/*
 * Runs a whole bracelet sync through the app's screens. A signed-in woman's profile goes into
 * shared preferences, an HW382H is recorded as her bound sport device, and the walk dashboard's
 * device button starts WalkSyncActivity for a result. BleSim replays the HW382H packets
 * BraceletTest uses, dated yesterday. The test then checks that the activity finishes with
 * RESULT_OK and that the stored day holds the steps, calories and a woman's basal rate. Once the
 * result reaches the dashboard, the backend must serve the uploaded totals.
 */
package cn.lanroren.anyhealth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.modules.walk.TodayMovementActivity;
import cn.lanroren.anyhealth.modules.walk.WalkSyncActivity;
import cn.lanroren.anyhealth.modules.walk.WalkTest;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.GattAttributes;
import cn.lanroren.pedometer.DataManager;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.backend.AccountArea;
import stub.backend.Backend;

/** A bound HW382H bracelet synced from the walk dashboard through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class WalkSyncTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The stub backend is started once for the whole class.
        Backend.start();
    }

    @Before
    public void freshStores() throws Exception {
        // Each test starts from the stores WalkTest resets.
        new WalkTest().freshStores();
    }

    /** HW382H packet: the given bytes and a trailing checksum (sum of the signed bytes). */
    private static byte[] hw(int... values) {
        byte[] p = new byte[values.length + 1];
        int sum = 0;
        for (int i = 0; i < values.length; i++) {
            p[i] = (byte) values[i];
            sum += p[i];
        }
        // Same builder as in BraceletTest: hw(0x44, 0x03, 2) ends with 0x49, the wrapped sum 73.
        p[values.length] = (byte) sum;
        return p;
    }

    @Test
    public void aWomansBraceletDayIsStoredWithItsTotalsAndUploaded() throws Exception {
        // me.guid is used later to query the uploaded day.
        AccountArea.User me = Session.signIn("13900001420");
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth");
        prefs.setIntValue("khxb", 2);
        prefs.setFloatValue("height", 160f);
        prefs.setFloatValue("weight", 55f);
        prefs.setStringValue("birthDay", "1990-06-15");
        // Age comes from the app's own helper, so the bracelet record below agrees with the
        // profile on any run date.
        int age = SFDateUtil.getAge("1990-06-15");
        String yesterday = WalkTest.day(-1);
        DataHelper.insertDeviceInfo(RuntimeEnvironment.getApplication(), "HW382H", "HW382H", BleSim.ADDRESS, "", "sport",
                SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(WalkTest.day(-2), "yyyy-MM-dd"), "yy-MM-dd"));
        BluetoothAdapter adapter = BleSim.adapterOn();

        TodayMovementActivity today = WalkTest.openWalk();
        today.findViewById(R.id.imgDevice).performClick();
        // The dashboard starts the sync screen for a result, and this same intent is used below to
        // hand the result back.
        Intent sync = shadowOf(today).getNextStartedActivityForResult().intent;
        // setup runs the activity through resume, so it can open its GATT client before
        // BleSim.gatt looks for it.
        ActivityController<WalkSyncActivity> controller = Robolectric.buildActivity(WalkSyncActivity.class, sync).setup();
        BluetoothGattService service = BleSim.service(GattAttributes.HW_SERVICE);
        BluetoothGattCharacteristic notify = BleSim.characteristic(service, GattAttributes.HW_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BleSim.characteristic(service, GattAttributes.HW_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGatt gatt = BleSim.gatt(adapter, service);
        BleSim.connect(gatt);

        // the bracelet holds the phone's user: 55.0 kg, age, 160 cm, stride 64, woman (0), 10000 steps
        BleSim.send(gatt, notify, hw(0x11, 1, 2, 3, 4, 5, 6, 0x02, 0x26, age, 160, 64, 0, 0x00, 0x27, 0x10));
        // Yesterday 09:00 local plus eight hours, as in BraceletTest, so the packets below give
        // 595 steps and 42.2 kcal for yesterday.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(yesterday + " 09:00").getTime() / 1000 + 8 * 3600;
        byte[] time = ByteBuffer.allocate(4).putInt((int) start).array();
        BleSim.send(gatt, notify, hw(0x24, 0x01, time[0], time[1], time[2], time[3],
                150, 200, 120, 50, 0, 10, 0, 10, 5, 12, 90, 40, 100));
        BleSim.send(gatt, notify, hw(0x34, 0x02, 45, 130, 55));
        BleSim.send(gatt, notify, hw(0x44, 0x03, 2));
        BleSim.send(gatt, notify, hw(0x56, 0, 0, 0, 0));

        WalkSyncActivity activity = controller.get();
        // The final packet alone must make the sync screen finish with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // As asserted, day[0] holds steps, day[2] calories and day[3] the basal rate.
        float[] day = DataManager.getInstance(activity).getHistoryData(yesterday);
        assertEquals(595, (int) day[0]);
        // the day's total calories and a woman's basal metabolism
        assertEquals(42.2, day[2], 1e-4);
        // Worked: 1.8 × 160 + 9.6 × 55 + 655 = 1471, less 4.7 per year of age, so age 35 gives
        // 1306.5.
        assertEquals(1.8f * 160 + 9.6f * 55 - 4.7f * age + 655f, day[3], 1e-3);

        // Delivers the sync result to the dashboard, which leads to the upload checked next.
        shadowOf(today).receiveResult(sync, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // Waits until backend method 3125 reports this user's 595 steps.
        Backend.await(() -> Session.call("3125", "method=3125&guid=" + me.guid).optInt("SJBS") == 595);
        // The stored 42.2 kcal comes back as the integer 42.
        assertEquals(42, Session.call("3125", "method=3125&guid=" + me.guid).getInt("RLXH"));
        controller.destroy();
    }
}
