/*
 * Carries one body-measurement record as nine String fields, one of them the record time, and is
 * Serializable so the whole record can be written out with Java serialization. The fields are
 * public and also have setters and getters, so values can be set or read either way.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;

public class BodyInfoBean implements Serializable{


	private static final long serialVersionUID = 536187798176330261L;

	/**
	 * 身体评估数据
	 */
	public String mBmi;// 体质指数

	public String mBone;// 骨量

	public String mCalorie;// 基础代谢

	public String mFat;// 脂肪

	public String mMuscle;// 肌肉

	public String mVisceralFat;// 内脏脂肪

	public String mWater;// 水分

	public String mWeight;//体重

	public String mDateTime;//记录时间

	/**
	 * Each setter only assigns, exactly as a direct write to the public field would; no value is
	 * checked, trimmed or converted, so any text, including null, is stored as given.
	 */
	public void setmWeight(String mWeight) {
		this.mWeight = mWeight;
	}

	public void setmDateTime(String mDateTime) {
		this.mDateTime = mDateTime;
	}

	public void setmBmi(String mBmi) {
		this.mBmi = mBmi;
	}

	public void setmBone(String mBone) {
		this.mBone = mBone;
	}

	public void setmCalorie(String mCalorie) {
		this.mCalorie = mCalorie;
	}

	public void setmFat(String mFat) {
		this.mFat = mFat;
	}

	public void setmMuscle(String mMuscle) {
		this.mMuscle = mMuscle;
	}

	public void setmVisceralFat(String mVisceralFat) {
		this.mVisceralFat = mVisceralFat;
	}

	public void setmWater(String mWater) {
		this.mWater = mWater;
	}

	public String getmBmi() {
		return mBmi;
	}

	public String getmBone() {
		return mBone;
	}

	public String getmCalorie() {
		return mCalorie;
	}

	public String getmFat() {
		return mFat;
	}

	public String getmMuscle() {
		return mMuscle;
	}

	public String getmVisceralFat() {
		return mVisceralFat;
	}

	public String getmWater() {
		return mWater;
	}

	public String getmWeight() {
		return mWeight;
	}

	public String getmDateTime() {
		return mDateTime;
	}

}
