/*
 * Robolectric tests drive the sleep and sport record pages against the backend, which is started
 * once per class. Each test signs in a number of its own and posts records with method 2011, using
 * iSJLX 10 for nights and 9 for sport days. It then builds the activity and steps through the
 * records or picks one from the history list. After every navigation, the helper shows is the
 * point of sync: it waits until the date label names the expected day, then runs the main looper a
 * little further before other fields are read. Every dtTime and expected date comes from daysAgo,
 * so the data stays relative to the day the tests run.
 */
package cn.lanroren.anyhealth.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.me.healthdata.sleep.SleepActivity;
import cn.lanroren.anyhealth.me.healthdata.sport.SportActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SleepSportTest {

    /**
     * Runs once before any test in the class, because sign-in and every Session.call need the
     * backend up.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    static String daysAgo(int n) {
        // Today minus n days on the default calendar. Calendar.add rolls over month and year ends,
        // so n = 1 on the first of a month gives the last day of the month before.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -n);
        // yyyy-MM-dd is the form the record page shows in its date label, and the date half of
        // every dtTime sent below.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static String text(Activity a, int id) {
        // A cast, so the id must name a TextView or a ClassCastException is thrown.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the record page shows a day. */
    static void shows(Activity a, String day) {
        // The date label changes as the record loads, so its text is the signal that the page has
        // moved to the wanted day.
        Backend.await(() -> text(a, R.id.txt_hf_rc_time).equals(day));
        // Runs 100 ms more of simulated main-looper time, so posted work queued after the date is
        // shown runs before the caller reads the other fields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The latest night, then the one before (no target, nothing light or awake) and back. */
    @Test
    public void nightsAreShownOneByOne() throws Exception {
        // Records are posted under this user's guid, and the pages built below belong to this
        // signed-in user.
        String guid = Session.signIn("13917000031").guid;
        // The older night, three days back: MBSC is 0, and QXSC and RSSC are 0 as well.
        Session.call("2011", "method=2011&guid=" + guid + "&iSJLX=10&iSBLX=0&iXM=1&dtTime=" + daysAgo(3)
                + " 07:00:00&MBSC=0&SJSC=14400&SSSC=7200&QSSC=600&QXSC=0&RSSC=0&XLCS=1");
        // The latest night. The expected 75.0% below matches SJSC over MBSC, 21600 / 28800 = 0.75.
        Session.call("2011", "method=2011&guid=" + guid + "&iSJLX=10&iSBLX=0&iXM=1&dtTime=" + daysAgo(1)
                + " 07:00:00&MBSC=28800&SJSC=21600&SSSC=9000&QSSC=1200&QXSC=3600&RSSC=7200&XLCS=2");
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
        shows(sleep, daysAgo(1));
        assertEquals("75.0%", text(sleep, R.id.hf_sleep_rc_txt_WCMB));
        assertEquals("7小时0分钟", text(sleep, R.id.hf_sleep_rc_txt_WCSC));
        // QXSC 3600 seconds is the one hour expected here, and RSSC 7200 seconds is the two hours
        // on the next line.
        assertEquals("快速眼动 1小时0分钟", Session.label(sleep.findViewById(R.id.hf_sleep_rc_txt_QXSC)) + " " + text(sleep, R.id.hf_sleep_rc_txt_QXSC));
        assertEquals("浅睡时长 2小时0分钟", Session.label(sleep.findViewById(R.id.hf_sleep_rc_txt_RSSC)) + " " + text(sleep, R.id.hf_sleep_rc_txt_RSSC));

        // No night exists two days back, so the older step is expected to skip straight to the
        // night three days back.
        sleep.findViewById(R.id.hf_rc_prew).performClick();
        shows(sleep, daysAgo(3));
        // With MBSC 0, the page is expected to show 8, and the expected 50.0% equals SJSC 14400
        // over 28800 seconds, eight hours.
        assertEquals("8", text(sleep, R.id.hf_sleep_rc_txt_MBSM));
        assertEquals("50.0%", text(sleep, R.id.hf_sleep_rc_txt_WCMB));
        // 14400 seconds of SJSC is the four hours asserted.
        assertEquals("4小时0分钟", text(sleep, R.id.hf_sleep_rc_txt_WCSC));
        sleep.findViewById(R.id.hf_rc_next).performClick();
        shows(sleep, daysAgo(1));
        // A second step forward from the newest night leaves the date unchanged, so the wait is on
        // the toast text instead.
        sleep.findViewById(R.id.hf_rc_next).performClick();
        Backend.await(() -> "已经是最新一条数据！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The history lists the nights; a tap on a night (not on the loading footer) shows it on the record page. */
    @Test
    public void aNightPickedInTheHistoryIsShown() throws Exception {
        String guid = Session.signIn("13917000032").guid;
        // Six nights, one to six days back. SJSC differs by day (20001 to 20006), so no two
        // records are alike.
        for (int day = 1; day <= 6; day++) {
            Session.call("2011", "method=2011&guid=" + guid + "&iSJLX=10&iSBLX=0&iXM=1&dtTime=" + daysAgo(day)
                    + " 07:00:00&MBSC=28800&SJSC=" + (20000 + day) + "&QXSC=60&RSSC=60");
        }
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
        shows(sleep, daysAgo(1));
        ((RadioButton) sleep.findViewById(R.id.rb_hf_sleep_hs)).setChecked(true);
        // Lets the checked-change handling that shows the history run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView nights = sleep.findViewById(R.id.hf_sleep_hs_lv);
        // The rows load asynchronously, so this waits until all six nights are in the adapter.
        Backend.await(() -> nights.getAdapter().getCount() == 6);
        // Two taps in a row. The page is then expected to show the night two days back, the one
        // the tap at position 1 names.
        nights.performItemClick(null, 5, 0);
        nights.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shows(sleep, daysAgo(2));
    }

    /**
     * Posts one sport day at 20:00 with MBBS 6000. BXJL uses integer division, so 4500 steps give
     * 4500 * 7 / 10 = 3150, and 3000 steps give 2100.
     */
    static void walk(String guid, int daysAgo, int steps) {
        Session.call("2011", "method=2011&guid=" + guid + "&iSJLX=9&iSBLX=0&iXM=1&dtTime=" + daysAgo(daysAgo)
                + " 20:00:00&MBBS=6000&SJBS=" + steps + "&BXJL=" + steps * 7 / 10 + "&HDSJ=3600&ZCKX=600&ZCHD=1800&RLXH=300&KXXH=100&HDXH=200");
    }

    /** The latest day's steps against the target, distance and kcal, then the day before. */
    @Test
    public void sportDaysAreShownOneByOne() throws Exception {
        String guid = Session.signIn("13917000033").guid;
        // The older day is posted first. The page still opens on the newest day, one day back.
        walk(guid, 2, 3000);
        walk(guid, 1, 4500);
        SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
        shows(sport, daysAgo(1));
        assertEquals("4500", text(sport, R.id.hf_sport_rc_txt_YDBS));
        // 4500 of MBBS 6000 is the 75.0% expected, and the 3150 of BXJL is expected to show as
        // 3.2.
        assertEquals("75.0%", text(sport, R.id.hf_sport_rc_txt_WCMB));
        assertEquals("3.2", text(sport, R.id.hf_sport_rc_txt_YDJL));
        sport.findViewById(R.id.hf_rc_prew).performClick();
        shows(sport, daysAgo(2));
        // 3000 of 6000 steps gives the expected 50.0%.
        assertEquals("50.0%", text(sport, R.id.hf_sport_rc_txt_WCMB));
        // Stepping back from the oldest day changes no date, so this waits on the toast instead.
        sport.findViewById(R.id.hf_rc_prew).performClick();
        Backend.await(() -> "已经是最后一条数据！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The sport history lists the days, newest first; a tapped day shows on the record page. */
    @Test
    public void aDayPickedInTheSportHistoryIsShown() throws Exception {
        String guid = Session.signIn("13917000034").guid;
        // Two days with a gap between them, so the history holds exactly two rows.
        walk(guid, 3, 8000);
        walk(guid, 1, 5000);
        SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
        shows(sport, daysAgo(1));
        ((RadioButton) sport.findViewById(R.id.rb_hf_sport_hs)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView days = sport.findViewById(R.id.hf_sport_hs_lv);
        Backend.await(() -> days.getAdapter().getCount() == 2);
        // Rows are newest first, so position 1 is the day three days back, the one with 8000
        // steps.
        days.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shows(sport, daysAgo(3));
        assertEquals("8000", text(sport, R.id.hf_sport_rc_txt_YDBS));
    }
}
