/*
 * A plain mutable holder for one record of nine values: a boolean, two ints and six strings.
 * Nothing is checked or derived here; each setter stores its argument as given and each getter
 * returns it.
 */
package cn.lanroren.anyhealth.model;

public class FriendsItem {
	/**
	 * Starts false, and it is the only field read through an is-style accessor (isbSel) instead of
	 * a get-style one.
	 */
	private boolean bSel;
	private int iKHXB;
	private int iZBXJL;
	private String sKHBZ;
	private String sKHNC;
	private String sPHOTO;
	private String sQY;
	private String sTJSJ;
	private String sUID;
	
	public int getiKHXB() {
		return iKHXB;
	}
	public int getiZBXJL() {
		return iZBXJL;
	}
	public String getsKHBZ() {
		return sKHBZ;
	}
	public String getsKHNC() {
		return sKHNC;
	}
	public String getsPHOTO() {
		return sPHOTO;
	}
	public String getsQY() {
		return sQY;
	}
	public String getsTJSJ() {
		return sTJSJ;
	}
	public String getsUID() {
		return sUID;
	}
	public boolean isbSel() {
		return bSel;
	}
	public void setbSel(boolean bSel) {
		this.bSel = bSel;
	}
	public void setiKHXB(int iKHXB) {
		this.iKHXB = iKHXB;
	}
	public void setiZBXJL(int iZBXJL) {
		this.iZBXJL = iZBXJL;
	}
	public void setsKHBZ(String sKHBZ) {
		this.sKHBZ = sKHBZ;
	}
	public void setsKHNC(String sKHNC) {
		this.sKHNC = sKHNC;
	}
	public void setsPHOTO(String sPHOTO) {
		this.sPHOTO = sPHOTO;
	}
	public void setsQY(String sQY) {
		this.sQY = sQY;
	}
	public void setsTJSJ(String sTJSJ) {
		this.sTJSJ = sTJSJ;
	}
	public void setsUID(String sUID) {
		this.sUID = sUID;
	}
}
