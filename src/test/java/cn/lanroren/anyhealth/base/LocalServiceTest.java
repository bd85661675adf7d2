/*
 * Drives the step-keeping foreground service through one day in Robolectric: a step count stored
 * for today, a NotifyService bound in place of the real counter, a broadcast that clears today's
 * count, and step and goal reports from the counter. The test and the service share one state, the
 * preferences keyed by today's date plus "Steps", so each assertion reads the value back under
 * that same key.
 */
package cn.lanroren.anyhealth.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.pedometer.NotifyService;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

    @Test
    public void runsInTheForegroundKeepsTheStepsAnnouncesTheGoalOnceAndTodaysClearResets() throws Exception {
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth");
        String today = SFDateUtil.getStringByFormat(new Date(), "yyyy-MM-dd");
        prefs.setStringValue(today + "Steps", "4321");
        NotifyService steps = Robolectric.buildService(NotifyService.class).create().get();
        // Registers the built NotifyService's binder for its component, so any bind LocalService
        // makes to NotifyService gets this instance; it has to be in place before LocalService is
        // built and created.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NotifyService.class), steps.onBind(null));
        LocalService service = Robolectric.buildService(LocalService.class).create().get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertNotNull(shown.contentIntent);

        // A ClearDate extra equal to today is expected to reset the stored 4321 to "0".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constant.APPNAME).putExtra("ClearDate", today));
        // Broadcast receivers run on the main looper, so the looper is idled before the preference
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", prefs.getStringValue(today + "Steps", ""));

        // the step counter's reports: the day's steps, then the goal, which is announced once a day
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                service.getSystemService(Context.NOTIFICATION_SERVICE));
        // Report code 0 carries the day's steps as a string, which replaces the cleared count.
        steps.sendNotification(0, "5000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5000", prefs.getStringValue(today + "Steps", ""));
        int shownBefore = notifications.size();
        // The goal report (code 2) is sent twice, idling each time, but only one new notification
        // is expected, so the second report of the day must show nothing.
        for (int i = 0; i < 2; i++) {
            steps.sendNotification(2, null);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(shownBefore + 1, notifications.size());
    }
}
