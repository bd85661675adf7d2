/*
 * Results of bracelet calls: boolean success flags for service discovery, binding and settings,
 * and typed entity objects for device info and activity data.
 */
package cn.lanroren.ble.bracelet;

import java.util.List;

import org.json.JSONObject;

public interface ISFBLEBraceletDataCallback {
	void onDiscoverServices(boolean result);
	void onBindBracelet(boolean result); //手环绑定回调
	
	void onGetBraceletInfo(SFBLEBraceletEntity.BraceletInfo braceletInfo); //得到手环基本信息回调
	void onGetSleepData(List<SFBLEBraceletEntity.SleepInfo> sleepInfoList); //睡眠数据监听
	void onGetSportData(List<SFBLEBraceletEntity.SportInfo> sportInfoList); //运动数据监听
	/**
	 * Delivers one SportInfo, not a list.
	 */
	void onGetSetpData(SFBLEBraceletEntity.SportInfo sportInfo);
	void onSetBraceletParam(boolean result); //手环设置回调
	
	/**
	 * Aggregate data arrives as raw JSON, not as typed entities.
	 */
	void onGetAllData(JSONObject jsonObject);
	
}
