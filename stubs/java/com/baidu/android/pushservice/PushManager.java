/* Stand-in for the Baidu push SDK (a push service no registry serves): called members only. */
package com.baidu.android.pushservice;

import android.content.Context;

/** Remembers whether push is bound; no push server is here. */
public class PushManager {
    private static boolean working;

    public static void startWork(Context context, int loginType, String apiKey) {
        working = true;
    }

    public static void stopWork(Context context) {
        working = false;
    }

    public static boolean isPushEnabled(Context context) {
        return working;
    }
}
