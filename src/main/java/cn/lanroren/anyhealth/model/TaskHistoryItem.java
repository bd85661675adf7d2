/*
 * Holds one task-history row: two strings, sRWMC and sYDRQ, and a boolean bRWWC read through
 * isbRWWC(), which is false until set.
 */
package cn.lanroren.anyhealth.model;

public class TaskHistoryItem {
	private String sRWMC;
	private String sYDRQ;
	private boolean bRWWC;

	public String getsRWMC() {
		return sRWMC;
	}

	public String getsYDRQ() {
		return sYDRQ;
	}

	public boolean isbRWWC() {
		return bRWWC;
	}

	public void setbRWWC(boolean bRWWC) {
		this.bRWWC = bRWWC;
	}

	public void setsRWMC(String sRWMC) {
		this.sRWMC = sRWMC;
	}

	public void setsYDRQ(String sYDRQ) {
		this.sYDRQ = sYDRQ;
	}
}
