/*
 * Four public int fields in a Serializable class with no logic.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;

public class MyDietDataInfo implements Serializable
{
	public int SSID;
	public int SSCB;
	public int SSRL;
	public int SSSL;
}
