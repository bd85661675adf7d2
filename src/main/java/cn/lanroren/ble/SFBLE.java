/*
 * Wraps one Android BLE central session. SFBLE_Init gets the adapter, a scan by name or by service
 * UUIDs finds a device, and SFBLE_Connect opens GATT to an address for the read, write and
 * notification helpers. Connection changes and scan results go to the Handler as messages, while
 * discovery, reads, notifications and writes go to the ISFBLEGattCallback, which must be set
 * before connecting. SFBLE_Init must succeed before any scan, since the scan methods use
 * bluetoothAdapter directly. A scan either blocks the caller on a ScanWaiter thread or returns at
 * once with a Handler timeout.
 */
package cn.lanroren.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class SFBLE {
	/**
	 * GetInstance shares this instance until SFBLE_UnInit clears it.
	 */
	private static SFBLE instance = null;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothManager bluetoothManager;
	private String deviceAddress;
	private BluetoothGatt gatt;
	private Context context;
	private Handler handler;
	private volatile boolean scanning = false;
	/**
	 * Each scan bumps this counter, so a delayed timeout left from an older scan sees a different
	 * value and does nothing.
	 */
	private volatile int scanGeneration = 0;
	private String targetDeviceName = "";
	private boolean resultReported = false;
	private LeScanCallback leScanCallback = null;
	private BluetoothGattCallback bluetoothGattCallback = null;
	private BluetoothDevice bluetoothDevice;
	private ISFBLEGattCallback gattListener;

	/**
	 * The first call fixes the context and handler. Later calls return the same object and ignore
	 * their arguments.
	 */
	public static SFBLE GetInstance(final Context c, final Handler h) {
		if (instance == null) {
			instance = new SFBLE(c, h);
		}
		return instance;
	}

	private SFBLE(Context c, Handler h) {
		context = c;
		handler = h;
		// Below API 18 both callbacks stay null; SFBLE_Init returns 1 on such devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			initLeScanCallback();
			initGattCallback();
		}
	}

	private void postMessage(int msg, Object obj) {
		Message message = this.handler.obtainMessage();
		message.what = msg;
		if (obj != null)
			message.obj = obj;
		this.handler.sendMessage(message);
	}

	// 回调状态码: 21 已连接, 22 已断开, 23 服务已发现, 24 读到数据, 25 写入完成
	private void initGattCallback() {
		bluetoothGattCallback = new BluetoothGattCallback() {
			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic) {
				// Notified values use the same code 24 as successful reads, so the listener cannot
				// tell them apart by code.
				gattListener.onReceive(24,
						characteristic);

			}

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					gattListener.onReceive(24,
							characteristic);
				}
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					gattListener.onReceive(25,
							characteristic);
				}
			}

			@Override
			public void onConnectionStateChange(BluetoothGatt gatt,
					int status, int newState) {
				// Connection changes go to the Handler, not to gattListener. Intermediate states
				// such as connecting are not reported.
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					postMessage(21, null);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					postMessage(22, null);
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					gattListener
							.onReceive(23,
									null);
				}
			}
		};
	}

	public boolean SFBLE_Connect(String address) {
		boolean result = true;
		if ((bluetoothAdapter == null) || (address == null))
			result = false;
		else {
			// For the same address with a kept gatt, the existing object reconnects, and the
			// result is false only if connect() refuses.
			if (deviceAddress != null && address.equals(deviceAddress)
					&& gatt != null) {
				if (!gatt.connect())
					result = false;
			} else {
				BluetoothDevice device = bluetoothAdapter
						.getRemoteDevice(address);
				if (device == null) {
					result = false;
				} else {
					// The previous gatt is closed before a new one opens, so only one connection
					// object is held. autoConnect false asks for a direct attempt. A true result
					// only means the attempt started; message 21 confirms the link.
					if (gatt != null)
						gatt.close();
					gatt = device
							.connectGatt(this.context, false, bluetoothGattCallback);
					deviceAddress = address;
				}
			}
		}
		return result;
	}

	public void SFBLE_Disconnect() {
		if ((bluetoothAdapter == null) || (gatt == null)) {
			return;
		}
		// Only disconnects; gatt stays open for a later SFBLE_Connect and is closed in
		// SFBLE_UnInit or when SFBLE_Connect moves to another address.
		gatt.disconnect();
	}

	public boolean SFBLE_DiscoverServices() {
		if (gatt == null)
			return false;
		return gatt.discoverServices();
	}

	public BluetoothDevice SFBLE_GetBluetoothDevice() {
		return this.bluetoothDevice;
	}

	public BluetoothGattCharacteristic SFBLE_GetCharacteristic(
			BluetoothGattService xgattservice, UUID characteristic) {
		if (xgattservice == null)
			return null;
		return xgattservice.getCharacteristic(characteristic);
	}

	public List<BluetoothGattCharacteristic> SFBLE_GetCharacteristics(
			BluetoothGattService xgattservice) {
		if (xgattservice == null)
			return null;
		return xgattservice.getCharacteristics();
	}

	public BluetoothGattService SFBLE_GetSupportedGattService(UUID service) {
		if (gatt == null)
			return null;
		return gatt.getService(service);
	}

	public List<BluetoothGattService> SFBLE_GetSupportedGattServices() {
		if (gatt == null)
			return null;
		return gatt.getServices();
	}

	// 返回值: 0 成功, 1 不支持BLE, 2 蓝牙未开启
	public int SFBLE_Init() {
		int result;
		// Without the BLE feature, or below API 18, or without a manager or adapter, the result is
		// 1. A disabled adapter gives 2, and only an enabled one gives 0.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			result = 1;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (bluetoothManager == null) {
				bluetoothManager = (BluetoothManager) context
						.getSystemService(Context.BLUETOOTH_SERVICE);
				if (bluetoothManager == null)
					return 1;
			}
			bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null)
				return 1;
			if (!bluetoothAdapter.isEnabled()) {
				return 2;
			} else {
				result = 0;
			}
		} else {
			result = 1;
		}
		return result;
	}

	private void initLeScanCallback() {
		leScanCallback = new LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// Devices with no name are skipped, even when the UUID filter matched them.
				String name = device.getName();
				if (name != null) {
					if (name.length() > 0) {
						// The advertised name must be contained in the target, not the other way
						// round: target "ScaleX1" matches a device named "Scale". The
						// UUID-filtered scan clears the target name, so any named device that
						// its filter reports matches.
						if (targetDeviceName == null || targetDeviceName.contains(name)) {
							// The first match wins. It is stored, and clearing scanning ends a
							// waiting ScanWaiter and turns any pending timeout into a no-op before
							// the scan stops.
							bluetoothDevice = device;
							scanning = false;
							SFBLE_StopLeScan();
							if (!resultReported) {
								// 14: 扫描到目标设备
								postMessage(
										14,
										null);
							}
						}
					}
				}
			}
		};
	}

	public void SFBLE_ReadCharacteristic(
			BluetoothGattCharacteristic xgattcharacteristic) {
		if ((bluetoothAdapter == null) || (gatt == null))
			return;
		gatt.readCharacteristic(xgattcharacteristic);
	}

	public void SFBLE_SetCharacteristicNotification(
			BluetoothGattCharacteristic xgattcharacteristic, boolean bool,
			byte[] abyte0) {
		if ((bluetoothAdapter == null) || (gatt == null))
			return;
		gatt.setCharacteristicNotification(xgattcharacteristic, bool);
		BluetoothGattDescriptor bluetoothgattdescriptor = xgattcharacteristic
				.getDescriptor(UUID
						.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		if (bluetoothgattdescriptor != null) {
			bluetoothgattdescriptor.setValue(abyte0);
			gatt.writeDescriptor(bluetoothgattdescriptor);
		}
	}

	public void SFBLE_SetSFBluetoothGattCallback(
			ISFBLEGattCallback sfBluetoothGattCallback) {
		this.gattListener = sfBluetoothGattCallback;
	}

	// 返回值: 0 找到设备, 15 未找到设备, 16 异步扫描中; 异步扫描超时发送消息13
	public int SFBLE_StartLeScan(String name, int timeOut, boolean waiting) {
		bluetoothDevice = null;
		int result;
		targetDeviceName = name;
		// This scan's number is captured so its own timeout can recognise whether a newer scan
		// replaced it.
		final int generation = ++scanGeneration;
		scanning = true;
		bluetoothAdapter.startLeScan(leScanCallback);
		if (waiting) {
			ScanWaiter t = new ScanWaiter();
			t.start();
			try {
				// The caller blocks for up to timeOut seconds. After a match clears scanning,
				// ScanWaiter ends within about a second, which ends the join early.
				t.join(timeOut * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Stopping here also covers a timeout with no match. bluetoothDevice then stays null,
			// and 15 is returned.
			SFBLE_StopLeScan();
			if (bluetoothDevice == null) {
				result = 15;
			} else {
				result = 0;
			}
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// This fires only if the same scan is still running; a match or a newer scan
					// makes it a no-op, so message 13 always means a timeout with no device.
					if (scanning && generation == scanGeneration) {
						SFBLE_StopLeScan();
						postMessage(13,
								null);
					}
				}
			}, timeOut * 1000);
			result = 16;
		}
		return result;
	}

	public int SFBLE_StartLeScan(UUID[] serviceUUIDs, int timeout,
			boolean waiting) {
		bluetoothDevice = null;
		int result;
		// A null target name makes onLeScan accept any named device that the UUID filter passes.
		targetDeviceName = null;
		final int generation = ++scanGeneration;
		scanning = true;
		bluetoothAdapter.startLeScan(serviceUUIDs, leScanCallback);
		if (waiting) {
			ScanWaiter t = new ScanWaiter();
			t.start();
			try {
				t.join(timeout * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SFBLE_StopLeScan();
			if (bluetoothDevice == null) {
				result = 15;
			} else {
				result = 0;
			}
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (scanning && generation == scanGeneration) {
						SFBLE_StopLeScan();
						postMessage(13,
								null);
					}
				}
			}, timeout * 1000);
			result = 16;
		}
		return result;
	}

	private class ScanWaiter extends Thread {
		@Override
		public void run() {
			// Polls once a second, so a match is noticed up to a second late.
			while (scanning) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void SFBLE_StopLeScan() {
		scanning = false;
		// onLeScan calls this too, as well as outside callers; bluetoothAdapter must already be
		// set.
		bluetoothAdapter.stopLeScan(leScanCallback);
	}

	public void SFBLE_UnInit() {
		// Only the shared reference and gatt are released; the next GetInstance builds a new
		// object with fresh arguments.
		instance = null;
		if (gatt != null)
			gatt.close();
	}

	public void SFBLE_WriteCharacteristic(
			BluetoothGattCharacteristic xgattcharacteristic) {
		if ((bluetoothAdapter == null) || (gatt == null))
			return;
		gatt.writeCharacteristic(xgattcharacteristic);
	}
}
