/*
 * Carries one user's profile values and a device identifier as strings, filled through setters and
 * read back unchanged, with toString for logging.
 */
package com.raldenex.ryfibluetoothlibrary.entity;

public class User {
	/**
	 * All fields are null until set; values such as height and age are kept as text and never
	 * converted to numbers in this class.
	 */
	private String cmdId;//设备id
	private String account;//账户
	private String index;
	private String numericalOder;//序号
	private String height;//身高
	private String age;//年龄
	private String sex;//性别

	public String getAccount() {
		return account;
	}
	public String getAge() {
		return age;
	}
	public String getCmdId() {
		return cmdId;
	}
	public String getHeight() {
		return height;
	}
	public String getIndex() {
		return index;
	}
	public String getNumericalOder() {
		return numericalOder;
	}
	
	public String getSex() {
		return sex;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setCmdId(String cmdId) {
		this.cmdId = cmdId;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public void setNumericalOder(String numericalOder) {
		this.numericalOder = numericalOder;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	@Override
	public String toString() {
		// Fields appear in declaration order, and unset ones print as null.
		return "User [cmdId=" + cmdId + ", account=" + account + ", index="
				+ index + ", numericalOder=" + numericalOder + ", height="
				+ height + ", age=" + age + ", sex="
				+ sex + "]";
	}
}
