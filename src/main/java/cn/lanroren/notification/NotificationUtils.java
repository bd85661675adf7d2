/*
 * Starts the Baidu push service for the application context with a fixed API key, skipping the
 * start when push is already enabled; unbinding always calls stopWork.
 */
package cn.lanroren.notification;

import android.content.Context;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

/**
 * 百度云推送的绑定与解除
 */
public class NotificationUtils {

    private static final String API_KEY = "anyhealth";

    public static void bindBDNotify(Context context) {
        if (!PushManager.isPushEnabled(context)) {
            PushManager.startWork(context.getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, API_KEY);
        }
    }

    public static void unBindBDNotify(Context context) {
        PushManager.stopWork(context.getApplicationContext());
    }
}
