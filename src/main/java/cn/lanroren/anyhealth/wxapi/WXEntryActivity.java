/*
 * Receives the WeChat SDK's callbacks after the app's invite-sharing or login requests and acts on
 * the result. The IWXAPI built in onCreate passes each incoming Intent, the first and any later
 * one, to onResp. onResp routes on the error code and on substrings of the response's transaction.
 * A successful invite share posts method 3171 through SFAccessQueue and shows a points dialog. A
 * successful login trades the returned code for an access token and passes it to ExtAnyhealthAuth,
 * and every other outcome just finishes the activity.
 */
package cn.lanroren.anyhealth.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ExtAnyhealthAuth;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.ext.Constants;
import cn.lanroren.ext.login.WXLogin;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    /**
     * Set in onCreate; onNewIntent expects it to exist already.
     */
    private IWXAPI api;

    /**
     * On failure the server text is shown as a toast and the activity stays open. On success a
     * dialog appears only when the reply's Result flag is true, and its positive button closes the
     * activity.
     */
    private void submitInvite(String parmas) {
        SFAccessQueue.getInstance().setOnTextCall("3171", this, parmas, null,
                true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String content) {
                        super.onFailure(content);
                        toast(content);
                    }

                    @Override
                    protected void onSuccess(Object content) {
                        try {
                            JSONObject result = (JSONObject) content;
                            if (null != result
                                    && result.getBoolean("Result") == true) {
                                // Value holds the points awarded; if Value is absent the message
                                // has an empty number.
                                String info = "邀请好友成功，"
                                        + "获得" + result.optString("Value", "")
                                        + "积分";
                                DialogUtil.showAlertDialog(WXEntryActivity.this,
                                        R.mipmap.ic_launcher, "提示", info, true,
                                        true, false,
                                        new AlertDialogFragment.DialogOnClickListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                finish();
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                            }

                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 微信登陆获取Token后登录
     */
    private void loginWithWeChat(String code) {
        // access_token     token凭证
        // errcode          错误码
        // errmsg           错误说明
        JSONObject result = WXLogin.GetAccessToken(Constant.WX_APP_ID,
                Constant.WX_AppSecret, code);

        // A token reply carries either errcode with errmsg, shown together as a toast, or an
        // access_token, which is handed on for app login before the activity closes.
        if (result != null) {
            if (result.has("errcode")) {
                toast(result.optString("errcode") + ":" + result.optString("errmsg") + "");
            } else if (result.has("access_token")) {
                // 微信登陆生成Token成功后登录
                new ExtAnyhealthAuth(WXEntryActivity.this).AnyhealthAuth(result, 8);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent matched to the newest Intent when the running activity is
        // delivered another one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String parmas = "";
        int result = 0;
        result = resp.errCode;
        // Only ERR_OK is acted on; denied, cancelled and any other code just finish the activity.
        switch (result) {
            case BaseResp.ErrCode.ERR_OK:
                // The transaction tag set when the request was sent decides the route. The invite
                // check comes first, so a tag that holds both the invite and login markers is
                // treated as an invite. The scene marker then picks the sYQLX value sent to the
                // server.
                if (resp.transaction.indexOf(Constants.Invite) != -1) {// 邀请好友
                    if (resp.transaction
                            .indexOf(Constants.Invite_WXSceneSession) != -1) {
                        parmas = "method=3171&guid=" + getGUID()
                                + "&sYQLX=微信";
                    } else if (resp.transaction
                            .indexOf(Constants.Invite_WXSceneTimeline) != -1) {
                        parmas = "method=3171&guid=" + getGUID()
                                + "&sYQLX=微信朋友圈";
                    }
                    submitInvite(parmas);
                } else if (resp.transaction.indexOf(Constants.WXLogin) != -1) {
                    // Login replies are SendAuth.Resp, whose code is exchanged for a token.
                    loginWithWeChat(((SendAuth.Resp)resp).code);
                } else
                    finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
