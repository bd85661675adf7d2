/*
 * Pairs a named item with a text value and a long update time, each stored and returned unchanged
 * by its setter and getter.
 */
package cn.lanroren.anyhealth.model;

public class CacheDataItem {
	private String SJXM;	//数据项名称
	private String Value;	//数据值
	private long GXSJ;	//更新时间
		
	public long getGXSJ() {
		return GXSJ;
	}
	public String getSJXM() {
		return SJXM;
	}
	public String getValue() {
		return Value;
	}
	public void setGXSJ(long gXSJ) {
		GXSJ = gXSJ;
	}
	public void setSJXM(String sJXM) {
		SJXM = sJXM;
	}
	public void setValue(String value) {
		Value = value;
	}
}
