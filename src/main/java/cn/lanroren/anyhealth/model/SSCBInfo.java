/*
 * Holds one product statistic: ints CPID, SSSL, SSCB and SSXH, and strings CPTP, CPMC, SLDW_Text
 * and SSCB_Text. It is Serializable so it can be passed along with other model objects.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;

/**
 * 产品统计的数据描述类
 * 
 */
public class SSCBInfo implements Serializable {
	private int CPID;
	private String CPTP;
	private int SSSL;
	private String SLDW_Text;
	/**
	 * SSCB and SSCB_Text are set independently; no code here keeps them in step, so whoever fills
	 * the object must keep them consistent.
	 */
	private String SSCB_Text;
	private String CPMC;
	private int SSCB;
	private int SSXH;

	public int getCPID() {
		return CPID;
	}

	public String getCPMC() {
		return CPMC;
	}

	public String getCPTP() {
		return CPTP;
	}

	public String getSLDW_Text() {
		return SLDW_Text;
	}

	public int getSSCB() {
		return SSCB;
	}

	public String getSSCB_Text() {
		return SSCB_Text;
	}

	public int getSSSL() {
		return SSSL;
	}

	public int getSSXH() {
		return SSXH;
	}

	public void setCPID(int cPID) {
		CPID = cPID;
	}

	public void setCPMC(String cPMC) {
		CPMC = cPMC;
	}

	public void setCPTP(String cPTP) {
		CPTP = cPTP;
	}

	public void setSLDW_Text(String sLDW_Text) {
		SLDW_Text = sLDW_Text;
	}

	public void setSSCB(int sSCB) {
		SSCB = sSCB;
	}

	public void setSSCB_Text(String sSCB_Text) {
		SSCB_Text = sSCB_Text;
	}

	public void setSSSL(int sSSL) {
		SSSL = sSSL;
	}

	public void setSSXH(int sSXH) {
		SSXH = sSXH;
	}
}
