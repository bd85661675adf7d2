/*
 * Plain holder for one assessment parameter read from healthassessment.xml. It keeps the display
 * name, unit, icon, code fields and filed value, each set and read through its own getter and
 * setter.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;

/**
 * One Param of an assessment's ParamGroup, as read from jkpg/healthassessment.xml.
 */
public class ParamItem implements Serializable
{

	/**
	 * The serial number is fixed, so serialized copies stay readable as long as the fields keep
	 * their names and types.
	 */
	private static final long serialVersionUID = 2930515637715472615L;
	private String name;
	private String unit;
	private String codeType;
	private String codeName;
	/**
	 * codeValue is a primitive int, so it reads 0 until it is set.
	 */
	private int codeValue;
	private String filed;
	private String icon;

	public String getCodeName() {
		return codeName;
	}

	public String getCodeType() {
		return codeType;
	}

	public int getCodeValue() {
		return codeValue;
	}

	public String getFiled() {
		return filed;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public void setCodeValue(int codeValue) {
		this.codeValue = codeValue;
	}

	public void setFiled(String filed) {
		this.filed = filed;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
