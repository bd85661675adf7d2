/*
 * Shared string tags: two login tags, and two invite tags made by appending a WeChat scene name to
 * Invite.
 */
package cn.lanroren.ext;

public class Constants {
	
	public static String Invite 							= "Invite";
	public static String Invite_WXSceneSession 				= Invite+"WXSceneSession";
	public static String Invite_WXSceneTimeline 			= Invite+"WXSceneTimeline";
	
	public static String WXLogin 							= "WXLogin";
	public static String QQLogin 							= "QQLogin";

}
