/*
 * A plain mutable holder for one record of eleven values: eight strings and three ints. Each value
 * is read and written through a matching getter and setter, with no checks.
 */
package cn.lanroren.anyhealth.model;

public class HealthQAItem {
	/**
	 * The six unprefixed string fields pair up as HD and TW with the same NR, SJ and XM endings.
	 * The prefixed iHDBH/iTWBH and sHDFID/sTWFID follow the same HD/TW split, while iHDLB has no
	 * TW counterpart.
	 */
	private String HDNR;
	private String HDSJ;
	private String HDXM;
	private String TWNR;
	private String TWSJ;
	private String TWXM;
	private int iHDBH;
	private int iHDLB;
	private int iTWBH;
	private String sHDFID;
	private String sTWFID;
	public String getHDNR() {
		return HDNR;
	}
	public String getHDSJ() {
		return HDSJ;
	}
	public String getHDXM() {
		return HDXM;
	}
	public String getTWNR() {
		return TWNR;
	}
	public String getTWSJ() {
		return TWSJ;
	}
	public String getTWXM() {
		return TWXM;
	}
	public int getiHDBH() {
		return iHDBH;
	}
	public int getiHDLB() {
		return iHDLB;
	}
	public int getiTWBH() {
		return iTWBH;
	}
	public String getsHDFID() {
		return sHDFID;
	}
	public String getsTWFID() {
		return sTWFID;
	}
	public void setHDNR(String hDNR) {
		HDNR = hDNR;
	}
	public void setHDSJ(String hDSJ) {
		HDSJ = hDSJ;
	}
	public void setHDXM(String hDXM) {
		HDXM = hDXM;
	}
	public void setTWNR(String tWNR) {
		TWNR = tWNR;
	}
	public void setTWSJ(String tWSJ) {
		TWSJ = tWSJ;
	}
	public void setTWXM(String tWXM) {
		TWXM = tWXM;
	}
	public void setiHDBH(int iHDBH) {
		this.iHDBH = iHDBH;
	}
	public void setiHDLB(int iHDLB) {
		this.iHDLB = iHDLB;
	}
	public void setiTWBH(int iTWBH) {
		this.iTWBH = iTWBH;
	}
	public void setsHDFID(String sHDFID) {
		this.sHDFID = sHDFID;
	}
	public void setsTWFID(String sTWFID) {
		this.sTWFID = sTWFID;
	}
	

}
