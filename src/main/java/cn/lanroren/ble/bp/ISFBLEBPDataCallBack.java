/*
 * Receives each blood pressure reading as one BloodPressureInfos object.
 */
package cn.lanroren.ble.bp;

public interface ISFBLEBPDataCallBack {
	void onGetBPInfo(SFBLEBPEntity.BloodPressureInfos bloodPressureInfos); //血压信息回调
}
