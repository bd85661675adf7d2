/*
 * Entry point for the game feature. Open sends a logged-in user to GameActivity and anyone else to
 * LoginActivity, and init keeps the application object cast to HealthApp.
 */
package cn.lanroren.anyhealth.modules.game;

import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.sys.LoginActivity;

/**
 * @Desciption 游戏Module类
 */
public class GameModule implements Imodule {

    private HealthApp app ;
    BaseActivity activity;

    public GameModule(BaseActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void Open(String pModuleName, int pModuleOpenWay) {
        // pModuleName and pModuleOpenWay are not used; only the login state chooses the target.
        if(activity.isLogin()) {
            activity.gotoActivity(GameActivity.class);
        }else{
            activity.gotoActivity(LoginActivity.class);
        }
    }

    @Override
    public void init() {
        // The cast requires the application object to be a HealthApp.
        app = (HealthApp) activity.getApplication();
    }

    @Override
    public void unInit() {

    }
}
