/*
 * Holds one entry for the group-activity home screen as four strings and two booleans, bGLBZ and
 * isbSel, and is Serializable so it can be passed along with other model objects.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;

/**
 * 人群活动首页模型
 */
public class RGameHomeItem implements Serializable{
	private String sUID;
	private String sKHQY;
	private String sKHNC;
	private String sPHOTO;
	private boolean bGLBZ;
	/**
	 * Read through isbSel() and written through setbSel(boolean); like bGLBZ it reads false until
	 * set.
	 */
	private boolean isbSel;
	public boolean getbGLBZ() {
		return bGLBZ;
	}
	public String getsKHNC() {
		return sKHNC;
	}
	public String getsKHQY() {
		return sKHQY;
	}
	public String getsPHOTO() {
		return sPHOTO;
	}
	public String getsUID() {
		return sUID;
	}
	public boolean isbSel() {
		return isbSel;
	}
	public void setbGLBZ(boolean bGLBZ) {
		this.bGLBZ = bGLBZ;
	}
	public void setbSel(boolean isbSel) {
		this.isbSel = isbSel;
	}
	public void setsKHNC(String sKHNC) {
		this.sKHNC = sKHNC;
	}
	public void setsKHQY(String sKHQY) {
		this.sKHQY = sKHQY;
	}
	public void setsPHOTO(String sPHOTO) {
		this.sPHOTO = sPHOTO;
	}
	public void setsUID(String sUID) {
		this.sUID = sUID;
	}

}
