package com.landatia.sdk.ble;

import java.util.List;

/**
 * Stand-in for the BodyMini scale SDK's IBle (vendor library, not served by any registry): GATT
 * requests by device address; results come back as BleService broadcasts.
 */
public interface IBle {
	boolean adapterEnabled();

	boolean requestConnect(String address);

	List<BleGattService> getServices(String address);

	boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);

	boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic);

	boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark);

	void disconnect(String address);
}
