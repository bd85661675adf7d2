// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. Its IWXAPI does what
// the SDK does on the phone's side: sendReq starts the WeChat app (package com.tencent.mm) with the
// request as extras, and handleIntent turns the WeChat app's answer, delivered to the app's
// WXEntryActivity, into a response for the handler. WeChat itself is an outside service that this
// build does not have.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String WECHAT_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                bundle.putString("_wxapi_appid", registeredId);
                bundle.putString("_wxapi_package", context.getPackageName());
                Intent intent = new Intent();
                intent.setClassName(WECHAT_PACKAGE, WECHAT_ENTRY);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle bundle = intent == null ? null : intent.getExtras();
                if (bundle == null || !bundle.containsKey("_wxapi_command_type")) {
                    return false;
                }
                BaseResp resp = bundle.getInt("_wxapi_command_type") == SendAuth.TYPE
                        ? new SendAuth.Resp() : new SendMessageToWX.Resp();
                resp.fromBundle(bundle);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
