package com.raldenex.ryfibluetoothlibrary.listener;

import android.content.Context;
import android.content.Intent;

import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;

import java.util.List;

/**
 * Stand-in for the RyFit scale SDK's callback interface (vendor library, not served by any
 * registry): the events BluetoothOpration reports, as its callers implement them.
 */
public interface BluetoothOprationCallback {
	void onConnectSuccess(Context context, Intent intent);

	void onDisconnected(Context context, Intent intent);

	void onTestDataInfo(TestDataInfo testDataInfo);

	void onSelectUserScale(int result);

	void onSelectUserScale(List<TestDataInfo> testDataInfos);

	void onSelectAllUser(Context context, Intent intent, List<User> users);

	void onPureGuestMode(int result);

	void onQuitPureGuestMode(int result);

	void onWeight(int state, double weight);

	void onZero(int result);

	void onGetUserInfo(User user);

	void onUserIsExist(int result);

	void onCreateNewUser(int result);

	void onUpdateUser(int result);

	void onDeleteUser(int result);

	void onDeleteUserScale(int result);

	void onResetScaleParam(int result);

	void onReadMacAddress(String macAddress);

	void onWriteNumber(int result);

	void onReadNumber(String number);
}
