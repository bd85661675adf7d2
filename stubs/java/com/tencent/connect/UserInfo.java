// Stand-in for the QQ Connect SDK's com.tencent.connect.UserInfo: the profile of the account
// signed in through the token (ret 0); without a QQ session the listener gets onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.profile != null) {
            try {
                listener.onComplete(new JSONObject(token.profile.toString()).put("ret", 0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        listener.onError(new UiError(-1, "no QQ session", "QQ sign-in is not part of this build"));
    }
}
