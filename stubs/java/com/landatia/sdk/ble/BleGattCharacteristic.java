package com.landatia.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Stand-in for the BodyMini scale SDK's BleGattCharacteristic (vendor library, not served by any
 * registry): wraps Android's BluetoothGattCharacteristic.
 */
public class BleGattCharacteristic {
	final BluetoothGattCharacteristic characteristic;

	BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public UUID getUuid() {
		return characteristic.getUuid();
	}

	public int getProperties() {
		return characteristic.getProperties();
	}

	public void setValue(byte[] value) {
		characteristic.setValue(value);
	}
}
