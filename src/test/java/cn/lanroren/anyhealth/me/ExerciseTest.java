/*
 * Exercises the exercise page of the diet and exercise screen, and its search, under Robolectric
 * against the stub backend. exercisePage opens the host on page 1 and returns the exercise
 * fragment's view once its list has loaded, and tabList waits for a tab's rows to load. Tests seed
 * a walk and exercises with methods 3122 and 2103, and add, change and delete entries through the
 * ruler popup shared with DietTest. They then check the page's totals and the records read back
 * with method 2102.
 */
package cn.lanroren.anyhealth.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.me.diet_exercise.DietExerciseActivity;
import cn.lanroren.anyhealth.me.diet_exercise.ExerciseFragment;
import cn.lanroren.anyhealth.me.diet_exercise.ExerciseSearchActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /** The exercise page of the diet and exercise screen, opened on its page as BPActivity does (mIndex 1). */
    static View exercisePage(DietExerciseActivity[] hostOut) {
        // The host comes back through hostOut because the method's return value is the page, and
        // callers also need the host to read its started activities.
        Intent open = new Intent().putExtra("mIndex", 1);
        DietExerciseActivity host = Robolectric.buildActivity(DietExerciseActivity.class, open).setup().get();
        hostOut[0] = host;
        // Both pages' fragments must exist before the exercise fragment can be searched for.
        Backend.await(() -> host.getSupportFragmentManager().getFragments().size() == 2);
        assertEquals(1, ((ViewPager) host.findViewById(R.id.viewPager)).getCurrentItem());
        // Drains the starts triggered by the sign-in, so the test later sees only its own.
        while (shadowOf(host).getNextStartedActivity() != null) {
            // screens the sign-in opened
        }
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExerciseFragment) {
                View page = f.getView();
                Backend.await(() -> ((ListView) page.findViewById(R.id.lvExercise)).getAdapter() != null);
                return page;
            }
        }
        // Reached only when no fragment is an ExerciseFragment.
        throw new AssertionError("no exercise page");
    }

    static ListView tabList(ExerciseSearchActivity search) {
        ListView list = search.findViewById(R.id.lvRFExercise);
        // Waits until rows are shown and the latest dialog exists but has closed, so no dialog
        // opened while loading the tab is still up when the test clicks.
        Backend.await(() -> list.getAdapter().getCount() > 0 && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /** An exercise added from the first tab with the ruler shows in the day's log beside the day's walk, with the total. */
    @Test
    public void anAddedExerciseShowsInTheDaysLog() throws Exception {
        String guid = Session.signIn("13917000011").guid;
        // Seeds today's walk with 1500 in iBXJL and 80 in dblRLXH; the page shows these as 1.5 km
        // and 80 Kcal.
        Session.call("3122", "method=3122&guid=" + guid + "&dtCLSJ=" + DietTest.today() + "&iSJBS=2000&iBXJL=1500&iHDSJ=1200&iYXSJ=900&dblRLXH=80");
        DietExerciseActivity[] host = new DietExerciseActivity[1];
        View page = exercisePage(host);
        assertEquals("1.5公里/", ((TextView) page.findViewById(R.id.txtBXJL)).getText().toString());
        assertEquals("80 Kcal", ((TextView) page.findViewById(R.id.txtRLXH)).getText().toString());
        page.findViewById(R.id.imgBtn).performClick();
        Intent open = shadowOf(host[0]).getNextStartedActivity();
        // The page passes a weight of 60 to the search, although no weight is logged in this test.
        assertEquals(60f, open.getFloatExtra("weight", 0), 0);
        ExerciseSearchActivity search = Robolectric.buildActivity(ExerciseSearchActivity.class, open).setup().get();
        ListView list = tabList(search);
        // The first tab is expected to list five exercises.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        // At 50 dp the ruler reads 10 units, which is saved as YDSL 10, for 72 kcal.
        DietTest.ruler(popup, 50);
        assertEquals("72", ((TextView) popup.findViewById(R.id.tvSSRL)).getText().toString());
        popup.findViewById(R.id.tvSave).performClick();
        Backend.await(() -> "添加成功，您可以继续添加记录".equals(ShadowToast.getTextOfLatestToast()));
        search.findViewById(R.id.imgBack).performClick();
        // Handing the search's result to the host is what makes the exercise page reload.
        shadowOf(host[0]).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        TextView exercise = page.findViewById(R.id.txtYDRLXH);
        Backend.await(() -> "72".equals(exercise.getText().toString()));
        assertEquals(1, ((ListView) page.findViewById(R.id.lvExercise)).getAdapter().getCount());
        // 152 is the walk's 80 plus the added 72.
        assertEquals("152", ((TextView) page.findViewById(R.id.txtContent)).getText().toString());
        JSONObject day = Session.call("2102", "method=2102&guid=" + guid + "&iVer=2&dtYDRQ=" + DietTest.today() + "&iGetType=4");
        assertEquals(10, day.getJSONArray("Value").getJSONObject(0).getInt("YDSL"));
    }

    /** A day picked in the calendar shows its exercises; the ruler changes one, delete removes it. */
    @Test
    public void aPickedDaysExerciseIsChangedThenDeleted() throws Exception {
        String guid = Session.signIn("13917000012").guid;
        String first = DietTest.today().substring(0, 8) + "01";
        // Seeds exercise 6 at 2 units on the first of the month; the page shows this as 36 kcal,
        // or 18 per unit.
        Session.call("2103", "method=2103&guid=" + guid + "&iVer=2&dtYDRQ=" + first + "&iYDID=6&iYDSL=2");
        DietExerciseActivity[] host = new DietExerciseActivity[1];
        View page = exercisePage(host);
        ListView log = page.findViewById(R.id.lvExercise);
        page.findViewById(R.id.imgDate).performClick();
        GridView days = ShadowDialog.getLatestDialog().findViewById(R.id.gv_calendar);
        // Clicks the calendar cell whose item is that date.
        for (int i = 0; i < days.getCount(); i++) {
            if (days.getItemAtPosition(i).toString().equals(first)) {
                days.performItemClick(null, i, 0);
            }
        }
        TextView exercise = page.findViewById(R.id.txtYDRLXH);
        Backend.await(() -> "36".equals(exercise.getText().toString()));

        log.performItemClick(null, 0, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        // At 25 dp the ruler reads 5 units, and 5 × 18 = 90 kcal, saved as YDSL 5.
        DietTest.ruler(popup, 25);
        assertEquals("90", ((TextView) popup.findViewById(R.id.tvSSRL)).getText().toString());
        popup.findViewById(R.id.tvSave).performClick();
        Backend.await(() -> "90".equals(exercise.getText().toString()));
        String day = "method=2102&guid=" + guid + "&iVer=2&dtYDRQ=" + first + "&iGetType=4";
        assertEquals(5, Session.call("2102", day).getJSONArray("Value").getJSONObject(0).getInt("YDSL"));

        log.performItemClick(null, 0, 0);
        // In the entry popup, tvCancel deletes the entry, which empties both the list and the
        // day's record.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        Backend.await(() -> log.getAdapter().getCount() == 0);
        assertEquals(0, Session.call("2102", day).getJSONArray("Value").length());
    }

    /** After a search, a tab shows its own exercises from the first row again. */
    @Test
    public void aTabAfterASearchShowsItsOwnRows() throws Exception {
        Session.signIn("13917000013");
        // The search is built directly with the date and weight extras that the page would pass.
        Intent open = new Intent().putExtra("date", DietTest.today()).putExtra("weight", 60f);
        ExerciseSearchActivity search = Robolectric.buildActivity(ExerciseSearchActivity.class, open).setup().get();
        ListView list = tabList(search);
        search.findViewById(R.id.rlSearch1).performClick();
        TextView query = search.findViewById(R.id.etSearch);
        shadowOf(search).setCurrentFocus(query);
        query.setText("跑");
        search.findViewById(R.id.txtBtn).performClick();
        // 跑 is expected to match exactly one exercise.
        Backend.await(() -> list.getAdapter().getCount() == 1);
        // Picking the rlYY tab is expected to show that tab's five rows again, starting with 快走,
        // rather than the search result.
        search.findViewById(R.id.rlYY).performClick();
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("快走", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtSSMC)).getText().toString());
    }
}
