/*
 * Entry point for the biological-age module. Open ignores its arguments and sends a logged-in user
 * to BioAgePartActivity and anyone else to LoginActivity. init creates a ShareUtil and stores the
 * HealthApp reference.
 */
package cn.lanroren.anyhealth.modules.bioage;

import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.util.ShareUtil;

public class BioAgeModule implements Imodule {

    BaseActivity activity;
    ShareUtil shareUtil;
    private HealthApp app;

    public BioAgeModule(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void Open(String PGID, int type) {
        // isLogin is checked on each call, so the route follows the current login state.
        if (activity.isLogin()) {
            activity.gotoActivity(BioAgePartActivity.class);
        } else {
            activity.gotoActivity(LoginActivity.class);
        }
    }

    @Override
    public void init() {
        shareUtil = new ShareUtil(activity, "SFAnyhealth");
        app = (HealthApp)activity.getApplication();
    }

    @Override
    public void unInit() {

    }
}
