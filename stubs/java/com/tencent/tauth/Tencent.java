// Stand-in for the QQ Connect SDK's com.tencent.tauth.Tencent. QQ sign-in is an outside service
// that this build does not have: login answers onError, unless a QQ account has agreed to sign in
// to this app (agree, which only a test calls, as the user would in the QQ app); login then
// answers at once with that account's token, and the session holds until logout.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int ERROR_UNAVAILABLE = -6;
    private static JSONObject agreedToken, agreedProfile;
    private final QQToken token;
    private boolean session;

    /** The QQ user openId (profile: nickname, gender, figureurl_qq_2) agrees to sign in; null: none. */
    public static void agree(String openId, JSONObject profile) {
        try {
            agreedToken = openId == null ? null : new JSONObject().put("ret", 0).put("openid", openId)
                    .put("access_token", UUID.randomUUID().toString().replace("-", "")).put("expires_in", "7776000");
            agreedProfile = profile;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return session;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (agreedToken != null) {
            session = true;
            token.profile = agreedProfile;
            try {
                listener.onComplete(new JSONObject(agreedToken.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return 0;
        }
        listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ login unavailable",
                "QQ sign-in is not part of this build"));
        return ERROR_UNAVAILABLE;
    }

    public int reAuth(Activity activity, String scope, IUiListener listener) {
        return login(activity, scope, listener);
    }

    public void logout(Context context) {
        session = false;
        token.profile = null;
    }

    public void releaseResource() {
    }
}
