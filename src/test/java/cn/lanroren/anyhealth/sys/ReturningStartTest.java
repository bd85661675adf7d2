/*
 * Checks later starts and the update offer. returningUser signs in, waits for stored modules,
 * drops the screens the sign-in opened and records a version name; then LoadingAty is built and
 * its next started screen compared. Several tests swap Backend.store().release for a newer one and
 * put release 145 back in a finally block, so tests after them see the same store. The last test
 * times the back-key exit prompt with real sleeps.
 */
package cn.lanroren.anyhealth.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ShareUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ReturningStartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    private static AccountArea.User returningUser(String mobile) throws Exception {
        AccountArea.User user = Session.signIn(mobile);
        Backend.await(() -> !DataHelper.queryModule(RuntimeEnvironment.getApplication(), false).isEmpty());
        // Drains the application's queue of started intents, so later checks see only the screens
        // the test itself opened.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens the sign-in opened
        }
        new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth").setStringValue("versionName", "4.3.19");
        return user;
    }

    @Test
    public void returningUserGoesStraightToMainAndKeepsTheSession() throws Exception {
        AccountArea.User user = returningUser("13700000001");
        LoadingAty loading = Robolectric.buildActivity(LoadingAty.class).setup().get();
        assertEquals(MainActivity.class.getName(), StartTest.nextStarted(loading).getComponent().getClassName());
        assertTrue(loading.isLogin());
        // With modules stored, the loading screen must not send this request for the session.
        assertFalse(Backend.calls().contains("method=2009&guid=" + user.guid));
    }

    @Test
    public void sessionWithoutStoredModulesIsEndedBeforeMainOpens() throws Exception {
        AccountArea.User user = returningUser("13700000002");
        DataHelper.clearModule(RuntimeEnvironment.getApplication(), true);
        LoadingAty loading = Robolectric.buildActivity(LoadingAty.class).setup().get();
        assertEquals(MainActivity.class.getName(), StartTest.nextStarted(loading).getComponent().getClassName());
        assertFalse(loading.isLogin());
        // Missing modules end the session: khbh drops to 0 and the backend account is gone, yet
        // main still opens.
        assertEquals(0, new ShareUtil(loading, "SFAnyhealth").getIntValue("khbh", -1));
        assertEquals(null, AccountArea.user(user.guid));
    }

    @Test
    public void aDeclinedUpdateOfferDoesNotBringTheGuideBack() throws Exception {
        returningUser("13700000003");
        Backend.store().release = new Store.Release(146, "4.3.20", "", new byte[0]);
        try {
            SysSetActivity set = Robolectric.buildActivity(SysSetActivity.class).setup().get();
            set.findViewById(R.id.relChkNew).performClick();
            Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling runs the work posted by the button click before the label is read; the
            // offered version name is shown even after declining.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("4.3.20", ((android.widget.TextView) set.findViewById(R.id.txtVersion)).getText().toString());
        } finally {
            Backend.store().release = new Store.Release(145, "4.3.19", "", new byte[0]);
        }
        // With the store restored, starting must still go straight to main.
        LoadingAty loading = Robolectric.buildActivity(LoadingAty.class).setup().get();
        assertEquals(MainActivity.class.getName(), StartTest.nextStarted(loading).getComponent().getClassName());
    }

    @Test
    public void mainOffersTheNewReleaseOnceADayAndInstallsItWithoutUndoingTheGuide() throws Exception {
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth");
        prefs.setStringValue("versionName", "4.3.19");
        Backend.store().release = new Store.Release(146, "4.3.20", "更快的计步", "APK".getBytes());
        // the support library's FileProvider keeps the paths of an earlier test's app
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Accepting the offer must lead to an install request, which started finds as a view
            // intent carrying the package-archive type.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent install = RegisterTest.started(main, null);
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            Backend.store().release = new Store.Release(145, "4.3.19", "", new byte[0]);
        }
        // The key is today's date as yyyyMMdd plus "CheckNew", and its value "1" marks that
        // today's offer was made. The stored versionName is left unchanged by the install.
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        assertEquals("1", prefs.getStringValue(today + "CheckNew", ""));
        assertEquals("4.3.19", prefs.getStringValue("versionName", ""));
    }

    @Test
    public void backAsksAgainAfterEachTwoSecondPromptAndExitsOnlyWithinOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Each round sleeps 2.3 s, past the two-second window, so the next press counts as a first
        // press again and only prompts. reset clears the old toast so a fresh one is checked.
        for (int round = 0; round < 2; round++) {
            ShadowToast.reset();
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals(main.getString(R.string.Info_Exit_Confirm), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            Thread.sleep(2300);
        }
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // Two presses in quick succession: the first prompts and the second, inside the window,
        // finishes main.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
