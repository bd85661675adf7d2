/*
 * Three public fields with the same names and types as those of HQASQuizData.HQASQuizDataInfo,
 * declared as a top-level class.
 */
package cn.lanroren.anyhealth.model;

public class HQASQuizDataItem {
	public String HFSJ;
	public String HFNR;
	public boolean KHZW;
}
