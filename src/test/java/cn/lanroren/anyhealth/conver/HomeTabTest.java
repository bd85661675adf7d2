/*
 * Robolectric tests of the home tab against the stub backend. They cover the signed-in user's
 * latest weight, blood pressure and message, the date-filtered banner pager, module tiles, QR scan
 * routing, the guest view and the prompt to complete a profile. The static helpers main() and
 * tile() are shared with HomeModulesAndCardsTest. scan() replays a capture result into
 * MainActivity to see which screen that result opens. Backend data is seeded through Session calls
 * and the static HomeArea lists before MainActivity is built.
 */
package cn.lanroren.anyhealth.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.me.PersonalInfoActivity;
import cn.lanroren.anyhealth.me.relation.FriendInfoActivity;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.modules.game.GamePalyActivity;
import cn.lanroren.anyhealth.web.WebViewActivity;
import cn.lanroren.control.qrcode.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.HomeArea;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /** The home tab's module tile named name, as the grid shows it. */
    /** The main screen of the signed-in user, with the screens started before it forgotten. */
    public static MainActivity main() {
        // Clearing the started activities drops whatever the screen launches on creation, so
        // getNextStartedActivity later returns only what a click starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * Returns the lineModule child, which is the view the tests click, not the whole row; the
     * AssertionError names a tile that is missing.
     */
    public static View tile(Activity main, String name) {
        GridView grid = main.findViewById(R.id.gvModule);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) item.findViewById(R.id.txtGNMC)).getText().toString())) {
                return item.findViewById(R.id.lineModule);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private static String day(int offset) {
        // Offset in days from now, formatted yyyy-MM-dd; for example -1 gives yesterday and -10
        // gives ten days back, as used for the expired banner.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static Intent scan(MainActivity main, String result) {
        // imgHome must start CaptureActivity; the code comes back as RESULT_OK with a "result"
        // extra, and the method returns whatever MainActivity starts in response, or null when it
        // starts nothing.
        main.findViewById(R.id.imgHome).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", result));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeTabShowsTheUsersSummaryLastMessageBannersAndOpensModules() throws Exception {
        AccountArea.User user = Session.signIn("13800130001");
        AccountArea.User friend = Session.register("13800130002", "secret");
        // Two uploads through 2011, one with weight and height and one with blood pressure and
        // pulse, supply the summary the tab shows.
        Session.call("2011", "method=2011&guid=" + user.guid + "&iSJLX=6&iSBLX=1&iXM=1&WEI=70.46&HEI=172");
        Session.call("2011", "method=2011&guid=" + user.guid + "&iSJLX=2&iSBLX=1&iXM=1&SYS=128&DIA=84&PR=70");
        AccountArea.message(friend.uid, user.uid, 1, "", "明天一起健走");
        // This banner ended yesterday but has the highest XSQZ, 9, so it would be sorted first if
        // the date filter let it through.
        JSONObject expired = new JSONObject().put("ADLX", 1).put("KSSJ", day(-10)).put("JSSJ", day(-1)).put("XSQZ", 9)
                .put("ACT", new JSONObject().put("url", "old.html")).put("MID", "");
        HomeArea.banners.add(expired);
        MainActivity main;
        try {
            main = main();
            TextView weight = main.findViewById(R.id.txtWeight);
            TextView bp = main.findViewById(R.id.txtBP);
            TextView news = main.findViewById(R.id.txtLastNews);
            ViewPager banners = main.findViewById(R.id.viewPager);
            // The weight is stored as 70.46 and expected on screen as 70.5, one decimal place.
            Backend.await(() -> "70.5".equals(weight.getText().toString()) && "128/84".equals(bp.getText().toString())
                    && "明天一起健走".equals(news.getText().toString()) && banners.getAdapter() != null);
            // in date only, the heaviest (XSQZ) first
            assertEquals(2, banners.getAdapter().getCount());
            // Finds the leftmost child by getLeft because the pager's child order need not match
            // its page order; clicking it must open ad1.html rather than the expired old.html.
            View first = banners.getChildAt(0);
            for (int i = 1; i < banners.getChildCount(); i++) {
                first = banners.getChildAt(i).getLeft() < first.getLeft() ? banners.getChildAt(i) : first;
            }
            first.performClick();
            assertEquals(Backend.root() + "MT/ad1.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        } finally {
            // HomeArea.banners is static and shared with other tests, so the expired banner is
            // removed even when an assertion fails.
            HomeArea.banners.remove(expired);
        }

        android.support.design.widget.FloatingActionButton sign = main.findViewById(R.id.fabSign);
        assertTrue(sign.isShown() && sign.getDrawable() != null);
        tile(main, "健康资讯").performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Backend.root() + "MT/news.html", web.getStringExtra("url"));

        // A code under the app's own WebRoot and IFID with act=HYGZ opens the friend's page,
        // passing UID as a string extra.
        Intent friendPage = scan(main, Constant.WebRoot + "QR/" + Constant.IFID + "?act=HYGZ&UID=" + friend.uid);
        assertEquals(FriendInfoActivity.class.getName(), friendPage.getComponent().getClassName());
        assertEquals(String.valueOf(friend.uid), friendPage.getStringExtra("UID"));
    }

    @Test
    public void qrResultsOpenTheirPagesAndAForeignPlatformCodeIsRefused() throws Exception {
        Session.signIn("13800130003");
        MainActivity main = main();
        String guid = main.getGUID();

        // act=BSXQ opens the game page, with bsid turned into the int extra iBSID and gpbz into
        // the boolean bGpbz.
        Intent game = scan(main, Constant.WebRoot + "QR/" + Constant.IFID + "?act=BSXQ&bsid=12&gpbz=true&isorg=false");
        assertEquals(GamePalyActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(12, game.getIntExtra("iBSID", 0));
        assertTrue(game.getBooleanExtra("bGpbz", false));

        Intent page = scan(main, Constant.WebRoot + "QR/news.html?id=3");
        // A WebRoot link without act opens as a web page, with the session guid appended after the
        // link's own query.
        assertEquals(Constant.WebRoot + "QR/news.html?id=3&guid=" + guid, page.getStringExtra("url"));

        Intent outside = scan(main, "www.elsewhere.example/x");
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://www.elsewhere.example/x", outside.getDataString());

        // The same QR path with an identifier other than Constant.IFID starts nothing and shows
        // the invalid-QR toast.
        assertNull(scan(main, Constant.WebRoot + "QR/99?act=HYGZ&UID=1"));
        assertEquals(main.getString(R.string.Ivalid_QR), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestSeesTheOrganisationsDefaultModulesAndCardsAndMustSignInToCustomise() throws Exception {
        // No signIn precedes this test, so the screen is built for a guest.
        MainActivity main = main();
        GridView grid = main.findViewById(R.id.gvModule);
        Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        int shown = 1; // and the customise tile
        // Every function with MRXS true counts except those whose GKEY is "card", since those go
        // to the card list.
        for (JSONObject f : HomeArea.functions) {
            shown += f.getBoolean("MRXS") && !"card".equals(f.getString("GKEY")) ? 1 : 0;
        }
        assertEquals(shown, grid.getAdapter().getCount());
        android.widget.ListView cards = main.findViewById(R.id.lvCard);
        Backend.await(() -> cards.getAdapter() != null);
        assertEquals(1, cards.getAdapter().getCount());
        // The health-data table is hidden for a guest.
        assertEquals(View.GONE, main.findViewById(R.id.tbHealthData).getVisibility());

        tile(main, "健康资讯").performClick(); // needs no login
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tile(main, main.getString(R.string.Customized)).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithoutBodyDataIsAskedToCompleteTheProfile() throws Exception {
        Session.signIn("13800130004");
        MainActivity main = main();
        Intent next = null;
        // Polls for up to ten seconds, idling the main looper 100 ms at a time, because the
        // profile prompt starts only after the user's data comes back from the backend.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
