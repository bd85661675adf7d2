/*
 * Seven public fields, including a float XHXS, in a Serializable class with no logic.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;

public class MyExerciseDataInfo implements Serializable
{
	public int YDID;
	public String YDMC;
	public int YDLX;
	public int YDSL;
	public float XHXS;
	public String MID;
	public int YDRL;
}
