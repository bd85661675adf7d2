/*
 * A plain mutable holder for one record of thirteen values: two ints, two booleans and nine
 * strings. Each value has a getter and a setter that store and return it as is, with no checks.
 */
package cn.lanroren.anyhealth.model;

public class GameInviteItem {
	private int iCYSL;
	private int iKHXB;
	/**
	 * Read with getisMyGame(), a get-style name on a boolean, and written with setisMyGame.
	 */
	private boolean isMyGame;
	/**
	 * The accessors for this field are isbSel() and setbSel(boolean), not names built from the
	 * full field name.
	 */
	private boolean isbSel;
	private String sGDESC;
	private String sGNAME;
	private String sKHBZ;
	private String sKHFZ;
	private String sKHNC;
	private String sPHOTO;
	/**
	 * sQY1 and sQY2 are independent string fields, and nothing here ties one to the other.
	 */
	private String sQY1;
	private String sQY2;
	/**
	 * Null until setsUID is called.
	 */
	private String sUID;
	
	public int getiCYSL() {
		return iCYSL;
	}
	public int getiKHXB() {
		return iKHXB;
	}
	public boolean getisMyGame() {
		return isMyGame;
	}
	public String getsGDESC() {
		return sGDESC;
	}
	public String getsGNAME() {
		return sGNAME;
	}
	public String getsKHBZ() {
		return sKHBZ;
	}
	public String getsKHFZ() {
		return sKHFZ;
	}
	public String getsKHNC() {
		return sKHNC;
	}
	public String getsPHOTO() {
		return sPHOTO;
	}
	public String getsQY1() {
		return sQY1;
	}
	public String getsQY2() {
		return sQY2;
	}
	public String getsUID() {
		return sUID;
	}
	public boolean isbSel() {
		return isbSel;
	}
	public void setbSel(boolean isbSel) {
		this.isbSel = isbSel;
	}
	public void setiCYSL(int iCYSL) {
		this.iCYSL = iCYSL;
	}
	public void setiKHXB(int iKHXB) {
		this.iKHXB = iKHXB;
	}
	public void setisMyGame(boolean isMyGame) {
		this.isMyGame = isMyGame;
	}
	public void setsGDESC(String sGDESC) {
		this.sGDESC = sGDESC;
	}
	public void setsGNAME(String sGNAME) {
		this.sGNAME = sGNAME;
	}
	public void setsKHBZ(String sKHBZ) {
		this.sKHBZ = sKHBZ;
	}
	public void setsKHFZ(String sKHFZ) {
		this.sKHFZ = sKHFZ;
	}
	public void setsKHNC(String sKHNC) {
		this.sKHNC = sKHNC;
	}
	public void setsPHOTO(String sPHOTO) {
		this.sPHOTO = sPHOTO;
	}
	public void setsQY1(String sQY1) {
		this.sQY1 = sQY1;
	}
	public void setsQY2(String sQY2) {
		this.sQY2 = sQY2;
	}
	public void setsUID(String sUID) {
		this.sUID = sUID;
	}

}
