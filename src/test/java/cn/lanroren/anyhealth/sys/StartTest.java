/*
 * Drives the app's start-up screens under Robolectric against a stub backend. A fresh install must
 * go from the loading screen through the guide to the home tab, a signed-in start must fetch a
 * splash theme that the next loading screen shows, and two back presses on the main screen must
 * close the whole stack. Each screen is built from the intent the previous one started, and the
 * main looper is idled so posted and delayed work runs. The tests also check the backend's call
 * log and the app's preferences file.
 */
package cn.lanroren.anyhealth.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.conver.FirstFragment;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ShareUtil;

import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.HomeArea;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Starts the stub backend once before any test, so network calls made by the screens get
        // answers.
        Backend.start();
    }

    /** Runs the main looper in 100 ms steps until the activity starts another one (10 s at most). */
    static Intent nextStarted(Activity activity) {
        // The 10 s deadline runs on the real clock, while each idleFor step moves the looper's
        // simulated clock on by 100 ms, so delayed posts fire without real waiting. If nothing is
        // started by the deadline, an AssertionError is thrown.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity takes the intent off Robolectric's queue, so each started
            // screen is returned only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("no screen started");
    }

    private static void flingLeft(GuideActivity guide) {
        // A leftward swipe: the pointer goes down at x 400 and up 50 ms later at x 250, with a
        // horizontal velocity of -2000 px/s. The guide is expected to turn to its next page.
        long t = SystemClock.uptimeMillis();
        guide.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 250, 300, 0), -2000, 0);
    }

    @Test
    public void freshInstallShowsTheGuideAndTheFinishedGuideOpensTheHomeTab() {
        // Counts earlier calls with this exact query first, so the check below passes only if this
        // start added at least one more, whatever earlier tests logged.
        int resets = Collections.frequency(Backend.calls(), "method=2009&guid=");
        LoadingAty loading = Robolectric.buildActivity(LoadingAty.class).setup().get();
        Intent toGuide = nextStarted(loading);
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
        // The loading screen must finish itself once it hands over to the guide.
        assertTrue(loading.isFinishing());
        assertTrue(Collections.frequency(Backend.calls(), "method=2009&guid=") > resets);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        View enter = guide.findViewById(R.id.btnIn);
        // Three flings from the first page; the enter button is expected to be visible only after
        // them.
        for (int page = 1; page < 4; page++) {
            flingLeft(guide);
        }
        // Gives page changes and any posted visibility update 500 ms of simulated time before the
        // button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        Intent toMain = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Runs pending main-looper work so the selected tab and shown fragment are in place before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_First)).isChecked());
        assertNotNull(main.getFragmentManager().findFragmentById(R.id.fragment_layout));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_layout) instanceof FirstFragment);

        // the next start goes straight to the main screen
        LoadingAty again = Robolectric.buildActivity(LoadingAty.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void signedInStartFetchesTheSplashThemeAndTheNextStartShowsIt() throws Exception {
        // Registers a fresh user, then writes its guid, an expiry one hour (3,600,000 ms) ahead
        // and a version name into the app's preferences file, so the main screen starts as signed
        // in.
        AccountArea.User user = Session.register("13800000009", "secret9");
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth");
        prefs.setStringValue("guid", user.guid);
        prefs.setLongValue("exptime", System.currentTimeMillis() + 3600000);
        prefs.setStringValue("versionName", "4.3.19");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the stored theme marker equals the stub's current value, which shows that
        // the theme fetch started by the main screen has finished and been saved.
        Backend.await(() -> prefs.getIntValue("ThemeGXSJ", 0) == HomeArea.themesChanged);
        String mid = HomeArea.themes.get(0).getString("MID");
        // The first theme's MID from the stub must be what the local store returns for theme 1;
        // trim ignores surrounding whitespace.
        assertEquals(mid, DataHelper.getTheme(RuntimeEnvironment.getApplication(), 1).trim());

        LoadingAty loading = Robolectric.buildActivity(LoadingAty.class).setup().get();
        ImageView splash = loading.findViewById(R.id.loadingImg);
        // The splash is identified by its size: the picture the new loading screen shows must be
        // 48 px wide.
        Bitmap shown = ((BitmapDrawable) splash.getDrawable()).getBitmap();
        assertEquals(48, shown.getWidth());
    }

    @Test
    public void backTwiceOnTheMainScreenClosesEveryScreen() {
        // Built first so it sits below the main screen in the stack; its finishing shows that the
        // second back press closes other screens too.
        Activity below = Robolectric.buildActivity(AboutActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only shows the exit-confirm toast, and the main screen stays open.
        assertEquals(main.getString(R.string.Info_Exit_Confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press comes right after the first, with no looper time in between, and must
        // finish both the main screen and the one beneath it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertTrue(below.isFinishing());
    }
}
