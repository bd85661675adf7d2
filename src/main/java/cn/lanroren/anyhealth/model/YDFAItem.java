/*
 * Holds one plan record with the same fields as SSFAItem (sFDBH, sFAMC, sFABZ, sMID, sZHRQ, iTJCS)
 * plus sYDSJ and sYDPL in place of sSSGX; every value is a plain stored field.
 */
package cn.lanroren.anyhealth.model;

/**
 * 方案信息描述类
 * 
 */
public class YDFAItem {
	private String sFDBH;// 方案标识
	private String sFAMC;// 方案名称
	private String sFABZ;// 方案备注
	private String sMID;// 执行者客户ID
	private String sZHRQ;// 最后更新时间
	/**
	 * sYDSJ and sYDPL are kept as raw strings; nothing here parses or validates them.
	 */
	private String sYDSJ;
	private String sYDPL;
	/**
	 * iTJCS reads 0 until set, the same default as in SSFAItem.
	 */
	private int iTJCS;

	public int getiTJCS() {
		return iTJCS;
	}

	public String getsFABZ() {
		return sFABZ;
	}

	public String getsFAMC() {
		return sFAMC;
	}

	public String getsFDBH() {
		return sFDBH;
	}

	public String getsMID() {
		return sMID;
	}

	public String getsYDPL() {
		return sYDPL;
	}

	public String getsYDSJ() {
		return sYDSJ;
	}

	public String getsZHRQ() {
		return sZHRQ;
	}

	public void setiTJCS(int iTJCS) {
		this.iTJCS = iTJCS;
	}

	public void setsFABZ(String sFABZ) {
		this.sFABZ = sFABZ;
	}

	public void setsFAMC(String sFAMC) {
		this.sFAMC = sFAMC;
	}

	public void setsFDBH(String sFDBH) {
		this.sFDBH = sFDBH;
	}

	public void setsMID(String sMID) {
		this.sMID = sMID;
	}

	public void setsYDPL(String sYDPL) {
		this.sYDPL = sYDPL;
	}

	public void setsYDSJ(String sYDSJ) {
		this.sYDSJ = sYDSJ;
	}

	public void setsZHRQ(String sZHRQ) {
		this.sZHRQ = sZHRQ;
	}
}
