/*
 * Eagerly created singleton that owns two non-static inner data holders for the scale: UserInfo is
 * the profile passed to ISFBLEHabitusScale.GetScaleData, and ScalesInfo is the result handed to
 * ISFBLEHabitusScaleDataCallBack.onGetScaleData. Being inner classes, they are built as
 * getInstance().new ScalesInfo(). Both are plain field stores with getters and setters and no
 * validation, conversion or derived values.
 */
package cn.lanroren.ble.habitusscale;

public class SFBLEHabitusScaleEntity {
	public static SFBLEHabitusScaleEntity getInstance(){
		return instance;
	}
	
	/**
	 * Created when the class initializes, so getInstance never returns null and all holders share
	 * one enclosing object.
	 */
	private static SFBLEHabitusScaleEntity instance = new SFBLEHabitusScaleEntity();
	
	/**
	 * Profile for one measurement request; age and sex are ints and height a double, with no units
	 * fixed or checked here, so sender and scale driver must agree on them.
	 */
	public class UserInfo{
		private int iAge;
		private int iSex;
		private double dHeight;
		
		public double getdHeight() {
			return dHeight;
		}
		public int getiAge() {
			return iAge;
		}
		public int getiSex() {
			return iSex;
		}
		public void setdHeight(double dHeight) {
			this.dHeight = dHeight;
		}
		public void setiAge(int iAge) {
			this.iAge = iAge;
		}
		public void setiSex(int iSex) {
			this.iSex = iSex;
		}
		
	}
	
	/**
	 * One full measurement result. SCORE and SBLX are the only ints; every other value is a
	 * double. A value the producer never sets reads 0 or 0.0, which cannot be told apart from a
	 * real zero, so a consumer cannot spot a missing field from this object alone.
	 */
	public class ScalesInfo
	{
		private int SCORE; //单位：分
		private double WEI; //体重
		/**
		 * Stored as delivered; nothing here recomputes BMI from WEI and the UserInfo height.
		 */
		private double BMI;//BMI,单位：无
		private double BW;//体水分含量
		private double SW;//含水量
		private double FFBW;
		private double TBW;
		private double BFM;//脂肪重
		/**
		 * Percent scale, so 22.5 means 22.5 percent, not 0.225; BFM and PBF are set separately and
		 * nothing derives one from the other.
		 */
		private double PBF;//脂肪率,单位：%
		private double GW;
		private double BW_L;//水分含量下限
		private double BW_H;//水分含量上限
		private double SW_L;//含水量下限
		private double SW_H;//含水量上限
		/**
		 * Fields suffixed _H and _L are separate doubles; as with BW and SW, whose comments mark
		 * them as upper and lower limits, nothing here ties a bound to its base value or keeps _L
		 * at or below _H.
		 */
		private double FFBW_H;
		private double FFBW_L;
		private double BFM_H;
		private double BFM_L;
		private double PBF_H;
		private double PBF_L;
		private double TBW_H;
		private double TBW_L;
		
		/**
		 * An int code rather than a measurement; the meaning of each value is not defined in this
		 * class.
		 */
		private int SBLX;//体型类型
		private double SCF;
		private double BMI_H;
		private double BMI_L;
		private double SLM_H;
		private double SLM_L;
		private double MINE;
		private double BMR;
		private double PBW;
		private double SLM;
		private double SLM_STA;
		private double AMG;
		private double BONE;
		private double VFA;
		private double VL;
		private double SMM;
		private double PROT;
		
		private double SMM_H;
		private double SMM_L;
		private double PROT_H;
		private double PROT_L;
		private double C_BFW;
		
		/**
		 * Getters return the stored field unchanged; an unset field gives its default 0.0 or 0.
		 */
		public double getAMG() {
			return AMG;
		}
		public double getBFM() {
			return BFM;
		}
		public double getBFM_H() {
			return BFM_H;
		}
		public double getBFM_L() {
			return BFM_L;
		}
		public double getBMI() {
			return BMI;
		}
		public double getBMI_H() {
			return BMI_H;
		}
		public double getBMI_L() {
			return BMI_L;
		}
		public double getBMR() {
			return BMR;
		}
		public double getBONE() {
			return BONE;
		}
		public double getBW() {
			return BW;
		}
		public double getBW_H() {
			return BW_H;
		}
		public double getBW_L() {
			return BW_L;
		}
		public double getC_BFW() {
			return C_BFW;
		}
		public double getFFBW() {
			return FFBW;
		}
		public double getFFBW_H() {
			return FFBW_H;
		}
		public double getFFBW_L() {
			return FFBW_L;
		}
		public double getGW() {
			return GW;
		}
		public double getMINE() {
			return MINE;
		}
		public double getPBF() {
			return PBF;
		}
		public double getPBF_H() {
			return PBF_H;
		}
		public double getPBF_L() {
			return PBF_L;
		}
		public double getPBW() {
			return PBW;
		}
		public double getPROT() {
			return PROT;
		}
		public double getPROT_H() {
			return PROT_H;
		}
		public double getPROT_L() {
			return PROT_L;
		}
		public int getSBLX() {
			return SBLX;
		}
		public double getSCF() {
			return SCF;
		}
		public int getSCORE() {
			return SCORE;
		}
		public double getSLM() {
			return SLM;
		}
		public double getSLM_H() {
			return SLM_H;
		}
		public double getSLM_L() {
			return SLM_L;
		}
		public double getSLM_STA() {
			return SLM_STA;
		}
		public double getSMM() {
			return SMM;
		}
		public double getSMM_H() {
			return SMM_H;
		}
		public double getSMM_L() {
			return SMM_L;
		}
		public double getSW() {
			return SW;
		}
		public double getSW_H() {
			return SW_H;
		}
		public double getSW_L() {
			return SW_L;
		}
		public double getTBW() {
			return TBW;
		}
		public double getTBW_H() {
			return TBW_H;
		}
		public double getTBW_L() {
			return TBW_L;
		}
		public double getVFA() {
			return VFA;
		}
		public double getVL() {
			return VL;
		}
		public double getWEI() {
			return WEI;
		}
		/**
		 * Setters assign directly with no rounding or range check, so negative, NaN or infinite
		 * values are kept as given.
		 */
		public void setAMG(double aMG) {
			AMG = aMG;
		}
		public void setBFM(double bFM) {
			BFM = bFM;
		}
		public void setBFM_H(double bFM_H) {
			BFM_H = bFM_H;
		}
		public void setBFM_L(double bFM_L) {
			BFM_L = bFM_L;
		}
		public void setBMI(double bMI) {
			BMI = bMI;
		}
		public void setBMI_H(double bMI_H) {
			BMI_H = bMI_H;
		}
		public void setBMI_L(double bMI_L) {
			BMI_L = bMI_L;
		}
		public void setBMR(double bMR) {
			BMR = bMR;
		}
		public void setBONE(double bONE) {
			BONE = bONE;
		}
		public void setBW(double bW) {
			BW = bW;
		}
		public void setBW_H(double bW_H) {
			BW_H = bW_H;
		}
		public void setBW_L(double bW_L) {
			BW_L = bW_L;
		}
		public void setC_BFW(double c_BFW) {
			C_BFW = c_BFW;
		}
		public void setFFBW(double fFBW) {
			FFBW = fFBW;
		}
		public void setFFBW_H(double fFBW_H) {
			FFBW_H = fFBW_H;
		}
		public void setFFBW_L(double fFBW_L) {
			FFBW_L = fFBW_L;
		}
		public void setGW(double gW) {
			GW = gW;
		}
		public void setMINE(double mINE) {
			MINE = mINE;
		}
		public void setPBF(double pBF) {
			PBF = pBF;
		}
		public void setPBF_H(double pBF_H) {
			PBF_H = pBF_H;
		}
		public void setPBF_L(double pBF_L) {
			PBF_L = pBF_L;
		}
		public void setPBW(double pBW) {
			PBW = pBW;
		}
		public void setPROT(double pROT) {
			PROT = pROT;
		}
		public void setPROT_H(double pROT_H) {
			PROT_H = pROT_H;
		}
		public void setPROT_L(double pROT_L) {
			PROT_L = pROT_L;
		}
		public void setSBLX(int sBLX) {
			SBLX = sBLX;
		}
		public void setSCF(double sCF) {
			SCF = sCF;
		}
		public void setSCORE(int sCORE) {
			SCORE = sCORE;
		}
		public void setSLM(double sLM) {
			SLM = sLM;
		}
		public void setSLM_H(double sLM_H) {
			SLM_H = sLM_H;
		}
		public void setSLM_L(double sLM_L) {
			SLM_L = sLM_L;
		}
		public void setSLM_STA(double sLM_STA) {
			SLM_STA = sLM_STA;
		}
		public void setSMM(double sMM) {
			SMM = sMM;
		}
		public void setSMM_H(double sMM_H) {
			SMM_H = sMM_H;
		}
		public void setSMM_L(double sMM_L) {
			SMM_L = sMM_L;
		}
		public void setSW(double sW) {
			SW = sW;
		}
		public void setSW_H(double sW_H) {
			SW_H = sW_H;
		}
		public void setSW_L(double sW_L) {
			SW_L = sW_L;
		}
		public void setTBW(double tBW) {
			TBW = tBW;
		}
		public void setTBW_H(double tBW_H) {
			TBW_H = tBW_H;
		}
		public void setTBW_L(double tBW_L) {
			TBW_L = tBW_L;
		}
		public void setVFA(double vFA) {
			VFA = vFA;
		}
		public void setVL(double vL) {
			VL = vL;
		}
		public void setWEI(double wEI) {
			WEI = wEI;
		}
		
		
	}
}
