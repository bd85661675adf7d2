/*
 * Opens TCMWebViewActivity for a URL after adding the stored guid through
 * SFUrlUtil.DisposeURLParam. Open type 1 requires a logged-in user and sends anyone else to
 * LoginActivity instead. init and unInit do nothing.
 */
package cn.lanroren.anyhealth.web;

import android.content.Intent;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.util.SFUrlUtil;

/**
 * 中医体质模块，对于该模块逻辑说明如下：
 * 1 启动类型为1的，如果未登录，则去登录界面
 */

public class TCMWebModule implements Imodule{
    BaseActivity activity;
    ShareUtil shareUtil;

    public TCMWebModule(MainActivity activity){
       this.activity = activity;
       this.shareUtil = new ShareUtil(this.activity, "SFAnyhealth");
    }

    @Override
    public void Open(String url, int openType){
        // Only openType 1 checks login; any other type opens directly, and the guid added to the
        // URL is then "" when none is stored.
        if (openType != 1 || activity.isLogin()) {
            Intent intent = new Intent(activity, TCMWebViewActivity.class);
            intent.putExtra("url",  SFUrlUtil.DisposeURLParam(url, shareUtil.getStringValue("guid", "")));
            activity.startActivity(intent);
        }else { //启动类型为1且未登录，则去登录界面
            activity.gotoActivity(LoginActivity.class);
        }
    }

    @Override
    public void init(){

    }

    @Override
    public void unInit(){

    }
}
