package com.landatia.sdk.ble;

/**
 * Stand-in for the BodyMini scale SDK's Operation interface (vendor library, not served by any
 * registry): the body-composition calculations that OperationImp implements.
 */
public interface Operation {
	int calcBodyAge();
	double calcFemaleGrades();
	double calcMaleGrades();
	int femaleHepaticAdiposeInfiltration(double waterWeight);
	double getBMI();
	double getFemaleBMR();
	double getFemaleBoneWeight();
	double getFemaleFatControl();
	double getFemaleFatWeight();
	double getFemaleLBM();
	double getFemaleMuscleControl();
	double getFemalePbf();
	double getFemaleStandardMuscle();
	double getFemaleStandardWeight();
	double getMaleBMR();
	double getMaleBoneWeight();
	double getMaleFatControl();
	double getMaleFatWeight();
	double getMaleLBM();
	double getMaleMuscleControl();
	double getMalePbf();
	double getMaleStandardMuscle();
	double getMaleStandardWeight();
	double getMuscleWeight();
	double getProteinWeight();
	double getSkeletalMuscleWeight();
	double getWaterWeight();
	double getWeightControl();
	int judgeFemaleBody(double pbf, double bmi, double lowFat, double highFat);
	int judgeFemaleBodyFat();
	int judgeFemaleWeight(double pbf);
	int judgeMaleBody(double pbf, double bmi, double lowFat, double highFat);
	int judgeMaleBodyFat();
	int judgeMaleWeight(double pbf);
	int judgeVisceralFat(double visceralFat);
	int maleHepaticAdiposeInfiltration(double waterWeight);
	double maxBone();
	double maxFemaleFat();
	double maxFemaleSkeletalMuscle();
	double maxFemaleWeight();
	double maxMaleFat();
	double maxMaleMuscle();
	double maxMaleSkeletalMuscle();
	double maxMaleWeight();
	double maxProtein();
	double maxWater();
	double maxemaleMuscle();
	double minBone();
	double minFemaleFat();
	double minFemaleMuscle();
	double minFemaleSkeletalMuscle();
	double minFemaleWeight();
	double minMaleFat();
	double minMaleMuscle();
	double minMaleSkeletalMuscle();
	double minMaleWeight();
	double minProtein();
	double minWater();
}
