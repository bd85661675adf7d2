/*
 * A plain mutable holder for one record of sixteen values: three booleans, eight ints and five
 * strings. Getters and setters read and write the fields directly, with no checks. Field names mix
 * styles: FQRBZ, PhotoID and SELF have no type prefix while the rest do, and the accessor names
 * follow each field as written.
 */
package cn.lanroren.anyhealth.model;

public class GamePlayItem {
	/**
	 * The setters for the unprefixed fields assign by bare name. This works because each parameter
	 * (fQRBZ, photoID, sELF) differs from its field in case and so does not shadow it.
	 */
	private boolean FQRBZ;
	private String PhotoID;
	private boolean SELF;
	private int iBSDF;
	private int iBSPM;
	private int iBSXM;
	private int iCSRS;
	private int iGPID;
	private int iJLJF;
	private int iJOIN;
	/**
	 * Stored like any other int; nothing here assigns or checks it, so it holds whatever the
	 * caller last set, or 0 by default.
	 */
	private int iRowID;
	private boolean isMyGame;
	private String sGNAME;
	private String sICON;
	private String sKHNC;
	private String sUID;
	
	public boolean getFQRBZ() {
		return FQRBZ;
	}
	public String getPhotoID() {
		return PhotoID;
	}
	public boolean getSELF() {
		return SELF;
	}
	public int getiBSDF() {
		return iBSDF;
	}
	public int getiBSPM() {
		return iBSPM;
	}
	public int getiBSXM() {
		return iBSXM;
	}
	public int getiCSRS() {
		return iCSRS;
	}
	public int getiGPID() {
		return iGPID;
	}
	public int getiJLJF() {
		return iJLJF;
	}
	public int getiJOIN() {
		return iJOIN;
	}
	public int getiRowID() {
		return iRowID;
	}
	public boolean getisMyGame() {
		return isMyGame;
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
	public String getsUID() {
		return sUID;
	}
	public void setFQRBZ(boolean fQRBZ) {
		FQRBZ = fQRBZ;
	}
	public void setPhotoID(String photoID) {
		PhotoID = photoID;
	}
	public void setSELF(boolean sELF) {
		SELF = sELF;
	}
	public void setiBSDF(int iBSDF) {
		this.iBSDF = iBSDF;
	}
	public void setiBSPM(int iBSPM) {
		this.iBSPM = iBSPM;
	}
	public void setiBSXM(int iBSXM) {
		this.iBSXM = iBSXM;
	}
	public void setiCSRS(int iCSRS) {
		this.iCSRS = iCSRS;
	}
	public void setiGPID(int iGPID) {
		this.iGPID = iGPID;
	}
	public void setiJLJF(int iJLJF) {
		this.iJLJF = iJLJF;
	}
	public void setiJOIN(int iJOIN) {
		this.iJOIN = iJOIN;
	}
	public void setiRowID(int iRowID) {
		this.iRowID = iRowID;
	}
	public void setisMyGame(boolean isMyGame) {
		this.isMyGame = isMyGame;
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
	public void setsUID(String sUID) {
		this.sUID = sUID;
	}
}
