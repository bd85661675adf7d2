/*
 * Reads a single blood-pressure measurement from a Bluetooth cuff through the SFBLE wrapper.
 * getBloodPressureInfo only starts service discovery; the rest happens in onReceive. With action
 * 23 it finds the blood-pressure service and enables indications on the measurement
 * characteristic. With action 24, a value from that characteristic is parsed into systolic,
 * diastolic and pulse, handed to the data callback, and the link is closed. The constructor calls
 * Init, which stores the SFBLE service that every later step uses; UnInit clears that reference.
 */
package cn.lanroren.anyhealth.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bp.ISFBLEBP;
import cn.lanroren.ble.bp.ISFBLEBPDataCallBack;
import cn.lanroren.ble.bp.SFBLEBPEntity;

import java.util.UUID;

/**
 * @Description:蓝牙血压计
 */
@SuppressLint("NewApi")
public class BLPS1688 implements ISFBLEGattCallback,ISFBLEBP {

	/**
	 * The same BloodPressureInfos instance is filled on every reading and passed to the callback.
	 */
	private SFBLEBPEntity.BloodPressureInfos bloodPressureInfos = SFBLEBPEntity.getInstance().new BloodPressureInfos();
	private ISFBLEBPDataCallBack dataCallBack;
	private SFBLE sfbleService;
	
	
	private BluetoothGattService bloodPressureService; 
	private BluetoothGattCharacteristic measurementCharacteristic;
	private byte[] measurementValue;
	private boolean done = false;

	/**
	 * @Description: 构造函数
	 * @param service
	 * @param dataCallBack 数据回调
	 */
	public BLPS1688(SFBLE service,ISFBLEBPDataCallBack dataCallBack)
	{
		this.dataCallBack = dataCallBack;
		Init(service);
	}
	
	@Override
	public void Init(SFBLE service) {
		this.sfbleService = service;
	}

	@Override
	public void UnInit() {
		this.sfbleService = null;
	}
	
	@Override
	public void getBloodPressureInfo() {
		sfbleService.SFBLE_DiscoverServices();
	}

	@Override
	public void onReceive(int action, BluetoothGattCharacteristic data) {
		// 23: 服务已发现, 24: 收到特征数据
		if(action == 23)
		{
			bloodPressureService = sfbleService.SFBLE_GetSupportedGattService(UUID.fromString(GattAttributes.BLOOD_PRESSURE_SERVICE));
			// If the cuff lacks this service, no characteristic is stored, so no action-24 value
			// matches and the callback is not invoked.
			if(bloodPressureService != null)
			{
				measurementCharacteristic = sfbleService.SFBLE_GetCharacteristic(bloodPressureService, UUID.fromString(GattAttributes.BLOOD_PRESSURE_MEAS));
				sfbleService.SFBLE_SetCharacteristicNotification(measurementCharacteristic, true, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			}
		}
		else if(action == 24)
		{
			if(data.equals(measurementCharacteristic))
			{
				measurementValue = data.getValue();
				// The flags byte is turned into a bit string by SFBLETools, and the character at
				// index 6 is tested. The pulse-rate byte sits at index 7, or 7 bytes later at
				// index 14 when the time stamp is present.
				if (SFBLETools.getBitFromByte(SFBLETools.byteArrayToInt(new byte[]{measurementValue[0]}))
						.substring(6, 7).equals("0")) { // No time stamp: pulse rate
														// follows the mean pressure
					bloodPressureInfos.setPR(SFBLETools.byteArrayToInt(new byte[]{measurementValue[7]}));
				} else { // Pulse rate after the 7-byte time stamp
					bloodPressureInfos.setPR(SFBLETools.byteArrayToInt(new byte[]{measurementValue[14]}));
				}

				// Systolic and diastolic are each read from a single byte, index 1 and index 3.
				bloodPressureInfos.setSYS(SFBLETools.byteArrayToInt(new byte[]{measurementValue[1]}));
				bloodPressureInfos.setDIA(SFBLETools.byteArrayToInt(new byte[]{measurementValue[3]}));
				
				
				// If any of the three values reads 255, the callback receives null instead of the
				// readings, so callers must handle null.
				dataCallBack.onGetBPInfo(bloodPressureInfos.getPR() == 255
						|| bloodPressureInfos.getSYS() == 255
						|| bloodPressureInfos.getDIA() == 255 ? null : bloodPressureInfos);
				// The link is closed after the first matching value, so each connection yields at
				// most one reading.
				sfbleService.SFBLE_Disconnect();
			}
		}
	}
}
