/*
 * A plain mutable holder for one record of two ints and four strings. Each field is read and
 * written through a matching getter and setter, with no checks or conversion.
 */
package cn.lanroren.anyhealth.model;

public class GameCommentItem {
	/**
	 * Int fields read 0 and string fields read null until their setters are called.
	 */
	private int iKHXB;
	private int iPLID;
	private String sKHNC;
	private String sPHOTO;
	private String sPLNR;
	private String sPLSJ;
	
	public int getiKHXB() {
		return iKHXB;
	}
	public int getiPLID() {
		return iPLID;
	}
	public String getsKHNC() {
		return sKHNC;
	}
	public String getsPHOTO() {
		return sPHOTO;
	}
	public String getsPLNR() {
		return sPLNR;
	}
	public String getsPLSJ() {
		return sPLSJ;
	}
	public void setiKHXB(int iKHXB) {
		this.iKHXB = iKHXB;
	}
	public void setiPLID(int iPLID) {
		this.iPLID = iPLID;
	}
	public void setsKHNC(String sKHNC) {
		this.sKHNC = sKHNC;
	}
	public void setsPHOTO(String sPHOTO) {
		this.sPHOTO = sPHOTO;
	}
	public void setsPLNR(String sPLNR) {
		this.sPLNR = sPLNR;
	}
	public void setsPLSJ(String sPLSJ) {
		this.sPLSJ = sPLSJ;
	}
	

}
