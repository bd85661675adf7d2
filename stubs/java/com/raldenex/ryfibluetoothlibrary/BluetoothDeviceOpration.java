package com.raldenex.ryfibluetoothlibrary;

import android.content.Context;

/**
 * Stand-in for the RyFit scale SDK's BluetoothDeviceOpration (vendor library, not served by any
 * registry). The app only constructs it; it keeps the context it is given.
 */
public class BluetoothDeviceOpration {
	private final Context context;

	public BluetoothDeviceOpration(Context context) {
		this.context = context;
	}
}
