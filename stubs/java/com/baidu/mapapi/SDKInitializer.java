/* Stand-in for the Baidu map SDK (a map renderer no registry serves): called members only. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
