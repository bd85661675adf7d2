/*
 * Serializable bean of one food's attributes: a name, ints for ID, FoodWEI, FoodKcal and FoodType,
 * a float RLXS factor and a media ID string. Every accessor stores or returns its field unchanged,
 * so FoodKcal is never derived here from RLXS and FoodWEI.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;

public class FoodAttr implements Serializable {

	/**
	 * Uses the same serialVersionUID value as ExerciseAttr; serialization checks this value per
	 * class, so the match does not link the two.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	private String FoodName;
	private int ID;
	private int FoodWEI;
	private float RLXS;		
	private int FoodKcal;
	private int FoodType;
	private String FoodMediaID;
	
	public int getFoodKcal() {
		return FoodKcal;
	}
	public String getFoodMediaID() {
		return FoodMediaID;
	}
	public String getFoodName() {
		return FoodName;
	}
	public int getFoodType() {
		return FoodType;
	}
	public int getFoodWEI() {
		return FoodWEI;
	}
	public int getID() {
		return ID;
	}
	public float getRLXS() {
		return RLXS;
	}
	public void setFoodKcal(int foodKcal) {
		FoodKcal = foodKcal;
	}
	public void setFoodMediaID(String foodMediaID) {
		FoodMediaID = foodMediaID;
	}
	public void setFoodName(String foodName) {
		FoodName = foodName;
	}
	public void setFoodType(int foodType) {
		FoodType = foodType;
	}
	public void setFoodWEI(int foodWEI) {
		FoodWEI = foodWEI;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public void setRLXS(float rLXS) {
		RLXS = rLXS;
	}
	
	
}
