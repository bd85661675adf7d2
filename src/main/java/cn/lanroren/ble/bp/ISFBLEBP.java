/*
 * Blood pressure driver contract: Init with an SFBLE, request a reading, then UnInit.
 */
package cn.lanroren.ble.bp;

import cn.lanroren.ble.SFBLE;

public interface ISFBLEBP {
	public void Init(SFBLE sfBle);
	public void UnInit();
	public void getBloodPressureInfo();
}
