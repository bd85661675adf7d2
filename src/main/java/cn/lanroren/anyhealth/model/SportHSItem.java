/*
 * Holds one sport record: a double WCBFB, ints iBXJL, iMBBS and iSJBS, and strings sCLSJ and
 * sCLSJ_D, all set and read unchanged.
 */
package cn.lanroren.anyhealth.model;

public class SportHSItem {
	/**
	 * WCBFB is set directly; nothing here derives it from the int fields, so the values can
	 * disagree if they are set separately.
	 */
	private double WCBFB;
	private int iBXJL;
	private int iMBBS;
	private int iSJBS;
	private String sCLSJ;
	private String sCLSJ_D;

	public double getWCBFB() {
		return WCBFB;
	}

	public int getiBXJL() {
		return iBXJL;
	}

	public int getiMBBS() {
		return iMBBS;
	}

	public int getiSJBS() {
		return iSJBS;
	}

	public String getsCLSJ() {
		return sCLSJ;
	}

	public String getsCLSJ_D() {
		return sCLSJ_D;
	}

	public void setWCBFB(double wCBFB) {
		WCBFB = wCBFB;
	}

	public void setiBXJL(int iBXJL) {
		this.iBXJL = iBXJL;
	}

	public void setiMBBS(int iMBBS) {
		this.iMBBS = iMBBS;
	}

	public void setiSJBS(int iSJBS) {
		this.iSJBS = iSJBS;
	}

	public void setsCLSJ(String sCLSJ) {
		this.sCLSJ = sCLSJ;
	}

	public void setsCLSJ_D(String sCLSJ_D) {
		this.sCLSJ_D = sCLSJ_D;
	}
}
