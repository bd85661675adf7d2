/*
 * Signs a user in to the service with a WeChat or QQ token. AnyhealthAuth stores the token and
 * openid, then requestAuthorization calls method 1000 for a login id. Its success callback calls
 * loginWithParams with method 1101 and the device fields. A successful login saves the profile and
 * opens MainActivity. Error code 2002 instead fetches the third-party profile and hands the token
 * and profile to GetExtUserInfoActivity. These steps run in that order through nested callbacks
 * that share the fields.
 */
package cn.lanroren.anyhealth.util;

import android.content.Context;
import android.content.Intent;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.sys.GetExtUserInfoActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.ext.login.QQLogin;
import cn.lanroren.ext.login.WXLogin;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtAnyhealthAuth {

    private BaseActivity activity;
    private String accessToken;
    private String openId;
    private int loginType; // 8为微信登录，9是qq登录

    private JSONObject tokenJson; // 里面有 access_token和openid

    private QQLogin qqLogin = null;
    private WXLogin wxLogin = null;

    /**
     * The context is cast to BaseActivity, so any other Context throws here; toasts, navigation
     * and finish all go through it.
     */
    public ExtAnyhealthAuth(Context context){
        activity = (BaseActivity) context;
        qqLogin = new QQLogin(context, Constant.QQ_APP_ID);
        wxLogin = new WXLogin(context, Constant.WX_APP_ID);
    }

    /**
     * Sends method 1000 with the product serial; the returned loginid names this login in the next
     * request. It reads accessToken, openId and loginType, so AnyhealthAuth must set them first.
     */
    private void requestAuthorization() {
        String productSN = Authorize.FWSN;
        String XmlParam = "method=" + "1000" + "&" + "sOrgSN=" + productSN + "&format=" + Constant.ReturnFormat;
        SFAccessQueue.getInstance().setOnTextCall("1000", activity, XmlParam, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String Message) {
                activity.toast(Message);
            }

            @Override
            protected void onSuccess(Object XML) {
                if (XML != null) {
                    JSONObject resultJson = (JSONObject) XML;
                    try {
                        boolean result = resultJson.getBoolean("Result");
                        if (result) {
                            String FWLoginID = resultJson.getString("loginid");
                            String loginSBXH = SFMobileUtil.getDeiviceModel();// 设备型号
                            String loginSBTZ = SFMobileUtil.getDeviceId(activity);// 设备特征
                            loginSBTZ = SFEncryptionUtil.SHA(loginSBTZ);// SHA加密
                            // Values are inserted as they are; a QQ login, for example, sends
                            // iYZLB=9 with the QQ token and openid as sToken and sOpenID.
                            String loginParam = "method=" + "1101" + "&" + "sLoginID=" + FWLoginID
                                    + "&sSBXH=" + loginSBXH + "&sSBTZ=" + loginSBTZ
                                    + "&iYZLB=" + loginType + "&sToken=" + accessToken + "&sOpenID=" + openId;
                            loginWithParams(loginParam);
                        } else {
                            String Message = resultJson.getString("Message");
                            activity.toast(Message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends method 1101. Result true completes the login, ErrCode 2002 switches to fetching the
     * profile, and any other failure shows code and message and logs out of QQ. JSON errors are
     * only printed.
     */
    private void loginWithParams(String loginParam) {
        SFAccessQueue.getInstance().setOnTextCall("1101", activity, loginParam, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String Message) {
                activity.toast(Message);
            }

            @Override
            protected void onSuccess(Object XML) {
                if (XML != null) {
                    JSONObject resultJson = (JSONObject) XML;
                    try {
                        boolean result = resultJson.getBoolean("Result");
                        if (result) {
                            onLoginSuccess(resultJson);
                        } else {// 若errCode为2002则获取第三方用户信息
                            // optString returns "" for a missing ErrCode, so a reply without one
                            // takes the toast branch.
                            if (resultJson.optString("ErrCode").equals("2002")) {
                                fetchUserInfoByType();
                            } else {
                                activity.toast(resultJson.optString("ErrCode") + ":" + resultJson.optString("Message"));
                                qqLogin.logout();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Needs guid, name, nickname, customerid, sex, photo and exptime in the reply; a missing key
     * throws JSONException before MainActivity opens.
     */
    private void onLoginSuccess(JSONObject resultJson) throws JSONException {
        ShareUtil su = new ShareUtil(activity, "SFAnyhealth");
        String guid = resultJson.getString("guid");
        su.setStringValue("guid", guid);
        String name = resultJson.getString("name");
        su.setStringValue("name", name);
        String nickName = resultJson.getString("nickname");
        su.setStringValue("nickName", nickName);
        int khbh = resultJson.getInt("customerid");
        su.setIntValue("khbh", khbh);
        int khxb = resultJson.getInt("sex");
        su.setIntValue("khxb", khxb);
        String photo = resultJson.getString("photo");
        su.setStringValue("photo", photo);
        Calendar calendar = Calendar.getInstance();
        // exptime is read as seconds from now and stored as an absolute time in milliseconds, so
        // 7200 becomes the current time plus two hours.
        calendar.add(Calendar.SECOND, resultJson.getInt("exptime"));
        su.setLongValue("exptime", calendar.getTimeInMillis());
        // 跳转到主页面
        activity.gotoActivity(MainActivity.class);
        qqLogin.logout();
        // Finishing removes the login screen, so back does not return to it (WeChat answers through
        // WXEntryActivity, with the login screen under it).
        activity.finish();
        ((HealthApp) activity.getApplication()).closeActivity("LoginActivity");
    }

    /**
     * 如果没有微信和QQ信息，需要另外进行加载
     */
    private void fetchUserInfoByType() {
        // Login types other than 8 and 9 fetch nothing, so a 2002 reply then ends without any
        // message.
        switch (loginType) {
            case 8:
                // 获取微信用户信息
                fetchWXUserInfo();
                break;
            case 9:
                fetchQQUserInfo();
                break;
        }
    }

    /**
     * Asks the QQ SDK for the profile. A reply with nickname opens GetExtUserInfoActivity with
     * YZLB 9 and the saved tokenJson; an error reply with ret is shown as ret:msg.
     */
    private void fetchQQUserInfo() {
        qqLogin.GetUserInfo(new IUiListener() {
            @Override
            public void onCancel() {
                qqLogin.logout();
            }

            @Override
            public void onComplete(Object arg0) {
                JSONObject qqUserInfo = ((JSONObject) arg0);
                if (qqUserInfo != null && qqUserInfo.has("nickname")) {
                    Intent intent = new Intent(activity, GetExtUserInfoActivity.class);
                    intent.putExtra("TokenJson", tokenJson.toString());
                    intent.putExtra("UserInfoJson", qqUserInfo.toString());
                    intent.putExtra("YZLB", 9);
                    activity.startActivity(intent);
                } else {
                    // 如果没有nickname字段，接口返回出错信息ret
                    if (qqUserInfo != null && qqUserInfo.has("ret")) {
                        try {
                            activity.toast(qqUserInfo.getString("ret") + ":" + qqUserInfo.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // After any completed reply the QQ session is closed and the current screen
                // finished; cancel and error keep the screen open.
                qqLogin.logout();
                activity.finish();
            }

            @Override
            public void onError(UiError arg0) {
                activity.toast("onError: " + arg0.errorDetail);
                qqLogin.logout();
            }
        });
    }

    /**
     * Same hand-off for WeChat with YZLB 8, using the stored accessToken and openId; an error
     * reply with errcode is shown as errcode:errmsg.
     */
    private void fetchWXUserInfo() {
        JSONObject wxUserInfo = WXLogin.GetUserInfo(accessToken, openId);
        if (wxUserInfo != null && wxUserInfo.has("nickname")) {
            Intent intent = new Intent(activity, GetExtUserInfoActivity.class);
            intent.putExtra("TokenJson", tokenJson.toString());
            intent.putExtra("UserInfoJson", wxUserInfo.toString());
            intent.putExtra("YZLB", 8);
            activity.startActivity(intent);
        } else {
            // 如果没有nickname字段，接口返回出错信息errcode
            if (wxUserInfo != null && wxUserInfo.has("errcode")) {
                activity.toast(wxUserInfo.optString("errcode") + ":" + wxUserInfo.optString("errmsg"));
            }
        }
        // The current screen is finished whether or not a profile arrived.
        activity.finish();
    }

    /**
     * Entry point: type is kept as loginType and sent as iYZLB. Any other type leaves accessToken
     * and openId unchanged but still starts the request.
     */
    public void AnyhealthAuth(JSONObject json, int type) {
        tokenJson = json;
        loginType = type;
        switch (type) {
            case 8: {
                //WX登录
                accessToken = json.optString("access_token");
                openId = json.optString("openid");
                break;
            }
            case 9: {
                // QQ登录
                try {
                    // A missing key is only printed; the request below still runs with whatever
                    // accessToken and openId hold.
                    accessToken = json.getString("access_token");
                    openId = json.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        requestAuthorization();
    }

    /**
     * The constructor already builds qqLogin; this creates one only if the field is null.
     */
    public QQLogin GetQQLogin() {
        if (qqLogin == null) {
            qqLogin = new QQLogin(activity, Constant.QQ_APP_ID);
        }
        return qqLogin;
    }

    public WXLogin GetWXLogin() {
        if (wxLogin == null) {
            wxLogin = new WXLogin(activity, Constant.WX_APP_ID);
        }
        return wxLogin;
    }

}
