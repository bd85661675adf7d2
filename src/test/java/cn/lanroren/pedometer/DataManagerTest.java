/*
 * Stores one day of pedometer data under user 1001, then changes the stored user id to 2002. The
 * existing DataManager must then report no history, return null or empty data for that date, and
 * send a broadcast whose action is the app name, with the cleared date in ClearDate.
 */
package cn.lanroren.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void daysStoredUnderAnotherUserFailTheCheckAndAreCleared() {
        Application app = RuntimeEnvironment.getApplication();
        // as LocalService does at each start
        PreferenceService preferences = new PreferenceService(app);
        // This app name becomes the action of the clearing broadcast checked at the end.
        preferences.setAppName("LANROREN");
        preferences.setUserID("1001");
        DataManager data = new DataManager(app);
        // The detail segment and the day summary are written for the same date, which together
        // make one history day.
        data.addTodaySpecificData("2026-12-14", 5000, 3550, 180, 1700, 50, 900, 30, 600, 40, 20, 150, 30);
        data.addTodayData("2026-12-14", 10, 540, 590, 5000, 3550, 180);
        assertEquals(1, data.getHistoryData().size());

        // A separate PreferenceService writes the new user, and the assertions below show that the
        // existing DataManager sees it.
        new PreferenceService(app).setUserID("2002");

        assertEquals(0, data.getHistoryData().size());
        assertNull(data.getHistoryData("2026-12-14"));
        assertEquals(0, data.getHistorySpec("2026-12-14").length);
        // The first recorded broadcast is the one sent when the other user's day is cleared.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("LANROREN", broadcasts.get(0).getAction());
        assertEquals("2026-12-14", broadcasts.get(0).getStringExtra("ClearDate"));
    }
}
