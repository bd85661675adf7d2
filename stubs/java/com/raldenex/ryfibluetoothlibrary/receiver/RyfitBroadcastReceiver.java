package com.raldenex.ryfibluetoothlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the RyFit scale SDK's receiver (vendor library, not served by any registry): hands
 * the GATT broadcasts of BluetoothService to a BluetoothListening.
 */
public class RyfitBroadcastReceiver extends BroadcastReceiver {
	private static final String PREFIX = "com.raldenex.ryfibluetoothlibrary.le.";

	private final BluetoothListening listening;

	public RyfitBroadcastReceiver(BluetoothListening listening) {
		this.listening = listening;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((PREFIX + "ACTION_GATT_CONNECTED").equals(action)) {
			listening.actionGattConnected(context, intent);
		} else if ((PREFIX + "ACTION_GATT_DISCONNECTED").equals(action)) {
			listening.actionGattDisconnected(context, intent);
		} else if ((PREFIX + "ACTION_GATT_SERVICES_DISCOVERED").equals(action)) {
			listening.actionGattServicesDiscovered(context, intent);
		} else if ((PREFIX + "ACTION_DATA_AVAILABLE").equals(action)) {
			listening.actionDataAvailable(context, intent);
		}
	}

	public interface BluetoothListening {
		void actionGattConnected(Context context, Intent intent);

		void actionGattDisconnected(Context context, Intent intent);

		void actionGattServicesDiscovered(Context context, Intent intent);

		void actionDataAvailable(Context context, Intent intent);
	}
}
