/*
 * Fakes one BLE peripheral at a fixed address for Robolectric tests. A test turns the adapter on
 * with adapterOn and lets the app open its GATT client. It then builds services and
 * characteristics, hands them to that client with gatt, reports the link with connect, plays
 * traffic with send and reads the app's last write with written. connect and send end by idling
 * the main looper, so work they post has run before the test asserts.
 */
package cn.lanroren.anyhealth.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** A simulated BLE peripheral on Robolectric's Bluetooth shadows. */
public final class BleSim {
    /**
     * Every helper below talks to this one remote device, so the code under test must be asked to
     * connect to this address.
     */
    public static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Declares BLE support in the package manager and puts the shadow adapter in the on and
     * enabled state, so code that checks either sees a usable radio.
     */
    public static BluetoothAdapter adapterOn() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The app's latest GATT client for ADDRESS, offering the given services. */
    public static BluetoothGatt gatt(BluetoothAdapter adapter, BluetoothGattService... services) {
        // Takes the GATT client created last for ADDRESS. gatts.get throws
        // IndexOutOfBoundsException when the app has not opened one yet, so callers must let that
        // happen first.
        java.util.List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        for (BluetoothGattService s : services) {
            // Registers each service for discovery and allows notification on every characteristic
            // in it, so a client that discovers and then subscribes finds them.
            shadowOf(gatt).addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                shadowOf(gatt).allowCharacteristicNotification(c);
            }
        }
        return gatt;
    }

    public static BluetoothGattService service(String uuid) {
        return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    public static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        // Each characteristic gets the standard client characteristic configuration descriptor
        // (0x2902), writable, so a client enabling notifications has a descriptor to write.
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    public static void connect(BluetoothGatt gatt) {
        // Reports the link as connected to the app's GATT callback, then runs what that posts.
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle();
    }

    /** The peripheral sends a notification or indication. */
    public static void send(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
        // The two-argument callback carries no value of its own, so the value must be set on the
        // characteristic before the call.
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle();
    }

    public static byte[] written(BluetoothGatt gatt) {
        // Only the most recent write is returned, so tests check each command right after the step
        // that triggers it.
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets tests write bytes as ints. Each value is cut to its low 8 bits, so 0xBC becomes the
     * byte -68 and 300 would become 44.
     */
    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
