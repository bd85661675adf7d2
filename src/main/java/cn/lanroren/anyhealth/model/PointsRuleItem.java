/*
 * Holds one points-rule record as five strings: the points name, the rule text, and a discount
 * start, end and description. Values are stored exactly as set, so the start and end stay plain
 * text and nothing checks their order or format.
 */
package cn.lanroren.anyhealth.model;

/**
 * 积分设置详细信息描述类
 * 
 */
public class PointsRuleItem {
	private String sJFMC;// 积分名称
	private String sGZSM;// 规则说明
	private String sYHKS;// 优惠开始
	private String sYHJS;// 优惠结束
	private String sYHSM;// 优惠说明

	public String getsGZSM() {
		return sGZSM;
	}

	public String getsJFMC() {
		return sJFMC;
	}

	public String getsYHJS() {
		return sYHJS;
	}

	public String getsYHKS() {
		return sYHKS;
	}

	public String getsYHSM() {
		return sYHSM;
	}

	public void setsGZSM(String sGZSM) {
		this.sGZSM = sGZSM;
	}

	public void setsJFMC(String sJFMC) {
		this.sJFMC = sJFMC;
	}

	public void setsYHJS(String sYHJS) {
		this.sYHJS = sYHJS;
	}

	public void setsYHKS(String sYHKS) {
		this.sYHKS = sYHKS;
	}

	public void setsYHSM(String sYHSM) {
		this.sYHSM = sYHSM;
	}
}
