/*
 * Turns one body-composition reading into derived masses, ideal ranges, category codes and a
 * health score. The reading is height in centimetres, weight in kilograms, age, water as a
 * fraction of weight, and a gender code. Water drives everything: water mass gives muscle mass,
 * and the water-based fat fraction gives fat mass. Bone is what is left of weight after fat and
 * muscle, and protein is muscle minus water. The unprefixed methods pick the male formula only
 * when gender equals MALE, so any other code takes the female path. The five inputs are set only
 * in the constructor and nothing is cached, so every call recomputes from them and calls may come
 * in any order.
 */
package com.landatia.sdk.ble;

public class OperationImp implements Operation {
	/**
	 * Gender codes. Every branch tests only for MALE, so FEMALE and any other value, such as 0,
	 * use the female formulas.
	 */
	public static final int MALE = 1;
	public static final int FEMALE = 2;

	private int age;//年龄

	/**
	 * Height in centimetres: getBMI divides it by 100 to get metres, and the standard-muscle and
	 * standard-weight quadratics take it in this unit.
	 */
	private double height;//身高

	/**
	 * Weight in kilograms. Many results divide by it, so a zero weight gives infinite or NaN
	 * ratios rather than an exception.
	 */
	private double weight;//体重

	/**
	 * Water as a fraction of body weight, for example 0.55. getWaterWeight multiplies it by
	 * weight, and judgeWater compares it with 0.54–0.66.
	 */
	private double waterRatio;//水含量
	private int gender;//性别

	/**
	 * Parameter order is height, weight, age, water, gender, which differs from the field order;
	 * values are stored as given, with no range checks.
	 */
	public OperationImp(double height, double weight, int age, double water, int gender) {
		this.height = height;
		this.weight = weight;
		this.age = age;
		this.waterRatio = water;
		this.gender = gender;
	}


	/**
	 * calcMaleGrades divides actual over standard muscle by this ratio and scales by 90, so a
	 * ratio of 1.19 scores 90 and anything above about 1.32 is capped at 100.
	 */
	private final double maleMuscleRatio = 1.19;//男性标准骨骼肌计算公式系数
	/**
	 * Each 90-valued score constant is the score at the reference point, not a limit; the grade
	 * methods clip component scores at 100 separately.
	 */
	private final double muscleScoreCap = 90.0;//肌肉得分的取值范围

	//脂肪得分的取值范围，男性
	private final double fatScoreCap = 90.0;

	//脂肪得分公式系数，男性
	private final double maleFatScoreBase = 73.0;

	//脂肪得分公式系数，男性
	private final double maleFatScoreRange = fatScoreCap - maleFatScoreBase;

	//脂肪得分公式系数，男性
	private final double maleFatScoreSpan = 40.0;

	//蛋白质得分公式系数，男性
	private final double maleProteinRatio = 18.1;
	private final double proteinScoreCap = 90.0;//蛋白质得分的取值范围

	//骨质得分公式系数，男性
	private final double maleBoneRatio = 5.9;

	//骨质得分的取值范围，男性
	private final double boneScoreCap = 90.0;

	//女性标准骨骼肌计算公式系数
	private final double femaleMuscleRatio = 1.15;
	//肌肉得分的取值范围
	private final double muscleScoreCapTwo = 90.0;
	//水含量得分的取值范围
	private final double waterScoreCap = 90.0;
	//脂肪得分公式系数，女性
	private final double femaleFatScoreBase = 69.0;

	//脂肪得分公式系数，女性
	private final double femaleFatScoreRange = 20.0;

	//脂肪得分公式系数，女性
	private final double femaleFatScoreSpan = 35.0;

	//蛋白质得分公式系数，女性
	private final double femaleProteinRatio = 15.9;
	//蛋白质得分的取值范围
	private final double proteinScoreCapTwo = 90.0;

	//骨质得分公式系数，女性
	private final double femaleBoneRatio = 5.5;

	//骨质得分的取值范围，女性
	private final double boneScoreCapTwo = 90.0;

	/**
	 * Codes returned by judgeBMI: 25 to 28 maps to rankFour while above 28 maps to rankThree, so
	 * the code numbers do not rise with BMI.
	 */
	private final int rankOne = 1;//等级

	private final int rankTwo = 2;

	private final int rankThree = 3;

	private final int rankFour = 4;

	/**
	 * Codes used by the judge methods: 1 below the range, 2 inside, 3 above; the six-band weight
	 * judges use all six.
	 */
	private final int gradeOne = 1;//定义身体档次

	private final int gradeTwo = 2;

	private final int gradeThree = 3;

	private final int gradeFour = 4;

	private final int gradeFive = 5;

	private final int gradeSix = 6;

	/**
	 * Nine cells returned by judgeMaleBody and judgeFemaleBody, forming a grid of three fat bands
	 * by three BMI bands.
	 */
	private final int stageOne = 1;//阶段属性

	private final int stageTwo = 2;

	private final int stageThree = 3;

	private final int stageFour = 4;

	private final int stageFive = 5;

	private final int stageSix = 6;

	private final int stageSeven = 7;

	private final int stageEight = 8;

	private final int stageNine = 9;


	/**
	 * Static four-band lookup. sex equal to MALE uses cut points 70, 80 and 90, and anything else
	 * uses 55, 60 and 65; a value at a cut point joins the higher band. For example, a male 75
	 * returns 2370 and a female 62 returns 1830. NaN fails every test and lands in the top band.
	 */
	public static int getCalorie(float fat, int sex) {
		int calorie = 0;
		if (sex == MALE) {
			if (fat < 70) {
				calorie = 2030;
			} else if (fat >= 70 && fat < 80) {
				calorie = 2370;
			} else if (fat >= 80 && fat < 90) {
				calorie = 2710;
			} else {
				calorie = 3050;
			}
		} else {
			if (fat < 55) {
				calorie = 1520;
			} else if (fat >= 55 && fat < 60) {
				calorie = 1680;
			} else if (fat >= 60 && fat < 65) {
				calorie = 1830;
			} else {
				calorie = 1980;
			}
		}

		return calorie;
	}

	/**
	 * Scales the real age by how far the score lies outside 75–80: above 80 the age shrinks, below
	 * 75 it grows, and in between it is unchanged. The result is then clamped to within five years
	 * of age. With age 30, a score of 68.4 gives 30 / 0.912 = 32.9, truncated to 32; a score of 60
	 * gives 37, clamped to 35.
	 */
	@Override
	public int calcBodyAge() {
		double grades = calcGrades();
		int bodyAge = 0;

		if (grades > 80) {
			bodyAge = (int) (age / (grades / 80));
		} else if (grades < 75) {
			bodyAge = (int) (age / (grades / 75));
		} else {
			bodyAge = age;
		}

		// The clamp also absorbs a zero score: the division yields infinity, the int cast makes it
		// Integer.MAX_VALUE, and this branch pulls it back to age + 5.
		if (bodyAge - age > 5) {
			bodyAge = age + 5;
		} else if (bodyAge - age < -5) {
			bodyAge = age - 5;
		}

		return bodyAge;
	}

	/**
	 * Weighted score: fat 60%, muscle 10%, protein 20%, bone 10%. Fat, protein and bone are
	 * percentages of weight; muscle is actual over standard muscle. Each non-fat part is scored
	 * linearly against its reference and capped at 100, while fat follows the piecewise curve
	 * below.
	 */
	@Override
	public double calcFemaleGrades() {
		double grades = 0;

		double muscleRatio = getMuscleWeight() / getFemaleStandardMuscle();

		double fatRatio = getFemaleFatWeight() / weight;
		fatRatio = fatRatio * 100;

		double proteinRatio = getProteinWeight() / weight;
		proteinRatio = proteinRatio * 100;

		double boneRatio = getFemaleBoneWeight() / weight;
		boneRatio = boneRatio * 100;

		//脂肪得分
		double fatScore;
		//肌肉得分
		double muscleScore;
		//蛋白质得分
		double proteinScore;
		//骨质得分
		double boneScore;

		// Female fat curve by percent: 0 up to 69 below 18, 69 toward 89 from 18 to 23, exactly 90
		// at 23, and back down to 69 at 28. From just above 28 it starts at 70 and falls to 35 at
		// 43. For example, 33% gives (10/15)*35 + 35 ≈ 58.3.
		if (fatRatio < 18) {
			fatScore = (fatRatio / 18) * femaleFatScoreBase;
		} else if (fatRatio >= 18 && fatRatio <= 28) {
			if (fatRatio == 23) {
				fatScore = fatScoreCap;
			} else if (fatRatio < 23) {
				fatScore = ((fatRatio - 18) / 5) * femaleFatScoreRange + femaleFatScoreBase;
			} else {
				fatScore = ((28 - fatRatio) / 5) * femaleFatScoreRange + femaleFatScoreBase;
			}
		} else if (fatRatio > 28 && fatRatio <= 43) {
			fatScore = ((43 - fatRatio) / 15) * femaleFatScoreSpan + femaleFatScoreSpan;
		} else {
			// Above 43% the score drops from 35 by 35 points per further 43 points of fat,
			// reaching 0 at 86% and staying there; 64.5% gives 35 - 17.5 = 17.5.
			fatScore = ((fatRatio - 43) / 43) * femaleFatScoreSpan;
			if (fatScore >= femaleFatScoreSpan) {
				fatScore = 0;
			} else {
				fatScore = femaleFatScoreSpan - fatScore;
			}
		}

		// A muscle ratio of 1.15 scores 90, and about 1.28 or more reaches the 100 cap below.
		muscleScore = (muscleRatio / femaleMuscleRatio) * muscleScoreCapTwo;

		// A protein share of 15.9% and a bone share of 5.5% each score 90; higher shares grow
		// proportionally until clipped at 100.
		proteinScore = (proteinRatio / femaleProteinRatio) * proteinScoreCapTwo;

		boneScore = (boneRatio / femaleBoneRatio) * boneScoreCapTwo;

		if (boneScore > 100) {
			boneScore = 100;
		}

		if (proteinScore > 100) {
			proteinScore = 100;
		}

		if (muscleScore > 100) {
			muscleScore = 100;
		}

		// The weights sum to 1.0, and components are clipped only from above, so negative muscle
		// or bone scores pass straight into the total.
		grades = fatScore * 0.6 + muscleScore * 0.1 + proteinScore * 0.2 + boneScore * 0.1;

		if (grades > 100) {
			grades = 100;
		}

		return grades;
	}

	/**
	 * calcBodyAge relies on this dispatcher for the score it scales by.
	 */
	public double calcGrades() {
		double grades = 0;
		if (gender == MALE) {
			grades = calcMaleGrades();
		} else {
			grades = calcFemaleGrades();
		}
		return grades;
	}

	/**
	 * Same structure and weights as calcFemaleGrades, with male references: fat peaks at 15%,
	 * muscle ratio 1.19, protein 18.1%, bone 5.9%. Example: 175 cm, 70 kg and water 0.55 give fat
	 * 25.3%, muscle ratio 0.91, protein 14.9% and bone 4.7%. The component scores are about 65.8,
	 * 68.8, 74.3 and 71.9, for a total near 68.4.
	 */
	@Override
	public double calcMaleGrades() {
		double grades = 0;

		double muscleRatio = getMuscleWeight() / getMaleStandardMuscle();

		double fatRatio = getMaleFatWeight() / weight;
		fatRatio = fatRatio * 100;

		double proteinRatio = getProteinWeight() / weight;
		proteinRatio = proteinRatio * 100;

		double boneRatio = getMaleBoneWeight() / weight;
		boneRatio = boneRatio * 100;

		double fatScore;//脂肪得分
		double muscleScore;//肌肉得分
		double proteinScore;//蛋白质得分
		double boneScore;//骨质得分

		// Male fat curve by percent: 0 up to 73 below 10, then up to 90 at exactly 15 (the range
		// term is 90 - 73 = 17), and back to 73 at 20. From just above 20 it starts at 80 and
		// falls to 40 at 35; 25.3% gives (9.66/15)*40 + 40 ≈ 65.8.
		if (fatRatio < 10) {
			fatScore = (fatRatio / 10) * maleFatScoreBase;
		} else if (fatRatio >= 10 && fatRatio <= 20) {
			if (fatRatio == 15) {
				fatScore = fatScoreCap;
			} else if (fatRatio < 15) {
				fatScore = ((fatRatio - 10) / 5) * maleFatScoreRange + maleFatScoreBase;
			} else {
				fatScore = ((20 - fatRatio) / 5) * maleFatScoreRange + maleFatScoreBase;
			}
		} else if (fatRatio > 20 && fatRatio <= 35) {
			fatScore = ((35 - fatRatio) / 15) * maleFatScoreSpan + maleFatScoreSpan;
		} else {
			// Above 35% it loses 40 points per further 35 points of fat, reaching 0 at 70% and
			// floored there; 52.5% scores 20.
			fatScore = ((fatRatio - 35) / 35) * maleFatScoreSpan;

			if (fatScore >= maleFatScoreSpan) {
				fatScore = 0;
			} else {
				fatScore = maleFatScoreSpan - fatScore;
			}
		}

		muscleScore = (muscleRatio / maleMuscleRatio) * muscleScoreCap;

		proteinScore = (proteinRatio / maleProteinRatio) * proteinScoreCap;

		boneScore = (boneRatio / maleBoneRatio) * boneScoreCap;

		if (boneScore > 100) {
			boneScore = 100;
		}

		if (proteinScore > 100) {
			proteinScore = 100;
		}

		if (muscleScore > 100) {
			muscleScore = 100;
		}

		grades = fatScore * 0.6 + muscleScore * 0.1 + proteinScore * 0.2 + boneScore * 0.1;

		if (grades > 100) {
			grades = 100;
		}

		return grades;
	}

	/**
	 * Maps the argument to a level from 0 to 9 using ascending cut points from 10.6 to 24.9. Each
	 * band is closed below and open above, so 13.0 gives 2. Only NaN, which fails every
	 * comparison, reaches -1.
	 */
	@Override
	public int femaleHepaticAdiposeInfiltration(double waterWeight) {
		if (waterWeight < 10.6) {
			return 0;
		} else if (10.6 <= waterWeight && waterWeight < 13.0) {
			return 1;
		} else if (13.0 <= waterWeight && waterWeight < 14.7) {
			return 2;
		} else if (14.7 <= waterWeight && waterWeight < 16.1) {
			return 3;
		} else if (16.1 <= waterWeight && waterWeight < 17.45) {
			return 4;
		} else if (17.45 <= waterWeight && waterWeight < 18.4) {
			return 5;
		} else if (18.4 <= waterWeight && waterWeight < 20.1) {
			return 6;
		} else if (20.1 <= waterWeight && waterWeight < 22.0) {
			return 7;
		} else if (22.0 <= waterWeight && waterWeight < 24.9) {
			return 8;
		} else if (waterWeight >= 24.9) {
			return 9;
		} else {
			return -1;
		}
	}

	/**
	 * Height is divided by 100 twice in left-to-right order, giving metres squared. 170 cm becomes
	 * 1.7 × 170 / 100 = 2.89, so 65 kg yields about 22.5.
	 */
	@Override
	public double getBMI() {
		return weight / (height / 100 * height / 100);
	}

	/**
	 * This and the other unprefixed getters that follow forward to the male variant only when
	 * gender equals MALE.
	 */
	public double getBMR() {
		double bmr = 0;
		if (gender == MALE) {
			bmr = getMaleBMR();
		} else {
			bmr = getFemaleBMR();
		}
		return bmr;
	}

	public double getBoneWeight() {
		double boneWeight = 0;
		if (gender == MALE) {
			boneWeight = getMaleBoneWeight();
		} else {
			boneWeight = getFemaleBoneWeight();
		}
		return boneWeight;
	}

	public double getFatControl() {
		double fatControl = 0;
		if (gender == MALE) {
			fatControl = getMaleFatControl();
		} else {
			fatControl = getFemaleFatControl();
		}
		return fatControl;
	}

	public double getFatWeight() {
		double fatWeight = 0;
		if (gender == MALE) {
			fatWeight = getMaleFatWeight();
		} else {
			fatWeight = getFemaleFatWeight();
		}
		return fatWeight;
	}

	/**
	 * Uses a -161 constant where the male form adds 5; 60 kg, 165 cm and 30 years give 600 +
	 * 1031.25 - 150 - 161 = 1320.25.
	 */
	@Override
	public double getFemaleBMR() {
		double bmr = 10 * weight + 6.25 * height - 5 * age - 161;
		return bmr;
	}

	/**
	 * Bone is not measured: it is weight minus fat and muscle, so it comes out negative when those
	 * two estimates exceed weight.
	 */
	@Override
	public double getFemaleBoneWeight() {        // 骨重  [kg]
		double boneWeight = 0;
		boneWeight = weight - getFemaleFatWeight() - getMuscleWeight();
		return boneWeight;
	}

	/**
	 * Signed fat change in kilograms. Above 28% of weight it targets 23% and returns a negative
	 * amount; below 18% it returns the positive shortfall to 18%. For 60 kg with 20 kg of fat:
	 * 13.8 - 20 = -6.2.
	 */
	@Override
	public double getFemaleFatControl() {
		double fatControl = 0;
		if (getFemaleFatWeight() > weight * 0.28) {
			fatControl = weight * 0.23 - getFemaleFatWeight();
		} else if (getFemaleFatWeight() < weight * 0.18) {
			fatControl = weight * 0.18 - getFemaleFatWeight();
		} else {
			fatControl = 0.0;
		}
		return fatControl;
	}

	@Override
	public double getFemaleFatWeight() {
		double fatWeight = weight * getFemalePbf();
		return fatWeight;
	}

	/**
	 * Depends on height alone, through the standard weight, not on measured weight or water.
	 */
	@Override
	public double getFemaleLBM() {
		return (getFemaleStandardWeight() + 0.5684) / (0.9463);
	}

	/**
	 * Muscle still needed to reach the standard, in kilograms; muscle at or above the standard
	 * returns 0, never a negative value.
	 */
	@Override
	public double getFemaleMuscleControl() {
		double muscleControl = 0;
		double muscleWight = getMuscleWeight();        // 肌肉量
		if (muscleWight < getFemaleStandardMuscle()) {
			muscleControl = getFemaleStandardMuscle() - muscleWight;
		} else {
			muscleControl = 0.0;
		}
		return muscleControl;
	}

	/**
	 * Fat fraction from water: 1 - water/0.7381 + 0.6/weight, plus 0.01 here where the male form
	 * subtracts 0.01. Water 0.55 at 60 kg gives 0.2548 + 0.01 + 0.01 = 0.2748.
	 */
	@Override
	public double getFemalePbf() {
		double pbf = 0;
		pbf = 1.0 - waterRatio / 0.7381 + 0.6 / weight + 0.01;
		return pbf;
	}

	/**
	 * Quadratic in centimetres; 160 cm gives 89.86 - 74.58 + 23.05 ≈ 38.3 kg.
	 */
	@Override
	public double getFemaleStandardMuscle() {
		double standardMuscle = 0;
		standardMuscle = 0.00351 * height * height - 0.4661 * height + 23.04821;
		return standardMuscle;
	}

	/**
	 * 160 cm gives 119.04 - 95.97 + 30.00 ≈ 53.1 kg.
	 */
	@Override
	public double getFemaleStandardWeight() {
		double standardWeight = 0;
		standardWeight = 0.00465 * height * height - 0.5998 * height + 29.99886;
		return standardWeight;
	}

	/**
	 * The level times ten is computed in int, widened to float and concatenated, so level 5 yields
	 * "50.0" and the NaN case yields "-10.0".
	 */
	public String getHAIStr(double waterWeight) {

		int iHepatic = getHepaticAdiposeInfiltration(waterWeight);
		float HAI = iHepatic * 10;
		return HAI + "";
	}

	public int getHepaticAdiposeInfiltration(double waterWeight) {
		int hepatic = 0;
		if (gender == MALE) {
			hepatic = maleHepaticAdiposeInfiltration(waterWeight);
		} else {
			hepatic = femaleHepaticAdiposeInfiltration(waterWeight);
		}
		return hepatic;
	}

	public double getLBM() {
		double lbm = 0;
		if (gender == MALE) {
			lbm = getMaleLBM();
		} else {
			lbm = getFemaleLBM();
		}
		return lbm;
	}

	/**
	 * 70 kg, 175 cm and 30 years give 700 + 1093.75 - 150 + 5 = 1648.75.
	 */
	@Override
	public double getMaleBMR() {
		double bmr = 10 * weight + 6.25 * height - age * 5 + 5;
		return bmr;
	}

	/**
	 * 70 kg with 17.7 kg of fat and 49.0 kg of muscle leaves about 3.3 kg.
	 */
	@Override
	public double getMaleBoneWeight() {        // 骨重  [kg]
		double boneWeight = 0;
		boneWeight = weight - getMaleFatWeight() - getMuscleWeight();
		return boneWeight;
	}

	/**
	 * Above 20% of weight it targets 15%; below 10% it targets 10%. 70 kg with 17.7 kg of fat
	 * gives 10.5 - 17.7 ≈ -7.2.
	 */
	@Override
	public double getMaleFatControl() {
		double fatControl = 0;
		if (getMaleFatWeight() > weight * 0.20) {
			fatControl = weight * 0.15 - getMaleFatWeight();
		} else if (getMaleFatWeight() < weight * 0.10) {
			fatControl = weight * 0.10 - getMaleFatWeight();
		} else {
			fatControl = 0.0;
		}
		return fatControl;
	}

	@Override
	public double getMaleFatWeight() {
		double fatWeight = weight * getMalePbf();
		return fatWeight;
	}

	@Override
	public double getMaleLBM() {
		return (getMaleStandardWeight() + 0.5684) / 0.9463;
	}

	@Override
	public double getMaleMuscleControl() {
		double muscleControl = 0;
		double muscleWight = getMuscleWeight();
		if (muscleWight < getMaleStandardMuscle()) {
			muscleControl = getMaleStandardMuscle() - muscleWight;
		} else {
			muscleControl = 0.0;
		}
		return muscleControl;
	}

	/**
	 * Water 0.55 at 70 kg gives 1 - 0.7452 + 0.0086 - 0.01 ≈ 0.253. This is a fraction, so the
	 * grade methods multiply fat over weight by 100 before scoring.
	 */
	@Override
	public double getMalePbf() {
		double pbf = 1.0 - waterRatio / 0.7381 + 0.6 / weight - 0.01;
		return pbf;
	}

	/**
	 * 175 cm gives 105.35 - 65.94 + 14.40 ≈ 53.8 kg.
	 */
	@Override
	public double getMaleStandardMuscle() {
		double standardMuscle = 0;
		standardMuscle = 0.00344 * height * height - 0.37678 * height + 14.40021;
		return standardMuscle;
	}

	/**
	 * 175 cm gives 138.43 - 97.24 + 26.37 ≈ 67.6 kg; getLBM, getWeightControl and the weight
	 * bounds build on this.
	 */
	@Override
	public double getMaleStandardWeight() {
		double standardWeight = 0;
		standardWeight = 0.00452 * height * height - 0.55564 * height + 26.36570;
		return standardWeight;
	}

	/**
	 * The bounds below are fractions of current weight or multiples of the standard values.
	 * Several match judge thresholds: bone 4.5–5.5% in judgeBone and protein 13.95–17.05% in
	 * judgeProtein.
	 */
	public double getMaxBoneWeight() {
		return weight * 0.055;
	}

	public double getMaxFatPercentage() {
		double max;
		if (gender == MALE) {
			max = 0.2;
		} else {
			max = 0.28;
		}
		return max;
	}

	public double getMaxFatWeight() {
		return weight * getMaxFatPercentage();
	}

	public double getMaxMuscleWeight() {
		return 1.1 * getStandardMuscle();
	}

	public double getMaxProteinWeight() {
		return weight * 0.1705;
	}

	/**
	 * Both branches apply 0.825 to the standard muscle. maxMaleSkeletalMuscle and
	 * maxFemaleSkeletalMuscle also multiply by 0.82 or 0.77, so the two families return different
	 * values.
	 */
	public double getMaxSkeletalMuscleWeight() {
		double ms;
		if (gender == MALE) {
			ms = getStandardMuscle() * 0.8250000000000001;
		} else {
			ms = getStandardMuscle() * 0.8250000000000001;
		}
		return ms;
	}

	public double getMaxWaterPercentage() {
		return 0.66;
	}

	public double getMaxWeight() {
		return 1.1 * getStandardWeight();
	}

	public double getMinBoneWeight() {
		return weight * 0.045;
	}

	public double getMinFatPercentage() {
		double min;
		if (gender == MALE) {
			min = 0.1;
		} else {
			min = 0.18;
		}
		return min;
	}

	public double getMinFatWeight() {
		return weight * getMinFatPercentage();
	}

	public double getMinMuscleWeight() {
		return 0.9 * getStandardMuscle();
	}

	public double getMinProteinWeight() {
		return weight * 0.1395;
	}

	public double getMinSkeletalMuscleWeight() {
		double sm;
		if (gender == MALE) {
			sm = getStandardMuscle() * 0.675;
		} else {
			sm = getStandardMuscle() * 0.675;
		}
		return sm;
	}

	public double getMinWaterPercentage() {
		return 0.54;
	}

	public double getMinWeight() {
		return 0.9 * getStandardWeight();
	}

	public double getMuscleControl() {
		double muscleControl = 0;
		if (gender == MALE) {
			muscleControl = getMaleMuscleControl();
		} else {
			muscleControl = getFemaleMuscleControl();
		}
		return muscleControl;
	}

	/**
	 * Water mass divided by 0.78, minus 0.4 kg for men or 1.5 kg otherwise; 38.5 kg of water gives
	 * 49.36 - 0.4 ≈ 48.96 kg. Bone, protein, muscle control and the scores all derive from this.
	 */
	@Override
	public double getMuscleWeight() {
		double muscleWeight = 0;
		if (gender == MALE) {
			muscleWeight = getWaterWeight() / 0.78 - 0.4;
		} else {
			muscleWeight = getWaterWeight() / 0.78 - 1.5;
		}
		return muscleWeight;
	}

	public double getPbf() {
		double pbf = 0;
		if (gender == MALE) {
			pbf = getMalePbf();
		} else {
			pbf = getFemalePbf();
		}
		return pbf;
	}

	public double getProteinScale() {        // 蛋白质 [%]
		return getProteinWeight() / weight;
	}

	/**
	 * Both branches compute muscle minus water, so gender enters only through the offset in
	 * getMuscleWeight; 38.5 kg of water gives about 10.46 kg for a man.
	 */
	@Override
	public double getProteinWeight() {
		double protei = 0;
		if (gender == MALE) {
			protei = getMuscleWeight() - getWaterWeight();
		} else {
			protei = getMuscleWeight() - getWaterWeight();
		}
		return protei;
	}

	/**
	 * A fixed 71.35% of muscle, whatever the gender.
	 */
	@Override
	public double getSkeletalMuscleWeight() {
		return getMuscleWeight() * 0.7135;
	}

	public double getStandardMuscle() {
		double standardMuscle = 0;
		if (gender == MALE) {
			standardMuscle = getMaleStandardMuscle();
		} else {
			standardMuscle = getFemaleStandardMuscle();
		}
		return standardMuscle;
	}

	public double getStandardWeight() {
		double standardWeight = 0;
		if (gender == MALE) {
			standardWeight = getMaleStandardWeight();
		} else {
			standardWeight = getFemaleStandardWeight();
		}
		return standardWeight;
	}

	@Override
	public double getWaterWeight() {
		double meterWeighr = weight * waterRatio;
		return meterWeighr;
	}

	/**
	 * Positive above standard weight and negative below; 70 kg against a 67.6 kg standard gives
	 * about +2.4.
	 */
	@Override
	public double getWeightControl() {
		double weightControl = 0;
		weightControl = weight - getStandardWeight();
		return weightControl;
	}

	/**
	 * getBMI is recomputed for each test. Below 18.5 gives 1, 18.5 up to 25 gives 2, 25 through 28
	 * inclusive gives 4, and anything else, including NaN, gives 3.
	 */
	public int judgeBMI() {
		int judge = 0;
		if (getBMI() < 18.5) {
			judge = rankOne;
		} else if ((getBMI() >= 18.5) && (getBMI() < 25)) {
			judge = rankTwo;
		} else if ((getBMI() >= 25) && (getBMI() <= 28)) {
			judge = rankFour;
		} else {
			judge = rankThree;
		}
		return judge;
	}

	/**
	 * Fixed fat bands are 0.1–0.2 for men and 0.2–0.3 otherwise, unlike the 0.18–0.28 band in
	 * judgeFemaleBodyFat.
	 */
	public int judgeBody() {
		int judge = 0;
		if (gender == MALE) {
			judge = judgeMaleBody(getMalePbf(), getBMI(), 0.1, 0.2);
		} else {
			judge = judgeFemaleBody(getFemalePbf(), getBMI(), 0.2, 0.3);
		}
		return judge;
	}

	/**
	 * The caller supplies fat, BMI and band limits, but the table is still chosen by the stored
	 * gender.
	 */
	public int judgeBody(double pbf, double bmi, double lowFat, double highFat) {
		int judge = 0;
		if (gender == MALE) {
			judge = judgeMaleBody(pbf, bmi, lowFat, highFat);
		} else {
			judge = judgeFemaleBody(pbf, bmi, lowFat, highFat);
		}
		return judge;
	}

	public int judgeBodyFat() {
		int judge = 0;
		if (gender == MALE) {
			judge = judgeMaleBodyFat();
		} else {
			judge = judgeFemaleBodyFat();
		}

		return judge;
	}

	/**
	 * Dispatches on the sex argument. Thresholds are fractions, so a male 0.15 grades 2 while 15
	 * grades 3.
	 */
	public int judgeBodyFat(float bodyFat, int sex) {
		int judge = 0;
		if (sex == MALE) {
			judge = judgeMaleBodyFat(bodyFat);
		} else {
			judge = judgeFemaleBodyFat(bodyFat);
		}

		return judge;
	}

	/**
	 * Bone share below 4.5% gives 1, 4.5–5.5% inclusive gives 2, and above gives 3; 3.3 kg at 70
	 * kg is 4.7%, grade 2.
	 */
	public int judgeBone() {
		int judge = 0;
		double boneRatio = getBoneWeight() / weight;
		if (boneRatio < 0.045) {
			judge = gradeOne;
		} else if ((boneRatio >= 0.045) && (boneRatio <= 0.055)) {
			judge = gradeTwo;
		} else {
			judge = gradeThree;
		}
		return judge;
	}

	/**
	 * BMI rows are below 18.5, 18.5 up to 24, and 24 or more; fat columns are below lowFat, up to
	 * highFat, and above. The rows give 7,4,1 / 8,5,2 / 9,6,3. Only NaN falls through to 0.
	 */
	@Override
	public int judgeFemaleBody(double pbf, double bmi, double lowFat, double highFat) {
		int judge = 0;
		if ((pbf < lowFat) && (bmi < 18.5)) {
			judge = stageSeven;
		} else if ((pbf >= lowFat) && (pbf < highFat) && (bmi < 18.5)) {
			judge = stageFour;
		} else if ((pbf >= highFat) && (bmi < 18.5)) {
			judge = stageOne;
		} else if ((pbf < lowFat) && (bmi >= 18.5) && (bmi < 24)) {
			judge = stageEight;
		} else if ((pbf >= lowFat) && (pbf < highFat) && (bmi >= 18.5) && (bmi < 24)) {
			judge = stageFive;
		} else if ((pbf >= highFat) && (bmi >= 18.5) && (bmi < 24)) {
			judge = stageTwo;
		} else if ((pbf < lowFat) && (bmi >= 24)) {
			judge = stageNine;
		} else if ((pbf >= lowFat) && (pbf < highFat) && (bmi >= 24)) {
			judge = stageSix;
		} else if ((pbf >= highFat) && (bmi >= 24)) {
			judge = stageThree;
		} else {
			judge = 0;
		}
		return judge;
	}

	/**
	 * The inclusive range test comes first, so exactly 0.18 or 0.28 grades 2; 0 needs a NaN
	 * fraction.
	 */
	@Override
	public int judgeFemaleBodyFat() {
		int judge = 0;
		double pbf = getFemalePbf();
		if ((pbf >= 0.18) && (pbf <= 0.28)) {
			judge = gradeTwo;
		} else if (pbf < 0.18) {
			judge = gradeOne;
		} else if (pbf > 0.28) {
			judge = gradeThree;
		} else {
			judge = 0;
		}
		return judge;
	}

	public int judgeFemaleBodyFat(double pbf) {
		int judge = 0;
		if ((pbf >= 0.18) && (pbf <= 0.28)) {
			judge = gradeTwo;
		} else if (pbf < 0.18) {
			judge = gradeOne;
		} else if (pbf > 0.28) {
			judge = gradeThree;
		} else {
			judge = 0;
		}
		return judge;
	}

	/**
	 * Only the fat fraction is read, with six bands closed below at 0.18, 0.22, 0.26, 0.29 and
	 * 0.35; 0.2748 grades 4.
	 */
	@Override
	public int judgeFemaleWeight(double pbf) {
		int judge = 0;
		if (pbf < 0.18) {
			judge = gradeOne;
		} else if ((pbf >= 0.18) && (pbf < 0.22)) {
			judge = gradeTwo;
		} else if ((pbf >= 0.22) && (pbf < 0.26)) {
			judge = gradeThree;
		} else if ((pbf >= 0.26) && (pbf < 0.29)) {
			judge = gradeFour;
		} else if ((pbf >= 0.29) && (pbf < 0.35)) {
			judge = gradeFive;
		} else if (pbf >= 0.35) {
			judge = gradeSix;
		} else {
			judge = 0;
		}
		return judge;
	}

	/**
	 * Same grid as judgeFemaleBody; only the limits passed in differ. pbf 0.253 with BMI 22.9 and
	 * limits 0.1/0.2 returns 2.
	 */
	@Override
	public int judgeMaleBody(double pbf, double bmi, double lowFat, double highFat) {
		int judge = 0;
		if ((pbf < lowFat) && (bmi < 18.5)) {
			judge = stageSeven;
		} else if ((pbf >= lowFat) && (pbf < highFat) && (bmi < 18.5)) {
			judge = stageFour;
		} else if ((pbf >= highFat) && (bmi < 18.5)) {
			judge = stageOne;
		} else if ((pbf < lowFat) && (bmi >= 18.5) && (bmi < 24)) {
			judge = stageEight;
		} else if ((pbf >= lowFat) && (pbf < highFat) && (bmi >= 18.5) && (bmi < 24)) {
			judge = stageFive;
		} else if ((pbf >= highFat) && (bmi >= 18.5) && (bmi < 24)) {
			judge = stageTwo;
		} else if ((pbf < lowFat) && (bmi >= 24)) {
			judge = stageNine;
		} else if ((pbf >= lowFat) && (pbf < highFat) && (bmi >= 24)) {
			judge = stageSix;
		} else if ((pbf >= highFat) && (bmi >= 24)) {
			judge = stageThree;
		} else {
			judge = 0;
		}
		return judge;
	}

	/**
	 * The inclusive 10–20% band grades 2; the 0.253 example grades 3.
	 */
	@Override
	public int judgeMaleBodyFat() {
		int judge = 0;
		double pbf = getMalePbf();
		if ((pbf >= 0.1) && (pbf <= 0.2)) {
			judge = gradeTwo;
		} else if (pbf < 0.1) {
			judge = gradeOne;
		} else if (pbf > 0.2) {
			judge = gradeThree;
		} else {
			judge = 0;
		}
		return judge;
	}

	public int judgeMaleBodyFat(double pbf) {
		int judge = 0;
		if ((pbf >= 0.1) && (pbf <= 0.2)) {
			judge = gradeTwo;
		} else if (pbf < 0.1) {
			judge = gradeOne;
		} else if (pbf > 0.2) {
			judge = gradeThree;
		} else {
			judge = 0;
		}
		return judge;
	}

	/**
	 * Cut points are 0.16, 0.2, 0.24, 0.28 and 0.3; 0.253 grades 4.
	 */
	@Override
	public int judgeMaleWeight(double pbf) {
		int judge = 0;
		if (pbf < 0.16) {
			judge = gradeOne;
		} else if ((pbf >= 0.16) && (pbf < 0.2)) {
			judge = gradeTwo;
		} else if ((pbf >= 0.2) && (pbf < 0.24)) {
			judge = gradeThree;
		} else if ((pbf >= 0.24) && (pbf < 0.28)) {
			judge = gradeFour;
		} else if ((pbf >= 0.28) && (pbf < 0.3)) {
			judge = gradeFive;
		} else if (pbf >= 0.3) {
			judge = gradeSix;
		} else {
			judge = 0;
		}
		return judge;
	}

	/**
	 * Protein share below 13.95% gives 1, 13.95–17.05% inclusive gives 2, and otherwise 3; the
	 * 14.9% example grades 2.
	 */
	public int judgeProtein() {
		int judge = 0;
		if (getProteinScale() < 0.1395) {
			judge = gradeOne;
		} else if ((getProteinScale() >= 0.1395) && (getProteinScale() <= 0.1705)) {
			judge = gradeTwo;
		} else {
			judge = gradeThree;
		}
		return judge;
	}

	/**
	 * Only two outcomes: 0.5 to 14 inclusive gives 2, and anything else, low or high, gives 3.
	 */
	@Override
	public int judgeVisceralFat(double visceralFat) {
		int judge = 0;

		if ((visceralFat >= 0.5) && (visceralFat <= 14)) {
			judge = gradeTwo;
		} else {
			judge = gradeThree;
		}
		return judge;
	}

	/**
	 * Compares the stored fraction directly with the bounds returned by getMinWaterPercentage and
	 * getMaxWaterPercentage.
	 */
	public int judgeWater() {
		int judge = 0;

		if (waterRatio < 0.54) {
			judge = gradeOne;
		} else if ((waterRatio >= 0.54) && (waterRatio <= 0.66)) {
			judge = gradeTwo;
		} else {
			judge = gradeThree;
		}
		return judge;
	}

	public int judgeWeight() {
		int judge = 0;
		if (gender == MALE) {
			judge = judgeMaleWeight(getMalePbf());
		} else {
			judge = judgeFemaleWeight(getFemalePbf());
		}
		return judge;
	}

	/**
	 * Dispatches on the sex argument, not the stored gender.
	 */
	public int judgeWeight(int sex, double pbf) {
		int judge = 0;
		if (sex == MALE) {
			judge = judgeMaleWeight(pbf);
		} else {
			judge = judgeFemaleWeight(pbf);
		}
		return judge;
	}

	/**
	 * Ten levels, each closed below, with cut points from 10.0 to 22.0; exactly 16.55 gives 5 and
	 * 16.8 gives 6. NaN skips every branch and reaches -1.
	 */
	@Override
	public int maleHepaticAdiposeInfiltration(double waterWeight) {
		if (waterWeight < 10.0) {
			return 0;
		} else if (10.0 <= waterWeight && waterWeight < 11.9) {
			return 1;
		} else if (11.9 <= waterWeight && waterWeight < 13.6) {
			return 2;
		} else if (13.6 <= waterWeight && waterWeight < 14.9) {
			return 3;
		} else if (14.9 <= waterWeight && waterWeight < 16.55) {
			return 4;
		} else if (16.55 <= waterWeight && waterWeight < 16.8) {
			return 5;
		} else if (16.8 <= waterWeight && waterWeight < 17.7) {
			return 6;
		} else if (17.7 <= waterWeight && waterWeight < 19.3) {
			return 7;
		} else if (19.3 <= waterWeight && waterWeight < 22.0) {
			return 8;
		} else if (waterWeight >= 22.0) {
			return 9;
		}
		return -1;
	}

	/**
	 * These limits are in kilograms: fixed fractions of weight for bone, fat, protein and water,
	 * and multiples of standard muscle or weight otherwise.
	 */
	@Override
	public double maxBone() {
		return 0.055 * weight;
	}

	@Override
	public double maxFemaleFat() {
		return 0.28 * weight;
	}

	/**
	 * 0.825 × 0.77 of the female standard muscle; a 38.3 kg standard gives about 24.3 kg.
	 */
	@Override
	public double maxFemaleSkeletalMuscle() {
		return 0.8250000000000001 * getFemaleStandardMuscle() * 0.77;
	}

	@Override
	public double maxFemaleWeight() {
		return getFemaleStandardWeight() * 1.1;
	}

	@Override
	public double maxMaleFat() {
		return 0.2 * weight;
	}

	@Override
	public double maxMaleMuscle() {
		return 1.1 * getMaleStandardMuscle();
	}

	/**
	 * 0.825 × 0.82 of the male standard muscle; a 53.8 kg standard gives about 36.4 kg.
	 */
	@Override
	public double maxMaleSkeletalMuscle() {
		return 0.8250000000000001 * getMaleStandardMuscle() * 0.82;
	}

	@Override
	public double maxMaleWeight() {
		return getMaleStandardWeight() * 1.1;
	}

	@Override
	public double maxProtein() {
		return 0.1705 * weight;
	}

	@Override
	public double maxWater() {
		return 0.66 * weight;
	}

	@Override
	public double maxemaleMuscle() {
		return 1.1 * getFemaleStandardMuscle();
	}

	@Override
	public double minBone() {
		return 0.045 * weight;
	}

	@Override
	public double minFemaleFat() {
		return 0.18 * weight;
	}

	@Override
	public double minFemaleMuscle() {
		return 0.90 * getFemaleStandardMuscle();
	}

	/**
	 * With the maximum at 0.825 × 0.77, the allowed span is ±10% around 0.75 × 0.77 of the
	 * standard.
	 */
	@Override
	public double minFemaleSkeletalMuscle() {
		return 0.675 * getFemaleStandardMuscle() * 0.77;
	}

	@Override
	public double minFemaleWeight() {
		return getFemaleStandardWeight() * 0.9;
	}

	@Override
	public double minMaleFat() {
		return 0.1 * weight;
	}

	@Override
	public double minMaleMuscle() {
		return 0.90 * getMaleStandardMuscle();
	}

	/**
	 * 0.675 × 0.82 of the male standard muscle; 53.8 kg gives about 29.8 kg.
	 */
	@Override
	public double minMaleSkeletalMuscle() {
		return 0.675 * getMaleStandardMuscle() * 0.82;
	}

	@Override
	public double minMaleWeight() {
		return getMaleStandardWeight() * 0.9;
	}

	@Override
	public double minProtein() {
		return 0.1395 * weight;
	}

	/**
	 * Together with maxWater's 66%, this matches the band judgeWater applies to the water
	 * fraction.
	 */
	@Override
	public double minWater() {
		return 0.54 * weight;
	}
}
