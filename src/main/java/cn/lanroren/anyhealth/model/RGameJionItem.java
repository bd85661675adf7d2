/*
 * Holds one row of the list of group activities not yet joined. It repeats most fields of
 * RGameItem (iGPID, iSLXZ, iCYSL, name, description, icon, sKHNC, bRZBZ, bJRYZ) and adds iSFBZ,
 * while leaving out iFLAG, iDWBH, sDWMC and bSELF; values are set and read unchanged.
 */
package cn.lanroren.anyhealth.model;

/**
 * 未加入的人群活动列表模型
 */
public class RGameJionItem {
	private int iGPID;
	/**
	 * iSFBZ exists only here and not on RGameItem, so copying a row between the two classes loses
	 * it.
	 */
	private int iSFBZ;
	private int iSLXZ;
	private String sGNAME;
	private String sGDESC;
	private String sICON;
	private String sKHNC;
	private int iCYSL;
	private boolean bRZBZ;
	private boolean bJRYZ;

	public boolean getbJRYZ() {
		return bJRYZ;
	}

	public boolean getbRZBZ() {
		return bRZBZ;
	}

	public int getiCYSL() {
		return iCYSL;
	}

	public int getiGPID() {
		return iGPID;
	}

	public int getiSFBZ() {
		return iSFBZ;
	}

	public int getiSLXZ() {
		return iSLXZ;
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

	public void setiCYSL(int iCYSL) {
		this.iCYSL = iCYSL;
	}

	public void setiGPID(int iGPID) {
		this.iGPID = iGPID;
	}

	public void setiSFBZ(int iSFBZ) {
		this.iSFBZ = iSFBZ;
	}

	public void setiSLXZ(int iSLXZ) {
		this.iSLXZ = iSLXZ;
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
