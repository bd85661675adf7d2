/*
 * Serializable bean of one exercise's attributes; every accessor stores or returns its field
 * unchanged, so nothing here computes SportKcal from XHXS and YDSJ.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;

public class ExerciseAttr implements Serializable {

	private static final long serialVersionUID = -7060210544600464481L;
	private String YDMC;	//运动名称
	private int YDID;		//运动ID
	private int YDLX;		//运动类型
	private float XHXS;		//消耗系数
	private int YDSJ;		//运动时间  单位s
	/**
	 * Held as an int, so a fractional calorie figure has to be rounded by whoever sets it.
	 */
	private  int SportKcal;//  运动消耗卡  单位 卡路里
	private String MID;
	
	public String getMID() {
		return MID;
	}
	public int getSportKcal() {
		return SportKcal;
	}
	public float getXHXS() {
		return XHXS;
	}
	public int getYDID() {
		return YDID;
	}
	public int getYDLX() {
		return YDLX;
	}
	public String getYDMC() {
		return YDMC;
	}
	public int getYDSJ() {
		return YDSJ;
	}
	public void setMID(String mID) {
		MID = mID;
	}
	public void setSportKcal(int sportKcal) {
		SportKcal = sportKcal;
	}
	public void setXHXS(float xHXS) {
		XHXS = xHXS;
	}
	public void setYDID(int yDID) {
		YDID = yDID;
	}
	public void setYDLX(int yDLX) {
		YDLX = yDLX;
	}
	public void setYDMC(String yDMC) {
		YDMC = yDMC;
	}
	public void setYDSJ(int yDSJ) {
		YDSJ = yDSJ;
	}
	
}
