/*
 * Bracelet driver contract: Init with an SFBLE, then bind, query info, sport, sleep, step or all
 * data, or push user settings, and UnInit at the end.
 */
package cn.lanroren.ble.bracelet;

import cn.lanroren.ble.SFBLE;

public interface ISFBLEBracelet {
	public void UnInit();
	public void Init(SFBLE sfBle);
	public void BindBracelet();
	public void GetBraceletInfo();
	public void GetSportData();
	public void GetSleepData();
	public void GetAllData();
	public void GetStepData();
	public void SetBraceletParam(SFBLEBraceletEntity.BraceletParam braceletParam);
	
}
