// Stand-in for the QQ Connect SDK's com.tencent.connect.auth.QQToken: the app id of one Tencent
// instance, and the profile of the account signed in through it (null without a session).
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    public org.json.JSONObject profile;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
