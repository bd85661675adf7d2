// Stand-in for the QQ Connect SDK's com.tencent.tauth.Tencent. QQ sign-in is an outside service
// that this build does not have: no session is ever valid, and login answers onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    public static final int ERROR_UNAVAILABLE = -6;
    private final QQToken token;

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
        return false;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ login unavailable",
                "QQ sign-in is not part of this build"));
        return ERROR_UNAVAILABLE;
    }

    public int reAuth(Activity activity, String scope, IUiListener listener) {
        return login(activity, scope, listener);
    }

    public void logout(Context context) {
    }

    public void releaseResource() {
    }
}
