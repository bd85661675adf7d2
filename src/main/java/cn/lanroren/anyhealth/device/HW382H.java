/*
 * Drives a wristband over BLE GATT. GetSportData or BindBracelet picks a mode and starts service
 * discovery; onReceive then handles two statuses: 23 looks up the write and notify characteristics
 * and enables notifications, and 24 handles each notification. In sport mode the low nibble of
 * byte 0 selects the command and the high nibble is a sync key that every reply echoes. Data
 * packets are buffered until an end packet, checked, decoded into per-minute records and folded
 * into per-day SportInfo objects, which command 6 hands to the callback. SetBraceletParam must run
 * before a profile packet arrives, because its values are compared against that packet and sent
 * back.
 */
package cn.lanroren.anyhealth.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙手环类
 * 
 */
@SuppressLint("NewApi")
public class HW382H implements ISFBLEGattCallback, ISFBLEBracelet {

	/* 活动状态 -- 静止 */
	public static final int SPORT_STATE_IDLE = 1;
	/* 活动状态 -- 低活动量 */
	public static final int SPORT_STATE_LOW = 6;
	/* 活动状态 -- 中等活动量 */
	public static final int SPORT_STATE_MED = 10;
	/* 活动状态 -- 高活动量 */
	public static final int SPORT_STATE_HIGH = 14;
	/* 活动状态 -- 超高活动量 */
	public static final int SPORT_STATE_SUPER_HIGH = 18;
	/* 常量值:此阀值以下认为是静态期间 */
	public static final int CONST_MALE_IDLE_UPPER = 10;
	/* 常量值:此阀值以下认为是低活动量 */
	public static final int CONST_MALE_LOW_UPPER = 100;
	/* 常量值:此阀值以下认为是中等活动量 */
	public static final int CONST_MALE_MED_UPPER = 120;
	/* 常量值:此阀值以下认为是高活动量 */
	public static final int CONST_MALE_HIGH_UPPER = 140;
	/* 常量值:此阀值以下认为是静态期间 */
	public static final int CONST_FEMALE_IDLE_UPPER = 10;
	/* 常量值:此阀值以下认为是低活动量 */
	public static final int CONST_FEMALE_LOW_UPPER = 90;
	/* 常量值:此阀值以下认为是中等活动量 */
	public static final int CONST_FEMALE_MED_UPPER = 110;
	/* 常量值:此阀值以下认为是高活动量 */
	public static final int CONST_FEMALE_HIGH_UPPER = 130;

	/**
	 * Set by Init and cleared by UnInit; every discovery and send call goes through it, so it must
	 * be non-null while the device is being talked to.
	 */
	private SFBLE ble;

	/**
	 * Filled when status 23 arrives; writeCharacteristic is the target of every reply the send
	 * methods build, so no reply can go out before that status.
	 */
	private BluetoothGattService service;
	private BluetoothGattCharacteristic writeCharacteristic;
	private BluetoothGattCharacteristic notifyCharacteristic;

	/**
	 * stride and gender come from the device's own profile packet (command 1), not from
	 * braceletParam; stride turns step counts into distance and gender picks the thresholds in
	 * getSportState.
	 */
	private int stride = 0;
	private int gender = 0;
	/**
	 * Computed by SetBraceletParam and copied into every SportInfo by buildSportInfos.
	 */
	private float bmr;

	/**
	 * Last notification value; it is only read within the same onReceive call.
	 */
	private byte[] receivedBytes;
	/**
	 * Per-minute records as string maps, filled by parseSportRecords, folded into SportInfo by
	 * buildSportInfos, then cleared after each complete batch.
	 */
	private List<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
	/**
	 * Seconds value from a type 1 data packet; type 2 packets compute their minute times from it,
	 * so a type 1 packet must come first.
	 */
	private int baseTime = 0;
	/**
	 * packets and packetIndexes grow in step, one entry per command-4 notification; both are
	 * created by GetSportData, and the indexes are the sync keys that isSequential checks.
	 */
	private List<byte[]> packets;
	private List<Integer> packetIndexes;// 包序号
	/**
	 * Finished per-day summaries; created by GetSportData, handed to the callback and set to null
	 * by command 6.
	 */
	private List<SFBLEBraceletEntity.SportInfo> sportInfos;
	/**
	 * The day summary being filled; it survives across batches, so later minutes of the same day
	 * keep adding to it until GetSportData or command 6 resets it.
	 */
	private SFBLEBraceletEntity.SportInfo currentSportInfo;
	private SFBLEBraceletEntity.BraceletParam braceletParam;
	private ISFBLEBraceletDataCallback callback;
	/**
	 * GetSportData and BindBracelet always set both flags together, so onReceive follows one path.
	 */
	private boolean sportMode = false;
	private boolean bindMode = false;

	/**
	 * 构造函数
	 * 
	 * @param sfble
	 *            BLE通信类
	 * @param callback
	 *            数据回调
	 */
	public HW382H(SFBLE sfble, ISFBLEBraceletDataCallback callback) {
		this.callback = callback;
		this.Init(sfble);
	}

	@Override
	public void Init(SFBLE sfble) {
		this.ble = sfble;
	}

	@Override
	public void UnInit() {
		this.ble = null;
	}

	@Override
	public void onReceive(int status, BluetoothGattCharacteristic characteristic) {
		// Status 23 looks up the service and both characteristics; notifications are enabled only
		// when the notify characteristic exists and advertises PROPERTY_NOTIFY.
		if (status == 23) {
			service = ble.SFBLE_GetSupportedGattService(UUID
					.fromString(GattAttributes.HW_SERVICE));
			writeCharacteristic = ble.SFBLE_GetCharacteristic(service,
					UUID.fromString(GattAttributes.HW_WRITE));
			notifyCharacteristic = ble.SFBLE_GetCharacteristic(service,
					UUID.fromString(GattAttributes.HW_NOTIFY));

			// 开启监听
			if (notifyCharacteristic != null) {
				final int charaProp = notifyCharacteristic.getProperties();
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					ble.SFBLE_SetCharacteristicNotification(
							notifyCharacteristic, true,
							BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}
			}
		} else if (status == 24) {
			// Status 24 carries a notification: in sport mode its value is parsed, in bind mode
			// any notification at all reports a successful binding.
			if (sportMode) {
				receivedBytes = characteristic.getValue();
				// 低4位为命令类型,高4位为同步标识
				switch (SFBLETools.getLowForByte(receivedBytes[0])) {
				// Command 1 is the device's stored profile: bytes 7-8 weight times ten, 9 age, 10
				// height, 11 stride, 12 gender, 13-15 step target, 16 checksum. stride and gender
				// are stored whether or not the checksum matches.
				case 1:
					stride = SFBLETools
							.byteArrayToInt(new byte[] { receivedBytes[11] });
					gender = SFBLETools
							.byteArrayToInt(new byte[] { receivedBytes[12] });

					Log.i("HW",
							"Mac地址："
									+ SFBLETools.getHexString(new byte[] {
											receivedBytes[1],
											receivedBytes[2],
											receivedBytes[3],
											receivedBytes[4],
											receivedBytes[5],
											receivedBytes[6] }));
					Log.i("HW",
							"性别："
									+ SFBLETools.byteArrayToInt(new byte[] { receivedBytes[12] }));
					Log.i("HW",
							"年龄："
									+ SFBLETools.byteArrayToInt(new byte[] { receivedBytes[9] }));
					Log.i("HW",
							"身高："
									+ SFBLETools.byteArrayToInt(new byte[] { receivedBytes[10] }));
					Log.i("HW",
							"体重："
									+ SFBLETools
											.byteArrayToInt(new byte[] {
													receivedBytes[7],
													receivedBytes[8] })
									/ 10.0);
					Log.i("HW",
							"步幅："
									+ SFBLETools.byteArrayToInt(new byte[] { receivedBytes[11] }));
					Log.i("HW",
							"目标步数："
									+ SFBLETools
											.byteArrayToInt(new byte[] {
													receivedBytes[13],
													receivedBytes[14],
													receivedBytes[15] }));
					// A packet whose byte 16 does not match the low byte of the sum of bytes 0-15
					// gets no reply. A matching profile is acknowledged; any differing field makes
					// the phone resend its own profile with the same sync key. Weight is compared
					// as the two-byte value over 10.0, so 705 reads as 70.5.
					if ((byte) checksum(receivedBytes) == receivedBytes[16]) {
						if (braceletParam.getiSex() == gender
								&& braceletParam.getiCurrentStepsTarget() == SFBLETools
										.byteArrayToInt(new byte[] {
												receivedBytes[13],
												receivedBytes[14],
												receivedBytes[15] })
								&& braceletParam.getiStride() == SFBLETools
										.byteArrayToInt(new byte[] { receivedBytes[11] })
								&& braceletParam.getiAge() == SFBLETools
										.byteArrayToInt(new byte[] { receivedBytes[9] })
								&& braceletParam.getiHeight() == SFBLETools
										.byteArrayToInt(new byte[] { receivedBytes[10] })
								&& braceletParam.getdWeight() == SFBLETools
										.byteArrayToInt(new byte[] {
												receivedBytes[7],
												receivedBytes[8] }) / 10.0) {
							sendSyncResult(
									SFBLETools
											.getHightForByte(receivedBytes[0]),
									true);
						} else {
							sendUserParams(SFBLETools
									.getHightForByte(receivedBytes[0]));
						}
					}
					break;
				// Command 2 carries the device clock in bytes 1-4 and the checksum in byte 5. A
				// gap over 30 seconds from getDeviceTime triggers sendTimeSync: device 1000
				// against phone 1031 resyncs, phone 1030 is only acknowledged.
				case 2:
					if ((byte) checksum(receivedBytes) == receivedBytes[5]) {
						if (Math.abs(SFBLETools
								.byteArrayToInt(new byte[] { receivedBytes[1],
										receivedBytes[2], receivedBytes[3],
										receivedBytes[4] }) - this.getDeviceTime()) > 30) {
							sendTimeSync(SFBLETools
									.getHightForByte(receivedBytes[0]));
						} else {
							sendSyncResult(
									SFBLETools
											.getHightForByte(receivedBytes[0]),
									true);
						}
					}
					break;
				// Command 3 is only checked against its checksum in byte 14 and acknowledged; its
				// other bytes are not read.
				case 3:
					if ((byte) checksum(receivedBytes) == receivedBytes[14]) {
						sendSyncResult(
								SFBLETools.getHightForByte(receivedBytes[0]),
								true);
					}
					break;
				// Command 4 is one sport-data packet whose byte 1 gives its type (1 first, 2
				// continuation, 3 end); each packet is buffered with its sync key until the end
				// packet arrives.
				case 4:
					packetIndexes.add(SFBLETools
							.getHightForByte(receivedBytes[0]));
					packets.add(receivedBytes);
					if (receivedBytes[1] == 3) {
						// The batch is decoded only if the sync keys run on without gaps, every
						// checksum holds and the end packet's count matches; the loop stops at
						// size-1, so the end packet itself is not parsed. Failing any check sends
						// no acknowledgement, and either way the buffers are emptied for the next
						// batch.
						if (isSequential(packetIndexes)
								&& verifyChecksums(packets)
								&& verifyPacketCount(packets)) {
							for (int i = 0; i < packets.size() - 1; i++) {
								parseSportRecords(packets.get(i));
							}
							buildSportInfos();
							// Clearing after folding keeps the next batch from counting these
							// minutes again.
							records.clear();
							sendSyncResult(
									SFBLETools.getHightForByte(receivedBytes[0]),
									true);
						}
						packets.clear();
						packetIndexes.clear();
					}
					break;
				// Command 6 disconnects first, then, if its checksum in byte 5 holds and data was
				// collected, delivers the day summaries; nulling sportInfos stops a repeated
				// command 6 from delivering them again.
				case 6:
					Log.i("HW", "断开");
					ble.SFBLE_Disconnect();
					if ((byte) checksum(receivedBytes) == receivedBytes[5]) {
						if (this.sportInfos != null) {
							currentSportInfo = null;
							this.callback.onGetSportData(this.sportInfos);
							this.sportInfos = null;
						}
					}
					break;
				}
			} else if (bindMode) {
				this.callback.onBindBracelet(true);
			}
		}
	}

	@Override
	public void GetBraceletInfo() {

	}

	@Override
	public void GetSportData() {
		// Buffers must exist before any command 4 arrives, and resetting currentSportInfo keeps
		// days from an earlier session from being extended.
		this.packets = new ArrayList<byte[]>();
		this.packetIndexes = new ArrayList<Integer>();
		this.sportInfos = new ArrayList<SFBLEBraceletEntity.SportInfo>();
		this.currentSportInfo = null;
		this.sportMode = true;
		this.bindMode = false;
		ble.SFBLE_DiscoverServices();
	}

	@Override
	public void GetSleepData() {
	}

	@Override
	public void GetStepData() {

	}

	@Override
	public void GetAllData() {

	}

	@Override
	public void SetBraceletParam(SFBLEBraceletEntity.BraceletParam param) {
		// The stored param is what command 1 is compared with and what sendUserParams sends; bmr
		// is worked out now so buildSportInfos can copy it. Success is reported without contacting
		// the device.
		this.braceletParam = param;
		this.bmr = calculateBmr(param.getiSex(), param.getiHeight(),
				(float) param.getdWeight(), param.getiAge());
		this.callback.onSetBraceletParam(true);
	}

	@Override
	public void BindBracelet() {
		// Bind mode needs no buffers; onReceive reports success on the first notification.
		this.sportMode = false;
		this.bindMode = true;
		ble.SFBLE_DiscoverServices();
	}

	/**
	 * 发送用户信息
	 * 
	 * @param syncKey
	 *            同步标识
	 */
	private void sendUserParams(int syncKey) {

		// Reply 0xE1 uses the field order of command 1 without the MAC: two-byte weight times ten,
		// age, height, stride, gender, three-byte step target, then checksum. Each field keeps
		// only the trailing one, two or three of the four bytes intToBytes returns.
		byte[] sendBytes = new byte[12];
		sendBytes[0] = (byte) 0xE1;
		sendBytes[1] = (byte) syncKey;
		sendBytes[2] = SFBLETools.intToBytes(
				(int) (braceletParam.getdWeight() * 10))[2];
		sendBytes[3] = SFBLETools.intToBytes(
				(int) (braceletParam.getdWeight() * 10))[3];
		sendBytes[4] = SFBLETools.intToBytes(braceletParam.getiAge())[3];
		sendBytes[5] = SFBLETools.intToBytes(braceletParam.getiHeight())[3];
		sendBytes[6] = SFBLETools.intToBytes(braceletParam.getiStride())[3];
		// Any gender other than 0 is sent as 1.
		sendBytes[7] = braceletParam.getiSex() == 0 ? (byte) 0 : (byte) 1;
		sendBytes[8] = SFBLETools.intToBytes(
				braceletParam.getiCurrentStepsTarget())[1];
		sendBytes[9] = SFBLETools.intToBytes(
				braceletParam.getiCurrentStepsTarget())[2];
		sendBytes[10] = SFBLETools.intToBytes(
				braceletParam.getiCurrentStepsTarget())[3];
		// The low eight bits of the sum of bytes 0-10, the same value (byte) checksum(sendBytes)
		// gives, so the rule used for incoming packets also holds here.
		sendBytes[11] = (byte) (sendBytes[0] + sendBytes[1] + sendBytes[2]
				+ sendBytes[3] + sendBytes[4] + sendBytes[5] + sendBytes[6]
				+ sendBytes[7] + sendBytes[8] + sendBytes[9] + sendBytes[10]);

		writeCharacteristic.setValue(sendBytes);
		ble.SFBLE_WriteCharacteristic(writeCharacteristic);
	}

	/**
	 * 发送同步状态
	 * 
	 * @param syncStatus
	 *            同步状态
	 */
	private void sendSyncResult(int syncKey, boolean syncStatus) {
		// Reply 0xE0 acknowledges a command with status 0 for success, 1 for failure. Sync key 5
		// with success sums 0xE0 + 5 + 0, giving checksum byte 0xE5.
		byte[] sendBytes = new byte[4];
		sendBytes[0] = (byte) 0xE0;
		sendBytes[1] = (byte) syncKey;
		if (syncStatus) {
			sendBytes[2] = (byte) 0;
		} else {
			sendBytes[2] = (byte) 1;
		}
		sendBytes[3] = (byte) (sendBytes[0] + sendBytes[1] + sendBytes[2]);
		writeCharacteristic.setValue(sendBytes);
		ble.SFBLE_WriteCharacteristic(writeCharacteristic);
	}

	/***
	 * 
	 * 向设备发送设置时间的命令
	 * 
	 * 
	 */
	private void sendTimeSync(int syncKey) {
		// Reply 0xE2 sends the phone time in the device's plus-8-hour form, all four bytes in
		// intToBytes order, followed by the checksum.
		int deviceTime = this.getDeviceTime();
		byte[] sendBytes = new byte[7];
		sendBytes[0] = (byte) 0xE2;
		sendBytes[1] = (byte) syncKey;
		sendBytes[2] = SFBLETools.intToBytes(deviceTime)[0];
		sendBytes[3] = SFBLETools.intToBytes(deviceTime)[1];
		sendBytes[4] = SFBLETools.intToBytes(deviceTime)[2];
		sendBytes[5] = SFBLETools.intToBytes(deviceTime)[3];
		sendBytes[6] = (byte) (sendBytes[0] + sendBytes[1] + sendBytes[2]
				+ sendBytes[3] + sendBytes[4] + sendBytes[5]);
		writeCharacteristic.setValue(sendBytes);
		ble.SFBLE_WriteCharacteristic(writeCharacteristic);
	}

	/***
	 * 
	 * 将byte[]转换为运动数据
	 * 
	 * 
	 */
	private void parseSportRecords(byte[] records) {
		// The parameter records shadows the field, which is reached as this.records. A type 1
		// packet sets baseTime from bytes 2-5; from byte 6 each pair is one minute's steps and
		// calories times ten, up to the trailing checksum. Pair k covers baseTime + 60k to
		// baseTime + 60(k+1).
		if (records[1] == 0x01) {
			this.baseTime = SFBLETools.byteArrayToInt(new byte[] { records[2],
					records[3], records[4], records[5] });
			for (int i = 6; i < records.length - 1; i = i + 2) {
				HashMap<String, String> record = new HashMap<String, String>();
				record.put(
						"kssj",
						this.formatDeviceTime(baseTime + ((i - 6) / 2) * 60,
								"yyyy-MM-dd HH:mm:ss"));
				record.put(
						"jssj",
						this.formatDeviceTime(
								baseTime + ((i - 6) / 2 + 1) * 60,
								"yyyy-MM-dd HH:mm:ss"));
				// Bytes are read unsigned, so 0xC8 counts as 200 steps; distance is steps times
				// stride, so 50 steps with stride 70 give 3500.
				record.put("sjbs", String.valueOf(records[i] & 0xFF));
				record.put("bxjl", String.valueOf((records[i] & 0xFF) * stride));
				record.put("hdzt",
						String.valueOf(this.getSportState(records[i] & 0xFF, 1)));
				// When a pair's second byte would be the checksum, this minute gets no calorie
				// value here; byte 2 of the next type 2 packet supplies it.
				if (i + 1 <= records.length - 2) {
					record.put("rlxh", String.valueOf((records[i + 1] & 0xFF) / 10.0));
				}
				this.records.add(record);
			}
		} else if (records[1] == 0x02) {
			// A type 2 packet fills the last record's calories from byte 2, then reads pairs with
			// steps at i-1 and calories at i. Offsets start at minute 7: i = 4 gives (4-2)/2 + 6 =
			// 7, matching a type 1 packet that covered minutes 0 to 6.
			for (int i = 2; i < records.length - 1; i = i + 2) {
				if (i == 2) {
					// At least one record must already exist, so a type 2 packet must follow a
					// type 1 packet in the same batch.
					this.records.get(this.records.size() - 1).put(
							"rlxh",
							String.valueOf((records[i] & 0xFF) / 10.0));
				} else {
					HashMap<String, String> record = new HashMap<String, String>();
					record.put(
							"kssj",
							this.formatDeviceTime(
									baseTime + ((i - 2) / 2 + 6) * 60,
									"yyyy-MM-dd HH:mm:ss"));
					record.put(
							"jssj",
							this.formatDeviceTime(baseTime
									+ ((i - 2) / 2 + 7) * 60,
									"yyyy-MM-dd HH:mm:ss"));
					record.put("sjbs", String.valueOf(records[i - 1] & 0xFF));
					record.put("bxjl",
							String.valueOf((records[i - 1] & 0xFF) * stride));
					record.put("hdzt",
							String.valueOf(this.getSportState(records[i - 1] & 0xFF, 1)));
					record.put("rlxh", String.valueOf((records[i] & 0xFF) / 10.0));
					this.records.add(record);
				}
			}
		}
	}

	/***
	 * 
	 * 校验校验和
	 * 
	 * 
	 */
	private boolean verifyChecksums(List<byte[]> packets) {
		// Each packet's last byte must equal the low eight bits of the sum of its other bytes; the
		// first mismatch fails the whole batch.
		for (int i = 0; i < packets.size(); i++) {
			if ((byte) checksum(packets.get(i)) != packets.get(i)[packets
					.get(i).length - 1]) {
				Log.i("HW", "校验和不正确");
				return false;
			}
		}
		Log.i("HW", "校验和正确");
		return true;
	}

	/***
	 * 
	 * 校验包总数
	 * 
	 * 
	 */
	private boolean verifyPacketCount(List<byte[]> packets) {
		// Byte 2 of the end packet holds how many packets came before it: three data packets plus
		// the end packet pass only when that byte is 3.
		boolean flag = packets.get(packets.size() - 1)[2] == packets.size() - 1 ? true
				: false;
		if (flag) {
			Log.i("HW", "包总数正确");
		} else {
			Log.i("HW", "包总数不正确");
		}
		return flag;
	}

	/***
	 * 
	 * 校验序号是否循环
	 * 
	 * 
	 */
	private boolean isSequential(List<Integer> numbers) {
		// Sync keys count in four bits, so 15 must be followed by 0: 14, 15, 0, 1 passes and 3, 5
		// fails. An empty or single-entry list passes.
		boolean flag = true;
		for (int i = 0; i < numbers.size() - 1; i++) {
			if (numbers.get(i) < 15) {
				if (numbers.get(i) + 1 != numbers.get(i + 1)) {
					flag = false;
					break;
				}
			} else if (numbers.get(i) == 15) {
				if (numbers.get(i + 1) != 0) {
					flag = false;
					break;
				}
			}
		}
		if (flag) {
			Log.i("HW", "循环");
		} else {
			Log.i("HW", "不循环");
		}
		return flag;
	}

	/***
	 * 
	 * 取得动静状态
	 * 
	 * 
	 */
	private int getSportState(int stepCount, int period) {
		// Callers pass period 1, so speed is just the minute's step count.
		float speed = (float) stepCount / period;
		// Gender 1 uses the first thresholds and 0 the second; any other value is always idle. 95
		// steps is LOW for gender 1 but MED for gender 0.
		if (gender == 1) {
			if (speed < CONST_MALE_IDLE_UPPER) {
				return SPORT_STATE_IDLE;
			} else if (speed < CONST_MALE_LOW_UPPER) {
				return SPORT_STATE_LOW;
			} else if (speed < CONST_MALE_MED_UPPER) {
				return SPORT_STATE_MED;
			} else if (speed < CONST_MALE_HIGH_UPPER) {
				return SPORT_STATE_HIGH;
			} else {
				return SPORT_STATE_SUPER_HIGH;
			}
		} else if (gender == 0) {
			if (speed < CONST_FEMALE_IDLE_UPPER) {
				return SPORT_STATE_IDLE;
			} else if (speed < CONST_FEMALE_LOW_UPPER) {
				return SPORT_STATE_LOW;
			} else if (speed < CONST_FEMALE_MED_UPPER) {
				return SPORT_STATE_MED;
			} else if (speed < CONST_FEMALE_HIGH_UPPER) {
				return SPORT_STATE_HIGH;
			} else {
				return SPORT_STATE_SUPER_HIGH;
			}
		} else {
			return SPORT_STATE_IDLE;
		}
	}

	/**
	 * 校验和
	 * 
	 * @param data
	 * @return
	 */
	private int checksum(byte[] data) {
		// Sums signed bytes, all but the last, where the checksum sits; callers compare only the
		// low eight bits through a byte cast, which match those of the unsigned sum. An empty
		// array gives 0.
		int lastIndex = data.length - 1;
		int sum = 0;
		for (int i = 0; i < lastIndex; i++) {
			sum += data[i];
		}
		return sum;
	}

	/**
	 * 由设备返回的时间转为北京时间
	 * 
	 * @param timeStamp
	 * @param format
	 * @return
	 */
	private String formatDeviceTime(int timeStamp, String format) {
		// Device times are seconds plus 8 hours; removing the offset gives epoch seconds,
		// formatted in the JVM's default time zone, so device time 28800 becomes epoch 0.
		long beijingTimeStamp = ((long) timeStamp - 8 * 60 * 60) * 1000;
		Date time = new Date(beijingTimeStamp);
		SimpleDateFormat s = new SimpleDateFormat(format);
		return s.format(time);
	}

	private int getDeviceTime() {
		Calendar cal = Calendar.getInstance();
		Date datetime = cal.getTime();
		// The inverse of formatDeviceTime: current epoch seconds plus 8 hours, as an int.
		int timeStamp = (int) (datetime.getTime() / 1000);
		return timeStamp + 8 * 60 * 60;
	}

	private Date parseDate(String str, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = null;
		try {
			// On a parse failure the stack trace is printed and null is returned.
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	private int toMinuteOfDay(String dd) {
		// Minutes since midnight: a record starting 08:30:00 gives 8*60 + 30 = 510.
		Date date = parseDate(dd, "yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY) * 60
				+ calendar.get(Calendar.MINUTE);
	}

	/**
	 * 计算基础代谢率
	 * 
	 * @param gender
	 * @param height
	 * @param weight
	 * @param age
	 * @return
	 */
	private static float calculateBmr(int gender, float height, float weight,
			int age) {
		// Gender 1 is male and 0 female (as the device record holds it); any other value leaves 0. Gender 1 with height 170, weight 70, age 30 gives 850
		// + 959 - 204 + 66 = 1671.
		float bmr = 0.0f;
		if (gender == 1) {
			bmr = 5 * height + 13.7f * weight - 6.8f * age + 66f;
		} else if (gender == 0) {
			bmr = 1.8f * height + 9.6f * weight - 4.7f * age + 655f;
		}
		return bmr;
	}

	/**
	 * 将分钟记录按日期汇总为运动数据
	 */
	private void buildSportInfos() {
		// Records are grouped by calendar day: a new SportInfo starts when there is none yet or
		// when the record's date is after the current summary's date.
		for (int i = 0; i < this.records.size(); i++) {
			HashMap<String, String> record = this.records.get(i);
			if (this.currentSportInfo == null) {
				this.currentSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
				this.sportInfos.add(this.currentSportInfo);
			} else {
				// dtCLSJ is set below for every record before the next one is seen, so it is
				// present whenever this branch runs.
				if (parseDate(this.currentSportInfo.getDtCLSJ(), "yyyy-MM-dd")
						.before(parseDate(
								record.get("kssj").substring(0, 10),
								"yyyy-MM-dd"))) {
					this.currentSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
					this.sportInfos.add(this.currentSportInfo);
				}
			}
			// Distance per minute is steps times stride divided by 100 and rounded, so 3500
			// becomes 35; the same rounded value feeds the total and the per-minute list.
			Log.i("HW",
					"开始:" + record.get("kssj") + ";结束:" + record.get("jssj")
							+ ";步数:" + record.get("sjbs") + ";距离:"
							+ Math.round(Float.parseFloat(record.get("bxjl"))
									/ 100.0f) + ";状态:" + record.get("hdzt")
							+ ";消耗:" + record.get("rlxh"));

			// 步行距离
			this.currentSportInfo.setiBXJL(this.currentSportInfo.getiBXJL()
					+ Math.round(Float.parseFloat(record.get("bxjl")) / 100.0f));
			// 实际步数
			this.currentSportInfo.setiSJBS(this.currentSportInfo.getiSJBS()
					+ Integer.valueOf(record.get("sjbs")));

			this.currentSportInfo.setDblBMR(this.bmr);

			// Totals are summed, while the per-minute lists are strings that each record extends
			// by its value plus a comma, starting from empty when null; minutes starting at 510
			// and 511 give the start list "510,511,".
			this.currentSportInfo.setDblRLXH(this.currentSportInfo.getDblRLXH()
					+ Double.valueOf(record.get("rlxh")));

			// 开始时间
			this.currentSportInfo.setAiKSSJ((this.currentSportInfo.getAiKSSJ()==null?"":this.currentSportInfo.getAiKSSJ())
					+ String.valueOf(toMinuteOfDay(record.get("kssj")))
					+ ",");
			// 结束时间
			this.currentSportInfo
					.setAiJSSJ((this.currentSportInfo.getAiJSSJ()==null?"":this.currentSportInfo.getAiJSSJ())
							+ String.valueOf(toMinuteOfDay(record.get("jssj")))
							+ ",");
			// 实际步数
			this.currentSportInfo.setAiSJBS((this.currentSportInfo.getAiSJBS()==null?"":this.currentSportInfo.getAiSJBS())+ record.get("sjbs") + ",");
			// 步行距离
			this.currentSportInfo
					.setAiBXJL((this.currentSportInfo.getAiBXJL()==null?"":this.currentSportInfo.getAiBXJL())
							+ String.valueOf(Math.round(Float.parseFloat(record
									.get("bxjl")) / 100.0f))
							+ ",");
			// 活动状态
			this.currentSportInfo.setAiHDZT((this.currentSportInfo.getAiHDZT()==null?"":this.currentSportInfo.getAiHDZT())+ record.get("hdzt") + ",");
			// 热量消耗
			this.currentSportInfo.setAdblRLXH((this.currentSportInfo.getAdblRLXH()==null?"":this.currentSportInfo.getAdblRLXH())+ record.get("rlxh") + ",");

			// The day date is the first ten characters of the start text, its yyyy-MM-dd part.
			this.currentSportInfo.setDtCLSJ(record.get("kssj").substring(0, 10));

			// getSportState returns only the five state constants. Idle minutes add to idle time
			// and idle calories; every other state adds to active time and active calories, and
			// MED and above also add one to iYXSJ.
			if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_IDLE) {
				this.currentSportInfo.setiKXSJ(this.currentSportInfo.getiKXSJ()
						+ 1);
				this.currentSportInfo.setDblKXXH(this.currentSportInfo
						.getDblKXXH() + Double.valueOf(record.get("rlxh")));
			} else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_LOW) {
				this.currentSportInfo.setiHDSJ(this.currentSportInfo.getiHDSJ()
						+ 1);
				this.currentSportInfo.setDblHDXH(this.currentSportInfo
						.getDblHDXH() + Double.valueOf(record.get("rlxh")));
			} else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_MED) {
				this.currentSportInfo.setiHDSJ(this.currentSportInfo.getiHDSJ()
						+ 1);
				this.currentSportInfo.setiYXSJ(this.currentSportInfo.getiYXSJ()
						+ 1);
				this.currentSportInfo.setDblHDXH(this.currentSportInfo
						.getDblHDXH() + Double.valueOf(record.get("rlxh")));
			} else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_HIGH) {
				this.currentSportInfo.setiHDSJ(this.currentSportInfo.getiHDSJ()
						+ 1);
				this.currentSportInfo.setiYXSJ(this.currentSportInfo.getiYXSJ()
						+ 1);
				this.currentSportInfo.setDblHDXH(this.currentSportInfo
						.getDblHDXH() + Double.valueOf(record.get("rlxh")));
			} else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_SUPER_HIGH) {
				this.currentSportInfo.setiHDSJ(this.currentSportInfo.getiHDSJ()
						+ 1);
				this.currentSportInfo.setiYXSJ(this.currentSportInfo.getiYXSJ()
						+ 1);
				this.currentSportInfo.setDblHDXH(this.currentSportInfo
						.getDblHDXH() + Double.valueOf(record.get("rlxh")));
			}
			// currentSportInfo is already the last element, so this stores the same object again.
			this.sportInfos.set(this.sportInfos.size() - 1,
					this.currentSportInfo);
		}
	}

}
