// Stand-in for the QQ Connect SDK's com.tencent.connect.UserInfo. Without a QQ session there is
// no profile to fetch, so the listener gets onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "no QQ session", "QQ sign-in is not part of this build"));
    }
}
