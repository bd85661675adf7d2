/*
 * Holds a Boolean result, an int Method and a list of MyDKFASignInfo entries, with toString
 * overrides that print their fields.
 */
package cn.lanroren.anyhealth.model;

import java.util.ArrayList;

public class MyDKFASignData {

	public Boolean Result;

	public int Method;

	public ArrayList<MyDKFASignInfo> Value;

	@Override
	public String toString() {
		return "MyDKFASignData{" +
				"Result=" + Result +
				", Method=" + Method +
				", Value=" + Value +
				'}';
	}

	/**
	 * An inner (non-static) class, so each MyDKFASignInfo is tied to an enclosing MyDKFASignData
	 * instance and needs one in order to be created.
	 */
	public class MyDKFASignInfo {

		public Boolean BJDK;
		public ArrayList<String> TPList;
		public String DKSJ;
		public int DKFL;
		public int DKID;
		public String WBNR;
		public String DKDP;
		public String DPRY;
		public String DPSJ;

		@Override
		public String toString() {
			return "MyDKFASignInfo{" +
					"BJDK=" + BJDK +
					", TPList=" + TPList +
					", DKSJ='" + DKSJ + '\'' +
					", DKFL=" + DKFL +
					", DKID=" + DKID +
					", WBNR='" + WBNR + '\'' +
					'}';
		}
	}

}
