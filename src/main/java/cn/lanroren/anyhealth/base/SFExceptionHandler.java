/*
 * Reports each uncaught throwable to Umeng analytics and then passes it to the default handler
 * that was installed when this object was built, so normal crash handling still follows.
 */
package cn.lanroren.anyhealth.base;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class SFExceptionHandler implements Thread.UncaughtExceptionHandler {

    Context context;

    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public SFExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        MobclickAgent.reportError(context, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
