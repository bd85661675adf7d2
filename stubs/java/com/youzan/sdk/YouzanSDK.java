/* Stand-in for the Youzan shop SDK (a sign-in and shop service no registry serves): called members only. */
package com.youzan.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Keeps the registered user; registration answers at once on the main thread, as no shop server is here. */
public class YouzanSDK {
    private static YouzanUser user;

    public static void init(Context context, String ua) {
    }

    public static void asyncRegisterUser(YouzanUser youzanUser, final Callback callback) {
        user = youzanUser;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback();
            }
        });
    }

    public static void userLogout(Context context) {
        user = null;
    }
}
