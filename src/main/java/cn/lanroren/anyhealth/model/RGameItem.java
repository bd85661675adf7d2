/*
 * Holds one row of the user's group-activity list: ints iGPID, iSLXZ, iFLAG, iCYSL and iDWBH,
 * strings for name, description, icon, sDWMC and sKHNC, and three flags bRZBZ, bJRYZ and bSELF.
 * Every field has a plain getter and setter with no checks, so values arrive exactly as the caller
 * set them.
 */
package cn.lanroren.anyhealth.model;

/**
 * 我的人群活动列表模型
 */
public class RGameItem {
	private int iGPID;
	private int iSLXZ;
	private String sGNAME;
	private String sGDESC;
	private String sICON;
	private String sDWMC;
	private String sKHNC;
	/**
	 * The three boolean flags are read through getbX() methods rather than isbX(), and read false
	 * until set.
	 */
	private boolean bRZBZ;
	private boolean bJRYZ;
	/**
	 * The int fields read 0 until set, so a 0 count or id cannot be told apart from a value that
	 * was never filled in.
	 */
	private int iFLAG;
	private int iCYSL;
	/**
	 * iDWBH and sDWMC have the same names and types as the fields in OrganizeItem.
	 */
	private int iDWBH;
	private boolean bSELF;

	public boolean getbJRYZ() {
		return bJRYZ;
	}

	public boolean getbRZBZ() {
		return bRZBZ;
	}

	public boolean getbSELF() {
		return bSELF;
	}

	public int getiCYSL() {
		return iCYSL;
	}

	public int getiDWBH() {
		return iDWBH;
	}

	public int getiFLAG() {
		return iFLAG;
	}

	public int getiGPID() {
		return iGPID;
	}

	public int getiSLXZ() {
		return iSLXZ;
	}

	public String getsDWMC() {
		return sDWMC;
	}

	public String getsGDESC() {
		return sGDESC;
	}

	public String getsGNAME() {
		return sGNAME;
	}

	public String getsICON() {
		return sICON;
	}

	public String getsKHNC() {
		return sKHNC;
	}

	public void setbJRYZ(boolean bJRYZ) {
		this.bJRYZ = bJRYZ;
	}

	public void setbRZBZ(boolean bRZBZ) {
		this.bRZBZ = bRZBZ;
	}

	public void setbSELF(boolean bSELF) {
		this.bSELF = bSELF;
	}

	public void setiCYSL(int iCYSL) {
		this.iCYSL = iCYSL;
	}

	public void setiDWBH(int iDWBH) {
		this.iDWBH = iDWBH;
	}

	public void setiFLAG(int iFLAG) {
		this.iFLAG = iFLAG;
	}

	public void setiGPID(int iGPID) {
		this.iGPID = iGPID;
	}

	public void setiSLXZ(int iSLXZ) {
		this.iSLXZ = iSLXZ;
	}

	public void setsDWMC(String sDWMC) {
		this.sDWMC = sDWMC;
	}

	public void setsGDESC(String sGDESC) {
		this.sGDESC = sGDESC;
	}

	public void setsGNAME(String sGNAME) {
		this.sGNAME = sGNAME;
	}

	public void setsICON(String sICON) {
		this.sICON = sICON;
	}

	public void setsKHNC(String sKHNC) {
		this.sKHNC = sKHNC;
	}
}
