/*
 * Groups a Boolean result, a long DataKey, several strings, an int WTZT and a list of
 * HQASQuizDataInfo entries as fields with no logic.
 */
package cn.lanroren.anyhealth.model;

import java.util.ArrayList;

public class HQASQuizData {
	public Boolean Result;
	private int Method;
	public long DataKey;
	public String UPHOTO;
	public String DPHOTO;
	public String DID;
	public String KHNC;
	public String TWSJ;
	public String TWNR;
	public int WTZT;
	public String YHXM;

	public ArrayList<HQASQuizDataInfo> Value;

	public static class HQASQuizDataInfo
	{
		public String HFSJ;
		public String HFNR;
		public boolean KHZW;
	}
}
