/*
 * Public static table-name strings that the database helper concatenates into its CREATE and DROP
 * statements. The fields are not final, so a reassignment before the helper runs would change
 * which table names get created.
 */
package cn.lanroren.anyhealth.data;

public class Constant {

	public static String TABLE_THEME="Theme";
	public static String TABLE_CONTACTS="Contacts";
	public static String TABLE_CONVERSATION="Conversation";
	public static String TABLE_CHAT="Chat";
	public static String TABLE_CIRCLELOGIN="CircleLogin";
	public static String TABLE_DEVICE="Device";
	public static String TABLE_FITBANDSTEP="FitbandStep";				//计步表
	public static String TABLE_FITBANDSLEEP="FitbandSLEEP";				//睡眠表
	public static String TABLE_FITBANDACTS="FitbandActs";				//动作表
	public static String TABLE_FITBANDHEARTRATES="FitbandHeartRates";	//心跳率表
	public static String TABLE_MODULE = "Module";
	public static String TABLE_WAYPOINT = "WayPoint";
	public static String TABLE_WORKOUT = "Workout";
	/**
	 * Used as the table name for the only table in the helper that gets an auto-assigned integer
	 * ID.
	 */
	public static String TABLE_CJSSCF = "CJSSCF";

}
