/*
 * Public fields nested three levels deep: a Boolean result, an int Method and an int TWJE at the
 * top, then a list of HQASExpertDataInfo entries, each carrying its own list of
 * HQASExpertDataInfos.
 */
package cn.lanroren.anyhealth.model;

import java.util.ArrayList;

public class HQASExpertData {
	public Boolean Result;
	public int Method;
	public int TWJE;
	public ArrayList<HQASExpertDataInfo> Value;

	public static class HQASExpertDataInfo
	{
		public int PDID;
		public String PDMC;
		public String PDGG;
		public String ICON;
		public String DWMC;
		public ArrayList<HQASExpertDataInfos> YHList;
	}

	public static class HQASExpertDataInfos
	{
		public String DID;
		public String PHOTO;
		public String YHXM;
		public String YHZC;
		public String YHSC;
		public String SSKS;
		public int HFSL;
	}
}
