/*
 * A plain mutable holder for one record of thirteen values: one boolean, seven ints and five
 * strings. Setters store their arguments unchanged and getters return them. Any range or format
 * rule for these values must therefore be kept by whatever code fills the object.
 */
package cn.lanroren.anyhealth.model;

public class GameHistoryItem {
	/**
	 * Read through isbSELF, and false until setbSELF is called.
	 */
	private boolean bSELF;
	private int iBSDF;
	private int iBSID;
	/**
	 * The int iBSLX and the String sBSLX are separate fields, so setting one leaves the other
	 * unchanged.
	 */
	private int iBSLX;
	private int iBSPM;
	private int iBSXM;
	private int iCJRS;
	private int iJLJF;
	private String sBSJJ;
	private String sBSLX;
	private String sFQKHNC;
	private String sJSRQ;
	private String sPHOTO;
	
	public int getiBSDF() {
		return iBSDF;
	}
	public int getiBSID() {
		return iBSID;
	}
	public int getiBSLX() {
		return iBSLX;
	}
	public int getiBSPM() {
		return iBSPM;
	}
	public int getiBSXM() {
		return iBSXM;
	}
	public int getiCJRS() {
		return iCJRS;
	}
	public int getiJLJF() {
		return iJLJF;
	}
	public String getsBSJJ() {
		return sBSJJ;
	}
	public String getsBSLX() {
		return sBSLX;
	}
	public String getsFQKHNC() {
		return sFQKHNC;
	}
	public String getsJSRQ() {
		return sJSRQ;
	}
	public String getsPHOTO() {
		return sPHOTO;
	}
	public boolean isbSELF() {
		return bSELF;
	}
	public void setbSELF(boolean bSELF) {
		this.bSELF = bSELF;
	}
	public void setiBSDF(int iBSDF) {
		this.iBSDF = iBSDF;
	}
	public void setiBSID(int iBSID) {
		this.iBSID = iBSID;
	}
	public void setiBSLX(int iBSLX) {
		this.iBSLX = iBSLX;
	}
	public void setiBSPM(int iBSPM) {
		this.iBSPM = iBSPM;
	}
	public void setiBSXM(int iBSXM) {
		this.iBSXM = iBSXM;
	}
	public void setiCJRS(int iCJRS) {
		this.iCJRS = iCJRS;
	}
	public void setiJLJF(int iJLJF) {
		this.iJLJF = iJLJF;
	}
	public void setsBSJJ(String sBSJJ) {
		this.sBSJJ = sBSJJ;
	}
	public void setsBSLX(String sBSLX) {
		this.sBSLX = sBSLX;
	}
	public void setsFQKHNC(String sFQKHNC) {
		this.sFQKHNC = sFQKHNC;
	}
	public void setsJSRQ(String sJSRQ) {
		this.sJSRQ = sJSRQ;
	}
	public void setsPHOTO(String sPHOTO) {
		this.sPHOTO = sPHOTO;
	}
	
}
