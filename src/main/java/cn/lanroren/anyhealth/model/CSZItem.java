/*
 * Plain mutable bean of four int fields, two booleans and three strings; each getter returns its
 * field and each setter stores its argument unchanged.
 */
package cn.lanroren.anyhealth.model;

public class CSZItem {

    private int iRowID;
	private String KHNC;
	/**
	 * SELF and FQRBZ are read through isSELF and isFQRBZ rather than get-prefixed methods; every
	 * other field uses get.
	 */
	private boolean SELF;
	private String sUID;
	private String PhotoID;
	private int iJLJF;
	private int iBSDF;
	private int iBSPM;
    private boolean FQRBZ;

	public String getKHNC() {
		return KHNC;
	}
	public String getPhotoID() {
		return PhotoID;
	}
	public int getiBSDF() {
		return iBSDF;
	}
	public int getiBSPM() {
		return iBSPM;
	}
	public int getiJLJF() {
		return iJLJF;
	}
	public int getiRowID() {
		return iRowID;
	}
	public String getsUID() {
		return sUID;
	}
	public boolean isFQRBZ() {
		return FQRBZ;
	}
	public boolean isSELF() {
		return SELF;
	}
	public void setFQRBZ(boolean fQRBZ) {
		FQRBZ = fQRBZ;
	}
	public void setKHNC(String kHNC) {
		KHNC = kHNC;
	}
	/**
	 * Stores into PhotoID whatever the parameter name suggests.
	 */
	public void setPhotoID(String photo_ID) {
		PhotoID = photo_ID;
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
	public void setiJLJF(int iJLJF) {
		this.iJLJF = iJLJF;
	}
	public void setiRowID(int iRowID) {
		this.iRowID = iRowID;
	}
	public void setsUID(String sUID) {
		this.sUID = sUID;
	}
    
    
}
