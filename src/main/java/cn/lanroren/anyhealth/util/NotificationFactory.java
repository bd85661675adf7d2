/*
 * Builds and posts one reminder notification on the "alarm" channel. It shows contentTitle as the
 * title and tickerText as the body, and plays the default sound, vibration or both as asked. A tap
 * starts the activity for action "cn.lanroren.anyhealth.me.messageinfo", with tickerText as the
 * notifycontent extra.
 */
package cn.lanroren.anyhealth.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.lanroren.anyhealth.R;

/** 通知栏工厂类，用于制造各种通知栏对象的地方 */
public class NotificationFactory {
    private static final String CHANNEL_ID = "alarm";

    public NotificationFactory() {
    }

    /**
     * id is both the PendingIntent request code and the notification id, so a later call with the
     * same id replaces the earlier notification and its tap extras.
     */
    public static void createNotification(Context context, int id, String contentTitle, String contentText, String tickerText, boolean playSound, boolean vibrate) {
        Intent intent = new Intent();
        intent.setAction("cn.lanroren.anyhealth.me.messageinfo");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notifycontent", tickerText);
        // Without FLAG_UPDATE_CURRENT, an existing PendingIntent with the same id and action is
        // reused with its old extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0; creating one whose id already exists adds no
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "提醒", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        mBuilder.setContentTitle(contentTitle);//设置通知栏标题
        mBuilder.setContentText(tickerText); //设置通知栏显示内容
        mBuilder.setSmallIcon(R.mipmap.ic_launcher); //设置通知小ICON
        mBuilder.setContentIntent(pendingIntent);
        // With both false no sound or vibration defaults are set.
        if (playSound && vibrate)
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        else if (playSound)
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        else if (vibrate)
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        Notification mNotification = mBuilder.build();
        // Assigning flags replaces any the builder set, leaving only auto-cancel, so a tap
        // dismisses the notification.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        // An empty or null tickerText builds the notification but posts nothing.
        if (!TextUtils.isEmpty(tickerText))
            mNotificationManager.notify(id, mNotification);
    }
}
