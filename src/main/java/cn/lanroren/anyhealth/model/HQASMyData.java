/*
 * Holds a Boolean result, an int Method, two long keys (Max_DataKey and Min_DataKey) and a list of
 * HQASMyDataInfo entries, all as fields with no logic.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HQASMyData {
	public Boolean Result;
	public int Method;
	public long Max_DataKey;
	public long Min_DataKey;
	public ArrayList<HQASMyDataInfo> Value;

	/**
	 * Implements Serializable, so entries can be written with Java object serialization.
	 */
	public static class HQASMyDataInfo implements Serializable
	{
		public int WTID;// 问题ID
		public String TWNR;// 问题内容
		public int WTZT;// 问题状态
		public int PDID;// 判定ID
		public String WTZT_Text;//问题状态字符串
		public String ZTSJ;//追问时间
	}
}
