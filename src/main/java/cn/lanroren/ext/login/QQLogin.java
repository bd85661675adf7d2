/*
 * Wraps one Tencent instance per object for QQ sign-in and gates each call on whether the session
 * is valid: login and resource release run only without a valid session, while profile fetch and
 * re-authorization run only with one. The context passed in must be an Activity, since it is cast
 * for the SDK calls.
 */
package cn.lanroren.ext.login;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQLogin {
	private Context context;
    private Activity activity;
	private Tencent tencent;
	private UserInfo userInfo;
	
	public QQLogin (Context c, String APP_ID){
		context = c;
        activity = (Activity)context;
		if (tencent == null) {
			tencent = Tencent.createInstance(APP_ID, context);
		}
	}
	
	public Tencent GetTencent(){
		return tencent;
	}
	
	public void GetUserInfo(IUiListener listener){
		// With no valid session nothing is requested and the listener is never called.
		if (tencent != null && tencent.isSessionValid()) {
			userInfo = new UserInfo(activity, tencent.getQQToken());
			userInfo.getUserInfo(listener);
		}
	}
	
	public void Login(String scope, IUiListener listener){
		if (tencent != null && !tencent.isSessionValid()) {
			tencent.login(activity, scope, listener);
        }
	}
	
	public void ReAuth(String scope, IUiListener listener){
		if (tencent != null && tencent.isSessionValid()) {
			tencent.reAuth(activity, scope, listener);
        }
	}
	
	public void ReleaseResource(){
		if (tencent != null && !tencent.isSessionValid()) {
			tencent.releaseResource();
        }
	}
	
	public boolean SupportSSOLogin(){
 		return tencent.isSupportSSOLogin(activity);
	}
	
	public void logout(){
        if (tencent != null) {
            tencent.logout(context);
        }
	}
}
