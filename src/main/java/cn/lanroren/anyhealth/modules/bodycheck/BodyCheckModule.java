/*
 * Module entry point for the body-check feature. Open sends a logged-in user to the body-check
 * screen and anyone else to the login screen. init builds a preferences helper and fetches the
 * application object.
 */
package cn.lanroren.anyhealth.modules.bodycheck;

import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.util.ShareUtil;

public class BodyCheckModule implements Imodule {
	
	ShareUtil shareUtil;

	BaseActivity activity;
	
	private HealthApp app;
	
	
	public BodyCheckModule(BaseActivity activity){
		this.activity = activity;
	}

	@Override
	public void Open(String actcode,int actid) {
		
		//检查登录状态，未登录则进入登录页
		if (activity.isLogin()) {			
			activity.gotoActivity(BodyCheckActivity.class);
		}else{
			activity.gotoActivity(LoginActivity.class);
		}
	}

	@Override
	public void init() {
		shareUtil = new ShareUtil(activity, "SFAnyhealth");
		// The cast requires the running Application to be a HealthApp, or init throws
		// ClassCastException.
		app=(HealthApp)activity.getApplication();		
	}

	@Override
	public void unInit(){
		
	}

	
}
