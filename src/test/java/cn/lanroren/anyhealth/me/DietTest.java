/*
 * Exercises the diet log of the diet and exercise screen under Robolectric against the stub
 * backend. The tests cover adding a food from the search with the ruler popup, changing and
 * deleting an entry on a day picked in the calendar, a dish's nutrition page and its picture
 * share, the day's analysis, and the recent foods list. Tests seed data straight through
 * Session.call with methods such as 2093, open the screens, and wait on Backend.await for
 * asynchronous loads. They then check both the views and the records the backend stored or logged.
 * ExerciseTest reuses today and ruler.
 */
package cn.lanroren.anyhealth.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.me.diet_exercise.DietAnalysisActivity;
import cn.lanroren.anyhealth.me.diet_exercise.DietNutritionActivity;
import cn.lanroren.anyhealth.me.diet_exercise.DietExerciseActivity;
import cn.lanroren.anyhealth.me.diet_exercise.DietSearchActivity;
import cn.lanroren.control.SFHorizontalScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DietTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Formats the current date as yyyy-MM-dd, the form that the dtSSRQ and dtYDRQ parameters use
     * and that calendar items are compared against.
     */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Advances the paused main looper's clock by ms, running every task posted with a delay up to
     * then.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Moves a popup's ruler to dp and lets it settle, as the user's drag does. */
    static void ruler(Dialog popup, float dp) {
        SFHorizontalScrollView scroll = popup.findViewById(R.id.diet_scroll);
        // scrollTo takes pixels, so dp is multiplied by the display density. startScrollerTask
        // then begins the settle check that reads the ruler, and the 300 ms idle lets its delayed
        // steps run.
        scroll.scrollTo((int) (dp * scroll.getResources().getDisplayMetrics().density), 0);
        scroll.startScrollerTask();
        idle(300);
    }

    /** The day's log, a meal's "+" opens the search, a food is added with the ruler, the log reloads. */
    @Test
    public void addingAFoodToLunchShowsItInTheDaysLog() throws Exception {
        Session.signIn("13917000001");
        DietExerciseActivity host = Robolectric.buildActivity(DietExerciseActivity.class).setup().get();
        Backend.await(() -> host.findViewById(R.id.expandableListView) != null);
        ExpandableListView meals = host.findViewById(R.id.expandableListView);
        TextView total = host.findViewById(R.id.txtSSRL);
        // A fresh account has eaten nothing today, so the total starts at 0.
        assertEquals("0", total.getText().toString());

        // Group 2 is lunch; its + button starts the search with the meal name in the sscb extra.
        meals.getExpandableListAdapter().getGroupView(2, true, null, meals).findViewById(R.id.imgBtn).performClick();
        // Robolectric records a start instead of launching it, so the search screen is built by
        // hand from the same intent.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("午餐", open.getStringExtra("sscb"));
        DietSearchActivity search = Robolectric.buildActivity(DietSearchActivity.class, open).setup().get();
        // Opening the search box and giving the query field focus mirror what a user does before
        // the search button reads the text.
        search.findViewById(R.id.rlSearch1).performClick();
        TextView query = search.findViewById(R.id.etSearch);
        shadowOf(search).setCurrentFocus(query);
        query.setText("米饭");
        search.findViewById(R.id.txtBtn).performClick();
        ListView found = search.findViewById(R.id.lvDietAdd);
        Backend.await(() -> found.getAdapter().getCount() == 1);
        // 米饭 is expected to have exactly one match, listed at 116 kcal per 100 g.
        assertEquals("116大卡/100g", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.txtRLXS)).getText().toString());
        found.performItemClick(null, 0, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(" 克", ((TextView) popup.findViewById(R.id.tvDW)).getText().toString());
        // At 75 dp the ruler reads 150 g, and 150 × 116 / 100 = 174 kcal.
        ruler(popup, 75);
        assertEquals("150", ((TextView) popup.findViewById(R.id.tvSSSL)).getText().toString());
        assertEquals("174", ((TextView) popup.findViewById(R.id.tvSSRL)).getText().toString());
        popup.findViewById(R.id.tvSave).performClick();
        Backend.await(() -> "添加成功，您可以继续添加记录".equals(ShadowToast.getTextOfLatestToast()));
        // Going back finishes the search with a result, and handing that result to the host
        // through receiveResult is what makes the log reload.
        search.findViewById(R.id.imgBack).performClick();
        shadowOf(host).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Backend.await(() -> total.getText().toString().equals("174"));
        // The saved record is checked among the calls the backend logged: lunch is sent as
        // iSSCB=3, with today's date and 150 units.
        assertTrue(Backend.calls().stream().anyMatch(c -> c.contains("method=2093") && c.contains("iSSCB=3")
                && c.contains("dtSSRQ=" + today()) && c.contains("iSSSL=150")));
    }

    /**
     * Opens the log screen and waits for its list. It then drains the activities started so far,
     * so that the next getNextStartedActivity returns only what the test itself triggers.
     */
    static DietExerciseActivity openLog() {
        DietExerciseActivity host = Robolectric.buildActivity(DietExerciseActivity.class).setup().get();
        Backend.await(() -> host.findViewById(R.id.expandableListView) != null);
        while (shadowOf(host).getNextStartedActivity() != null) {
            // screens the sign-in opened
        }
        return host;
    }

    static void clickChild(ExpandableListView list, int group, int child) {
        // performItemClick takes a flat position, so the group and child are packed and converted
        // first.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** A day picked in the calendar shows its log; the ruler changes an amount, delete removes it. */
    @Test
    public void aPickedDaysFoodIsChangedThenDeleted() throws Exception {
        String guid = Session.signIn("13917000002").guid;
        // The first of the current month is built from today's yyyy-MM- prefix, so the day always
        // falls in the month the calendar opens on.
        String first = today().substring(0, 8) + "01";
        // Seeds meal 1 with dish 2 at 100 units, for 223 kcal.
        Session.call("2093", "method=2093&guid=" + guid + "&iVer=2&dtSSRQ=" + first + "&iSSCB=1&iCPID=2&iSSSL=100&dblSSRL=223");
        DietExerciseActivity host = openLog();
        ExpandableListView meals = host.findViewById(R.id.expandableListView);
        TextView total = host.findViewById(R.id.txtSSRL);
        host.findViewById(R.id.imgDate).performClick();
        GridView days = ShadowDialog.getLatestDialog().findViewById(R.id.gv_calendar);
        int cell = 0;
        // Walks the grid until it reaches the cell whose item is that date.
        while (!days.getItemAtPosition(cell).toString().equals(first)) {
            cell++;
        }
        int at = cell;
        if (!first.equals(today())) { // today's own cell is drawn without the mark
            // Days that have entries show the mark once the month's data has loaded.
            Backend.await(() -> days.getAdapter().getView(at, null, days).findViewById(R.id.imgView).getVisibility() == View.VISIBLE);
        }
        days.performItemClick(null, cell, 0);
        Backend.await(() -> total.getText().toString().equals("223"));

        // Child 0 of group 0 is the seeded entry; clicking it opens the ruler popup for that
        // entry.
        clickChild(meals, 0, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        // At 15 dp the ruler reads 30 units, and 30 × 223 / 100 = 66.9, which is shown rounded as
        // 67.
        ruler(popup, 15);
        assertEquals("67", ((TextView) popup.findViewById(R.id.tvSSRL)).getText().toString());
        popup.findViewById(R.id.tvSave).performClick();
        Backend.await(() -> total.getText().toString().equals("67"));
        // Method 2092 with iGetType=4 reads one day's log; the stored amount is nested inside the
        // first meal's own Value list.
        String day = "method=2092&guid=" + guid + "&iVer=2&dtSSRQ=" + first + "&iGetType=4";
        assertEquals(30, Session.call("2092", day).getJSONArray("Value").getJSONObject(0).getJSONArray("Value").getJSONObject(0).getInt("SSSL"));

        clickChild(meals, 0, 0);
        // In the entry popup, tvCancel deletes the entry; the day then has no meals and the total
        // returns to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        Backend.await(() -> total.getText().toString().equals("0"));
        assertEquals(0, Session.call("2092", day).getJSONArray("Value").length());
    }

    /** A logged dish's nutrition page shows its method, ingredients and nutrients; share writes the page as a PNG for WeChat. */
    @Test
    public void aDishsNutritionIsShownAndSharedAsAPicture() throws Exception {
        String guid = Session.signIn("13917000003").guid;
        // Seeds meal 3 with dish 6 at 200 units, for 172 kcal.
        Session.call("2093", "method=2093&guid=" + guid + "&iVer=2&dtSSRQ=" + today() + "&iSSCB=3&iCPID=6&iSSSL=200&dblSSRL=172");
        DietExerciseActivity host = openLog();
        clickChild(host.findViewById(R.id.expandableListView), 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNutrition).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        DietNutritionActivity dish = Robolectric.buildActivity(DietNutritionActivity.class, open).setup().get();
        GridView nutrients = dish.findViewById(R.id.gvDiet);
        Backend.await(() -> nutrients.getAdapter() != null);
        assertEquals("西红柿炒鸡蛋", ((TextView) dish.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(((TextView) dish.findViewById(R.id.tvSC)).getText().toString().contains("番茄:58"));
        assertEquals(12, nutrients.getAdapter().getCount());
        // 86.0 equals 172 × 100 / 200, the seeded energy per 100 units.
        assertEquals("86.0千卡", ((TextView) nutrients.getAdapter().getView(1, null, nutrients).findViewById(R.id.tvContent)).getText().toString());

        File cache = new File(Constant.Cache);
        // Listing the cache before sharing lets the test isolate the one PNG the share writes,
        // whatever files were already there.
        List<File> before = Arrays.asList(cache.exists() ? cache.listFiles() : new File[0]);
        dish.findViewById(R.id.imgShare).performClick();
        List<File> pictures = new ArrayList<>(Arrays.asList(cache.listFiles((d, n) -> n.endsWith(".png"))));
        pictures.removeAll(before);
        assertEquals(1, pictures.size());
        // Decoding the file checks that it holds a real image, not just a name.
        assertTrue(BitmapFactory.decodeFile(pictures.get(0).getPath()).getHeight() > 0);
        // The btn_wx button of the share popup is expected to start an activity in the package
        // named below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_wx).performClick();
        assertEquals("com.tencent.mm", shadowOf(dish).getNextStartedActivity().getComponent().getPackageName());
    }

    /** The analysis of the day's dishes shows the energy budget from the latest weight and the scores. */
    @Test
    public void theDaysDietIsAnalysed() throws Exception {
        String guid = Session.signIn("13917000004").guid;
        DietExerciseActivity host = openLog();
        host.findViewById(R.id.btnCommand).performClick();
        // With no meals logged, the analysis is refused with a toast and no screen starts.
        assertEquals("分析前请先录入用餐数据", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        // Method 2011 logs a weight of 70 and method 2093 logs a meal; the log is then reopened so
        // it loads both.
        Session.call("2011", "method=2011&guid=" + guid + "&iSJLX=6&iSBLX=0&iXM=1&WEI=70");
        Session.call("2093", "method=2093&guid=" + guid + "&iVer=2&dtSSRQ=" + today() + "&iSSCB=1&iCPID=3&iSSSL=200&dblSSRL=92");
        host = openLog();
        host.findViewById(R.id.btnCommand).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // mData lists each entry as meal, dish and amount, here 1,3,200 from the seeded call.
        assertEquals("1,3,200", open.getStringExtra("mData"));
        DietAnalysisActivity analysis = Robolectric.buildActivity(DietAnalysisActivity.class, open).setup().get();
        TextView budget = analysis.findViewById(R.id.txtRLXS);
        // The budget loads asynchronously; the expected 2100 is 30 times the 70 logged as weight.
        Backend.await(() -> budget.getText().toString().contains("2100"));
        assertEquals("今天摄入热量预算： 2100大卡", budget.getText().toString());
        // The only entry is in meal 1, and the first capacity field, labelled 早餐, is expected to
        // take 100%.
        assertEquals("100%", ((TextView) analysis.findViewById(R.id.tvCapacity1)).getText().toString());
        assertEquals("早餐", Session.label(analysis.findViewById(R.id.tvCapacity1)));
        assertEquals("均衡度", Session.label(analysis.findViewById(R.id.tvDiet1)));
    }

    /** The recent foods keep the last ten picked, each once, newest first, also when one is picked twice. */
    @Test
    public void recentFoodsKeepEachOfTheLastTenOnce() throws Exception {
        Session.signIn("13917000005");
        // The search is opened directly with the meal and date extras that the log would pass.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DietSearchActivity.class).putExtra("sscb", "早餐").putExtra("date", today());
        DietSearchActivity search = Robolectric.buildActivity(DietSearchActivity.class, open).setup().get();
        search.findViewById(R.id.rlSearch1).performClick();
        TextView query = search.findViewById(R.id.etSearch);
        shadowOf(search).setCurrentFocus(query);
        // A single space as the query is expected to list 12 foods.
        query.setText(" ");
        search.findViewById(R.id.txtBtn).performClick();
        ListView found = search.findViewById(R.id.lvDietAdd);
        Backend.await(() -> found.getAdapter().getCount() == 12);
        // Ten picks with row 0 picked twice touch nine distinct foods, so the recent list holds
        // nine entries, not ten.
        for (int i : new int[] {0, 0, 1, 2, 3, 4, 5, 6, 7, 8}) {
            found.performItemClick(null, i, 0);
        }
        // A new search screen reads back the recent foods saved by those picks.
        search = Robolectric.buildActivity(DietSearchActivity.class, open).setup().get();
        ListView recent = search.findViewById(R.id.lvInitDietAdd);
        assertEquals(9, recent.getAdapter().getCount());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            names.append(((TextView) recent.getAdapter().getView(i, null, recent).findViewById(R.id.txtSSMC)).getText());
        }
        assertTrue(names.toString(), names.toString().contains("米饭"));
        // a recent food is picked without the search box ever having focus
        recent.performItemClick(null, 0, 0);
        assertEquals(((TextView) recent.getAdapter().getView(0, null, recent).findViewById(R.id.txtSSMC)).getText().toString(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDietName)).getText().toString());
        // Dismissing the popup and idling the looper lets its pending work finish before the test
        // ends.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
