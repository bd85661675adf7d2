// Stand-in for the QQ Connect SDK's com.tencent.tauth.IUiListener (the QQ SDK is not served by any
// registry). Only the members this project calls.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
