/*
 * Module entry point that sends the user to the family screen when the host activity reports a
 * login, and to the login screen otherwise; the ShareUtil and HealthApp fields hold values only
 * after init has run.
 */
package cn.lanroren.anyhealth.modules.family;

import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.util.ShareUtil;

public class CFamilyModule implements Imodule{
    ShareUtil shareUtil;
    BaseActivity activity;
    private HealthApp healthApp;
    public CFamilyModule(BaseActivity appActivity)
    {
        activity = appActivity;
    }

    @Override
    public void Open(String strData, int wParam) {
        // strData and wParam are not read here; the login check alone chooses which activity
        // opens.
        if(activity.isLogin()){


            activity.gotoActivity(CFamilyActivity.class);
        }
        else
        {
            activity.gotoActivity(LoginActivity.class);
        }
    }


    //region 初使化内存化
    @Override
    public void init() {
        shareUtil = new ShareUtil(activity,"SFAnyhealth");
        healthApp= (HealthApp) activity.getApplication();
    }


    @Override
    public void unInit() {

    }
}
