/*
 * Drives a Bluetooth body-composition scale through the landatia BleService, which reports events
 * as broadcast intents. GetScaleData binds the service, registers a receiver, stores the address
 * and requests a connection 1.5 s later. After service discovery the user's sex, age and height
 * are written to the scale, and every finished write triggers a read of the result characteristic.
 * A type-2 packet carries the weight, which is kept in userInfoBean and acknowledged with code
 * 130. A type-3 packet is acknowledged with 131 and decoded once into ScalesInfo, using that
 * stored weight. UnInit undoes the binding, receiver and pending posts, and needs GetScaleData to
 * have run first.
 */
package cn.lanroren.anyhealth.device;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.lanroren.anyhealth.model.UserInfoBean;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScale;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity.ScalesInfo;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity.UserInfo;

import com.landatia.sdk.ble.BleGattCharacteristic;
import com.landatia.sdk.ble.BleGattService;
import com.landatia.sdk.ble.BleService;
import com.landatia.sdk.ble.IBle;

import java.math.BigDecimal;
import java.util.List;

public class BodyMimi implements ISFBLEHabitusScale {

	private ISFBLEHabitusScaleDataCallBack dataCallBack;
	
	private IBle ble;
	private ServiceConnection serviceConnection;
	private BleService bleService;
	
	/**
	 * 保存测量结果特征
	 */
	private BleGattCharacteristic testResultCharacteristic;
	private BleGattCharacteristic setUserCharacteristic;
	private BroadcastReceiver receiver;
	private Context context;
	/**
	 * 保存秤的蓝牙地址
	 */
	private String address;
	/**
	 * 当前保存的用户数据
	 */
	private UserInfo userInfo;
	/**
	 * Stays true until a type-3 packet decodes to a non-null result. After that, further type-3
	 * packets are acknowledged but not reported again.
	 */
	private boolean decodePending;
	private boolean connected = false;
	/**
	 * Never reset, so one instance makes at most two reconnect attempts in total.
	 */
	private int reconnectCount = 0;
	/**
	 * Fixed value; every deviceType check in this class takes the BodyMini path.
	 */
	private String deviceType = "BodyMini";
	private UserInfoBean userInfoBean;
	/**
	 * Created on the constructing thread's Looper, so every delayed post runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by the first type-3 packet, so a later type-3 packet disconnects the scale before
	 * acknowledging.
	 */
	private boolean scaleDataReceived;
	
	/**
	 * <p>
	 * 构造函数
	 * </p>
	 * 
	 * @param context
	 * @param dataCallBack
	 *            数据回调
	 */
	public BodyMimi(Context context, ISFBLEHabitusScaleDataCallBack dataCallBack) {
		this.decodePending = true;
		this.dataCallBack = dataCallBack;
		this.context = context;
		// ble is set only after this callback runs. The connect request posted 1.5 s later in
		// GetScaleData needs it to be non-null by then.
		this.serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName,
					IBinder service) {
				bleService = ((BleService.LocalBinder) service).getService();
				ble = bleService.getBle();
				if (ble != null && !ble.adapterEnabled()) {
					// 蓝牙未打开
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				bleService = null;
			}
		};

	}

	private void createReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				final Bundle mBundle = intent.getExtras();
				// Broadcasts that arrive before an address is stored, or that belong to another
				// device, are ignored.
				if (address == null)
					return;
				if (!address.equals(mBundle.getString("ADDRESS")))
					return;
				if ("com.landatia.sdk.ble.gatt_connected".equals(action)) {
					connected = true;
					dataCallBack.onConnectSuccess();

				} else if ("com.landatia.sdk.ble.request_failed".equals(action)) {
					// A failed request counts as a disconnect only before the first successful
					// connection.
					if (!connected) {
						dataCallBack.onDisconnected();
					}

				} else if ("com.landatia.sdk.ble.gatt_disconnected"
						.equals(action)) {
					// Example: the first and second disconnects each trigger a reconnect, and the
					// third is reported to the callback.
					if (reconnectCount < 2) {
						reconnectCount += 1;
						ble.requestConnect(address);
					} else {
						dataCallBack.onDisconnected();
					}
				} else if ("com.landatia.sdk.ble.service_discovered"
						.equals(action)) {
					// Characteristics are looked up 500 ms after discovery rather than straight
					// away.
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							findCharacteristics(ble.getServices(address));
						}}, 500);
				} else if ("com.landatia.sdk.ble.characteristic_read".equals(action)
						|| "com.landatia.sdk.ble.characteristic_changed".equals(action)) {
					// Both explicit reads and notifications are handled by the same packet parser.
					byte[] value = mBundle
							.getByteArray("VALUE");
					if ("BodyMini"
							.equalsIgnoreCase(deviceType)) {
						parseNewScaleData(value);
					}
				} else if ("com.landatia.sdk.ble.characteristic_notification"
						.equals(action)
						|| "com.landatia.sdk.ble.characteristic_indication"
								.equals(action)) {
				} else if ("com.landatia.sdk.ble.characteristic_write".equals(action)) {
					if ("BodyMini"
							.equalsIgnoreCase(deviceType)) {
						// Each completed write, whether user data or an acknowledgement, is
						// followed by a read of the stored result characteristic.
						readTestResult();
					}
				}
			}
		};
	}

	/**
	 * Scans only the service matching the new-scale UUID. Within it, one characteristic is
	 * subscribed and read at once, one is kept for result reads, and one is kept for writing user
	 * data. A null list returns without doing anything.
	 */
	private void findCharacteristics(List<BleGattService> services) {
		if (services == null)
			return;
		String uuidService = null;
		if ("BodyMini".equalsIgnoreCase(deviceType)) {
			uuidService = GattAttributes.BLE_NEW_SCALE_SERVICE_UUID;
		}
		if (uuidService != null) {
			for (BleGattService service : services) {
				if (uuidService
						.equalsIgnoreCase(service.getUuid().toString())) {
					List<BleGattCharacteristic> characteristics = service
							.getCharacteristics();
					for (BleGattCharacteristic characteristic : characteristics) {
						if (GattAttributes.BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID
								.equalsIgnoreCase(characteristic.getUuid()
										.toString())) { // 新版秤测量结果
							// 0x10: 通知属性位
							if (((characteristic.getProperties() & 0x10) > 0)) {
								ble.requestCharacteristicNotification(address,
										characteristic);
								// 读取一次数据
								ble.requestReadCharacteristic(address,
										characteristic);
							}
						} else if (GattAttributes.BLE_NEW_SCALE_TEST_RESULT_CHARACTERISTIC_UUID
								.equalsIgnoreCase(characteristic.getUuid()
										.toString())) { // 新版秤测量结果
							testResultCharacteristic = characteristic;
						} else if (GattAttributes.BLE_NEW_SCALE_SET_USER_CHARACTERISTIC_UUID
								.equalsIgnoreCase(characteristic.getUuid()
										.toString())) { // 新版秤设置用户数据

							setUserCharacteristic = characteristic;
							// User data is written as soon as this characteristic is found, so
							// userInfo must already be set by GetScaleData.
							writeUserInfo(packageInfoDownData(userInfo));
						}
					}
				}
			}
		}
	}

	/**
	 * Until the set-user characteristic has been found, writes are dropped without any error.
	 */
	private void writeUserInfo(byte[] value) {
		if (setUserCharacteristic != null) {
			setUserCharacteristic.setValue(value);
			ble.requestWriteCharacteristic(address, setUserCharacteristic, "new");
		}
	}

	private void readTestResult() {
		if (testResultCharacteristic != null) {
			ble.requestReadCharacteristic(address, testResultCharacteristic);
		}
	}

	@Override
	public void GetScaleData(String address, UserInfo info) {
		this.userInfo = info;
		userInfoBean = new UserInfoBean();
		userInfoBean.mAge = (byte) info.getiAge();
		userInfoBean.mHeight = new BigDecimal(info.getdHeight()).setScale(0,
				BigDecimal.ROUND_HALF_UP).intValue();
		userInfoBean.mGender = (byte) info.getiSex();

		Intent gattServiceIntent = new Intent(context, BleService.class);
		context.bindService(gattServiceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		createReceiver();
		// The receiver is created and registered on every call. Each call therefore needs a
		// matching UnInit before the next one.
		context.registerReceiver(receiver, BleService.getIntentFilter());

		this.address = address;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ble.requestConnect(BodyMimi.this.address);
			}
		}, 1500);
	}

	@Override
	public void Init() {

	}

	@Override
	public void UnInit() {

		// Disconnect is requested before unbinding. Clearing the handler cancels a pending connect
		// or re-read, which could otherwise run after ble is set to null.
		ble.disconnect(address);
		context.unbindService(serviceConnection);
		context.unregisterReceiver(receiver);
		handler.removeCallbacksAndMessages(null);

		ble = null;
		serviceConnection = null;
		receiver = null;

		Log.d("log", "执行了UnInit");
	}

	/**
	 * Reads 61 four-byte records starting at offset 4, in the form sign flag, hundreds, units,
	 * hundredths. Example: 0,1,23,45 gives 100+23+0.45=123.45, and flag 1 makes it -123.45. This
	 * needs at least 248 bytes; a shorter array, or any other exception, results in null.
	 */
	public ScalesInfo decodeUpdata(byte[] instruction, UserInfoBean userInfoBean) {
		ScalesInfo body = null;
		if(instruction == null) {
			return body;
		}
		try {
			float[] ret = new float[61];
			body = SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();
			for (int i = 0; i < 61; i++) {
				int flag = instruction[4 + i * 4];
				int hundreds = instruction[4 + i * 4 + 1] * 100;
				int units = instruction[4 + i * 4 + 2];
				float decimals = instruction[4 + i * 4 + 3] / 100.0f;
				if (flag == 1) {
					ret[i] = 0 - (hundreds + units + decimals);
				} else {
					ret[i] = hundreds + units + decimals;
				}
			}

			body.setSBLX(75);
			// Weight is not taken from this packet. It is the string stored from the earlier
			// type-2 packet; if it fails to parse, the catch returns null.
			body.setWEI(Float.valueOf(userInfoBean.mBodyInfo.mWeight)
					.floatValue());
			body.setBFM(ret[15]);
			// Percentages become fractions here: for example, ret[18] of 22.5 becomes 0.225.
			body.setPBF(ret[18] / 100);
			body.setSLM(ret[3]);
			body.setTBW(ret[12]);
			body.setPBW(ret[12] / body.getWEI());
			body.setVL(ret[24]);
			body.setBMI(ret[25]);
			body.setBMR(ret[28]);
			body.setAMG(ret[29]);
			// Bone mass is expressed as a percentage of weight: 3.0 kg at 60 kg gives 5.0.
			body.setBONE(ret[9] / Float.valueOf(userInfoBean.mBodyInfo.mWeight)
					* 100f);
			body.setSMM(ret[30]);
			// Range bounds are turned from percentages into masses: 10 percent of 60 kg gives 6.0.
			body.setBFM_L(ret[19] / 100 * Float.parseFloat(userInfoBean.mBodyInfo.mWeight));
			body.setBFM_H(ret[20] / 100.0f * Float.parseFloat(userInfoBean.mBodyInfo.mWeight));
			body.setBMI_L(ret[26]);
			body.setBMI_H(ret[27]);
			body.setSMM_L(ret[31]);
			body.setSMM_H(ret[32]);
			body.setC_BFW(ret[34]);
			body.setPBF_L(ret[19] / 100);
			body.setPBF_H(ret[20] / 100);
			body.setSLM_STA(ret[40]);
			body.setSCORE(new BigDecimal(ret[60]).setScale(0,
					BigDecimal.ROUND_HALF_UP).intValue());
			
			// Negative decoded values are clamped to 0 for these two fields only.
			body.setMINE(ret[9] > 0 ? ret[9] : 0);
			body.setPROT(ret[6] > 0 ? ret[6] : 0.0);
			body.setBW(ret[9]);
			body.setBW_H(ret[11]);
			body.setBW_L(ret[10]);
			body.setFFBW(ret[0]);
			body.setFFBW_H(ret[2]);
			body.setFFBW_L(ret[1]);
			body.setGW(ret[39]);
			body.setSLM_H(ret[5]);
			body.setSLM_L(ret[4]);
			body.setPROT_H(ret[8]);
			body.setPROT_L(ret[7]);
			body.setSW(ret[36]);
			body.setSW_H(ret[38]);
			body.setSW_L(ret[37]);
			body.setTBW_H(ret[14]);
			body.setTBW_L(ret[13]);
		} catch(Exception e) {
			e.printStackTrace();
			body = null;
		}
		return body;
	}

	/**
	 * Builds the 11-byte user-data packet: four fixed leading bytes, then sex, age and rounded
	 * height, then four fixed trailing bytes. byteValue keeps only the low 8 bits of each value.
	 */
	public byte[] packageInfoDownData(UserInfo user) {


		byte[] ret = new byte[11];
		// A sex value of 2 is sent as the character code of '0' (48); any other value is sent as
		// 49.
		int sex = user.getiSex() == 2 ? '0' : 49;
		int height = new BigDecimal(user.getdHeight()).setScale(0,
				BigDecimal.ROUND_HALF_UP).intValue();
		int height1 = height / 100;
		int height2 = height & 100;
		ret[0] = Integer.valueOf(188).byteValue();
		ret[1] = Integer.valueOf(1).byteValue();
		ret[2] = Integer.valueOf(129).byteValue();
		ret[3] = Integer.valueOf(3).byteValue();
		
		ret[4] = Integer.valueOf(sex).byteValue();
		ret[5] = Integer.valueOf(user.getiAge()).byteValue();
		ret[6] = Integer.valueOf(height).byteValue();
		ret[7] = Integer.valueOf(212).byteValue();
		ret[8] = Integer.valueOf(198).byteValue();
		ret[9] = Integer.valueOf(200).byteValue();
		ret[10] = Integer.valueOf(212).byteValue();

		return ret;
	}

	public ScalesInfo parseNewScaleData(byte[] value) {
		ScalesInfo body = null;
		if (value != null) {
			// Byte 2 holds the packet type. Types other than 2 and 3 schedule a re-read after 1000
			// ms, and a null value schedules one after 500 ms.
			int type = value[2];
			if (type == 2) { // 收到体重
				float weight = parseWeight(value);
				// Stored as a string because decodeUpdata parses the weight from userInfoBean.
				userInfoBean.mBodyInfo.mWeight = String.valueOf(weight);
				writeUserInfo(parseResultCodeData(130));
			} else if (type == 3) {
				//已经收到数据，连接时断开连接
				if (scaleDataReceived) {
					ble.disconnect(address);
				}
				writeUserInfo(parseResultCodeData(131));
				scaleDataReceived = true;
				if (decodePending) {
					body = decodeUpdata(value, userInfoBean);
					// If decoding fails, the callback still receives null, and decodePending stays
					// true so the next type-3 packet is decoded again.
					dataCallBack.onGetScaleData(body);
					if (body != null) {
						decodePending = false;
					}
				}
			} else {
				// 延迟后重新读取
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						readTestResult();
					}

				}, 1000);
			}
		} else {
			// 延迟后重新读取
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					readTestResult();
				}

			}, 500);
		}
		return body;
	}

	/**
	 * Builds the 8-byte acknowledgement with the code in byte 2. This class uses 130 after a
	 * weight packet and 131 after a result packet.
	 */
	public byte[] parseResultCodeData(int code) {
		byte[] ret = new byte[8];
		ret[0] = Integer.valueOf(188).byteValue();
		ret[1] = Integer.valueOf(1).byteValue();
		ret[2] = Integer.valueOf(code).byteValue();
		ret[3] = Integer.valueOf(0).byteValue();
		ret[4] = Integer.valueOf(212).byteValue();
		ret[5] = Integer.valueOf(198).byteValue();
		ret[6] = Integer.valueOf(200).byteValue();

		ret[7] = Integer.valueOf(212).byteValue();
		return ret;
	}

	/**
	 * Bytes 5, 6 and 7 are hundreds, units and hundredths, and the sum is rounded to one decimal.
	 * Example: 0,65,37 gives 65.37, then 653.7 rounds to 654, giving 65.4. Arrays shorter than 8
	 * bytes give 0.
	 */
	public float parseWeight(byte[] data) {
		float weight = 0;
		if (data != null && data.length >= 8) {
			int[] intData = SFStringUtil.byteArrayToIntArray(data);
			weight = intData[5] * 100.0f + intData[6] + intData[7] / 100.0f;
			weight = (float) (Math.round(weight * 10)) / 10;

		}
		return weight;
	}

}
