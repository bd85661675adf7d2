/*
 * Robolectric tests of HealthApp's value cache, its activity closing, and BaseActivity's login
 * gate, run against the backend stub started once for the class. The cache answers through a
 * callback, and read blocks with Backend.await until that callback has stored its flag and map.
 * All tests share the application's cache instance. Backend traffic is therefore checked by
 * counting the stub's logged calls for one guid before and after a read.
 */
package cn.lanroren.anyhealth.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.lanroren.anyhealth.me.healthdata.HealthDataActivity;
import cn.lanroren.anyhealth.sys.AboutActivity;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.util.ShareUtil;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HealthAppTest {
    private final HealthApp app = (HealthApp) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Takes alternating keys and values; an odd count throws on the last key.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** How often the backend was asked for g1's values (other test classes' calls stay out). */
    private static int asked() {
        // Counts logged value requests for g1; comparing the count before and after a read shows
        // whether the read reached the backend.
        return (int) Backend.calls().stream().filter(c -> c.startsWith("method=2012&guid=g1&")).count();
    }

    private HashMap<String, String> read(HealthApp.AnyhealthCache cache, int type, long maxAge, boolean[] ok) {
        return read(cache, "g1", type, maxAge, ok);
    }

    private HashMap<String, String> read(HealthApp.AnyhealthCache cache, String guid, int type, long maxAge, boolean[] ok) {
        // A holder because the lambda needs an effectively final target; containsKey still
        // succeeds when the callback passes null values.
        final HashMap<String, HashMap<String, String>> got = new HashMap<>();
        cache.getCacheData(guid, type, "", maxAge, (success, values) -> {
            ok[0] = success;
            got.put("v", values);
        });
        Backend.await(() -> got.containsKey("v"));
        return got.get("v");
    }

    @Test
    public void cacheKeepsEachValueAndLastsAcrossStarts() {
        boolean[] ok = new boolean[1];
        app.anyhealthCache.setCacheData(6, map("HEI", "170", "WEI", "70"));
        // The second write merges into the entry: WEI is replaced and HEI kept.
        app.anyhealthCache.setCacheData(6, map("WEI", "68.5"));
        int calls = asked();
        HashMap<String, String> fresh = read(app.anyhealthCache, 6, 86400, ok);
        assertTrue(ok[0]);
        assertEquals(map("HEI", "170", "WEI", "68.5"), fresh);
        assertEquals("a fresh entry is answered without the backend", calls, asked());

        // Saving and then building a new cache from the app checks that entries persist beyond the
        // instance.
        app.anyhealthCache.saveCacheData();
        HealthApp.AnyhealthCache restarted = new HealthApp.AnyhealthCache(app);
        assertEquals("68.5", read(restarted, 6, 86400, ok).get("WEI"));

        restarted.clearCacheData();
        // After clearing, a fresh instance finds no stored WEI.
        assertNull(read(new HealthApp.AnyhealthCache(app), 6, 86400, ok).get("WEI"));
    }

    @Test
    public void staleOrMissingEntryIsFetchedFromTheLatestReading() throws Exception {
        boolean[] ok = new boolean[1];
        String guid = Session.register("13800000021", "secret21").guid;
        // The reading is posted straight to the backend, so the cache holds no entry for this new
        // guid and the read must fetch it.
        Session.call("2011", "method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + guid + "&HEI=172&WEI=66.4&dtTime=2026-12-01 08:00:00");
        HashMap<String, String> latest = read(app.anyhealthCache, guid, 6, 86400, ok);
        assertTrue(ok[0]);
        assertEquals("66.4", latest.get("WEI"));
        assertEquals("172", latest.get("HEI"));
    }

    @Test
    public void staleEntryWithoutServerAnswersFalseWithWhatIsHeld() throws Exception {
        boolean[] ok = new boolean[1];
        app.anyhealthCache.setCacheData(2, map("SYS", "120", "DIA", "80"));
        // The sleep makes the entry older than a maxAge of 0, and the stopped backend makes the
        // refresh fail.
        Thread.sleep(5);
        Backend.stop();
        try {
            HashMap<String, String> held = read(app.anyhealthCache, 2, 0, ok);
            assertFalse(ok[0]);
            assertEquals("120", held.get("SYS"));
        } finally {
            // Restarted in finally so later tests still have a backend.
            Backend.start();
        }
    }

    @Test
    public void screenNeedingLoginOpensAfterTheLoginAnswersOne() {
        ShareUtil prefs = new ShareUtil(app, "SFAnyhealth");
        prefs.setStringValue("guid", "g1");
        // An expiry in the past makes isLogin false while a guid is still stored.
        prefs.setLongValue("exptime", System.currentTimeMillis() - 1000); // expired session
        BaseActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertFalse(activity.isLogin());

        activity.gotoActivityWithAuth(HealthDataActivity.class, null);
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("auth", 0));

        // The expiry is extended before the login result arrives, so the gate sees a valid session
        // and opens the target screen.
        prefs.setLongValue("exptime", System.currentTimeMillis() + 3600000);
        shadowOf(activity).receiveResult(login, 1, login);
        assertEquals(HealthDataActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeActivityClosesOnlyTheNamedScreen() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        BaseActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Activities are matched by simple class name; the other open screen must keep running.
        app.closeActivity("LoginActivity");
        assertTrue(login.isFinishing());
        assertFalse(about.isFinishing());
    }
}
