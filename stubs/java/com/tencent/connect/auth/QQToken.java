// Stand-in for the QQ Connect SDK's com.tencent.connect.auth.QQToken: the app id of one Tencent
// instance. The stand-in never holds a session, as there is no QQ sign-in service.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
