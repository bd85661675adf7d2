/*
 * Opens app screens the way a user reaches them. It records each built activity's controller and
 * starting intent so that a later back can drive the lifecycle and hand results down. open waits
 * for the signed-in user's stored modules, builds MainActivity, finds the tile by its text and
 * builds the screen that tile started. next builds the following screen and pauses the one it came
 * from. back destroys the top screen, delivers its result and resumes the screen below. Both maps
 * are keyed by activity, so back needs both activities to have been built here.
 */
package cn.lanroren.anyhealth.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.data.DataHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.WeakHashMap;

import stub.backend.Backend;

/** Test helper: taps a module tile of the signed-in home screen and builds the screen it opens. */
public class Home {

    /** Forgets what an earlier test's app left in process-wide holders: its database and its dialog. */
    public static void reset() throws Exception {
        // Each pair names a class and a static field. Setting the field to null by reflection
        // makes the next use create a new holder. A missing class or field throws, which fails the
        // calling setup.
        for (String[] f : new String[][] {{"cn.lanroren.anyhealth.data.DataBaseHelper", "instance"},
                {"cn.lanroren.control.fragment.DialogUtil", "dialog"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * If the wanted screen never starts, the thrown error lists every class name that was started
     * and the view that was tapped.
     */
    public static <T extends Activity> T open(String tile, Class<T> screen) {
        // the sign-in stores the user's modules after the login screen closed
        Backend.await(() -> !DataHelper.queryModule(RuntimeEnvironment.getApplication(), false).isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] found = new View[1];
        // The one-element array carries the found view out of the lambda. Each poll searches the
        // whole window again, so a tile that appears only after the modules load is still found.
        Backend.await(() -> (found[0] = find(main.getWindow().getDecorView(), tile)) != null);
        found[0].performClick();
        Intent[] next = new Intent[1];
        java.util.List<String> seen = new java.util.ArrayList<>();
        try {
            // Each poll removes one intent from the queue and records its class name.
            // ArrayList.add always returns true, so the chain goes on to the class check, intents
            // for other screens are consumed and skipped, and the wait stops at the first intent
            // for screen.
            Backend.await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                    && seen.add(next[0].getComponent().getClassName()) && next[0].getComponent().getClassName().equals(screen.getName()));
        } catch (AssertionError e) {
            throw new AssertionError("opened " + seen + " found " + found[0], e);
        }
        return build(screen, next[0]);
    }

    /**
     * Controllers of the activities built here. next uses them to pause, and back uses them to
     * stop and destroy. Weak keys let finished activities be collected.
     */
    private static final Map<Activity, ActivityController<?>> built = new WeakHashMap<>();
    /**
     * The intent that started each built activity. back passes it to receiveResult so the lower
     * screen can match the result to its request.
     */
    private static final Map<Activity, Intent> startedBy = new WeakHashMap<>();

    private static <T extends Activity> T build(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        built.put(c.get(), c);
        startedBy.put(c.get(), intent);
        return c.get();
    }

    /** The started screen of an activity, built (its next started activity, checked by class). */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("opened " + (next == null ? null : next.getComponent().getClassName()));
        }
        // Only activities built by this class have a controller. A screen built some other way is
        // left in its current state.
        if (built.containsKey(from)) {
            built.get(from).pause();
        }
        return build(screen, next);
    }

    /** The user leaves a finished screen: its result reaches the screen below, which resumes. */
    public static void back(Activity from, Activity to) {
        // Pause, stop and destroy run in the platform's order before the result is delivered, and
        // the lower screen is resumed last, as after a real back press.
        built.get(from).pause().stop().destroy();
        shadowOf(to).receiveResult(startedBy.get(from), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        built.get(to).resume();
    }

    private static View find(View v, String tile) {
        // The search is depth-first. The first lineModule whose subtree holds the tile text wins,
        // and children are searched only when the view itself does not match.
        if (v.getId() == R.id.lineModule && text(v, tile)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), tile);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static boolean text(View v, String tile) {
        if (v instanceof TextView) {
            // contentEquals compares the whole text, so a label that merely contains tile does not
            // match.
            return tile.contentEquals(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (text(((ViewGroup) v).getChildAt(i), tile)) {
                    return true;
                }
            }
        }
        return false;
    }
}
