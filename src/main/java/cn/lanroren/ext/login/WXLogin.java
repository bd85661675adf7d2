/*
 * Sends the WeChat authorization request through a registered SDK handle, and offers static calls
 * that exchange the returned code for an access token and fetch the user's profile with that token
 * and open id. Both static calls block on Util.HTTPGetString and may return null.
 */
package cn.lanroren.ext.login;

import android.content.Context;

import cn.lanroren.ext.Constants;
import cn.lanroren.ext.Util;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXLogin {
	/** WeChat's web API; the system property anyhealth.wxapi points it elsewhere (tests: this machine). */
	static String apiRoot() {
		return System.getProperty("anyhealth.wxapi", "https://api.weixin.qq.com/");
	}
	public IWXAPI api;
	public Context mContext;
	
	public WXLogin(Context c, String APP_ID) {
        mContext = c;
        api = WXAPIFactory.createWXAPI(mContext, APP_ID);
        // Registers the app id as soon as the handle is made, so SendAuthReq can be called once
        // construction returns.
        api.registerApp(APP_ID);
	}
	

	public static JSONObject GetAccessToken(String APP_ID, String APP_SECRET, String code) {
        String url = apiRoot() + "sns/oauth2/access_token?appid=" + APP_ID
                + "&secret=" + APP_SECRET + "&code=" + code
                + "&grant_type=authorization_code";
		return Util.HTTPGetString(url);
	}

	public static JSONObject GetUserInfo(String access_token, String openId) {
        String url = apiRoot() + "sns/userinfo?access_token=" + access_token + "&openid=" + openId;
		return Util.HTTPGetString(url);
	}

	public IWXAPI GetIWXAPI() {
		return api;
	}
	
	public void SendAuthReq() {
		final SendAuth.Req req = new SendAuth.Req();
		
		req.scope = "snsapi_userinfo";
		// The state differs per request by its time stamp, for example WXLogin12345, while the
		// transaction stays the constant WXLogin.
		req.state = Util.buildTransaction("WXLogin");
		req.transaction = Constants.WXLogin;
		api.sendReq(req);
	}
}
