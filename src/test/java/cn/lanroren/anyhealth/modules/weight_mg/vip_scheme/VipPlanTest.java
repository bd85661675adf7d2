/*
 * Robolectric tests cover the paid diet and exercise plans of the weight module against the stub
 * backend. Each test signs in a new numbered user, usually seeds a profile and weighing with
 * WeightTest.profileAndWeighing, and buys plans through PurchaseArea before opening screens.
 * Assertions read view texts, list adapters, started intents, stored preferences and the call
 * strings Backend recorded; asynchronous loads are awaited with Backend.await, and idle moves the
 * main looper on while waiting.
 */
package cn.lanroren.anyhealth.modules.weight_mg.vip_scheme;

import static cn.lanroren.anyhealth.modules.weight_mg.WeightTest.profileAndWeighing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.modules.Home;
import cn.lanroren.anyhealth.modules.weight_mg.WeightActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.web.YouZhanWebViewActivity;
import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.PurchaseArea;

@RunWith(RobolectricTestRunner.class)
public class VipPlanTest {
    /**
     * Counter raised before each sign-in; the "1392000" prefix gives numbers such as
     * "13920000001", apart from WeightTest's "1391000…" numbers.
     */
    private static int users;
    private AccountArea.User user;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        Home.reset();
        user = Session.signIn("1392000" + String.format("%04d", ++users));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The device's current date as yyyy-MM-dd, the form the app uses for plan dates in extras,
     * preferences and calls.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void unpaidPlansOfferThePurchasePageAndTheHistory() {
        profileAndWeighing(user);
        WeightActivity weight = Home.open("体重管理", WeightActivity.class);
        // Without a purchase the no-VIP text is shown, and tapping a plan leads to the purchase
        // screen.
        Backend.await(() -> weight.findViewById(R.id.txtNoVipYDCJ).getVisibility() == View.VISIBLE);
        weight.findViewById(R.id.linearL_vip_exercise).performClick();
        OpenServiceActivity open = Home.next(weight, OpenServiceActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vip_exercise), text(open, R.id.txtTitle));
        open.findViewById(R.id.btnOpen).performClick();
        Intent pay = shadowOf(open).getNextStartedActivity();
        assertEquals(YouZhanWebViewActivity.class.getName(), pay.getComponent().getClassName());
        // The pay page is the backend root plus pay.aspx for product VIP22, the product bought as
        // the exercise plan in other tests.
        assertEquals(Backend.root() + "pay.aspx?service=VIP22", pay.getStringExtra("url"));
        open.findViewById(R.id.btnOpe).performClick();
        // The other button starts a screen with OutDate set to true.
        assertTrue(shadowOf(open).getNextStartedActivity().getBooleanExtra("OutDate", false));
    }

    @Test
    public void paidDietPlanListsTheWeekAndADayShowsItsMealsAndNutrition() {
        profileAndWeighing(user);
        // Buys one unit of VIP12, the diet plan.
        PurchaseArea.buy(user.guid, "VIP12", 1);
        WeightActivity weight = Home.open("体重管理", WeightActivity.class);
        Backend.await(() -> weight.findViewById(R.id.linearL_VipSSCJ).getVisibility() == View.VISIBLE);
        assertEquals("1624kcal", text(weight, R.id.txtJSSRL));
        weight.findViewById(R.id.linearL_vip_diet).performClick();
        Data7DietActivity week = Home.next(weight, Data7DietActivity.class);
        ListView days = week.findViewById(R.id.lvData);
        Backend.await(() -> days.getAdapter() != null);
        assertEquals(7, days.getAdapter().getCount());
        // The adapter's view for day 0 is built by hand and its right-hand part clicked, as the
        // list would.
        View first = days.getAdapter().getView(0, null, days).findViewById(R.id.rlRight);
        first.performClick();
        // Opening a day stores today's date in the "SFAnyhealth" prefs under "data7diet".
        assertEquals(today(), new ShareUtil(week, "SFAnyhealth").getStringValue("data7diet", ""));

        DietProgrammeActivity day = Home.next(week, DietProgrammeActivity.class);
        // The plan list may only exist after the layout is filled, so each failed check lets 100
        // ms pass.
        Backend.await(() -> day.findViewById(R.id.expandableListView) != null || idle());
        ExpandableListView shown = day.findViewById(R.id.expandableListView);
        // Three meal groups, the first holding two dishes.
        assertEquals(3, shown.getExpandableListAdapter().getGroupCount());
        assertEquals(2, shown.getExpandableListAdapter().getChildrenCount(0));
        // the budget is the need for the latest weight, 30 kcal per kg
        Backend.await(() -> day.findViewById(R.id.txtRLXS) != null && text(day, R.id.txtRLXS).equals("今天摄入热量预算： 1950大卡")
                || idle());
    }

    /**
     * Lets 100 ms of main-looper time run and returns false, so after || it only moves time on
     * while an await keeps checking.
     */
    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return false;
    }

    @Test
    public void dietHistoryListsThePlansMadeAndOpensOne() {
        profileAndWeighing(user);
        PurchaseArea.buy(user.guid, "VIP12", 1);
        // Opening the week makes a plan for today, which the history then lists as its one entry.
        Data7DietActivity week = Robolectric.buildActivity(Data7DietActivity.class).setup().get();
        Backend.await(() -> ((ListView) week.findViewById(R.id.lvData)).getAdapter() != null);
        week.findViewById(R.id.btnOpe).performClick();
        DietProgrammehistoryActivity history = Home.next(week, DietProgrammehistoryActivity.class);
        ListView plans = history.findViewById(R.id.lvDiet);
        Backend.await(() -> plans.getAdapter().getCount() == 1);
        shadowOf(plans).performItemClick(0);
        Intent open = shadowOf(history).getNextStartedActivity();
        // The history entry opens with today's date as dtCDRQ and a positive LSID.
        assertEquals(today(), open.getStringExtra("dtCDRQ"));
        assertTrue(open.getIntExtra("LSID", 0) > 0);
    }

    @Test
    public void plansWaitForHeightAndWeight() {
        // Both plans are bought, but this user has no profile or weighing.
        PurchaseArea.buy(user.guid, "VIP12", 1);
        PurchaseArea.buy(user.guid, "VIP22", 1);
        Data7DietActivity diet = Robolectric.buildActivity(Data7DietActivity.class).setup().get();
        Backend.await(() -> diet.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        assertEquals("您的身高,体重数据尚未完善，我们将在您的数据完善后开始为您推送膳食方案。", text(diet, R.id.txtEmpty));
        VipExerciseActivity exercise = Robolectric.buildActivity(VipExerciseActivity.class).setup().get();
        Backend.await(() -> exercise.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        assertEquals("您的身高,体重数据尚未完善，我们将在您的数据完善后开始为您推送运动方案。", text(exercise, R.id.txtEmpty));
        // Without height and weight neither screen asks the backend for a plan: no 3716 or 3721
        // call was made for this guid.
        assertTrue(Backend.calls().stream().noneMatch(c -> c.startsWith("method=3716&guid=" + user.guid) || c.startsWith("method=3721&guid=" + user.guid)));
    }

    @Test
    public void ingredientListShowsItsFixedGroups() {
        // Built with no user data, the ingredient list still has groups.
        DietProgrammeIdsActivity ids = Robolectric.buildActivity(DietProgrammeIdsActivity.class).setup().get();
        assertTrue(((ExpandableListView) ids.findViewById(R.id.expandableListView)).getExpandableListAdapter().getGroupCount() > 0);
    }

    @Test
    public void paidExerciseDayListsItsTasksAndIsMarkedDone() {
        profileAndWeighing(user);
        PurchaseArea.buy(user.guid, "VIP22", 1);
        WeightActivity weight = Home.open("体重管理", WeightActivity.class);
        Backend.await(() -> weight.findViewById(R.id.linearL_VipYDCJ).getVisibility() == View.VISIBLE);
        // For a paid exercise plan, home asks for today's plan with dtYDRQ set to today's date.
        assertTrue(Backend.calls().contains("method=3721&guid=" + user.guid + "&dtYDRQ=" + today()));
        weight.findViewById(R.id.linearL_vip_exercise).performClick();
        VipExerciseActivity exercise = Home.next(weight, VipExerciseActivity.class);
        ListView tasks = exercise.findViewById(R.id.lstTask);
        Backend.await(() -> tasks.getAdapter().getCount() == 2);
        // The plan's day counter starts at "1".
        assertEquals("1", text(exercise, R.id.txtVipTaskDate));
        View task = tasks.getAdapter().getView(0, null, tasks);
        // Each task shows a positive whole number of kcal, e.g. "250kcal"; "0kcal" or an empty
        // value fails.
        assertTrue(((TextView) task.findViewById(R.id.txtRLXH)).getText().toString().matches("[1-9]\\d*kcal"));
        exercise.findViewById(R.id.btnCompletion).performClick();
        // Marking the day done is saved and the status text changes once the backend answers.
        Backend.await(() -> text(exercise, R.id.txtTaskCompletionStatus).equals("今日任务已完成"));

        exercise.findViewById(R.id.txtContent).performClick();
        TaskHistoryActivity history = Home.next(exercise, TaskHistoryActivity.class);
        ExpandableListView stages = history.findViewById(R.id.expandList);
        Backend.await(() -> stages.getExpandableListAdapter().getGroupCount() > 0);
        // Today is the only day in the first stage.
        assertEquals(1, stages.getExpandableListAdapter().getChildrenCount(0));
        stages.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header and position 1 its first
        // child, today's entry.
        stages.performItemClick(null, 1, 0);
        // Picking a day closes the history with that day's date as YDRQ in the result.
        assertEquals(today(), shadowOf(history).getResultIntent().getStringExtra("YDRQ"));
    }
}
