/*
 * Runs a bound Android service that holds at most one Bluetooth LE GATT connection and turns its
 * events into broadcasts. A client binds through LocalBinder, calls initialize, then connect with
 * a device address. When the link comes up, the callback starts service discovery, picks
 * characteristic ffe1 inside service ffe0, enables notifications on it and broadcasts
 * ACTION_GATT_SERVICES_DISCOVERED. Incoming values are rebroadcast as hex text in EXTRA_DATA, and
 * WriteValue writes hex-encoded bytes to that same characteristic, so bluetoothGatt and
 * notifyCharacteristic are the state every path shares.
 */
package com.raldenex.ryfibluetoothlibrary.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothService extends Service {

    private static final String logTag = BluetoothService.class.getSimpleName();
    public final static String ACTION_GATT_CONNECTED = "com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.raldenex.ryfibluetoothlibrary.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.raldenex.ryfibluetoothlibrary.le.EXTRA_DATA";

    /**
     * The same characteristic serves both incoming notifications and every WriteValue, so changing
     * this UUID changes both directions.
     */
    public final static UUID UUID_NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private final IBinder localBinder = new LocalBinder();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Passed to connectGatt in connect; every handler here reports to clients only through
     * broadcasts.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // oldStatus carries the operation status. When it is not GATT_SUCCESS, a disconnect is still
        // closed and broadcast, and any other state change is only logged.
        public void onConnectionStateChange(BluetoothGatt gatt, int oldStatus, int NewStates) {
            Log.i(logTag, "oldStatus=" + oldStatus + " NewStates=" + NewStates);
            if (oldStatus == BluetoothGatt.GATT_SUCCESS || NewStates == BluetoothProfile.STATE_DISCONNECTED) {
                if (NewStates == BluetoothProfile.STATE_CONNECTED) {
                    // Broadcasts when connected
                    broadcastAction(ACTION_GATT_CONNECTED);
                    Log.i(logTag, "Connected to GATT server.");
                    // discoverServices is called inside the log message, so deleting this log line
                    // would also stop service discovery; its boolean result only says whether the
                    // request started.
                    Log.i(logTag, "Attempting to start service discovery:" + bluetoothGatt.discoverServices());

                } else if (NewStates == BluetoothProfile.STATE_DISCONNECTED) {
                    // Broadcasts when disconnected.
                    bluetoothGatt.close();
                    // Clearing the field makes WriteValue and disconnect treat the service as
                    // unconnected until connect builds a new handle.
                    bluetoothGatt = null;
                    Log.i(logTag, "Disconnected from GATT server.");
                    broadcastAction(ACTION_GATT_DISCONNECTED);
                }
            }
        }

        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is dropped, so clients never receive
            // ACTION_GATT_SERVICES_DISCOVERED for that connection.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.w(logTag, "onServicesDiscovered received: " + status);
                setupGattServices(gatt.getServices());
            }
        }

        @SuppressWarnings("static-access")
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        // Characteristic read information
        @SuppressWarnings("static-access")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }
    };

    private void setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Returns without effect when initialize has not succeeded or no connection exists; the
        // skip is only logged.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enable);
    }

    private void broadcastAction(String actions) {
        Intent intent = new Intent(actions);
        sendBroadcast(intent);
    }

    // Broadcasts when a new result
    @SuppressWarnings("static-access")
    private void broadcastUpdate(String actions, BluetoothGattCharacteristic mycharacter) {
        Intent intent = new Intent(actions);
        final byte[] data = mycharacter.getValue();
        // A null or empty value still sends the broadcast, just without EXTRA_DATA, so receivers
        // must allow the extra to be absent.
        if (data != null && data.length > 0) {
            final StringBuffer stringBuffer = new StringBuffer(data.length);
            for (byte byteChar : data)
                stringBuffer.append(String.format("%02X ", byteChar));

            intent.putExtra(EXTRA_DATA, stringBuffer.toString());
        }
        sendBroadcast(intent);
    }

    @SuppressWarnings("static-access")
    private void setupGattServices(List<BluetoothGattService> gattServices) {
        Log.i(logTag, "Count is:" + gattServices.size());
        for (BluetoothGattService mygattService : gattServices) {
            Log.i(logTag, mygattService.getUuid().toString());
            Log.i(logTag, UUID_SERVICE.toString());
            // Services other than ffe0 are skipped; if none matches, or it lacks ffe1, nothing is
            // enabled and no discovery broadcast is sent.
            if (!mygattService.getUuid().toString().equalsIgnoreCase(UUID_SERVICE.toString())) continue;
            List<BluetoothGattCharacteristic> gattCharacteristics = mygattService.getCharacteristics();
            Log.i(logTag, "Count is:" + gattCharacteristics.size());
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                Log.i(logTag, gattCharacteristic.getUuid().toString());
                Log.i(logTag, UUID_NOTIFY.toString());
                if (!gattCharacteristic.getUuid().toString().equalsIgnoreCase(UUID_NOTIFY.toString()))
                    continue;
                notifyCharacteristic = gattCharacteristic;
                setNotification(gattCharacteristic, true);
                broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
                // Stops at the first matching characteristic, so notifications are enabled and the
                // broadcast is sent once.
                return;
            }
        }
    }

    // hex translation bytes[]
    public static byte[] hex2Byte(String strInput) {
        // Reads the string two characters at a time as uppercase hex; an odd last character is
        // ignored because the length is halved with integer division. For "A5", High is 10*16=160,
        // Low is 5, and the byte is 0xA5.
        char[] chars = strInput.toCharArray();
        byte[] bytes = new byte[strInput.length() / 2];
        int Hex = 0;
        int High = 0;
        int Low = 0;
        String Digital = "0123456789ABCDEF";
        for (int i = 0; i < bytes.length; i++) {
            // Lowercase or non-hex characters are not rejected: indexOf returns -1 and that value
            // goes into the sum.
            High = (Digital.indexOf(chars[i * 2])) * 16;
            Low = Digital.indexOf(chars[2 * i + 1]);
            Hex = High + Low;
            bytes[i] = (byte) (Hex & 0xFF);
        }
        return bytes;
    }

    /**
     * Builds one byte per argument; arguments at positions 2 and 3 are decimal and are turned into
     * hex first. With ("AB","01","170","5") the result is AB 01 AA 05, because 170 becomes "AA"
     * and "5" is padded to "05". A call with exactly one String resolves to the single-String
     * overload instead.
     */
    public static byte[] hex2Byte(String... strInputs) {
        byte[] bytes = new byte[strInputs.length];
        int Hex = 0;
        int High = 0;
        int Low = 0;
        String Digital = "0123456789ABCDEF";

        for (int i = 0; i < bytes.length; i++) {
            String strInput = strInputs[i];
            // the third and fourth values are decimal numbers
            if (i > 1 && i < 4) {
                strInput = Integer.toHexString(Integer.parseInt(strInput)).toUpperCase();
            }
            if (strInput.length() == 1) {
                strInput = "0" + strInput;
            }
            char[] chars = strInput.toCharArray();
            // Only the first two characters are read, so a decimal argument whose hex form has
            // three or more digits keeps only its leading two.
            High = (Digital.indexOf(chars[0])) * 16;
            Low = Digital.indexOf(chars[1]);
            Hex = High + Low;
            bytes[i] = (byte) (Hex & 0xFF);
        }
        return bytes;
    }

    // Write Value
    public void WriteValue(String strValue) {
        // Copying the field lets the null check and the write use the same handle even if the
        // callback clears bluetoothGatt in between.
        final BluetoothGatt gatt = bluetoothGatt;
        if (bluetoothAdapter == null || gatt == null || notifyCharacteristic == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            // disconnect does nothing when no handle exists, so the explicit broadcast is what
            // tells clients the write did not happen.
            disconnect();
            broadcastAction(ACTION_GATT_DISCONNECTED);
            return;
        }
        notifyCharacteristic.setValue(hex2Byte(strValue));
        gatt.writeCharacteristic(notifyCharacteristic);
    }

    /**
     * Same checks as the single-string WriteValue, but encodes the arguments with the varargs
     * hex2Byte rules.
     */
    public void WriteValue(String... values) {
        final BluetoothGatt gatt = bluetoothGatt;
        if (bluetoothAdapter == null || gatt == null || notifyCharacteristic == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            disconnect();
            broadcastAction(ACTION_GATT_DISCONNECTED);
            return;
        }
        notifyCharacteristic.setValue(hex2Byte(values));
        gatt.writeCharacteristic(notifyCharacteristic);
    }

    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Android's getRemoteDevice throws IllegalArgumentException for a malformed address rather
        // than returning null.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(logTag, "Device not found.  Unable to connect.");
            return false;
        } else if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // autoConnect false asks for a direct connection; returning true only means the attempt
        // began, and the outcome arrives in onConnectionStateChange.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.d(logTag, "Trying to create a new connection.");
        return true;
    }

    public void disconnect() {
        if (bluetoothGatt == null) {
            Log.w(logTag, "mBluetoothGatt not initialized");
            return;
        }
        // This only requests the disconnect. Closing and the broadcast happen in the callback on
        // STATE_DISCONNECTED.
        bluetoothGatt.disconnect();
    }

    //  Check adapter
    public boolean initialize() {
        // The manager is cached after the first success, while the adapter is fetched again on
        // every call; connect returns false until this has succeeded.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(logTag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(logTag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public IBinder onBind(Intent paramIntent) {
        // Clients in the same process get this service instance through LocalBinder.getService.
        return localBinder;
    }

    public void onCreate() {
        super.onCreate();
    }

    public boolean onUnbind(Intent paramIntent) {
        return super.onUnbind(paramIntent);
    }

    public void onDestroy() {
        // Closes any open handle directly; no disconnect broadcast is sent from here.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }
}
