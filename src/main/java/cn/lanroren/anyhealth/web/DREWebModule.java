/*
 * Opens a web page in DREWebViewActivity from the main activity, with the stored user GUID added
 * to the URL by SFUrlUtil.DisposeURLParam. Open checks login only when showlogin is 1, sending a
 * logged-out user to LoginActivity instead; init and unInit do nothing.
 */
package cn.lanroren.anyhealth.web;

import android.content.Intent;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.util.SFUrlUtil;

public class DREWebModule implements Imodule {
    BaseActivity activity;
    ShareUtil shareUtil;

    public DREWebModule(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.shareUtil = new ShareUtil(mainActivity, "SFAnyhealth");
    }

    @Override
    public void init() {

    }

    @Override
    public void unInit() {

    }

    @Override
    public void Open(String uri, int showlogin) {
        // Any showlogin other than 1 skips the check, e.g. 0 opens the page even for a logged-out
        // user.
        if(showlogin != 1 || activity.isLogin()){
            Intent intent = new Intent(activity, DREWebViewActivity.class);
            intent.putExtra("url", SFUrlUtil.DisposeURLParam(uri, shareUtil.getStringValue("guid", "")));
            activity.startActivity(intent);
        }else{
            activity.gotoActivity(LoginActivity.class);
        }
    }
}
