/*
 * Drives a body-composition scale over Bluetooth LE. It binds to BluetoothService, sends hex
 * command strings through its WriteValue methods and decodes the hex replies that arrive as
 * ACTION_DATA_AVAILABLE broadcasts. The constructor binds the service and registers the receiver,
 * and onDestroy undoes both, so the two calls must be paired. The receiver splits each reply on
 * spaces and dispatches on its first or second token to parsers that build User and TestDataInfo
 * objects and pass results to every registered BluetoothOprationCallback. Measurement records
 * arrive as two frames: the first creates testData and the second completes it, with age and
 * height stored earlier by selectUserScale feeding the BMI and the score.
 */
package com.raldenex.ryfibluetoothlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;
import com.raldenex.ryfibluetoothlibrary.listener.BluetoothOprationCallback;
import com.raldenex.ryfibluetoothlibrary.receiver.RyfitBroadcastReceiver;
import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Callers register callbacks with addBluetoothOprationCallback; broadcasts registered without a
 * Handler are delivered on the main thread, so every callback runs there.
 */
public class BluetoothOpration {

	private static final String TAG = BluetoothOpration.class.getSimpleName();

	// 蓝牙服务
	private BluetoothService bluetoothService;
	// app开发上下文
	private Context context;
	// 回调接口集合
	private List<BluetoothOprationCallback> callbacks;
	// dat返回的数据戳
	private String lastReceivedData = "";
	// 选人称duo
	private List<User> userList = new ArrayList<User>();
	// 称重
	private List<TestDataInfo> testDataList;
	// 称对象
	private TestDataInfo testData;
	// 单纯测量的时候传入的数据
	private int testAge = 0;
	/**
	 * Set by the four-argument selectUserScale and read by parseTestData for BMI and the score;
	 * both are reset to zero in the loop that delivers a completed D0 record.
	 */
	private int testHeight = 0;

	// 选人称重的的数据
	private int measureAge = 0;
	/**
	 * Set by the three-argument selectUserScale and read by parseScaleData; reset in the loop that
	 * delivers the final D1 batch.
	 */
	private int measureHeight = 0;

	// 保留一位小数
	private DecimalFormat weightFormat;

	private boolean serviceBound = false;

	public BluetoothOpration(Context context) {
		this.context = context;
		callbacks = new ArrayList<BluetoothOprationCallback>();
		// Locale.US symbols force a dot as the decimal separator, so the BMI string later passed
		// to Double.parseDouble parses under any default locale; "#.#" keeps at most one fraction
		// digit, e.g. 22.857 becomes 22.9.
		weightFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));

		Intent gattServiceIntent = new Intent(context, BluetoothService.class);
		// The service reference only arrives asynchronously in onServiceConnected, so command
		// methods should not be called until that callback has run.
		context.bindService(gattServiceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		// Registered here and unregistered only in onDestroy.
		context.registerReceiver(bluetoothReceiver,
				makeGattUpdateIntentFilter());
	}

	// Code to manage Service lifecycle.
	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// Casting to LocalBinder requires the service to run in this process.
			bluetoothService = ((BluetoothService.LocalBinder) service)
					.getService();
			// On failure bluetoothService stays assigned but serviceBound stays false, so
			// connect() keeps only storing devices.
			if (!bluetoothService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			} else {
				// serviceBound turns true only after initialize succeeds. Until then, connect()
				// only stores the device, which is connected below.
				serviceBound = true;
				// Automatically connects to the device upon successful start-up
				// initialization.
				if (bluetoothDevice != null) {
					// Connects a device that was passed to connect() before the service was ready.
					bluetoothService.connect(bluetoothDevice.getAddress());
				}

				Log.e(TAG, "mBluetoothLeService is okay");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Methods that test bluetoothService for null, such as disconnect and syncTime, then
			// do nothing.
			bluetoothService = null;
		}

	};

	/**
	 * Turns the service's broadcasts into callback calls; only the disconnected and data-available
	 * handlers do any work.
	 */
	RyfitBroadcastReceiver bluetoothReceiver = new RyfitBroadcastReceiver(
			new RyfitBroadcastReceiver.BluetoothListening() {

				@Override
				public void actionGattServicesDiscovered(Context context,
						Intent intent) {
				}

				@Override
				public void actionGattDisconnected(Context context,
						Intent intent) {
					Log.e(TAG, "断开蓝牙连接");
					// Every registered callback is told of the drop; nothing here reconnects.
					for (BluetoothOprationCallback callback : callbacks)
						callback.onDisconnected(context, intent);
				}

				@Override
				public void actionGattConnected(Context context, Intent intent) {
				}

				@Override
				public void actionDataAvailable(Context context, Intent intent) {
					// The extra holds the reply as space-separated hex tokens, e.g. "D2 01 02 BC".
					final String string = intent
							.getStringExtra("com.raldenex.ryfibluetoothlibrary.le.EXTRA_DATA");
					if (string == null) {
						return;
					}
					// Tokens are later parsed with Integer.parseInt(..., 16), so a non-hex token
					// throws NumberFormatException out of the receiver.
					String datas[] = string.split(" ");

					// A lone F8, or F8 followed by one token, is answered by syncTime and nothing
					// else is dispatched.
					if (string.trim().equals("F8")
							|| (datas.length == 2 && datas[0].equals("F8"))) {
						syncTime();
						return;
					}
					// Everything below reads datas[1], so single-token replies stop here.
					if (datas.length < 2) {
						return;
					}

					if (datas[0].equals("FB") && datas[1].equals("F8")) {
						for (BluetoothOprationCallback call : callbacks) {
							call.onConnectSuccess(context, intent);
						}
					} else if (datas[0].equals("D2")) {
						notifyWeight(datas);
					} else if (datas[0].equals("D0")
							&& !lastReceivedData.equals(string)) {
						lastReceivedData = string;
						parseTestData(datas);
					} else if (datas[0].equals("FB") && datas[1].equals("A5")) {
						// Status 1 clears the list and reports it empty; other statuses are
						// ignored here, and B5 records fill the list instead.
						if (Integer.parseInt(datas[2], 16) == 1) {
							userList.clear();
							for (BluetoothOprationCallback call : callbacks) {
								call.onSelectAllUser(context, intent, userList);
							}
						}
					} else if (datas[0].equals("B5")
							&& !lastReceivedData.equals(string)) {
						lastReceivedData = string;
						parseUserRecord(datas);
						// Each record is acknowledged by echoing tokens 1 and 2, e.g. B5 03 01 is
						// acknowledged as FAB50301.
						bluetoothService.WriteValue("FA" + "B5" + datas[1]
								+ datas[2]);

						// The list is delivered once tokens 1 and 2 match, e.g. B5 03 03 triggers
						// onSelectAllUser but B5 03 02 does not.
						if (datas[1].equals(datas[2])) {
							for (BluetoothOprationCallback call : callbacks) {
								call.onSelectAllUser(context, intent,
										userList);
							}
						}
					} else if (datas[1].equals("A1")) {
						notifyCreateNewUser(datas);
					} else if (datas[1].equals("C1")) {
						// 停止选人
						if (Integer.parseInt(datas[2], 16) == 0) {
							for (BluetoothOprationCallback call : callbacks) {
								call.onSelectUserScale(null);
							}
						}
					} else if (datas[0].equals("D1")) {
						// Unlike D0, D1 frames are not checked against lastReceivedData.
						parseScaleData(datas);
					} else if (datas[1].equals("C2")) {
						notifyDeleteUserScale(datas);
					} else if (datas[1].equals("A2")) {
						notifyDeleteUser(datas);
					} else if (datas[1].equals("A3")) {
						notifyUpdateUser(datas);
					} else if (datas[1].equals("A0")) {
						notifyUserIsExist(datas);
					}

					// This second chain runs for every frame that reached this point, after the
					// first chain, so one frame can reach a handler in each chain.
					if (datas[1].equals("A4")) {
						handleUserInfo(datas);
					} else if (datas[1].equals("C0")) {
						notifySelectUserScale(datas);
					} else if (datas[1].equals("E1")) {
						notifyPureGuestMode(datas);
					} else if (datas[1].equals("E2")) {
						notifyQuitPureGuestMode(datas);
					} else if (datas[1].equals("E4")) {
						notifyResetScaleParam(datas);
					} else if (datas[1].equals("E3")) {
						notifyMacAddress(datas);
					} else if (datas[1].equals("E5")) {
						notifyZero(datas);
					}
				}

			});

	/**
	 * 零标定回调
	 * 
	 * @param datas
	 */
	private void notifyZero(String[] datas) {
		for (BluetoothOprationCallback call : callbacks) {
			// The status is token 2 read as hex, e.g. "01" gives 1.
			call.onZero(Integer.parseInt(datas[2], 16));
		}
	}

	/**
	 * 注册蓝牙接收广播
	 * 
	 * @return
	 */
	public IntentFilter makeGattUpdateIntentFilter() {
		// Holds the four library actions plus the platform's BluetoothDevice.ACTION_UUID.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_CONNECTED");
		intentFilter
				.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter
				.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_DATA_AVAILABLE");
		intentFilter
				.addAction(BluetoothDevice.ACTION_UUID);
		return intentFilter;
	}

	/**
	 * 增加回调接口对象
	 * 
	 * @param callback
	 */
	public void addBluetoothOprationCallback(BluetoothOprationCallback callback) {
		// No duplicate check: a callback added twice fires twice per event.
		callbacks.add(callback);
	}

	/**
	 * 减去回调接口对象
	 * 
	 * @param callback
	 */
	public void removeBluetoothOprationCallback(
			BluetoothOprationCallback callback) {
		// remove drops only the first matching entry, so a callback added twice must be removed
		// twice.
		if (callbacks.contains(callback)) {
			callbacks.remove(callback);
		}
	}

	/**
	 * 蓝牙断开
	 */
	public void onDestroy() {
		// Calling onDestroy a second time makes unregisterReceiver throw IllegalArgumentException.
		context.unregisterReceiver(bluetoothReceiver);
		context.unbindService(serviceConnection);
	}

	/**
	 * 向电子称同步当前时间
	 */
	private void syncTime() {
		int seconds = (int) (System.currentTimeMillis() / 1000);
		// Shifted by the same constant that parseTestData and parseScaleData add back when
		// decoding record times.
		seconds -= 946656000;
		String hex = Integer.toHexString(seconds);
		hex = hex.toUpperCase();
		// toHexString drops leading zeros, so a value below 0x10000000 gives fewer than eight
		// digits and no time is sent.
		if (hex == null || hex.length() != 8 || bluetoothService == null) {
			return;
		}

		// Bytes go least significant first: hex 1A2B3C4D is written as FAF84D3C2B1A.
		bluetoothService.WriteValue("FA" + "F8" + hex.substring(6)
				+ hex.substring(4, 6) + hex.substring(2, 4) + hex.substring(0, 2));
	}

	// 当前连接的蓝牙设备
	private BluetoothDevice bluetoothDevice;

	/**
	 * 选人称
	 * 
	 * @param password
	 */
	@Deprecated
	public void selectUserScale(String password) {
		// Leaves measureAge and measureHeight unchanged, so D1 records get no BMI while
		// measureHeight is zero.
		testDataList = new ArrayList<TestDataInfo>();
		bluetoothService.WriteValue("C1" + password);
	}

	/**
	 * 选人称
	 * 
	 * @param password
	 */
	public void selectUserScale(String password, String age, String height) {
		// Decimals are truncated, e.g. "172.6" becomes 172. testDataList must be recreated before
		// D1 frames arrive because parseScaleData appends to it.
		measureAge = (int) (Double.parseDouble(age));
		measureHeight = (int) (Double.parseDouble(height));
		testDataList = new ArrayList<TestDataInfo>();
		bluetoothService.WriteValue("C1" + password);
	}

	/**
	 * 退出单纯测量模式，此方法尽在连接电子称成功之后才能调用
	 */
	public void quitPureGuestMode() {
		bluetoothService.WriteValue("E2");
	}

	/**
	 * 密码登录
	 * 
	 * @param password
	 * @param height
	 * @param age
	 * @param sex
	 */
	public void selectUserScale(String password, String height, String age,
			String sex) {
		// Stored for the BMI and score of the D0 record that follows.
		testAge = (int) (Double.parseDouble(age));
		testHeight = (int) (Double.parseDouble(height));
		/* 身高转16进制 */
		int heightTemp = (int) ((Double.parseDouble(height) - 100) / 0.5);
		// Height travels as half-centimetre steps above 100, e.g. 172.5 gives (172.5 - 100) / 0.5
		// = 145; parseUserRecord and handleUserInfo reverse this.
		bluetoothService
				.WriteValue("C0", password, heightTemp + "", age, sex);
	}

	/**
	 * 单纯测量模式
	 */
	public void pureGestMode() {
		// The reply carries E1 in token 1 and reaches notifyPureGuestMode.
		bluetoothService.WriteValue("E1");
	}

	/**
	 * 剔除用户
	 * 
	 * @param password
	 */
	public void deleteUserScale(String password) {
		// The reply carries C2 in token 1 and reaches notifyDeleteUserScale.
		bluetoothService.WriteValue("C2" + password);
	}

	/**
	 * 连接蓝牙从appui主线程
	 * 
	 * @param device
	 */
	public void connect(BluetoothDevice device) {
		// Kept so that onServiceConnected can connect it if the service is not ready yet.
		bluetoothDevice = device;
		if (serviceBound) {
			bluetoothService.connect(device.getAddress());
		}
	}

	/**
	 * 断开蓝牙连接
	 */
	public void disconnect() {
		// Does nothing while no service is bound.
		if (bluetoothService != null) {
			bluetoothService.disconnect();
		}
	}

	/**
	 * 创建用户，默认为多用户添加模式
	 * 
	 * @param password
	 * @param height
	 * @param age
	 * @param sex
	 */
	public void createNewUser(String password, String height, String age,
			String sex) {
		/* 身高转16进制 */
		int heightTemp = (int) ((Integer.parseInt(height) - 100) / 0.5);
		// Height goes through Integer.parseInt, so it must be whole: "172" encodes as 144, while
		// "172.5" throws NumberFormatException.
		bluetoothService.WriteValue("A1", password, heightTemp + "", age + "",
				sex);
	}

	/**
	 * 更新用户
	 * 
	 * @param password
	 * @param height
	 * @param age
	 * @param sex
	 */
	public void updateUser(String password, String height, String age,
			String sex) {
		/* 身高转16进制 */
		int heightTemp = (int) ((Integer.parseInt(height) - 100) / 0.5);
		// Same encoding as createNewUser; the reply with A3 in token 1 reaches notifyUpdateUser.
		bluetoothService.WriteValue("A3", password, heightTemp + "", age + "",
				sex);
	}

	/**
	 * 删除用户
	 * 
	 * @param password
	 */
	public void deleteUser(String password) {
		// The reply with A2 in token 1 reaches notifyDeleteUser.
		bluetoothService.WriteValue("A2" + password);
	}

	/**
	 * 用户是否存在
	 * 
	 * @param password
	 */
	public void userIsExist(String password) {
		// The reply with A0 in token 1 reaches notifyUserIsExist.
		bluetoothService.WriteValue("A0" + password);
	}

	/**
	 * 选全部用户
	 */
	public void selectAllUser() {
		if (bluetoothService == null) {
			Log.e(TAG, "bluetoothLService is null!");
			return;
		}
		bluetoothService.WriteValue("A5");
		// Cleared so that the B5 records sent in reply build a fresh list.
		userList.clear();

	}

	/**
	 * 根据编号得到用户
	 * 
	 * @param numerm
	 */
	public void getUserInfoByNumber(String numerm) {
		// The reply with A4 in token 1 reaches handleUserInfo.
		bluetoothService.WriteValue("A4" + numerm);
	}

	/**
	 * 写卡号
	 * 
	 * @param number
	 */
	public void writeNumber(String number) {
		// Replies arrive as A1 frames; notifyCreateNewUser routes status 4 to onWriteNumber and
		// status 5 to onReadNumber.
		bluetoothService.WriteValue("A1A5" + number);
	}

	/**
	 * 读取卡号
	 */
	public void ReadNumber() {
		bluetoothService.WriteValue("A15A");
	}

	/**
	 * 零标定
	 */
	public void zero() {
		// The reply with E5 in token 1 reaches notifyZero.
		bluetoothService.WriteValue("AA01" + "E5");
	}

	/**
	 * 重置电子称参数设置
	 */
	public void resetScaleParam() {
		// The reply with E4 in token 1 reaches notifyResetScaleParam.
		bluetoothService.WriteValue("E4" + "5345" + "54");
	}

	/**
	 * 读取电子称MAC地址
	 */
	public void readMacAddress() {
		// The reply with E3 in token 1 carries the address bytes that notifyMacAddress assembles.
		bluetoothService.WriteValue("E3" + "4D4143");
	}

	/**
	 * 退出单纯测量模式回调
	 * 
	 * @param data
	 */
	private void notifyQuitPureGuestMode(String[] data) {
		for (BluetoothOprationCallback call : callbacks) {
			call.onQuitPureGuestMode(Integer.parseInt(data[2], 16));
		}
	}

	/**
	 * 单纯测量回调
	 * 
	 * @param data
	 */
	private void notifyPureGuestMode(String[] data) {
		for (BluetoothOprationCallback call : callbacks) {
			call.onPureGuestMode(Integer.parseInt(data[2], 16));
		}
	}

	private void notifyResetScaleParam(String[] data) {
		for (BluetoothOprationCallback call : callbacks) {
			call.onResetScaleParam(Integer.parseInt(data[2], 16));
		}
	}

	private void notifyMacAddress(String[] data) {
		// Tokens 2 to 7 are joined in reverse, e.g. 01 02 03 04 05 06 becomes 06:05:04:03:02:01;
		// the frame needs at least eight tokens.
		String mac = data[7] + ":" + data[6] + ":" + data[5] + ":" + data[4]
				+ ":" + data[3] + ":" + data[2];
		for (BluetoothOprationCallback call : callbacks) {
			call.onReadMacAddress(mac);
		}
	}

	/**
	 * 剔除用户回调
	 * 
	 * @param data
	 */
	private void notifyDeleteUserScale(String[] data) {
		for (BluetoothOprationCallback call : callbacks) {
			call.onDeleteUserScale(Integer.parseInt(data[2], 16));
		}
	}

	/**
	 * 实时称重
	 * 
	 * @param data
	 */
	private void notifyWeight(String[] data) {
		// Weight is a big-endian value in tenths, e.g. 02 BC gives 0x02BC = 700, reported as 70.0.
		String weight = data[2] + data[3];
		for (BluetoothOprationCallback call : callbacks) {
			/* 第一个0表示稳定计算标识符 */
			call.onWeight(Integer.parseInt(data[1], 16),
					Integer.parseInt(weight, 16) / 10D);
		}
	}

	/**
	 * 解析用户数据到userinfo
	 * 
	 * @param datas
	 */
	private void parseUserRecord(String[] datas) {
		User user = new User();

		/* 16进制转10进制 */
		int heightTemp = Integer.parseInt(datas[4], 16);
		// Decoded as 100 + steps * 0.5 and truncated, e.g. 145 gives 172.5, then 172.
		heightTemp = (int) (100 + heightTemp * 0.5);

		// Every field is kept as the decimal string of its hex token, e.g. B5 becomes "181".
		user.setCmdId(Integer.parseInt(datas[0], 16) + "");
		user.setAccount(Integer.parseInt(datas[1], 16) + "");
		user.setIndex(Integer.parseInt(datas[2], 16) + "");
		user.setNumericalOder(Integer.parseInt(datas[3], 16) + "");
		user.setHeight(heightTemp + "");
		user.setAge(Integer.parseInt(datas[5], 16) + "");
		user.setSex(Integer.parseInt(datas[6], 16) + "");
		userList.add(user);
	}

	/**
	 * 用户称重数据解析
	 * 
	 * @param datas
	 */
	private void parseTestData(String[] datas) {
		/* 16进制转10进制 */
		if (Integer.parseInt(datas[2], 16) == 1) {
			// Status 1 starts a new record; any other status completes the record the previous
			// frame created, so the frames must arrive in that order.
			testData = new TestDataInfo();
			// Four-byte time, least significant byte first, e.g. tokens 4D 3C 2B 1A give
			// 0x1A2B3C4D before the offset is added.
			String string = datas[7] + datas[6] + datas[5] + datas[4];
			int time = Integer.parseInt(string, 16) + 946656000;
			Date date = new Date(time * 1000L); // *1000 is to convert seconds
												// to milliseconds
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // the
																				// format
																				// of
																				// your
																				// date
			String dtime = sdf.format(date);
			Log.i("info", "time:" + dtime);
			testData.setTime(dtime);

			String weightstr = datas[8] + datas[9];
			// Two bytes in tenths, e.g. 02 BC gives 70.0.
			double weight = Integer.parseInt(weightstr, 16) / 10.0D;
			testData.setWeight(weight + "");
			// BMI is weight divided by the square of height in centimetres, times 10000, e.g. 70.0
			// at 175 gives 22.857, formatted as 22.9; it is left unset without a height.
			if (testHeight > 0) {
				testData.setBmi(weightFormat
						.format(weight / (testHeight * testHeight)
								* 10000.000));
			}

			String bfstr = datas[10] + datas[11];
			double bf = Integer.parseInt(bfstr, 16) / 10.0D;
			testData.setBf(bf + "");

			String watrerstr = datas[12] + datas[13];
			double watrer = Integer.parseInt(watrerstr, 16) / 10.0D;
			testData.setWatrer(watrer + "");

		} else {

			// Tokens 4 to 11 hold four two-byte values, and tokens 12 and 13 hold single bytes.
			String musclestr = datas[4] + datas[5];
			double muscle = Integer.parseInt(musclestr, 16) / 10.0D;
			testData.setMuscle(muscle + "");

			String bonestr = datas[6] + datas[7];
			double bone = Integer.parseInt(bonestr, 16) / 10.0;
			testData.setBone(bone + "");

			String bmrStr = datas[8] + datas[9];
			int bmr = Integer.parseInt(bmrStr, 16);
			testData.setBmr(bmr + "");

			String sfatstr = datas[10] + datas[11];
			double sfat = Integer.parseInt(sfatstr, 16) / 10.0;
			testData.setSfat(sfat + "");

			String infatstr = datas[12];
			double infat = Integer.parseInt(infatstr, 16);
			testData.setInfat(infat + "");

			String bodyageStr = datas[13];
			int bodyage = Integer.parseInt(bodyageStr, 16);
			testData.setBodyage(bodyage + "");

			if (testAge > 0) {
				// Uses the BMI stored on the first frame together with the inner fat level and
				// body age just decoded.
				final double ryfitIndex = computeRyfitIndex(infat,
						Double.parseDouble(testData.getBmi()), bodyage, testAge);
				testData.setRyfitIndex(ryfitIndex + "");
			}

			for (BluetoothOprationCallback call : callbacks) {
				call.onTestDataInfo(testData);
				testAge = 0;
				testHeight = 0;
			}
		}
		// Both frames are acknowledged with FA plus their first three tokens, e.g. D0 02 01 gives
		// FAD00201.
		if (bluetoothService != null)
			bluetoothService.WriteValue("FA" + datas[0] + datas[1] + datas[2]);
	}

	/**
	 * 解析称重数据
	 * 
	 * @param datas
	 */
	private void parseScaleData(String[] datas) {

		/* 16进制转10进制 */
		if (Integer.parseInt(datas[2], 16) % 2 == 1) {
			// An odd token 2 starts a record and an even one completes it, so records in a batch
			// come as 1/2, 3/4 and so on.
			testData = new TestDataInfo();
			String string = datas[7] + datas[6] + datas[5] + datas[4];
			int time = Integer.parseInt(string, 16) + 946656000;
			Date date = new Date(time * 1000L); // *1000 is to convert seconds
												// to milliseconds
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // the
			// format
			// of
			// your
			// date
			String dtime = sdf.format(date);
			Log.i("info", "time:" + dtime);
			testData.setTime(dtime);

			String weightstr = datas[8] + datas[9];
			double weight = Integer.parseInt(weightstr, 16) / 10.0D;
			testData.setWeight(weight + "");
			if (measureHeight > 0) {
				testData.setBmi(weightFormat
						.format(weight / (measureHeight * measureHeight)
								* 10000.000));
			}

			String bfstr = datas[10] + datas[11];
			double bf = Integer.parseInt(bfstr, 16) / 10.0D;
			testData.setBf(bf + "");

			String watrerstr = datas[12] + datas[13];
			double watrer = Integer.parseInt(watrerstr, 16) / 10.0D;
			testData.setWatrer(watrer + "");

		} else {

			String musclestr = datas[4] + datas[5];
			double muscle = Integer.parseInt(musclestr, 16) / 10.0D;
			testData.setMuscle(muscle + "");

			String bonestr = datas[6] + datas[7];
			double bone = Integer.parseInt(bonestr, 16) / 10.0;
			testData.setBone(bone + "");

			String bmrStr = datas[8] + datas[9];
			int bmr = Integer.parseInt(bmrStr, 16);
			testData.setBmr(bmr + "");

			String sfatstr = datas[10] + datas[11];
			double sfat = Integer.parseInt(sfatstr, 16) / 10.0;
			testData.setSfat(sfat + "");

			String infatstr = datas[12];
			double infat = Integer.parseInt(infatstr, 16);
			testData.setInfat(infat + "");

			String bodyageStr = datas[13];
			int bodyage = Integer.parseInt(bodyageStr, 16);
			testData.setBodyage(bodyage + "");

			// Gated on measureHeight, not age, so a height given without an age passes measureAge
			// as 0.
			if (measureHeight > 0) {
				final double ryfitIndex = computeRyfitIndex(infat,
						Double.parseDouble(testData.getBmi()), bodyage,
						measureAge);
				testData.setRyfitIndex(ryfitIndex + "");
			}
			// Only completed records are collected.
			testDataList.add(testData);
		}
		if (bluetoothService != null) {
			bluetoothService.WriteValue("FA" + datas[0] + datas[1] + datas[2]);
			// Matching tokens 1 and 2 end the batch, e.g. D1 04 04 delivers the list after D1 04
			// 03.
			if (Integer.parseInt(datas[1], 16) == Integer.parseInt(datas[2], 16)) {
				for (BluetoothOprationCallback call : callbacks) {
					call.onSelectUserScale(testDataList);
					measureAge = 0;
					measureHeight = 0;
				}
				return;
			}
		}
	}

	/**
	 * 解析选用户
	 * 
	 * @param number
	 */
	private void notifySelectUserScale(String[] number) {

		// 选人成功
		if (Integer.parseInt(number[2], 16) == 1) {
			// Status 1 maps to 1, 0 maps to 0 and any other value maps to -1.
			for (BluetoothOprationCallback call : callbacks) {
				call.onSelectUserScale(1);
			}
			return;
		}

		// 已经选人了
		if (Integer.parseInt(number[2], 16) == 0) {
			for (BluetoothOprationCallback call : callbacks) {
				call.onSelectUserScale(0);
			}
			return;
		}

		// 电子称锁死
		for (BluetoothOprationCallback call : callbacks) {
			call.onSelectUserScale(-1);
		}
		return;
	}

	/**
	 * 获得用户信息
	 * 
	 * @param number
	 */
	private void handleUserInfo(String[] number) {

		// Status 1 is reported as a null user; any other status is decoded from tokens 3 to 5.
		if (Integer.parseInt(number[2], 16) == 1) {
			for (BluetoothOprationCallback call : callbacks) {
				call.onGetUserInfo(null);
			}
			return;
		}

		// 16进制转10进制
		int heightTemp = Integer.parseInt(number[3], 16);
		// Same half-centimetre decoding as parseUserRecord.
		heightTemp = (int) (100 + heightTemp * 0.5);

		User user = new User();
		user.setAge(Integer.parseInt(number[4], 16) + "");
		user.setHeight(heightTemp + "");
		user.setSex(Integer.parseInt(number[5], 16) + "");

		for (BluetoothOprationCallback call : callbacks) {
			call.onGetUserInfo(user);
		}
	}

	/**
	 * 用户是否存在
	 * 
	 * @param number
	 */
	private void notifyUserIsExist(String[] number) {

		// 用户存在
		if (Integer.parseInt(number[2], 16) == 1) {
			// Same 1, 0 and -1 mapping as notifySelectUserScale, reported through onUserIsExist.
			for (BluetoothOprationCallback call : callbacks) {
				call.onUserIsExist(1);
			}
			return;
		}

		// 用户不存在
		if (Integer.parseInt(number[2], 16) == 0) {
			for (BluetoothOprationCallback call : callbacks) {
				call.onUserIsExist(0);
			}
			return;
		}

		// 解析失败
		for (BluetoothOprationCallback call : callbacks) {
			call.onUserIsExist(-1);
		}
		return;
	}

	/**
	 * 更新用户成功
	 * 
	 * @param number
	 */
	private void notifyUpdateUser(String[] number) {

		// 更新成功
		if (Integer.parseInt(number[2], 16) == 1) {
			// Status 1 gives 1, status 0 gives 0, and anything else gives -1.
			for (BluetoothOprationCallback call : callbacks) {
				call.onUpdateUser(1);
			}
			return;
		}

		// 更新失败
		if (Integer.parseInt(number[2], 16) == 0) {
			for (BluetoothOprationCallback call : callbacks) {
				call.onUpdateUser(0);
			}
			return;
		}

		// 解析失败
		for (BluetoothOprationCallback call : callbacks) {
			call.onUpdateUser(-1);
		}
		return;
	}

	/**
	 * 删除用户回调
	 * 
	 * @param number
	 */
	private void notifyDeleteUser(String[] number) {

		// 删除成功
		if (Integer.parseInt(number[2], 16) == 1) {
			// Same three-way mapping, reported through onDeleteUser.
			for (BluetoothOprationCallback call : callbacks) {
				call.onDeleteUser(1);
			}
			return;
		}

		// 删除失败
		if (Integer.parseInt(number[2], 16) == 0) {
			for (BluetoothOprationCallback call : callbacks) {
				call.onDeleteUser(0);
			}
			return;
		}

		// 解析失败
		for (BluetoothOprationCallback call : callbacks) {
			call.onDeleteUser(-1);
		}
		return;
	}

	/**
	 * 创建用户回调
	 * 
	 * @param number
	 */
	private void notifyCreateNewUser(String[] number) {

		// 写号失败
		if (Integer.parseInt(number[2], 16) == 0) {
			// Statuses 0 to 3 go to onCreateNewUser, 4 to onWriteNumber and 5 to onReadNumber; any
			// other value reaches no callback.
			for (BluetoothOprationCallback call : callbacks) {
				call.onCreateNewUser(0);
			}
			return;
		}

		// 写号成功
		if (Integer.parseInt(number[2], 16) == 1) {
			for (BluetoothOprationCallback call : callbacks) {
				call.onCreateNewUser(1);

			}
			return;
		}

		// 更新用户成功
		if (Integer.parseInt(number[2], 16) == 2) {
			for (BluetoothOprationCallback call : callbacks) {
				call.onCreateNewUser(2);
			}
			return;
		}

		// 用户已经存在
		if (Integer.parseInt(number[2], 16) == 3) {
			for (BluetoothOprationCallback call : callbacks) {
				call.onCreateNewUser(3);
			}
			return;
		}

		// 写号功能
		if (Integer.parseInt(number[2], 16) == 4) {
			for (BluetoothOprationCallback call : callbacks) {
				call.onWriteNumber(4);
			}
			return;
		}

		// 读号功能
		if (Integer.parseInt(number[2], 16) == 5) {
			for (BluetoothOprationCallback call : callbacks) {
				// The number is the joined hex text of tokens 3 to 5, not converted to decimal.
				call.onReadNumber(number[3] + number[4] + number[5]);
			}
			return;
		}
	}

	/* 获得这个体检报告的得分 */
	private double computeRyfitIndex(double fatScale, double bmi,
			double physicalAge, int orgPhysicalAge) {
		// All-zero inputs score 0.
		if (fatScale == 0 && bmi == 0 && physicalAge == 0) {
			return 0D;
		}
		// Measured from 20: within -2 to +4 it costs 3 points per unit, e.g. BMI 23 scores 100 - 9
		// = 91.
		bmi = bmi - 20;

		double bmiScore = 100;
		if (bmi == 0) {
			bmiScore = 100;
		} else if (bmi < 0 && bmi >= -2 || bmi > 0 && bmi <= 4) {
			bmiScore = 100 - Math.abs(bmi) * 3;
		} else if (bmi < -2) {
			// Below 18, e.g. BMI 16: bmi is -4, so 18 + 4 - 20 = 2, and the score is 100 - (2 * 5
			// + 6) = 84.
			bmiScore = 100 - ((18 - bmi - 20) * 5 + 6);
		} else {
			// Above 24, e.g. BMI 26: bmi is 6, so 6 + 20 - 24 = 2, and the score is 100 - (2 * 5 +
			// 12) = 78.
			bmiScore = 100 - ((bmi + 20 - 24) * 5 + 12);
		}

		double bmiTotle = bmiScore * 0.3;
		double fatTotle = (100 - 4 * fatScale) * 0.2;
		double physicalTotle = (85 - 2 * (physicalAge - orgPhysicalAge)) * 0.5;
		// Weights 0.3, 0.2 and 0.5 sum to 1, e.g. a BMI score of 91, fat level 5 and body age
		// equal to age give 27.3 + 16 + 42.5 = 85.8.
		return bmiTotle + fatTotle + physicalTotle;
	}

}
