/*
 * Keeps one BluetoothGatt per device address in a map: requestConnect opens it through
 * connectGatt, and the callback removes and closes it when a disconnect is reported. Service
 * discovery starts as soon as a connection is reported. Callers bind to the service and then use
 * the IBle from getBle, which is null when onCreate found no Bluetooth adapter. Read, write and
 * notification requests return false and broadcast BLE_REQUEST_FAILED when no gatt is held for the
 * address or Android rejects the call. getIntentFilter subscribes to every action this service
 * sends.
 */
package com.landatia.sdk.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the BodyMini scale SDK's BleService (vendor library, not served by any registry): a
 * bound service that drives Android's BluetoothGatt per device address and reports each GATT event
 * as a broadcast with extras "ADDRESS" and, for data, "VALUE".
 */
public class BleService extends Service {
	private static final String PREFIX = "com.landatia.sdk.ble.";
	public static final String BLE_GATT_CONNECTED = PREFIX + "gatt_connected";
	public static final String BLE_REQUEST_FAILED = PREFIX + "request_failed";
	public static final String BLE_GATT_DISCONNECTED = PREFIX + "gatt_disconnected";
	public static final String BLE_SERVICE_DISCOVERED = PREFIX + "service_discovered";
	public static final String BLE_CHARACTERISTIC_READ = PREFIX + "characteristic_read";
	public static final String BLE_CHARACTERISTIC_CHANGED = PREFIX + "characteristic_changed";
	public static final String BLE_CHARACTERISTIC_NOTIFICATION = PREFIX + "characteristic_notification";
	public static final String BLE_CHARACTERISTIC_INDICATION = PREFIX + "characteristic_indication";
	public static final String BLE_CHARACTERISTIC_WRITE = PREFIX + "characteristic_write";
	public static final String EXTRA_ADDR = "ADDRESS";
	public static final String EXTRA_VALUE = "VALUE";
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder binder = new LocalBinder();
	private final Map<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();
	private BluetoothAdapter adapter;

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BLE_GATT_CONNECTED);
		filter.addAction(BLE_REQUEST_FAILED);
		filter.addAction(BLE_GATT_DISCONNECTED);
		filter.addAction(BLE_SERVICE_DISCOVERED);
		filter.addAction(BLE_CHARACTERISTIC_READ);
		filter.addAction(BLE_CHARACTERISTIC_CHANGED);
		filter.addAction(BLE_CHARACTERISTIC_NOTIFICATION);
		filter.addAction(BLE_CHARACTERISTIC_INDICATION);
		filter.addAction(BLE_CHARACTERISTIC_WRITE);
		return filter;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager == null ? null : manager.getAdapter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public IBle getBle() {
		return adapter == null ? null : ble;
	}

	private void broadcast(String action, BluetoothGatt gatt, byte[] value) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_ADDR, gatt.getDevice().getAddress());
		if (value != null) {
			intent.putExtra(EXTRA_VALUE, value);
		}
		sendBroadcast(intent);
	}

	private boolean failed(String address) {
		Intent intent = new Intent(BLE_REQUEST_FAILED);
		intent.putExtra(EXTRA_ADDR, address);
		sendBroadcast(intent);
		return false;
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcast(BLE_GATT_CONNECTED, gatt, null);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				gatts.remove(gatt.getDevice().getAddress());
				gatt.close();
				broadcast(BLE_GATT_DISCONNECTED, gatt, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(BLE_SERVICE_DISCOVERED, gatt, null);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(BLE_CHARACTERISTIC_READ, gatt, c.getValue());
			} else {
				failed(gatt.getDevice().getAddress());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			broadcast(BLE_CHARACTERISTIC_CHANGED, gatt, c.getValue());
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(BLE_CHARACTERISTIC_WRITE, gatt, c.getValue());
			} else {
				failed(gatt.getDevice().getAddress());
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				failed(gatt.getDevice().getAddress());
			} else if (java.util.Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
				broadcast(BLE_CHARACTERISTIC_INDICATION, gatt, null);
			} else {
				broadcast(BLE_CHARACTERISTIC_NOTIFICATION, gatt, null);
			}
		}
	};

	private final IBle ble = new IBle() {
		@Override
		public boolean adapterEnabled() {
			return adapter.isEnabled();
		}

		@Override
		public boolean requestConnect(String address) {
			BluetoothGatt gatt = gatts.get(address);
			if (gatt != null) {
				return gatt.connect() || failed(address);
			}
			gatt = adapter.getRemoteDevice(address).connectGatt(BleService.this, false, callback);
			if (gatt == null) {
				return failed(address);
			}
			gatts.put(address, gatt);
			return true;
		}

		@Override
		public List<BleGattService> getServices(String address) {
			BluetoothGatt gatt = gatts.get(address);
			if (gatt == null) {
				return null;
			}
			List<BleGattService> list = new ArrayList<BleGattService>();
			for (BluetoothGattService s : gatt.getServices()) {
				list.add(new BleGattService(s));
			}
			return list;
		}

		@Override
		public boolean requestCharacteristicNotification(String address, BleGattCharacteristic c) {
			BluetoothGatt gatt = gatts.get(address);
			if (gatt == null || !gatt.setCharacteristicNotification(c.characteristic, true)) {
				return failed(address);
			}
			BluetoothGattDescriptor d = c.characteristic.getDescriptor(CLIENT_CONFIG);
			if (d != null) {
				boolean indicate = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
				d.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
						: BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				return gatt.writeDescriptor(d) || failed(address);
			}
			return true;
		}

		@Override
		public boolean requestReadCharacteristic(String address, BleGattCharacteristic c) {
			BluetoothGatt gatt = gatts.get(address);
			return gatt != null && gatt.readCharacteristic(c.characteristic) || failed(address);
		}

		@Override
		public boolean requestWriteCharacteristic(String address, BleGattCharacteristic c, String remark) {
			BluetoothGatt gatt = gatts.get(address);
			return gatt != null && gatt.writeCharacteristic(c.characteristic) || failed(address);
		}

		@Override
		public void disconnect(String address) {
			BluetoothGatt gatt = gatts.get(address);
			if (gatt != null) {
				gatt.disconnect();
			}
		}
	};
}
