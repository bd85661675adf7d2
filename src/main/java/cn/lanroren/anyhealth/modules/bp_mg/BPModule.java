/*
 * Module entry point for blood pressure. Open ignores its arguments and sends a logged-in user to
 * BPActivity and anyone else to LoginActivity. init must run before shareUtil or app are read, and
 * unInit does nothing.
 */
package cn.lanroren.anyhealth.modules.bp_mg;

import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.util.ShareUtil;

public class BPModule implements Imodule {
    private HealthApp app;
    ShareUtil shareUtil;
    BaseActivity activity;
    /**
     * The activity passed in is used both to check the login state and to start the next screen.
     */
    public BPModule(BaseActivity activity) {
        this.activity=activity;
    }

    @Override
    public void Open(String moduleName, int moduleType) {
        if(activity.isLogin()) {
            activity.gotoActivity(BPActivity.class);
        }else{
            activity.gotoActivity(LoginActivity.class);
        }
    }

    @Override
    public void init() {
        shareUtil=new ShareUtil(activity,"SFAnyhealth");
        app=(HealthApp)activity.getApplication();
    }

    @Override
    public void unInit() {

    }

}
