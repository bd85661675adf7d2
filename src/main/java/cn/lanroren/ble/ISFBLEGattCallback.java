package cn.lanroren.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives SFBLE's GATT events: 23 services discovered (characteristic null), 24 data, 25 write
 * done.
 */
public interface ISFBLEGattCallback {
	void onReceive(int action, BluetoothGattCharacteristic characteristic);
}
