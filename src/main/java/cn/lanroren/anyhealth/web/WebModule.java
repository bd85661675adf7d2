/*
 * Opens a web page in WebViewActivity, taking the address from the "url" parameter of the given
 * query string. When login is 1 and the user is not logged in, the login screen opens instead.
 */
package cn.lanroren.anyhealth.web;

import android.content.Intent;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.base.util.SFStringUtil;

import java.util.Hashtable;

public class WebModule implements Imodule {
	BaseActivity activity;
	public WebModule(MainActivity context){
		activity = context;
	}
	@Override
	public void init() {
		
	}

	@Override
	public void unInit() {
		
	}

	@Override
	public void Open(String url,int login) {
		Hashtable<String,String> htParams=SFStringUtil.parseQueryString(url);
		Intent intent ;
		// Any login value other than 1 opens the page without checking the session.
		if(login == 1){
			if(activity.isLogin()){
				intent = new Intent(activity,WebViewActivity.class);
				intent.putExtra("url", htParams.get("url"));
				activity.startActivity(intent);
			}else{
				activity.gotoActivity(LoginActivity.class);
			}
		}else{
			intent = new Intent(activity,WebViewActivity.class);
			intent.putExtra("url", htParams.get("url"));
			activity.startActivity(intent);
		}
	}

}
