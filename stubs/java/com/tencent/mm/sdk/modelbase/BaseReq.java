// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the com.tencent.mm.sdk
// package is not served by any registry): a request the app hands to the WeChat app.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
