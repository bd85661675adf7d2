/*
 * Drives one complete run through the app under Robolectric against the stub backend. A simulated
 * GPS track is recorded, stopped, confirmed and uploaded. The same run is then read back from the
 * run tab card, the run honour page, the run history with its map and share, and the standalone
 * run screen. Stores are reset through WalkTest before the test, and the backend is started once
 * for the class, so the single test sees only the account it signs in.
 */
package cn.lanroren.anyhealth.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;

import java.util.List;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.GeocoderArea;

/** A GPS run tracked from the run tab, saved and uploaded, then shown in the run card, history and map. */
@RunWith(RobolectricTestRunner.class)
public class RunTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class; the test then signs in its own account against it.
        Backend.start();
    }

    @Before
    public void freshStores() throws Exception {
        // Reuses WalkTest's reset so both test classes start each test from the same module and
        // pedometer stores.
        new WalkTest().freshStores();
    }

    private static void idle(long millis) {
        // Runs main-looper tasks due within the given span of fake time, so work posted with a
        // delay of up to millis gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void positive() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix metres north of the start, at the given second of the run. */
    private static Location fix(long start, int metres, int second) {
        // Each metre north adds 1/110000 degree of latitude, so 100 m is about 0.000909 degrees.
        // Longitude is fixed, so the track runs straight north. Altitude uses integer division:
        // 250 m gives 10 + 2 = 12.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.2 + metres / 110000.0);
        l.setLongitude(121.5);
        l.setAltitude(10 + metres / 100);
        // Fix time is the run's start plus whole seconds; second 40 gives start + 40000 ms.
        l.setTime(start + second * 1000L);
        l.setAccuracy(5);
        // Elapsed realtime comes from the clock at creation, not from the second argument.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /**
     * Honour greetings are told apart from other dialogs by having a txtGrade view; the list is
     * empty while none has been shown.
     */
    private static List<android.app.Dialog> honourDialogs() {
        List<android.app.Dialog> found = new java.util.ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.txtGrade) != null) {
                found.add(d);
            }
        }
        return found;
    }

    private static View runTab(TodayMovementActivity today) {
        TabLayout tabs = today.findViewById(R.id.tabs);
        // Tab index 1 is the run tab; idling lets the fragment commit before the fragments are
        // searched.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : today.getSupportFragmentManager().getFragments()) {
            if (f instanceof RunFragment) {
                return f.getView();
            }
        }
        // Fails the test when no RunFragment is attached after the tab switch.
        throw new AssertionError("no run tab");
    }

    @Test
    public void aTrackedRunIsSavedUploadedAndShownInTheCardHistoryAndMap() throws Exception {
        AccountArea.User me = Session.signIn("13900001410");
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Simulated fixes only reach the tracking screen while the GPS provider is enabled.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // every voice clip plays for 0.8 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));

        // The geocoder stub answers these coordinates, which are the ones fix() uses at 0 m.
        GeocoderArea.place(31.2, 121.5, "上海市浦东新区世纪大道100号");
        TodayMovementActivity today = WalkTest.openWalk();
        View runPage = runTab(today);
        // the run tab greets the run honour once its reply is in: no km yet, 20 to the next level
        TabLayout tabs = today.findViewById(R.id.tabs);
        // Each poll shows the walk tab and then the run tab again, until a greeting dialog is
        // among the shown dialogs.
        Backend.await(() -> {
            tabs.getTabAt(0).select();
            tabs.getTabAt(1).select();
            return !honourDialogs().isEmpty();
        });
        assertEquals("20公里", ((android.widget.TextView) honourDialogs().get(0).findViewById(R.id.txtDistance)).getText().toString());
        runPage.findViewById(R.id.btnRun).performClick();
        // The run button starts the tracking screen; its intent is replayed into a freshly set-up
        // activity.
        Intent next = shadowOf(today).getNextStartedActivity();
        WalkTrackForGPSActivity track = Robolectric.buildActivity(WalkTrackForGPSActivity.class, next).setup().get();
        long start = System.currentTimeMillis();
        // A first fix at 0 m and second 0, before the run is begun; the start button is expected
        // to be visible once it arrives.
        shadowOf(gps).simulateLocation(fix(start, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, track.findViewById(R.id.btnRunOK).getVisibility());
        track.findViewById(R.id.btnRunOK).performClick();
        // Lets main-looper work delayed up to 4.1 s after the start tap run before the tracked
        // fixes arrive.
        idle(4100);
        // one fix every 100.8 m and 30 s; the first one after the start only sets the start point
        for (int i = 0; i <= 12; i++) {
            // Thirteen fixes at 0 to 1200 m and seconds 10 to 370, each delivered and idled one at
            // a time.
            shadowOf(gps).simulateLocation(fix(start, i * 100, 10 + i * 30));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Distance shows in km with three decimals: 1100 m gives 1.100.
        assertEquals("1.100", WalkTest.text(track, R.id.txtDistance));
        // 330 s over 1.100 km is 300 s per km, shown as 5'00".
        assertEquals("5'00\"", WalkTest.text(track, R.id.txtPace));
        // the start address, looked up at the first recorded fix
        Backend.await(() -> !"".equals(org.robolectric.util.ReflectionHelpers.getField(track, "address")));

        track.findViewById(R.id.btnStop).performClick();
        // The stop tap leads to two confirmations in turn.
        positive();
        positive();
        Backend.await(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Runs the work queued in the next second, after which the tracking screen is expected to
        // be finishing.
        idle(1000);
        assertTrue(track.isFinishing());
        // Method 3075 returns this account's run; YDJL and YDSJ hold the 1100 m and 330 s recorded
        // above, consistent with the 5'00" pace.
        JSONObject runs = Session.call("3075", "method=3075&guid=" + me.guid);
        assertEquals(1100, runs.getInt("YDJL"));
        assertEquals(330, runs.getInt("YDSJ"));
        // Checks that a 3072 call carried the geocoded start address as its sYDDZ field.
        assertTrue(Backend.calls().stream().anyMatch(c -> c.startsWith("method=3072&") && c.contains("&sYDDZ=上海市浦东新区世纪大道100号&")));

        // today's run card
        TodayMovementActivity again = WalkTest.openWalk();
        View card = runTab(again);
        // The card shows the same 1100 m as 1.1, while the map and run screen below show 1.10.
        assertEquals("1.1", ((android.widget.TextView) card.findViewById(R.id.txtRunDistance)).getText().toString());

        // the run honour: 1 km so far, too little to claim points; the phone asks nothing
        WalkTest.more(again, R.id.lineWalkHoner);
        MovementHonerActivity honours = Robolectric.buildActivity(MovementHonerActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        ((TabLayout) honours.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        View runHonour = null;
        for (android.support.v4.app.Fragment f : honours.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the last RunHonerFragment found, or null when none is attached.
            runHonour = f instanceof RunHonerFragment ? f.getView() : runHonour;
        }
        View page = runHonour;
        // Waits until txtYDJL shows 1, the whole km of this run.
        Backend.await(() -> "1".equals(((android.widget.TextView) page.findViewById(R.id.txtYDJL)).getText().toString()));
        assertEquals("小旋风", ((android.widget.TextView) page.findViewById(R.id.txtGradeName)).getText().toString());
        // With 1 km the claim is refused locally by a dialog.
        page.findViewById(R.id.btnGetPoint).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notenoughpoint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal, the backend has received no 3077 call at all.
        assertTrue(Backend.calls().stream().noneMatch(c -> c.startsWith("method=3077")));

        // the run history lists it and opens its track
        WalkTest.more(again, R.id.linearL_Sport_History);
        MovementHistoryActivity history = Robolectric.buildActivity(MovementHistoryActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        ((TabLayout) history.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView runs2 = history.findViewById(R.id.lvRunHistory);
        // Exactly the one uploaded run is listed.
        assertEquals(1, runs2.getAdapter().getCount());
        // Clicks row 0 with a freshly inflated view, which opens the track map for that run.
        runs2.performItemClick(runs2.getAdapter().getView(0, null, runs2), 0, 0);
        WalkTrackMapActivity map = Robolectric.buildActivity(WalkTrackMapActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("1.10", WalkTest.text(map, R.id.txtDistance));
        assertEquals("5'00\"", WalkTest.text(map, R.id.txtPace));
        // sharing the track hands QQ a picture of the map with its figures
        map.findViewById(R.id.imgOpe).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_qq).performClick();
        // The QQ share intent carries the path of a locally saved image.
        String picture = shadowOf(map).getNextStartedActivityForResult().intent
                .getStringExtra(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        // The shared bitmap is as wide as the map frame.
        assertEquals(map.findViewById(R.id.flGPSTrackMap).getWidth(), android.graphics.BitmapFactory.decodeFile(picture).getWidth());
    
        // the run screen the host starts: the latest run, its history and its track
        RunActivity run = Robolectric.buildActivity(RunActivity.class).setup().get();
        assertEquals("1.10", WalkTest.text(run, R.id.txtRunDistance));
        run.findViewById(R.id.imgHistory).performClick();
        WalkTrackHistoryActivity list = Robolectric.buildActivity(WalkTrackHistoryActivity.class,
                shadowOf(run).getNextStartedActivity()).setup().get();
        ListView tracks = list.findViewById(R.id.lvWalkTrackHistory);
        assertEquals(1, tracks.getAdapter().getCount());
        // The history row shows the geocoded start address.
        assertEquals("上海市浦东新区世纪大道100号", ((android.widget.TextView) tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.txtAddr)).getText().toString());
        tracks.performItemClick(tracks.getAdapter().getView(0, null, tracks), 0, 0);
        // Tapping the row starts the track map screen.
        assertEquals(WalkTrackMapActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
