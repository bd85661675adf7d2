/*
 * Holds one comment record for a group activity as an int iGTID and four strings, sKHNC, sFTSJ,
 * sZTNR and sPHOTO, each stored and returned unchanged with no validation or defaults.
 */
package cn.lanroren.anyhealth.model;

/**
 * 人群活动评论模型
 */
public class RGameCommentItem {
	private int iGTID;
	private String sKHNC;
	private String sFTSJ;
	private String sZTNR;
	private String sPHOTO;
	
	public int getiGTID() {
		return iGTID;
	}
	public String getsFTSJ() {
		return sFTSJ;
	}
	public String getsKHNC() {
		return sKHNC;
	}
	public String getsPHOTO() {
		return sPHOTO;
	}
	public String getsZTNR() {
		return sZTNR;
	}
	public void setiGTID(int iGTID) {
		this.iGTID = iGTID;
	}
	public void setsFTSJ(String sFTSJ) {
		this.sFTSJ = sFTSJ;
	}
	public void setsKHNC(String sKHNC) {
		this.sKHNC = sKHNC;
	}
	public void setsPHOTO(String sPHOTO) {
		this.sPHOTO = sPHOTO;
	}
	public void setsZTNR(String sZTNR) {
		this.sZTNR = sZTNR;
	}
}
