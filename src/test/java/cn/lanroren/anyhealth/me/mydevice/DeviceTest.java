/*
 * Robolectric tests bind and unbind health devices from the device catalogue. Bluetooth LE is
 * simulated with Robolectric shadows: the adapter is switched on, a device is fed to the app's
 * scan callback, and its GATT connection and notifications are driven by hand. Bound devices are
 * read back by category from the app's local database with DataHelper. The catalogue controller is
 * kept in a field, so @After can destroy it and clear the sport, fat and bp categories after every
 * test. The phone pedometer test checks that LocalService is started on bind and stopped on
 * unbind. The bracelet test checks that it is stopped when the bracelet replaces the pedometer.
 */
package cn.lanroren.anyhealth.me.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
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
import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.SFBLE;

import java.time.Duration;
import java.util.UUID;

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

    /** The catalogue's Bluetooth client and the app's database outlive a test: both are released. */
    @After
    public void closeTheCatalogue() {
        // Destroying the activity releases its Bluetooth client before the next test builds
        // another.
        catalogue.destroy();
        for (String category : new String[] {"sport", "fat", "bp"}) {
            // Clears the three categories the tests bind into, so each test starts with none bound
            // there.
            DataHelper.deleteDeviceByCateGory(RuntimeEnvironment.getApplication(), category);
        }
    }

    /** Taps the bind icon of a catalogue entry by its name. */
    private static void bind(DeviceAllActivity all, String name) {
        // Searches every child of every group by its txtName label. It clicks only the first
        // match, and throws if no child matches.
        ExpandableListView list = all.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Child views are built fresh from the adapter, so the click reaches the row's own
                // listener without any layout.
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
        // The user's path: Me tab, the device entry, then the my-devices page's content text,
        // which opens the catalogue.
        main.findViewById(R.id.lDevice).performClick();
        Intent toMine = shadowOf(main).getNextStartedActivity();
        DeviceMyActivity mine = Robolectric.buildActivity(DeviceMyActivity.class, toMine).setup().get();
        mine.findViewById(R.id.txtContent).performClick();
        // Stored in the field, so teardown destroys it even though binding finishes this activity.
        catalogue = Robolectric.buildActivity(DeviceAllActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        DeviceAllActivity all = catalogue.get();
        bind(all, "手机计步");
        // The phone pedometer needs no Bluetooth, so binding stores it in the sport category at
        // once.
        assertEquals("手机计步", DataHelper.queryDeviceByCategory(all, "sport").standardName);
        assertEquals(LocalService.class.getName(), shadowOf(all.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(true, all.isFinishing());

        // Rebuilt from the same intent so the list is read fresh from the database after the bind.
        mine = Robolectric.buildActivity(DeviceMyActivity.class, toMine).setup().get();
        ListView devices = mine.findViewById(R.id.lvDeviceMy);
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("手机计步", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        // A bound device's button offers unbind, and the second button is hidden.
        assertEquals("解绑", ((TextView) row.findViewById(R.id.btnBind)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btnBinds).getVisibility());
        row.findViewById(R.id.btnBind).performClick();
        // Unbinding goes through a confirm dialog; idling runs its work before the database is
        // checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DataHelper.queryDeviceByCategory(mine, "sport"));
        assertEquals(LocalService.class.getName(), shadowOf(mine.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    private static BluetoothAdapter bluetoothOn() {
        Context app = RuntimeEnvironment.getApplication();
        // Declares BLE present, then turns the adapter on and enabled, so the app's Bluetooth
        // checks pass.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The device advertises under its name, is found by the scan and accepts the connection. */
    private static BluetoothGatt foundAndConnected(BluetoothAdapter adapter, String address, String name,
                                                   BluetoothGattService... services) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The name is what the scan result carries, and the tests bind by it: 1688BLPS for the
        // blood pressure monitor, FITBANDC for the bracelet.
        shadowOf(device).setName(name);
        // Expects the app to have started exactly one LE scan. The device is reported to that
        // scan's callback with RSSI -60 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        // Runs the app's reaction to the scan result, which is expected to open a GATT connection
        // to the device.
        shadowOf(Looper.getMainLooper()).idle();
        // The first GATT connection opened to this device.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        for (BluetoothGattService service : services) {
            // Services are added before the connection is reported, so the app's service discovery
            // can find them.
            shadowOf(gatt).addDiscoverableService(service);
        }
        // Reports the connection as made to the app's GATT callback, and idling then runs what it
        // posts.
        shadowOf(gatt).notifyConnection(address);
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    @Test
    public void aScanByServiceFindsTheDeviceItsFilterReports() {
        BluetoothAdapter adapter = bluetoothOn();
        catalogue = Robolectric.buildActivity(DeviceAllActivity.class, new Intent().putExtra("category", "fat")).setup();
        // The SFBLE instance, taken with the catalogue as its context and null as its second
        // argument.
        SFBLE ble = SFBLE.GetInstance(catalogue.get(), null);
        // A scan limited to one service UUID; the 10 and false are passed as they stand.
        ble.SFBLE_StartLeScan(new UUID[]{UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")}, 10, false);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(device).setName("Scale");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        // A device delivered to the scan callback becomes the one SFBLE reports.
        assertEquals(device, ble.SFBLE_GetBluetoothDevice());
    }

    @Test
    public void aBloodPressureMonitorFoundByBluetoothIsBoundForItsCategory() {
        BluetoothAdapter adapter = bluetoothOn();
        catalogue = Robolectric.buildActivity(DeviceAllActivity.class, new Intent().putExtra("category", "bp")).setup();
        DeviceAllActivity all = catalogue.get();
        bind(all, "1688血压计");
        // No services are added: for this monitor, being found and connected is enough to bind.
        foundAndConnected(adapter, "00:11:22:33:44:66", "1688BLPS");

        assertEquals("00:11:22:33:44:66", DataHelper.queryDeviceByCategory(all, "bp").Address);
        // The catalogue returns isBind true and finishes.
        assertEquals(true, shadowOf(all).getResultIntent().getBooleanExtra("isBind", false));
        assertEquals(true, all.isFinishing());
    }

    @Test
    public void aBraceletAnsweringTheBindHandshakeReplacesThePhonePedometer() {
        BluetoothAdapter adapter = bluetoothOn();
        // The phone pedometer is already bound in sport with an empty address, the state a
        // bracelet bind has to replace.
        DataHelper.insertDeviceInfo(RuntimeEnvironment.getApplication(), "手机计步", "手机计步", "", "device_phone.png", "sport", "26-12-01");
        catalogue = Robolectric.buildActivity(DeviceAllActivity.class, new Intent().putExtra("category", "sport")).setup();
        DeviceAllActivity all = catalogue.get();
        bind(all, "FitBand手环");
        // Binding here opens a confirm dialog, and its positive button goes on to the Bluetooth
        // steps.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A UART service with a notify and a write characteristic, under the UUIDs GattAttributes
        // names, for the app to find after connecting.
        BluetoothGattService uart = new BluetoothGattService(UUID.fromString(GattAttributes.FITBAND_UART_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                UUID.fromString(GattAttributes.FITBAND_NOTIFY_character), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        uart.addCharacteristic(notify);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(GattAttributes.FITBAND_WRITE_character),
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        BluetoothGatt gatt = foundAndConnected(adapter, "00:11:22:33:44:77", "FITBANDC", uart);
        // 200 ms of simulated time lets the app's delayed steps after connecting run, up to its
        // first write.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The handshake the app writes to the bracelet.
        assertEquals("AT+BOND\r\n", new String(shadowOf(gatt).getLatestWrittenBytes()));
        // Until the bracelet answers, the sport entry is still the pedometer, with an empty
        // address.
        assertEquals("", DataHelper.queryDeviceByCategory(all, "sport").Address);
        notify.setValue("AT+BOND:OK\r\n".getBytes());
        // The answer is pushed as a change on the notify characteristic, as the device would send
        // it.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();

        // After the OK answer, the sport category holds the bracelet's address, and LocalService
        // has been stopped.
        assertEquals("00:11:22:33:44:77", DataHelper.queryDeviceByCategory(all, "sport").Address);
        assertEquals(LocalService.class.getName(), shadowOf(all.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
