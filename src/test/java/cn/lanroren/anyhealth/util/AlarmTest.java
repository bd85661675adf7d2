/*
 * Tests the reminder path under Robolectric. AlarmSet.SetAlarm schedules a reminder with the
 * AlarmManager, and AlarmRecevicer decides on delivery whether to show a notification. Helpers
 * build the reminder time as formatted text and the repeat field as a kind letter followed by day
 * flags. They hand both to the receiver in an intent and count the notifications it adds. The
 * tests cover matching by repeat kind, weekday and day of month, quiet hours and the receive
 * switch read from the app's preferences file, which times get scheduled, and delivery through the
 * scheduled PendingIntent.
 */
package cn.lanroren.anyhealth.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String at(Calendar cal) {
        // Every time text uses this one pattern with second precision in the US locale, so digits
        // stay ASCII whatever the device locale; milliseconds are dropped.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime());
    }

    private static String at(int hour, int minute) {
        // Today's date at the given hour and minute with seconds zeroed, e.g. at(12, 0) gives
        // today's date followed by 12:00:00.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        return at(cal);
    }

    /** a field of kind letter plus n flags, '1' at the given positions */
    private static String field(char kind, int n, int... days) {
        // Flag positions are 1-based: field('W', 7, 3) gives W0010000, and a position outside 1..n
        // throws ArrayIndexOutOfBoundsException.
        char[] flags = new char[n];
        Arrays.fill(flags, '0');
        for (int d : days) {
            flags[d - 1] = '1';
        }
        return kind + new String(flags);
    }

    private int shownFor(String field, String time) {
        // Counts from the current size, so notifications already showing are not credited to this
        // call.
        int before = shadowOf(notifications).size();
        Intent intent = new Intent("cn.lanroren.anyhealth.alarm");
        intent.putExtra("ID", 7);
        intent.putExtra("FIELD", field);
        intent.putExtra("TXSJ", time);
        intent.putExtra("STXLX", "服药");
        intent.putExtra("TXNR", "Take the pills");
        // The receiver is called directly, with no alarm scheduled, so only its filtering and
        // notification code run.
        new AlarmRecevicer().onReceive(app, intent);
        int shown = shadowOf(notifications).size() - before;
        // Clears what was shown after counting, so a later call that posts a notification with the
        // same ID adds to the count instead of replacing this one.
        notifications.cancelAll();
        return shown;
    }

    @Test
    public void receiverShowsByRepeatKindWeekdayAndDayOfMonth() {
        Calendar now = Calendar.getInstance();
        int weekday = now.get(Calendar.DAY_OF_WEEK);
        // The next weekday, wrapping Saturday (7) to Sunday (1), so it never equals today's.
        int otherWeekday = weekday % 7 + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        // Always in 1..28 and never today, so it exists in every month: day 5 gives 6, day 28
        // gives 1, day 31 gives 4.
        int otherDay = day % 28 + 1;
        String noon = at(12, 0);

        // One-off and daily fields must show at noon regardless of date; weekly and monthly ones
        // must show only when today's flag is set.
        assertEquals(1, shownFor("O", noon));
        assertEquals(1, shownFor("D", noon));
        assertEquals(1, shownFor(field('W', 7, weekday), noon));
        assertEquals(0, shownFor(field('W', 7, otherWeekday), noon));
        // A monthly field with two flags set must still show when one of them is today.
        assertEquals(1, shownFor(field('M', 31, otherDay, day), noon));
        assertEquals(0, shownFor(field('M', 31, otherDay), noon));
    }

    @Test
    public void quietHoursAndTheReceiveSwitchHoldRemindersBack() {
        // commit writes synchronously, so the receiver reads the new values on its next call.
        app.getSharedPreferences("SFAnyhealth", Context.MODE_PRIVATE).edit()
                .putBoolean("disturb_switch", true)
                .putString("disturb_start", "22:00").putString("disturb_end", "07:00").commit();
        // quiet hours across midnight
        assertEquals(0, shownFor("D", at(23, 30)));
        // 6:59 is still inside a window that wraps past midnight, and 7:01 is after its end.
        assertEquals(0, shownFor("D", at(6, 59)));
        assertEquals(1, shownFor("D", at(7, 1)));

        app.getSharedPreferences("SFAnyhealth", Context.MODE_PRIVATE).edit()
                .putString("disturb_start", "12:00").putString("disturb_end", "14:00").commit();
        // A window within one day: 13:00 falls inside and is held back, while 14:01, after the
        // end, is shown.
        assertEquals(0, shownFor("D", at(13, 0)));
        assertEquals(1, shownFor("D", at(14, 1)));

        app.getSharedPreferences("SFAnyhealth", Context.MODE_PRIVATE).edit()
                .putBoolean("disturb_switch", false).putBoolean("receive_switch", false).commit();
        assertEquals(0, shownFor("D", at(9, 0)));
    }

    @Test
    public void setAlarmSchedulesOnlyFutureOneOffsAndTheNextChosenWeekdayOrDay() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);

        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -1);
        // A one-off time an hour in the past must schedule nothing.
        AlarmSet.SetAlarm(app, 1, 4, "Take the pills", "O", at(past));
        assertNull(alarms.getNextScheduledAlarm());

        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 1);
        // Milliseconds are zeroed because the time text keeps only whole seconds, so the trigger
        // can equal this instant exactly. An interval of 0 marks a single, non-repeating alarm.
        soon.set(Calendar.MILLISECOND, 0);
        AlarmSet.SetAlarm(app, 2, 4, "Take the pills", "O", at(soon));
        ShadowAlarmManager.ScheduledAlarm once = alarms.getNextScheduledAlarm();
        assertEquals(soon.getTimeInMillis(), once.getTriggerAtMs());
        assertEquals(0, once.getIntervalMs());

        // a weekly reminder that started two weeks ago repeats daily from its weekday, at its time
        alarms.getScheduledAlarms().clear();
        // The scheduled list was just cleared, so the next alarm read is this reminder's. The
        // start is 14 days ago at 08:30:00.000.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -14);
        start.set(Calendar.HOUR_OF_DAY, 8);
        start.set(Calendar.MINUTE, 30);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Tomorrow's weekday, with Saturday wrapping to Sunday. As the only flag set, it must put
        // the next trigger tomorrow at 08:30, although the start day lies two weeks back.
        int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
        AlarmSet.SetAlarm(app, 3, 6, "Walk", field('W', 7, tomorrow), at(start));
        ShadowAlarmManager.ScheduledAlarm weekly = alarms.getNextScheduledAlarm();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(weekly.getTriggerAtMs());
        assertEquals(tomorrow, next.get(Calendar.DAY_OF_WEEK));
        assertEquals(8, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, weekly.getIntervalMs());

        // a daily reminder that started two days ago comes next at its time, not at once
        alarms.getScheduledAlarms().clear();
        // Moves the start from 14 days ago to 2 days ago, still at 08:30.
        start.add(Calendar.DATE, 12);
        AlarmSet.SetAlarm(app, 4, 6, "Walk", "D", at(start));
        next.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        // The date itself is not checked, only that the trigger lies ahead and keeps the start's
        // clock time.
        assertTrue(next.after(Calendar.getInstance()));
        assertEquals(8, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
    }

    @Test
    public void scheduledReminderReachesTheDeclaredReceiverAndShows() throws Exception {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        AlarmSet.SetAlarm(app, 5, 3, "Measure blood pressure", "O", at(soon));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // This PendingIntent is what the system would fire when the alarm is due; sending it
        // checks that the receiver is reachable through it.
        PendingIntent operation = shadowOf(am).getNextScheduledAlarm().operation;

        operation.send();
        // Idling delivers the broadcast to the receiver registered for it, which must post the
        // notification.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The title asserted here is a fixed text, while the body is the content passed to
        // SetAlarm.
        assertEquals("测量", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Measure blood pressure", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The notification must carry an intent to run when it is tapped.
        assertTrue(shown.contentIntent != null);
    }
}
