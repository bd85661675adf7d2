/*
 * Holds one plan record as six strings and an int iTJCS, each stored and returned exactly as set.
 * It shares every field with YDFAItem except sSSGX, which YDFAItem replaces with sYDSJ and sYDPL.
 */
package cn.lanroren.anyhealth.model;

/**
 * 实施方案信息描述类
 * 
 */
public class SSFAItem {
	private String sFDBH;// 方案标识
	private String sFAMC;// 方案名称
	private String sFABZ;// 方案备注
	private String sMID;// 执行者客户ID
	/**
	 * Held as text; nothing here parses or checks it as a date.
	 */
	private String sZHRQ;// 最后更新时间(方案下达日期)
	/**
	 * The getter returns the whole string, so splitting on commas is left to callers, and an empty
	 * or null value is passed through as is.
	 */
	private String sSSGX;// 受试对象(实施给谁,用逗号分隔)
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

	public String getsSSGX() {
		return sSSGX;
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

	public void setsSSGX(String sSSGX) {
		this.sSSGX = sSSGX;
	}

	public void setsZHRQ(String sZHRQ) {
		this.sZHRQ = sZHRQ;
	}
}
