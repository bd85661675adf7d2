/*
 * Exercises the walk module under Robolectric against the stub backend: binding the phone
 * pedometer and its live count, honours and point claims, rankings with likes and paging, the
 * weekly report, the stored-day history and sharing the dashboard. Each test signs in its own
 * phone number and seeds data, either straight into the pedometer store through storeDay or
 * through backend calls. It then opens each screen by replaying the intent the previous screen
 * started. The backend starts once per class, and freshStores runs before each test; freshStores,
 * openWalk, text and more are also used by the run test.
 */
package cn.lanroren.anyhealth.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.base.LocalService;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealth.modules.Home;
import cn.lanroren.anyhealth.sys.SetHealthGoalsActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.pedometer.DataManager;
import cn.lanroren.pedometer.NotifyService;
import cn.lanroren.pedometer.PreferenceService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;

/** The walk module from the home grid: today's steps, binding the phone pedometer, the upload. */
@RunWith(RobolectricTestRunner.class)
public class WalkTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class; every test signs in a different phone number, so their
        // accounts do not mix.
        Backend.start();
    }

    @Before
    public void freshStores() throws Exception {
        Home.reset();
        // the pedometer store keeps its first context for the process too
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field cleared, the next DataManager.getInstance builds a new instance
        // from the current test's application.
        instance.set(null, null);
    }

    public static String day(int offset) {
        // Calendar.add rolls over months and years, so an offset of -1 on the 1st gives the last
        // day of the previous month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Dates are stored and sent as yyyy-MM-dd, the form the upload and history assertions
        // match.
        return SFDateUtil.getStringByFormat(c.getTime(), "yyyy-MM-dd");
    }

    /** A pedometer day as NotifyService stores it for the signed-in user. */
    static void storeDay(String date, int steps, float metres, float kcal, int effective) {
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth");
        PreferenceService ids = new PreferenceService(RuntimeEnvironment.getApplication());
        ids.setAppName(Constant.APPNAME);
        // The pedometer user id is the khbh int in the SFAnyhealth preferences, or 1001 when none
        // is stored, so the day is filed under that id.
        ids.setUserID(String.valueOf(prefs.getIntValue("khbh", 1001)));
        // Steps, metres, kcal and effective minutes come from the caller; the other figures are
        // fixed, with several set to effective plus 10.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).addTodaySpecificData(date, steps, metres, kcal, 1500,
                effective + 10, 600, effective + 10, 300, effective, effective, kcal, 0);
        // One fixed minute segment per day. The upload test expects 480 and 481 as 28800 and
        // 28860, sixty times each, and 120, 90 and 4.5 passed through.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).addTodayData(date, 10, 480, 481, 120, 90f, 4.5f);
    }

    /** Opens the walk module from the home screen's module grid as the user taps it. */
    public static TodayMovementActivity openWalk() {
        // Goes through the home grid's 健走 entry rather than building the activity directly.
        return Home.open("健走", TodayMovementActivity.class);
    }

    public static String text(Activity a, int id) {
        // Throws ClassCastException when the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** LocalService and its NotifyService as the system binds them; returns the step counter. */
    static NotifyService services() {
        Application app = RuntimeEnvironment.getApplication();
        // Each service's binder is registered with the shadow application, so a bindService for
        // that component connects to these very instances.
        NotifyService steps = Robolectric.buildService(NotifyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotifyService.class), steps.onBind(null));
        LocalService local = Robolectric.buildService(LocalService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), local.onBind(null));
        // Idling delivers the pending service connections before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return steps;
    }

    @Test
    public void bindingThePhonePedometerShowsTodayAndUploadsTheDays() throws Exception {
        AccountArea.User user = Session.signIn("13900001401");
        NotifyService steps = services();
        // Yesterday is stored before the dashboard opens; it is checked in the upload at the end.
        storeDay(day(-1), 8000, 5600, 310.5f, 40);

        TodayMovementActivity today = openWalk();
        // no sport device yet: the fragment offers to bind one
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Intent picker = shadowOf(today).getNextStartedActivityForResult().intent;
        assertEquals("sport", picker.getStringExtra("category"));
        org.robolectric.android.controller.ActivityController<DeviceAllActivity> picking =
                Robolectric.buildActivity(DeviceAllActivity.class, picker).setup();
        DeviceAllActivity devices = picking.get();
        ExpandableListView list = devices.findViewById(R.id.expandableListView);
        // Group 0, child 0 of the device list is expected to be the phone pedometer.
        View phone = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("手机计步", ((TextView) phone.findViewById(R.id.txtName)).getText().toString());
        phone.findViewById(R.id.imgBind).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
        assertTrue(devices.isFinishing());
        // The picker is destroyed before its result is handed back, as after a finish.
        picking.destroy();
        shadowOf(today).receiveResult(picker, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the phone counts: its live count reaches the screen
        steps.sendNotification(0, "3050");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3050", text(today, R.id.txtCircleStep));
        // reaching the goal is announced once a day
        steps.sendNotification(2, "");
        steps.sendNotification(2, "");
        shadowOf(Looper.getMainLooper()).idle();
        int goal = 0;
        // Counts the posted notifications whose content text is the goal message.
        for (android.app.Notification n : shadowOf((NotificationManager) today.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            goal += "恭喜您今天的运动目标已达到，继续保持哦！".equals(String.valueOf(shadowOf(n).getContentText())) ? 1 : 0;
        }
        assertEquals(1, goal);
        today.findViewById(R.id.btnSet_Target).performClick();
        assertEquals(SetHealthGoalsActivity.class.getName(), shadowOf(today).getNextStartedActivity().getComponent().getClassName());
        // the phone pedometer is no external device: the device button opens the picker again
        today.findViewById(R.id.imgDevice).performClick();
        assertEquals(DeviceAllActivity.class.getName(), shadowOf(today).getNextStartedActivity().getComponent().getClassName());

        // the next visit shows today's stored km, effective minutes and kcal and uploads both days
        storeDay(day(0), 3000, 2100, 120.25f, 12);
        TodayMovementActivity again = openWalk();
        // Today's stored 3000 steps do not replace the live 3050 on the circle.
        assertEquals("3050", text(again, R.id.txtCircleStep));
        // Stored 2100 m shows as 2.10 km, and 120.25 kcal shows as 120.
        assertEquals("2.10", text(again, R.id.txtDistance));
        assertEquals("12", text(again, R.id.txtCircleTime));
        assertEquals("120", text(again, R.id.txtCircleCal));
        // Both days are uploaded: 8000 + 3000 = 11000 steps and 5600 + 2100 = 7700 m in the 3125
        // totals.
        Backend.await(() -> Session.call("3125", "method=3125&guid=" + user.guid).optInt("SJBS") == 11000);
        assertEquals(7700, Session.call("3125", "method=3125&guid=" + user.guid).getInt("BXJL"));
        // a past day goes with its minute segments, calories to the fraction
        boolean segments = false;
        for (String call : Backend.calls()) {
            // Any call for yesterday carrying the stored segment sets the flag; |= keeps it set
            // through later calls.
            segments |= call.contains("dtCLSJ=" + day(-1)) && call.contains("&aiKSSJ=28800&aiJSSJ=28860&aiHDZT=10&aiSJBS=120&aiBXJL=90&adblRLXH=4.5");
        }
        assertTrue(segments);
    }

    /** Taps an item of the dashboard's "more" popup. */
    static void more(TodayMovementActivity today, int item) {
        // Opens the popup from imgOpe, then clicks the item inside the latest popup window.
        today.findViewById(R.id.imgOpe).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Days of walking stored and uploaded by the app's pedometer upload. */
    static void walked(AccountArea.User user, int days, int metresADay) {
        // Stores only days before today, from yesterday back to days ago.
        for (int i = 1; i <= days; i++) {
            // Steps are one and a half times the metres, with integer division: 10000 m gives
            // 15000 steps.
            storeDay(day(-i), metresADay * 3 / 2, metresADay, 500, 60);
        }
        // Runs the app's own upload of the stored days.
        WalkDataUpload.synchStepData(RuntimeEnvironment.getApplication(), false, true);
        // Waits until the 3125 distance total covers all days: 12 days of 10000 m gives 120000.
        Backend.await(() -> Session.call("3125", "method=3125&guid=" + user.guid).optInt("BXJL") == days * metresADay);
    }

    /** The pager's page for the given statistics item (TJXM). */
    static View page(android.support.v4.app.FragmentActivity a, int item) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments without arguments are skipped; the first one with a matching TJXM is
            // returned.
            if (f.getArguments() != null && f.getArguments().getInt("TJXM") == item) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + item);
    }

    @Test
    public void honoursShowTheUploadedWalkAndItsPointsAreClaimedOnce() throws Exception {
        AccountArea.User user = Session.signIn("13900001402");
        services();
        // Records the phone pedometer as a sport device before the dashboard opens.
        DataHelper.insertDeviceInfo(RuntimeEnvironment.getApplication(), "手机计步", "手机计步", "", "", "sport", "26-01-01");
        // Uploads 12 days: 12 × 15000 = 180000 steps and 120000 m.
        walked(user, 12, 10000);

        // the dashboard greets the new walk honour once
        TodayMovementActivity today = openWalk();
        // Polls until the latest dialog is one with a txtGrade view, the honour greeting.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtGrade) != null);
        assertEquals("熟手", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtGrade)).getText().toString());
        assertEquals("30公里", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDistance)).getText().toString());
        assertEquals("健走之星", new ShareUtil(today, "SFAnyhealth").getStringValue("WalkGrade", ""));

        more(today, R.id.lineWalkHoner);
        Intent next = shadowOf(today).getNextStartedActivity();
        MovementHonerActivity honours = Robolectric.buildActivity(MovementHonerActivity.class, next).setup().get();
        // 180000 is the steps of all 12 uploaded days.
        Backend.await(() -> text(honours, R.id.txtSJBS).equals("180000"));
        assertEquals("健走之星", text(honours, R.id.txtGradeName));
        // 120000 m shows as 120.0 km.
        assertEquals("120.0", text(honours, R.id.txtBXJL));
        assertEquals("相当于北京到天津1.0倍", text(honours, R.id.txtBXJLCompare));
        assertEquals("14.0", text(honours, R.id.txtHDSJ));
        int before = user.points;
        honours.findViewById(R.id.btnGetPoint).performClick();
        // Waits for the account to gain 120 points, the same figure as the 120 km shown.
        Backend.await(() -> user.points == before + 120);
        assertEquals(View.INVISIBLE, honours.findViewById(R.id.btnGetPoint).getVisibility());

        // a second claim of the same kilometres gets the service's refusal
        MovementHonerActivity again = Robolectric.buildActivity(MovementHonerActivity.class, next).setup().get();
        Backend.await(() -> text(again, R.id.txtSJBS).equals("180000"));
        again.findViewById(R.id.btnGetPoint).performClick();
        Backend.await(() -> "暂无可领取的积分".equals(ShadowToast.getTextOfLatestToast()));
        // The refused claim leaves the points unchanged.
        assertEquals(before + 120, user.points);
    }

    @Test
    public void ranksListFollowedWalkersAndLikesToggle() throws Exception {
        AccountArea.User me = Session.signIn("13900001403");
        services();
        AccountArea.User friend = Session.register("13900001404", "secret");
        // The follow is set directly on the stub account, not through the app.
        me.follows.add(friend.uid);
        // Friend: 9000 steps and 3600 effective seconds today; me: 5000 steps and 1800 seconds.
        Session.call("3122", "method=3122&guid=" + friend.guid + "&dtCLSJ=" + day(0) + "&iSJBS=9000&iBXJL=6300&iYXSJ=3600");
        Session.call("3122", "method=3122&guid=" + me.guid + "&dtCLSJ=" + day(0) + "&iSJBS=5000&iBXJL=3500&iYXSJ=1800");

        TodayMovementActivity today = openWalk();
        more(today, R.id.lineWalkRank);
        WalkTodayRankActivity rank = Robolectric.buildActivity(WalkTodayRankActivity.class,
                shadowOf(today).getNextStartedActivity()).setup().get();
        ListView list = rank.findViewById(R.id.lvTodayRank);
        // Waits for a single row; that row shows the friend's 9000.
        Backend.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("9000", ((TextView) row.findViewById(R.id.txtItemPMSJ)).getText().toString());
        row.findViewById(R.id.lineGood).performClick();
        // Row 0 is inflated again after the like, so its count reflects the adapter's new data.
        Backend.await(() -> "1".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtGoodCount)).getText().toString()));

        // ten runners ahead of me: my own row is pinned below the all-time run list, in km
        for (int i = 0; i < 10; i++) {
            // Ten runners two days ago with 9000 to 9009 m, all ahead of my 2500 m.
            AccountArea.User runner = Session.register("1390000150" + i, "secret");
            Session.call("3072", "method=3072&guid=" + runner.guid + "&dtCLSJ=" + day(-2) + " 07:00:00&iYDJL=" + (9000 + i));
        }
        Session.call("3072", "method=3072&guid=" + me.guid + "&dtCLSJ=" + day(-2) + " 07:00:00&iYDJL=2500");
        // from the run tab, the historical rank opens on its run tab
        ((ViewPager) rank.findViewById(R.id.vPager)).setCurrentItem(1);
        rank.findViewById(R.id.btnOpe).performClick();
        Intent history = shadowOf(rank).getNextStartedActivity();
        assertEquals(13, history.getIntExtra("TJXM", 0));
        WalkRankActivity all = Robolectric.buildActivity(WalkRankActivity.class, history).setup().get();
        // The historical rank opens on page 1, the page for the TJXM it was given.
        assertEquals(1, ((ViewPager) all.findViewById(R.id.vPager)).getCurrentItem());
        View run = page(all, 13);
        Backend.await(() -> run.findViewById(R.id.lineme).getVisibility() == View.VISIBLE);
        // Ten runners ahead put me 11th, and 2500 m shows as 2.50 km.
        assertEquals("11", ((TextView) run.findViewById(R.id.txtRank)).getText().toString());
        assertEquals("2.50", ((TextView) run.findViewById(R.id.txtPMSJ)).getText().toString());
        assertEquals("公里", ((TextView) run.findViewById(R.id.txtUnit)).getText().toString());

        // the walk tab, friends scope, effective minutes: the friend's hour
        ((ViewPager) all.findViewById(R.id.vPager)).setCurrentItem(0);
        // On the walk tab the page has TJXM 4.
        View walk = page(all, 4);
        ListView friends = walk.findViewById(R.id.lvFriendRank);
        // Before the friends scope is chosen, the list shows 10 rows.
        Backend.await(() -> friends.getAdapter().getCount() == 10);
        walk.findViewById(R.id.btnRangFriend).performClick();
        Backend.await(() -> friends.getAdapter().getCount() == 1);
        // The friend's 3600 effective seconds show as 60 minutes.
        assertEquals("60", ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.txtItemPMSJ)).getText().toString());
    }

    private static int star(Activity a, int id) {
        // Gives the resource the image's drawable was created from, so full, half and dark stars
        // can be told apart.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theWeeklyReportSumsTheUploadedWeekAgainstTheGoals() throws Exception {
        AccountArea.User me = Session.signIn("13900001405");
        new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth").setStringValue("nickName", "小周");
        // 14 days of 3400 m, each with 5100 steps and 60 effective minutes.
        walked(me, 14, 3400);

        // the host starts the report for the week of a week ago
        WalkWeekyActivity weekly = Robolectric.buildActivity(WalkWeekyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalkWeekyActivity.class).putExtra("dtTime", day(-7))).setup().get();
        // The week from day(-7) sums seven stored days: 7 × 5100 = 35700 steps.
        Backend.await(() -> text(weekly, R.id.txtTotalSteps).equals("35700"));
        assertEquals("@小周，您好！", text(weekly, R.id.txtNickName));
        // 7 × 60 = 420 effective minutes, and 35700 / 7 = 5100 steps a day.
        assertEquals("420", text(weekly, R.id.txtTotal_EffectTime));
        assertEquals("5100", text(weekly, R.id.txtAVGSteps));
        assertEquals("0", text(weekly, R.id.txtTargetDays));
        // 51 points: two stars and a half, 100 points: five stars
        assertEquals(R.mipmap.star, star(weekly, R.id.imgWalk_Amount2));
        assertEquals(R.mipmap.halfdarkstar, star(weekly, R.id.imgWalk_Amount3));
        assertEquals(R.mipmap.darkstar, star(weekly, R.id.imgWalk_Amount4));
        assertEquals(R.mipmap.star, star(weekly, R.id.imgWalk_Effect5));
    }

    @Test
    public void walkHistoryListsTheStoredDaysNewestFirst() throws Exception {
        Session.signIn("13900001407");
        services();
        // Stored oldest first; the list is expected newest first.
        storeDay(day(-2), 6000, 4200, 200.5f, 30);
        storeDay(day(-1), 8000, 5600, 310.5f, 40);

        TodayMovementActivity today = openWalk();
        more(today, R.id.linearL_Sport_History);
        MovementHistoryActivity history = Robolectric.buildActivity(MovementHistoryActivity.class,
                shadowOf(today).getNextStartedActivity()).setup().get();
        ListView days = history.findViewById(R.id.lvWalkHistory);
        assertEquals(2, days.getAdapter().getCount());
        View row = days.getAdapter().getView(0, null, days);
        // Row 0 is yesterday, with dashes shown as slashes; 5600 m shows as 5.60 km and 310.5 kcal
        // as 310.50.
        assertEquals(day(-1).replace("-", "/"), ((TextView) row.findViewById(R.id.txtTime)).getText().toString());
        assertEquals("8000", ((TextView) row.findViewById(R.id.txtStep)).getText().toString());
        assertEquals("5.60", ((TextView) row.findViewById(R.id.txtDistance)).getText().toString());
        assertEquals("310.50", ((TextView) row.findViewById(R.id.txtXHRL)).getText().toString());
    }

    @Test
    public void sharingTheDashboardHandsQQThePictureOfItsHeader() throws Exception {
        Session.signIn("13900001408");
        services();
        TodayMovementActivity today = openWalk();
        // "don't ask again" on the bind prompt: the next visit asks nothing
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) ask.findViewById(R.id.chk)).setChecked(true);
        // Cancels the prompt with the checkbox ticked.
        ask.findViewById(R.id.btnCancel).performClick();
        openWalk();
        // Any dialog besides the first prompt must lack the checkbox, so the second visit showed
        // no bind prompt.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(d == ask || d.findViewById(R.id.chk) == null);
        }
        // The opt-out is stored as step = 1 in SFAnyhealth.
        assertEquals(1, new ShareUtil(today, "SFAnyhealth").getIntValue("step", 0));
        more(today, R.id.lineWalkShare);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_qq).performClick();
        Intent qq = shadowOf(today).getNextStartedActivityForResult().intent;
        String picture = qq.getStringExtra(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        // The picture is saved as a PNG under the app's cache path.
        assertTrue(picture.startsWith(Constant.Cache) && picture.endsWith(".png"));
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(picture);
        View header = today.findViewById(R.id.linearL);
        // The saved bitmap has the header's exact width and height.
        assertEquals(header.getWidth(), saved.getWidth());
        assertEquals(header.getHeight(), saved.getHeight());
    }

    @Test
    public void todaysRankPagesByTenUntilAllAreLoaded() throws Exception {
        AccountArea.User me = Session.signIn("13900001409");
        services();
        for (int i = 0; i < 12; i++) {
            // Registers 13900001600 to 13900001611, each followed by me.
            AccountArea.User friend = Session.register(String.format("139000016%02d", i), "secret");
            me.follows.add(friend.uid);
            // Steps 1000 to 1011, so the top row should be 1011.
            Session.call("3122", "method=3122&guid=" + friend.guid + "&dtCLSJ=" + day(0) + "&iSJBS=" + (1000 + i));
        }
        TodayMovementActivity today = openWalk();
        more(today, R.id.lineWalkRank);
        WalkTodayRankActivity rank = Robolectric.buildActivity(WalkTodayRankActivity.class,
                shadowOf(today).getNextStartedActivity()).setup().get();
        WalkTodayRankFragment walk = null;
        for (android.support.v4.app.Fragment f : rank.getSupportFragmentManager().getFragments()) {
            // The walk page is the fragment with TJXM 1; a later match replaces an earlier one.
            walk = f.getArguments().getInt("TJXM") == 1 ? (WalkTodayRankFragment) f : walk;
        }
        ListView list = walk.getView().findViewById(R.id.lvTodayRank);
        Backend.await(() -> list.getAdapter().getCount() == 10);
        // The first page holds 10 rows, highest steps first.
        assertEquals("1011", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtItemPMSJ)).getText().toString());

        // pulling up loads the next page, then tells that all are loaded
        walk.onFooterRefresh(null);
        // Lets work delayed up to one second after the pull run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The second page adds the last two friends, making 12.
        Backend.await(() -> list.getAdapter().getCount() == 12);
        walk.onFooterRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A further pull finds no more rows and shows the AllLoad toast.
        Backend.await(() -> rank.getString(R.string.AllLoad).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getCount());
        // pulling down starts again from the first page
        walk.onHeaderRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A header refresh reloads from the first page, back to 10 rows.
        Backend.await(() -> list.getAdapter().getCount() == 10);
    }
}
