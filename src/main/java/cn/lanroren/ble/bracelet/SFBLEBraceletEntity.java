/*
 * Eagerly created singleton that owns four non-static inner data holders for the bracelet:
 * BraceletParam is the argument of ISFBLEBracelet.SetBraceletParam, while BraceletInfo, SleepInfo
 * and SportInfo are the payloads of ISFBLEBraceletDataCallback. Because the holders are inner
 * classes, instances are built as getInstance().new SleepInfo() and so on. Each holder is only
 * getters and setters with no validation, conversion or shared state; unset ints and doubles read
 * 0 and unset strings read null.
 */
package cn.lanroren.ble.bracelet;

public class SFBLEBraceletEntity {
	public static SFBLEBraceletEntity getInstance(){
		return instance;
	}
	
	/**
	 * Built during class initialization, so getInstance never returns null and every holder shares
	 * this one enclosing object.
	 */
	private static SFBLEBraceletEntity instance = new SFBLEBraceletEntity();
	
	/**
	 * Settings passed to SetBraceletParam; every field is stored exactly as given, with no range
	 * check on age, height, stride or step target, and weight is the only fractional value.
	 */
	public class BraceletParam{
		private int iSex;//用户性别
		private int iAge;//用户年龄
		private int iHeight;//用户身高
		private int iStride;//单位步距
		private int iCurrentStepsTarget;//走路目标步数
		/**
		 * Held as text in the pattern noted beside it; nothing here parses or checks it, so a
		 * malformed string passes straight through.
		 */
		private String sBraceletTime;//时间标签YYMMDDhhmmssUnix
		private double dWeight;//用户体重
		
		
		public double getdWeight() {
			return dWeight;
		}
		public int getiAge() {
			return iAge;
		}
		public int getiCurrentStepsTarget() {
			return iCurrentStepsTarget;
		}
		public int getiHeight() {
			return iHeight;
		}
		public int getiSex() {
			return iSex;
		}
		public int getiStride() {
			return iStride;
		}
		public String getsBraceletTime() {
			return sBraceletTime;
		}
		public void setdWeight(double dWeight) {
			this.dWeight = dWeight;
		}
		public void setiAge(int iAge) {
			this.iAge = iAge;
		}
		public void setiCurrentStepsTarget(int iCurrentStepsTarget) {
			this.iCurrentStepsTarget = iCurrentStepsTarget;
		}
		public void setiHeight(int iHeight) {
			this.iHeight = iHeight;
		}
		public void setiSex(int iSex) {
			this.iSex = iSex;
		}
		public void setiStride(int iStride) {
			this.iStride = iStride;
		}
		public void setsBraceletTime(String sBraceletTime) {
			this.sBraceletTime = sBraceletTime;
		}
	}
	
	/**
	 * Device details delivered by onGetBraceletInfo; every field is a String, so version numbers
	 * and battery level reach callers as text and need parsing for any numeric use.
	 */
	public class BraceletInfo{
		private String sBraceletVersion; //版本信息
		private String sBraceletTime; //时间标签
		private String sElectricQuantity; //手环电池电量
		private String sBluetoothVersion; //蓝牙固件版本号

		public String getsBluetoothVersion() {
			return sBluetoothVersion;
		}
		public String getsBraceletTime() {
			return sBraceletTime;
		}
		public String getsBraceletVersion() {
			return sBraceletVersion;
		}
		public String getsElectricQuantity() {
			return sElectricQuantity;
		}
		public void setsBluetoothVersion(String sBluetoothVersion) {
			this.sBluetoothVersion = sBluetoothVersion;
		}
		public void setsBraceletTime(String sBraceletTime) {
			this.sBraceletTime = sBraceletTime;
		}
		public void setsBraceletVersion(String sBraceletVersion) {
			this.sBraceletVersion = sBraceletVersion;
		}
		public void setsElectricQuantity(String sElectricQuantity) {
			this.sElectricQuantity = sElectricQuantity;
		}
		
	}
	
	/**
	 * One sleep record from the list given to onGetSleepData; no duration is derived from the
	 * start and end strings, so the int duration fields are set independently of that span.
	 */
	public class SleepInfo{
		private String aiKSSJ; //开始时间 yyyy-MM-dd HH:mm:ss
		private String aiJSSJ; //结束时间  yyyy-MM-dd HH:mm:ss
		private String aiSMZT; //睡眠状态
		private int iQXSC; //潜醒时长
		private int iQSSC; //浅睡时长
		private int iSSSC; //深睡时长
		private int iSJSC;
		private int iXLCS;
		/**
		 * Text like the start and end times, with no format enforced.
		 */
		private String dtCLSJ; //采集到时间
		private int iMBSC; //每次醒来时长
		private int iRSSC; //入睡所耗时长
		
		public String getAiJSSJ() {
			return aiJSSJ;
		}
		public String getAiKSSJ() {
			return aiKSSJ;
		}
		public String getAiSMZT() {
			return aiSMZT;
		}
		public String getDtCLSJ() {
			return dtCLSJ;
		}
		public int getiMBSC() {
			return iMBSC;
		}
		public int getiQSSC() {
			return iQSSC;
		}
		public int getiQXSC() {
			return iQXSC;
		}
		public int getiRSSC() {
			return iRSSC;
		}
		public int getiSJSC() {
			return iSJSC;
		}
		public int getiSSSC() {
			return iSSSC;
		}
		public int getiXLCS() {
			return iXLCS;
		}
		public void setAiJSSJ(String aiJSSJ) {
			this.aiJSSJ = aiJSSJ;
		}
		public void setAiKSSJ(String aiKSSJ) {
			this.aiKSSJ = aiKSSJ;
		}
		public void setAiSMZT(String aiSMZT) {
			this.aiSMZT = aiSMZT;
		}
		public void setDtCLSJ(String dtCLSJ) {
			this.dtCLSJ = dtCLSJ;
		}
		public void setiMBSC(int iMBSC) {
			this.iMBSC = iMBSC;
		}
		public void setiQSSC(int iQSSC) {
			this.iQSSC = iQSSC;
		}
		public void setiQXSC(int iQXSC) {
			this.iQXSC = iQXSC;
		}
		public void setiRSSC(int iRSSC) {
			this.iRSSC = iRSSC;
		}
		public void setiSJSC(int iSJSC) {
			this.iSJSC = iSJSC;
		}
		public void setiSSSC(int iSSSC) {
			this.iSSSC = iSSSC;
		}
		public void setiXLCS(int iXLCS) {
			this.iXLCS = iXLCS;
		}
	}
	
	/**
	 * One activity record; onGetSportData delivers a list of them and onGetSetpData a single one.
	 * Some values exist as both text and number (aiSJBS and iSJBS, aiBXJL and iBXJL, adblRLXH and
	 * dblRLXH); each has its own setter and neither updates the other, so a producer must set both
	 * for readers of either to agree.
	 */
	public class SportInfo{
		private String aiSJBS;
		/**
		 * As in SleepInfo, these times are plain Strings that are never parsed here.
		 */
		private String aiKSSJ; //开始时间 yyyy-MM-dd HH:mm:ss
		private String aiJSSJ; //结束时间 yyyy-MM-dd HH:mm:ss
		private String aiBXJL;
		private String aiHDZT;
		private int iSJBS; //数据标识
		private int iKXSJ;
		private int iYXSJ;
		private int iHDSJ;
		private int iBXJL;
		private int iZCKX;
		private int iZCYX;
		private int iZCHD;
		private String dtCLSJ; //采集到时间
		private String adblRLXH;
		private double dblKXXH;
		private double dblHDXH;
		private double dblBMR;
		private double dblRLXH;
		public String getAdblRLXH() {
			return adblRLXH;
		}
		public String getAiBXJL() {
			return aiBXJL;
		}
		public String getAiHDZT() {
			return aiHDZT;
		}
		public String getAiJSSJ() {
			return aiJSSJ;
		}
		public String getAiKSSJ() {
			return aiKSSJ;
		}
		public String getAiSJBS() {
			return aiSJBS;
		}
		public double getDblBMR() {
			return dblBMR;
		}
		public double getDblHDXH() {
			return dblHDXH;
		}
		public double getDblKXXH() {
			return dblKXXH;
		}
		public double getDblRLXH() {
			return dblRLXH;
		}
		public String getDtCLSJ() {
			return dtCLSJ;
		}
		public int getiBXJL() {
			return iBXJL;
		}
		public int getiHDSJ() {
			return iHDSJ;
		}
		public int getiKXSJ() {
			return iKXSJ;
		}
		public int getiSJBS() {
			return iSJBS;
		}
		public int getiYXSJ() {
			return iYXSJ;
		}
		public int getiZCHD() {
			return iZCHD;
		}
		public int getiZCKX() {
			return iZCKX;
		}
		public int getiZCYX() {
			return iZCYX;
		}
		public void setAdblRLXH(String adblRLXH) {
			this.adblRLXH = adblRLXH;
		}
		public void setAiBXJL(String aiBXJL) {
			this.aiBXJL = aiBXJL;
		}
		public void setAiHDZT(String aiHDZT) {
			this.aiHDZT = aiHDZT;
		}
		public void setAiJSSJ(String aiJSSJ) {
			this.aiJSSJ = aiJSSJ;
		}
		public void setAiKSSJ(String aiKSSJ) {
			this.aiKSSJ = aiKSSJ;
		}
		public void setAiSJBS(String aiSJBS) {
			this.aiSJBS = aiSJBS;
		}
		public void setDblBMR(double dblBMR) {
			this.dblBMR = dblBMR;
		}
		public void setDblHDXH(double dblHDXH) {
			this.dblHDXH = dblHDXH;
		}
		public void setDblKXXH(double dblKXXH) {
			this.dblKXXH = dblKXXH;
		}
		public void setDblRLXH(double dblRLXH) {
			this.dblRLXH = dblRLXH;
		}
		public void setDtCLSJ(String dtCLSJ) {
			this.dtCLSJ = dtCLSJ;
		}
		public void setiBXJL(int iBXJL) {
			this.iBXJL = iBXJL;
		}
		public void setiHDSJ(int iHDSJ) {
			this.iHDSJ = iHDSJ;
		}
		public void setiKXSJ(int iKXSJ) {
			this.iKXSJ = iKXSJ;
		}
		public void setiSJBS(int iSJBS) {
			this.iSJBS = iSJBS;
		}

		public void setiYXSJ(int iYXSJ) {
			this.iYXSJ = iYXSJ;
		}
		public void setiZCHD(int iZCHD) {
			this.iZCHD = iZCHD;
		}
		public void setiZCKX(int iZCKX) {
			this.iZCKX = iZCKX;
		}
		public void setiZCYX(int iZCYX) {
			this.iZCYX = iZCYX;
		}
		
	}
}
