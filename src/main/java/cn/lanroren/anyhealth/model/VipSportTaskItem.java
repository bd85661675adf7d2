/*
 * Holds one sport task: strings RWMC, TJYDL, PicURL, AURL and ZYSX, a double RLXH and an int
 * RWNum, all set and read unchanged.
 */
package cn.lanroren.anyhealth.model;

public class VipSportTaskItem {
	private String RWMC;
	private String TJYDL;
	/**
	 * PicURL and AURL are plain strings; nothing here checks that they are well-formed URLs or
	 * non-null before callers use them.
	 */
	private String PicURL;
	private String AURL;
	private String ZYSX;
	private double RLXH;
	private int RWNum;

	public String getAURL() {
		return AURL;
	}

	public String getPicURL() {
		return PicURL;
	}

	public double getRLXH() {
		return RLXH;
	}

	public String getRWMC() {
		return RWMC;
	}

	public int getRWNum() {
		return RWNum;
	}

	public String getTJYDL() {
		return TJYDL;
	}

	public String getZYSX() {
		return ZYSX;
	}

	public void setAURL(String aURL) {
		AURL = aURL;
	}

	public void setPicURL(String picURL) {
		PicURL = picURL;
	}

	public void setRLXH(double rLXH) {
		RLXH = rLXH;
	}

	public void setRWMC(String rWMC) {
		RWMC = rWMC;
	}

	public void setRWNum(int rWNum) {
		RWNum = rWNum;
	}

	public void setTJYDL(String tJYDL) {
		TJYDL = tJYDL;
	}

	public void setZYSX(String zYSX) {
		ZYSX = zYSX;
	}
}
