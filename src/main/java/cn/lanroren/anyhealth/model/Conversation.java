/*
 * Serializable bean summarising one conversation: owner, photo, KHNC, KHXB, last time and content,
 * plus unread and total message counts. Every accessor stores or returns its field unchanged, so
 * nothing here keeps WDSL within CHATCOUNT.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;

public class Conversation implements Serializable{

	private static final long serialVersionUID = 3248386867389590076L;
	/**所属人*/
	private String UID;
	
	private String PHOTO;
	
	private String KHNC;
	/**会话最后时间*/
	private String ZHSJ;
	/**会话最后内容*/
	private String ZHNR;
	/**未读消息数*/
	private int WDSL;
	/**消息总数*/
	private int CHATCOUNT;
	
	/**
	 * KHXB is an int code whose values this class does not define.
	 */
	private int KHXB;
	
	public int getCHATCOUNT() {
		return CHATCOUNT;
	}
	public String getKHNC() {
		return KHNC;
	}
	public int getKHXB() {
		return KHXB;
	}
	public String getPHOTO() {
		return PHOTO;
	}
	public String getUID() {
		return UID;
	}
	public int getWDSL() {
		return WDSL;
	}
	public String getZHNR() {
		return ZHNR;
	}
	public String getZHSJ() {
		return ZHSJ;
	}
	public void setCHATCOUNT(int cHATCOUNT) {
		CHATCOUNT = cHATCOUNT;
	}
	public void setKHNC(String kHNC) {
		KHNC = kHNC;
	}
	public void setKHXB(int kHXB) {
		KHXB = kHXB;
	}
	public void setPHOTO(String pHOTO) {
		PHOTO = pHOTO;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public void setWDSL(int wDSL) {
		WDSL = wDSL;
	}
	public void setZHNR(String zHNR) {
		ZHNR = zHNR;
	}
	public void setZHSJ(String zHSJ) {
		ZHSJ = zHSJ;
	}
	
	
}
