/*
 * Holds a user's age, gender, height, health status, tip text, photo bitmap and a BodyInfoBean of
 * body measurements, and renders age, gender and the body fields as newline-separated text in
 * toString.
 */
package cn.lanroren.anyhealth.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 包含用户个人信息、数据
 */
public class UserInfoBean implements Serializable{
	
	private static final long serialVersionUID = -3860500252028221106L;
	/**
	 * defaultId is static and not final, so any change to it is shared by every instance and is
	 * not part of serialized state.
	 */
	public static int defaultId = 0;
	public static final int HEALTH_STATUS_GOOD = 1;
	public static final int HEALTH_STATUS_SUB =2;
	public static final int HEALTH_STATUS_THIN = 3;
	public static final int HEALTH_STATUS_BAD = 4;
	/**
	 * Age and gender are bytes, so values above 127 wrap to negatives and toString prints the
	 * signed number.
	 */
	public  byte mAge;
	public  byte mGender;
	public BodyInfoBean mBodyInfo;
	public int mHealthStatus;   // HEALTH_STATUS_* 之一
	public int mHeight;
	public String mTipText;
	/**
	 * transient: the bitmap is skipped on serialization and comes back null, so it must be
	 * reloaded after deserializing.
	 */
	public transient Bitmap mUserPhotoBmp;
	public UserInfoBean(){
		// The constructor always creates a BodyInfoBean, but the field is public and can later be
		// set to null, which is why toString checks it.
		mBodyInfo = new BodyInfoBean();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("\nage:");
		result.append(String.valueOf(mAge));
		result.append("\ngender:");
		result.append(String.valueOf(mGender));
		
		// With mBodyInfo null the text ends after the gender line; height, health status and tip
		// text are not printed in either case.
		if(mBodyInfo != null) {
		    result.append("\nWeight:");
		    result.append(mBodyInfo.mWeight);
		    result.append(",\nbmi:");
		    result.append(mBodyInfo.mBmi);
		    result.append(",\nwater:");
		    result.append(mBodyInfo.mWater);
		    result.append(",\nmuscle:");
		    result.append(mBodyInfo.mMuscle);
		    result.append(",\nVisceralFat:");
		    result.append(mBodyInfo.mVisceralFat);
		    result.append(",\nCalorie:");
		    result.append(mBodyInfo.mCalorie);
		    result.append(",\nBone:");
		    result.append(mBodyInfo.mBone);
		}
		
		return result.toString();
	}
	
}
