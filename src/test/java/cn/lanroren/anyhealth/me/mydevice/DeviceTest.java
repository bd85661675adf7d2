package cn.lanroren.anyhealth.me.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.base.LocalService;
import cn.lanroren.anyhealth.data.DataHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    private ActivityController<DeviceAllActivity> catalogue;

    /** The catalogue's Bluetooth client is a process-wide instance: closing the screen releases it. */
    @After
    public void closeTheCatalogue() {
        catalogue.destroy();
    }

    /** Taps the bind icon of a catalogue entry by its name. */
    private static void bind(DeviceAllActivity all, String name) {
        ExpandableListView list = all.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) {
                    row.findViewById(R.id.imgBind).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void thePhonePedometerIsBoundListedAndUnbound() throws Exception {
        Session.signIn("13800001851");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_Me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lDevice).performClick();
        Intent toMine = shadowOf(main).getNextStartedActivity();
        DeviceMyActivity mine = Robolectric.buildActivity(DeviceMyActivity.class, toMine).setup().get();
        mine.findViewById(R.id.txtContent).performClick();
        catalogue = Robolectric.buildActivity(DeviceAllActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        DeviceAllActivity all = catalogue.get();
        bind(all, "手机计步");
        assertEquals("手机计步", DataHelper.queryDeviceByCategory(all, "sport").standardName);
        assertEquals(LocalService.class.getName(), shadowOf(all.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(true, all.isFinishing());

        mine = Robolectric.buildActivity(DeviceMyActivity.class, toMine).setup().get();
        ListView devices = mine.findViewById(R.id.lvDeviceMy);
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("手机计步", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        row.findViewById(R.id.btnBind).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DataHelper.queryDeviceByCategory(mine, "sport"));
        assertEquals(LocalService.class.getName(), shadowOf(mine.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aBloodPressureMonitorFoundByBluetoothIsBoundForItsCategory() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        catalogue = Robolectric.buildActivity(DeviceAllActivity.class, new Intent().putExtra("category", "bp")).setup();
        DeviceAllActivity all = catalogue.get();
        bind(all, "1688血压计");

        BluetoothDevice monitor = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(monitor).setName("1688BLPS");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(monitor, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(monitor).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection("00:11:22:33:44:66");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("00:11:22:33:44:66", DataHelper.queryDeviceByCategory(all, "bp").Address);
        assertEquals(true, shadowOf(all).getResultIntent().getBooleanExtra("isBind", false));
        assertEquals(true, all.isFinishing());
    }
}
