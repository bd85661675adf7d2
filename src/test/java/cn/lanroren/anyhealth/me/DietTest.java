package cn.lanroren.anyhealth.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.me.diet_exercise.DietExerciseActivity;
import cn.lanroren.anyhealth.me.diet_exercise.DietSearchActivity;
import cn.lanroren.control.SFHorizontalScrollView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DietTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Moves a popup's ruler to dp and lets it settle, as the user's drag does. */
    static void ruler(Dialog popup, float dp) {
        SFHorizontalScrollView scroll = popup.findViewById(R.id.diet_scroll);
        scroll.scrollTo((int) (dp * scroll.getResources().getDisplayMetrics().density), 0);
        scroll.startScrollerTask();
        idle(300);
    }

    /** Jobs 1, 2, 4: the day's log, a meal's "+" opens the search, a food is added with the ruler, the log reloads. */
    @Test
    public void addingAFoodToLunchShowsItInTheDaysLog() throws Exception {
        Session.signIn("13917000001");
        DietExerciseActivity host = Robolectric.buildActivity(DietExerciseActivity.class).setup().get();
        Backend.await(() -> host.findViewById(R.id.expandableListView) != null);
        ExpandableListView meals = host.findViewById(R.id.expandableListView);
        TextView total = host.findViewById(R.id.txtSSRL);
        assertEquals("0", total.getText().toString());

        meals.getExpandableListAdapter().getGroupView(2, true, null, meals).findViewById(R.id.imgBtn).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("午餐", open.getStringExtra("sscb"));
        DietSearchActivity search = Robolectric.buildActivity(DietSearchActivity.class, open).setup().get();
        search.findViewById(R.id.rlSearch1).performClick();
        TextView query = search.findViewById(R.id.etSearch);
        shadowOf(search).setCurrentFocus(query);
        query.setText("米饭");
        search.findViewById(R.id.txtBtn).performClick();
        ListView found = search.findViewById(R.id.lvDietAdd);
        Backend.await(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        ruler(popup, 10);
        assertEquals("20", ((TextView) popup.findViewById(R.id.tvSSSL)).getText().toString());
        popup.findViewById(R.id.tvSave).performClick();
        Backend.await(() -> "添加成功，您可以继续添加记录".equals(ShadowToast.getTextOfLatestToast()));
        search.findViewById(R.id.imgBack).performClick();
        shadowOf(host).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Backend.await(() -> total.getText().toString().equals("3480"));
        assertTrue(Backend.calls().stream().anyMatch(c -> c.contains("method=2093") && c.contains("iSSCB=3")
                && c.contains("dtSSRQ=" + today()) && c.contains("iSSSL=20")));
    }

    static DietExerciseActivity openLog() {
        DietExerciseActivity host = Robolectric.buildActivity(DietExerciseActivity.class).setup().get();
        Backend.await(() -> host.findViewById(R.id.expandableListView) != null);
        return host;
    }

    static void clickChild(ExpandableListView list, int group, int child) {
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** Jobs 2, 3: a day picked in the calendar shows its log; the ruler changes an amount, delete removes it. */
    @Test
    public void aPickedDaysFoodIsChangedThenDeleted() throws Exception {
        String guid = Session.signIn("13917000002").guid;
        String first = today().substring(0, 8) + "01";
        Session.call("2093", "method=2093&guid=" + guid + "&iVer=2&dtSSRQ=" + first + "&iSSCB=1&iCPID=2&iSSSL=10&dblSSRL=2230");
        DietExerciseActivity host = openLog();
        ExpandableListView meals = host.findViewById(R.id.expandableListView);
        TextView total = host.findViewById(R.id.txtSSRL);
        host.findViewById(R.id.imgDate).performClick();
        GridView days = ShadowDialog.getLatestDialog().findViewById(R.id.gv_calendar);
        for (int i = 0; i < days.getCount(); i++) {
            if (days.getItemAtPosition(i).toString().equals(first)) {
                days.performItemClick(null, i, 0);
            }
        }
        Backend.await(() -> total.getText().toString().equals("2230"));

        clickChild(meals, 0, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        ruler(popup, 15);
        assertEquals("6690", ((TextView) popup.findViewById(R.id.tvSSRL)).getText().toString());
        popup.findViewById(R.id.tvSave).performClick();
        Backend.await(() -> total.getText().toString().equals("6690"));
        String day = "method=2092&guid=" + guid + "&iVer=2&dtSSRQ=" + first + "&iGetType=4";
        assertEquals(30, Session.call("2092", day).getJSONArray("Value").getJSONObject(0).getJSONArray("Value").getJSONObject(0).getInt("SSSL"));

        clickChild(meals, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        Backend.await(() -> total.getText().toString().equals("0"));
        assertEquals(0, Session.call("2092", day).getJSONArray("Value").length());
    }
}
