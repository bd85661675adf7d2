/*
 * Serializable bean for one chat message, pairing an int MSGID and an int TZLX type code with
 * string content, time, photo and count fields and a boolean display flag; every accessor only
 * stores or returns its field.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;

public class ChatItem implements Serializable {
	private static final long serialVersionUID = -8808690043860278476L;
	private String UID;
	/**会话ID*/
	private int MSGID;
	/**会话内容*/
	private String TZNR;
	
	private String TZSJ;
	
	private String PHOTO;
	/**1/内容 2/图片 3/语音*/
	private int TZLX;
	/**评论次数*/
	private String TZCS;
	/**前台显示标志*/
	private boolean SFBZ;
	
	public int getMSGID() {
		return MSGID;
	}
	public String getPHOTO() {
		return PHOTO;
	}
	/**
	 * The comment count is held as a String, so callers must convert it themselves before doing
	 * arithmetic.
	 */
	public String getTZCS() {
		return TZCS;
	}
	public int getTZLX() {
		return TZLX;
	}
	public String getTZNR() {
		return TZNR;
	}
	public String getTZSJ() {
		return TZSJ;
	}

	public String getUID() {
		return UID;
	}
	public boolean isSFBZ() {
		return SFBZ;
	}
	public void setMSGID(int mSGID) {
		MSGID = mSGID;
	}
	public void setPHOTO(String pHOTO) {
		PHOTO = pHOTO;
	}
	public void setSFBZ(boolean sFBZ) {
		SFBZ = sFBZ;
	}
	public void setTZCS(String tZCS) {
		TZCS = tZCS;
	}
	public void setTZLX(int tZLX) {
		TZLX = tZLX;
	}
	public void setTZNR(String tZNR) {
		TZNR = tZNR;
	}
	public void setTZSJ(String tZSJ) {
		TZSJ = tZSJ;
	}

	public void setUID(String uID) {
		UID = uID;
	}
	
	
}
