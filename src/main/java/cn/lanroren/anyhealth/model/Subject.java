/*
 * Holds one named entry with an isWhole string and an int sjlx, the same three scalar fields as
 * ParamGroup, and is collected into SubjectType lists.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;

public class Subject implements Serializable
{
 
	/**
	 * Uses the same serialVersionUID value as ParamGroup; the classes are still distinct types
	 * when deserializing.
	 */
	private static final long serialVersionUID = -8056441644729002427L;
	private String name;
	private String isWhole;
	private int sjlx;

	public String getIsWhole() {
		return isWhole;
	}

	
	public String getName() {
		return name;
	}

	public int getSjlx() {
		return sjlx;
	}

	public void setIsWhole(String isWhole) {
		this.isWhole = isWhole;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSjlx(int sjlx) {
		this.sjlx = sjlx;
	}
}
