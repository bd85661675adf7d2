/* Stand-in for the Youzan shop SDK (a sign-in and shop service no registry serves): called members only. */
package com.youzan.sdk;

public class YouzanUser {
    private String userId, nickName, userName, telephone;
    private int gender;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
