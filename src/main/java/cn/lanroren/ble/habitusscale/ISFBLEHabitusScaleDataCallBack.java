/*
 * Scale events: link up and down, measurement results, and user-selection or guest-mode notices
 * carrying an int.
 */
package cn.lanroren.ble.habitusscale;

public interface ISFBLEHabitusScaleDataCallBack {
	void onConnectSuccess(); //连接成功
	void onDisconnected(); //连接断开
	void onGetScaleData(SFBLEHabitusScaleEntity.ScalesInfo scalesInfo); //得到体脂基本信息回调
	void onSelectUserScale(int iSelectType);
	void onPureGuestMode(int iUserCount);
}
