/*
 * A plain mutable holder for one record of seventeen values: three booleans, seven ints and seven
 * strings. Every accessor is a one-line read or write of its field, so the object keeps no
 * invariants of its own. For example, nothing compares iCJRS with iRSXZ or sKSRQ with sJSRQ, and
 * any such check has to happen where the object is filled or used.
 */
package cn.lanroren.anyhealth.model;

public class GameItem {
	/**
	 * All three boolean fields are read with get-style accessors (getbGFBZ, getbRunGame, getbSELF)
	 * rather than is-style ones.
	 */
	private boolean bGFBZ;
	private boolean bRunGame;
	private boolean bSELF;
	private int iBSID;
	private int iBSLX;
	/**
	 * Defaults to 0 until setiBSZT is called, so an unset object cannot be told apart from one
	 * explicitly set to 0.
	 */
	private int iBSZT;
	private int iCJBZ;
	private int iCJRS;
	private int iRSXZ;
	private int iZJF;
	private String sBSJJ;
	private String sBSMC;
	private String sFQKHNC;
	/**
	 * sJSRQ and sKSRQ are kept as raw strings, with no parsing or format check here.
	 */
	private String sJSRQ;
	private String sKSRQ;
	private String sPHOTO;
	private String sSJSM;
	
	public boolean getbGFBZ() {
		return bGFBZ;
	}
	public boolean getbRunGame() {
		return bRunGame;
	}
	public boolean getbSELF() {
		return bSELF;
	}
	public int getiBSID() {
		return iBSID;
	}
	public int getiBSLX() {
		return iBSLX;
	}
	public int getiBSZT() {
		return iBSZT;
	}
	public int getiCJBZ() {
		return iCJBZ;
	}
	public int getiCJRS() {
		return iCJRS;
	}
	public int getiRSXZ() {
		return iRSXZ;
	}
	public int getiZJF() {
		return iZJF;
	}
	public String getsBSJJ() {
		return sBSJJ;
	}
	public String getsBSMC() {
		return sBSMC;
	}
	public String getsFQKHNC() {
		return sFQKHNC;
	}
	public String getsJSRQ() {
		return sJSRQ;
	}
	public String getsKSRQ() {
		return sKSRQ;
	}
	public String getsPHOTO() {
		return sPHOTO;
	}
	public String getsSJSM() {
		return sSJSM;
	}
	public void setbGFBZ(boolean bGFBZ) {
		this.bGFBZ = bGFBZ;
	}
	public void setbRunGame(boolean bRunGame) {
		this.bRunGame = bRunGame;
	}
	public void setbSELF(boolean bSELF) {
		this.bSELF = bSELF;
	}
	public void setiBSID(int iBSID) {
		this.iBSID = iBSID;
	}
	public void setiBSLX(int iBSLX) {
		this.iBSLX = iBSLX;
	}
	public void setiBSZT(int iBSZT) {
		this.iBSZT = iBSZT;
	}
	public void setiCJBZ(int iCJBZ) {
		this.iCJBZ = iCJBZ;
	}
	public void setiCJRS(int iCJRS) {
		this.iCJRS = iCJRS;
	}
	public void setiRSXZ(int iRSXZ) {
		this.iRSXZ = iRSXZ;
	}
	public void setiZJF(int iZJF) {
		this.iZJF = iZJF;
	}
	public void setsBSJJ(String sBSJJ) {
		this.sBSJJ = sBSJJ;
	}
	public void setsBSMC(String sBSMC) {
		this.sBSMC = sBSMC;
	}
	public void setsFQKHNC(String sFQKHNC) {
		this.sFQKHNC = sFQKHNC;
	}
	public void setsJSRQ(String sJSRQ) {
		this.sJSRQ = sJSRQ;
	}
	public void setsKSRQ(String sKSRQ) {
		this.sKSRQ = sKSRQ;
	}
	public void setsPHOTO(String sPHOTO) {
		this.sPHOTO = sPHOTO;
	}
	public void setsSJSM(String sSJSM) {
		this.sSJSM = sSJSM;
	}

	

}
