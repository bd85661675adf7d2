/*
 * Holds one organization record, an int id, an int count of valid students and a name, each read
 * and written through plain getters and setters with no checks.
 */
package cn.lanroren.anyhealth.model;

/**
 * 单位信息描述类
 * 
 */
public class OrganizeItem {
	private int iDWBH;// 单位编号
	private int iYXXS;// 有效学生数量
	private String sDWMC;// 单位名称

	public int getiDWBH() {
		return iDWBH;
	}

	public int getiYXXS() {
		return iYXXS;
	}

	public String getsDWMC() {
		return sDWMC;
	}

	public void setiDWBH(int iDWBH) {
		this.iDWBH = iDWBH;
	}

	public void setiYXXS(int iYXXS) {
		this.iYXXS = iYXXS;
	}

	public void setsDWMC(String sDWMC) {
		this.sDWMC = sDWMC;
	}
}
