/*
 * Body-composition scale contract; unlike the bracelet and blood pressure drivers, Init takes no
 * SFBLE.
 */
package cn.lanroren.ble.habitusscale;

public interface ISFBLEHabitusScale {
	void Init();
	void UnInit();
	void GetScaleData(String measureTime, SFBLEHabitusScaleEntity.UserInfo userInfo);
}
