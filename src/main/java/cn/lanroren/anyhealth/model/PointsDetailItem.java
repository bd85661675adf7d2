/*
 * Carries one points-history row as four strings (type, time, amount and running total) that are
 * set and read unchanged; the total is stored as given, not computed from the amounts.
 */
package cn.lanroren.anyhealth.model;

/**
 * 积分详细数据描述类
 * 
 */
public class PointsDetailItem {
	private String JFLX;// 积分类型
	private String JFSJ;// 积分时间
	private String JFSL;// 积分数量
	private String LJJF;// 累计积分数量

	public String getJFLX() {
		return JFLX;
	}

	public String getJFSJ() {
		return JFSJ;
	}

	public String getJFSL() {
		return JFSL;
	}

	public String getLJJF() {
		return LJJF;
	}

	public void setJFLX(String jFLX) {
		JFLX = jFLX;
	}

	public void setJFSJ(String jFSJ) {
		JFSJ = jFSJ;
	}

	public void setJFSL(String jFSL) {
		JFSL = jFSL;
	}

	public void setLJJF(String lJJF) {
		LJJF = lJJF;
	}
}
