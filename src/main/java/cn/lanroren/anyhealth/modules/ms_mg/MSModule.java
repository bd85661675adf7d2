/*
 * Decides which MS screen to open. Open sends logged-out users to LoginActivity; otherwise
 * queryAssessment asks the server (method 3312, iPGLB=7) and checks the first element of the Value
 * array. If it has an LSID, MSActivity opens with it; if not, MSFristActivity opens. Requests,
 * toasts and navigation all go through the BaseActivity given to the constructor, and init fills
 * shareUtil and healthApp from it.
 */
package cn.lanroren.anyhealth.modules.ms_mg;

import android.content.Intent;

import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康生活_代谢管理
 */

public class MSModule implements Imodule {
    ShareUtil shareUtil;
    BaseActivity activity;
    private HealthApp healthApp;

    /**
     * Stores only the activity; shareUtil and healthApp stay null until init is called.
     */
    public MSModule(BaseActivity baseActivity){
        activity = baseActivity;
    }

    @Override
    public void Open(String methodName, int moduleid) {
        if(activity.isLogin()){
            queryAssessment();
        }else{
            activity.gotoActivity(LoginActivity.class);
        }
    }

    private void queryAssessment(){
        String strText = "method=3312&iPGLB=7&guid="+activity.getGUID();
        SFAccessQueue.getInstance().setOnTextCall("3312",activity,strText,null,true,true,new SFResonseListener(){
            @Override
            protected void onFailure(String err) {
                super.onFailure(err);
                activity.toast(err);
            }

            @Override
            protected void onSuccess(Object response) {
                try {
                    JSONObject res = (JSONObject) response;
                    if(res.getBoolean("Result")){
                        // Only index 0 is examined. An empty Value array throws JSONException,
                        // which is caught below, so no screen opens.
                        JSONObject object = res.getJSONArray("Value").getJSONObject(0);
                        if(object.has("LSID")){
                            Intent intent = new Intent(activity, MSActivity.class);
                            intent.putExtra("LSID", res.getJSONArray("Value").getJSONObject(0).optString("LSID"));
                            activity.startActivity(intent);
                        }else{
                            activity.gotoActivity(MSFristActivity.class);
                        }
                    }else{
                        // On Result false the server Message is shown and no screen opens; a
                        // missing Message throws and is only logged.
                        activity.toast(((JSONObject)response).getString("Message"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void init() {
        // ShareUtil is built on the activity with the name "SFAnyhealth".
        shareUtil=new ShareUtil(activity,"SFAnyhealth");
        healthApp=(HealthApp) activity.getApplication();
    }

    @Override
    public void unInit() {

    }
}
