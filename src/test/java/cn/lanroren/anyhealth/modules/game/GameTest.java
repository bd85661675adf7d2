/*
 * Drives the game screens from the home module grid, with a fresh user for most steps. Games are
 * created through the form or straight through Session calls, then found and joined by another
 * user, ranked by posted steps, quit, shared, listed in history, commented on, and offered by
 * invitation, QR code or chat. Static helpers do the repeated steps: open the hub, type or pick in
 * dialogs, wait for lists to fill, build the screen that was just started, and find games by name.
 * Before each test the pedometer's DataManager holder is cleared, and signIn gives each user a
 * numbered phone number and a complete profile.
 */
package cn.lanroren.anyhealth.modules.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.control.wheel.WheelView;
import cn.lanroren.pedometer.DataManager;

import java.lang.reflect.Field;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.GameArea;

/** Games: the hub, create, open games, detail and ranking, join, quit, share, history, comments, invite. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Shared by signIn and the chat test's register, so every user in the class run gets a
     * distinct number.
     */
    private static int mobiles;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /** Each test starts as a new process would: the pedometer's shared helper is built again from the app in use. */
    @Before
    public void freshProcess() throws Exception {
        reset();
    }

    static void reset() throws Exception {
        // Both the static instance and mContext are cleared. Clearing only one would leave the
        // helper tied to the application of an earlier test.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DataManager.mContext = null;
    }

    /** A signed-in user with a complete profile, so the home screen asks nothing before a game opens. */
    static AccountArea.User signIn() throws Exception {
        AccountArea.User user = Session.signIn("1391500" + String.format("%04d", ++mobiles));
        // Stores WEI and HEI for the user through call 2011, then khxb and birthDay in the
        // SFAnyhealth preferences, so that the home screen opens the game module without asking
        // first.
        Session.call("2011", "method=2011&guid=" + user.guid + "&iSJLX=6&iSBLX=1&iXM=1&WEI=65&HEI=170");
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth");
        prefs.setIntValue("khxb", 1);
        prefs.setStringValue("birthDay", "1990-01-01");
        return user;
    }

    /**
     * Reads the latest dialog on every call, so a view must be looked up after the dialog holding
     * it has been shown.
     */
    static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Taps a form row, types into the input dialog it opens and confirms. */
    static void type(Activity a, int row, String text) {
        // The row opens the input dialog, and its edtString and btnOK are looked up only after the
        // tap.
        a.findViewById(row).performClick();
        ((EditText) inDialog(R.id.edtString)).setText(text);
        inDialog(R.id.btnOK).performClick();
    }

    /** Taps a row that opens a one-wheel picker, turns the wheel to item and confirms. */
    static void pick(Activity a, int row, int item) {
        // setCurrentItem takes an index, not a value. On the user limit wheel, index 12 is the
        // entry that the tests later read back as 300.
        a.findViewById(row).performClick();
        ((WheelView) inDialog(R.id.wheelString)).setCurrentItem(item);
        inDialog(R.id.btnOK).performClick();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // The next started intent must name type exactly. Unlike Home.next, the controller is not
        // kept, so these screens are never paused or destroyed by the helpers.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A view in the newest window shown (a popup menu). */
    @SuppressWarnings("unchecked")
    static View window(int id) throws Exception {
        // Popup menus are not part of any activity's views, so the root views held by
        // WindowManagerGlobal are read by reflection. Searching from the end returns the id from
        // the newest window that has it.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field field = global.getClass().getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> views = (List<View>) field.get(global);
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(id) != null) {
                return views.get(i).findViewById(id);
            }
        }
        throw new AssertionError("no window shows " + id);
    }

    static ListView list(Activity a, int id, int rows) {
        ListView list = a.findViewById(id);
        // Waits until the adapter exists and holds at least rows items. rows is only a minimum,
        // and more items may be present.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        return list;
    }

    static View row(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so the row
        // reflects the adapter's current data and works for any position.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void tap(ListView list, int position) {
        // The same number is passed as position and id, so a listener reading either one gets the
        // row index.
        list.performItemClick(row(list, position), position, position);
    }

    static String day(int offset) {
        // Gives today plus offset days in the default time zone, formatted as the create call
        // sends dates. For example, day(0) to day(6) spans a week-long game.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The game hub, opened from the home screen's module grid. */
    static GameActivity hub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gvModule);
        // Waits until the grid has more than one cell, then builds each cell from the adapter to
        // read its label.
        Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        Adapter modules = grid.getAdapter();
        for (int i = 0; i < modules.getCount(); i++) {
            View cell = modules.getView(i, null, grid);
            // The cell labelled 比赛 is tapped on its lineModule. If no cell matches, next fails on
            // the wrong intent or on none.
            if ("比赛".equals(text(cell, R.id.txtGNMC))) {
                cell.findViewById(R.id.lineModule).performClick();
                break;
            }
        }
        GameActivity hub = next(main, GameActivity.class);
        // The hub opens with a dialog showing, and the helper returns only once that dialog is no
        // longer shown.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return hub;
    }

    /** Creates a personal game through the create form, starting today (dates picked on the wheels). */
    static void createGame(GameActivity hub, String name, int limitItem) {
        hub.findViewById(R.id.btnMyCreatGame).performClick();
        GameCreatActivity form = next(hub, GameCreatActivity.class);
        type(form, R.id.relBSMC, name);
        // Sets the start date to today on the wheels, and the check below confirms the form turned
        // them into today's date.
        date(form, R.id.relStartDate, 0);
        assertEquals(day(0), ((TextView) form.findViewById(R.id.txtStartDate)).getText().toString());
        // limitItem is a wheel index. The tests here use 0 and 12.
        pick(form, R.id.llUserLimit, limitItem);
        form.findViewById(R.id.btnCreatGame).performClick();
        // Creating asks for confirmation first. The positive button sends the request, and the
        // form finishes only after the backend's answer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(form::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
    }

    /** A personal open game of u's, from today for a week, as the create form sends it. */
    static int newGame(AccountArea.User u, String name) throws Exception {
        // Sends the same fields the create form sends, running from day(0) to day(6). The id is
        // then looked up by name, so each name must be unique among u's games.
        Session.call("3106", "method=3106&guid=" + u.guid + "&bOrgFlag=false&bGPBZ=false&sBSMC=" + name
                + "&iBSLX=1&iBSJF=0&iCJJF=0&dtKSRQ=" + day(0) + "&dtJSRQ=" + day(6) + "&sJSSM=&iRSXZ=0&iBSXM=1");
        return gameId(u, name);
    }

    /** The detail screen of the hub's first game. */
    static GamePalyActivity firstGame() {
        GameActivity hub = hub();
        // Waits for at least one game in the hub list and taps row 0, so the caller's game must be
        // first in the signed-in user's hub.
        tap(list(hub, R.id.lvRFGame, 1), 0);
        return detail(hub);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a date row and turns its year, month and day wheels to today + offset days. */
    static void date(Activity form, int row, int offset) {
        form.findViewById(row).performClick();
        Calendar c = Calendar.getInstance();
        // The year wheel counts from the current year, the month wheel from January as 0, and the
        // day wheel from the 1st as 0. For example, offset 31 from the 15th of a 30-day month
        // lands on the 16th of the next month, which is day index 15.
        c.add(Calendar.DATE, offset);
        ((WheelView) inDialog(R.id.wheelDateYear)).setCurrentItem(c.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
        ((WheelView) inDialog(R.id.wheelDateMonth)).setCurrentItem(c.get(Calendar.MONTH));
        ((WheelView) inDialog(R.id.wheelDateDay)).setCurrentItem(c.get(Calendar.DATE) - 1);
        inDialog(R.id.btnOK).performClick();
    }

    static int gameId(AccountArea.User u, String name) throws Exception {
        // Lists u's own games through call 3101 and returns the BSID of the first game whose BSMC
        // equals name, failing if none does.
        JSONObject mine = Session.call("3101", "method=3101&guid=" + u.guid + "&bOrgFlag=false&bGPBZ=false");
        for (int i = 0; i < mine.getJSONArray("Value").length(); i++) {
            if (name.equals(mine.getJSONArray("Value").getJSONObject(i).getString("BSMC"))) {
                return mine.getJSONArray("Value").getJSONObject(i).getInt("BSID");
            }
        }
        throw new AssertionError(name + " not found");
    }

    static void walk(AccountArea.User u, int steps) {
        // Posts today's step count for u. iBXJL is steps times 7 over 10 in integer arithmetic, so
        // 9000 steps give 6300.
        Session.call("3122", "method=3122&guid=" + u.guid + "&dtCLSJ=" + day(0) + " 00:00:00&iSJBS=" + steps
                + "&iBXJL=" + steps * 7 / 10 + "&iHDSJ=0&iYXSJ=0&dblRLXH=0");
    }

    static GamePalyActivity detail(Activity from) {
        GamePalyActivity play = next(from, GamePalyActivity.class);
        // The detail screen counts as loaded once tvCategory has text, which several tests then
        // read.
        Backend.await(() -> ((TextView) play.findViewById(R.id.tvCategory)).length() > 0);
        return play;
    }

    @Test
    public void hubOpensFromTheHomeGridWithMyGamesAndItsMenuLeadsOn() throws Exception {
        AccountArea.User me = signIn();
        GameActivity hub = hub();
        createGame(hub, "周末健走", 0);
        // The form was built on its own and does not resume the hub, so onResume is called
        // directly to reload the list.
        hub.onResume();
        ListView games = list(hub, R.id.lvRFGame, 1);
        assertEquals("周末健走", text(row(games, 0), R.id.tvGameName));
        assertEquals("我创建的", text(row(games, 0), R.id.tvCreateGame));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.rlGame).getVisibility());

        // imgOpe opens a popup menu whose items are found through window. The menu is opened again
        // before the second item is tapped.
        hub.findViewById(R.id.imgOpe).performClick();
        window(R.id.llHistoryGame).performClick();
        next(hub, GameHistoryActivity.class);
        hub.findViewById(R.id.imgOpe).performClick();
        window(R.id.llMyRunGroup).performClick();
        RGameActivity groups = next(hub, RGameActivity.class);
        assertTrue(groups.getIntent().getBooleanExtra("isQY", false));
    }

    @Test
    public void aGameCreatedByOneUserIsFoundJoinedAndRankedByAnother() throws Exception {
        AccountArea.User maker = signIn();
        GameActivity hub = hub();
        // Picking wheel index 12 must store a 300-player limit, which call 3105 reports as RSXZ.
        createGame(hub, "三百人赛", 12);
        int id = gameId(maker, "三百人赛");
        assertEquals(300, Session.call("3105", "method=3105&guid=" + maker.guid + "&iBSID=" + id).getInt("RSXZ"));

        // A second user opens their own hub and then the list of open games, to find and join the
        // maker's game.
        AccountArea.User player = signIn();
        GameActivity other = hub();
        other.findViewById(R.id.btnMyJionGame).performClick();
        GameJoinActivity open = next(other, GameJoinActivity.class);
        ListView games = list(open, R.id.lvRFGame, 1);
        int position = 0;
        // The backend is shared by the whole class, so other games may come before this one. The
        // rows are scanned by name.
        while (!"三百人赛".equals(text(row(games, position), R.id.tvGameName))) {
            position++;
        }
        tap(games, position);
        GamePalyActivity play = detail(open);
        // Before anyone joins, only the maker counts, so the category text ends in 1/300.
        assertTrue(((TextView) play.findViewById(R.id.tvCategory)).getText().toString().endsWith("人数：1/300"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.btnJoinGame).getVisibility());
        play.findViewById(R.id.btnJoinGame).performClick();
        Backend.await(play::isFinishing);
        assertEquals("参赛成功", ShadowToast.getTextOfLatestToast());

        // Steps are posted straight to the backend. The ranking must put the player's 9000 above
        // the maker's 4000, with the player's nickname first.
        walk(maker, 4000);
        walk(player, 9000);
        // The hub is resumed by hand so its own list reloads and shows the game just joined.
        other.onResume();
        ListView mine = list(other, R.id.lvRFGame, 1);
        tap(mine, 0);
        GamePalyActivity ranking = detail(other);
        ListView rows = list(ranking, R.id.lvRFGame, 2);
        assertEquals(player.nickname, text(row(rows, 0), R.id.tvGameName));
        assertEquals("9000步", text(row(rows, 0), R.id.tvPeopleNum));
        assertEquals("4000步", text(row(rows, 1), R.id.tvPeopleNum));
    }

    @Test
    public void aPlayerQuitsAGameFromItsDetailAndLandsOnTheHub() throws Exception {
        // The maker creates the game, and the player joins through call 3108 rather than the
        // screen. The player then opens it as their hub's first game.
        int id = newGame(signIn(), "退赛测试");
        AccountArea.User player = signIn();
        Session.call("3108", "method=3108&guid=" + player.guid + "&iBSID=" + id);
        GamePalyActivity play = firstGame();
        assertTrue(shown(play, R.id.btnExit));
        assertFalse(shown(play, R.id.btnJoinGame));
        play.findViewById(R.id.btnExit).performClick();
        Backend.await(play::isFinishing);
        assertEquals("退赛成功", ShadowToast.getTextOfLatestToast());
        // After quitting, the detail screen starts the hub again, and call 3105 no longer reports
        // the player as joined.
        assertEquals(GameActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Session.call("3105", "method=3105&guid=" + player.guid + "&iBSID=" + id).getBoolean("JOIN"));
    }

    @Test
    public void sharingAGameSavesItsPictureAndHandsItToQq() throws Exception {
        newGame(signIn(), "分享测试");
        GamePalyActivity play = firstGame();
        // txtContent opens the share popup. Its btn_qq item starts the share activity with the
        // path of a saved picture.
        play.findViewById(R.id.txtContent).performClick();
        window(R.id.btn_qq).performClick();
        Intent share = shadowOf(play).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", share.getComponent().getPackageName());
        String path = share.getStringExtra(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        assertTrue(path.startsWith(Constant.Cache) && path.endsWith(".png"));
        android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(path);
        // The decoded picture must be exactly as tall as relTitleLay and llShape together.
        assertEquals(play.findViewById(R.id.relTitleLay).getHeight() + play.findViewById(R.id.llShape).getHeight(),
                picture.getHeight());
    }

    @Test
    public void anEndedGameIsInTheHistoryAndOnlyTakesComments() throws Exception {
        AccountArea.User maker = signIn();
        // GameArea.end closes the game on the stub backend, so it appears in the history list
        // instead of the hub.
        GameArea.end(newGame(maker, "上周赛"));
        GameActivity hub = hub();
        hub.findViewById(R.id.imgOpe).performClick();
        window(R.id.llHistoryGame).performClick();
        GameHistoryActivity history = next(hub, GameHistoryActivity.class);
        ListView games = list(history, R.id.lvRFGame, 1);
        assertEquals("上周赛", text(row(games, 0), R.id.tvGameName));
        tap(games, 0);
        GamePalyActivity play = detail(history);
        assertEquals("已结束", ((TextView) play.findViewById(R.id.tvEndDate)).getText().toString());
        assertTrue(shown(play, R.id.btnComment));
        // An ended game shows only the comment button; join, quit and invite are all hidden.
        assertFalse(shown(play, R.id.btnJoinGame) || shown(play, R.id.btnExit) || shown(play, R.id.btnInvite));
    }

    @Test
    public void aCommentIsPostedAndListedWithItsAuthor() throws Exception {
        AccountArea.User maker = signIn();
        int id = newGame(maker, "评论测试");
        GamePalyActivity play = firstGame();
        play.findViewById(R.id.btnComment).performClick();
        GameCommentActivity comments = next(play, GameCommentActivity.class);
        EditText input = comments.findViewById(R.id.etContent);
        // The input is focused before typing, as a user's tap would focus it.
        shadowOf(comments).setCurrentFocus(input);
        input.setText("大家加油");
        comments.findViewById(R.id.btnConsult).performClick();
        // After posting, the list must show the new comment with the maker's nickname, and call
        // 3115 must count exactly one row for the game.
        ListView rows = list(comments, R.id.lvRFGame, 1);
        assertEquals("大家加油", text(row(rows, 0), R.id.tvReply));
        assertEquals(maker.nickname, text(row(rows, 0), R.id.tvName));
        assertEquals(1, Session.call("3115", "method=3115&guid=" + maker.guid + "&iBSID=" + id).getInt("RowCount"));
    }

    @Test
    public void invitedFriendsKeepTheirTicksAndGetTheInvitation() throws Exception {
        AccountArea.User friend = signIn();
        AccountArea.User maker = signIn();
        // Call 3133 with the friend's uid is what puts the friend on the maker's invite list.
        Session.call("3133", "method=3133&guid=" + maker.guid + "&sUID=" + friend.uid + "&sKHBZ=");
        newGame(maker, "邀请测试");
        GamePalyActivity play = firstGame();
        play.findViewById(R.id.btnInvite).performClick();
        GameInviteActivity invite = next(play, GameInviteActivity.class);
        ListView friends = list(invite, R.id.lvRFGame, 1);
        tap(friends, 0);
        // The tick is read from a newly built row, so the selection must be kept in the adapter's
        // data and not only in the view that was tapped.
        assertTrue(((CheckBox) row(friends, 0).findViewById(R.id.cbSelItem)).isChecked());
        invite.findViewById(R.id.btnSendInvite).performClick();
        Backend.await(invite::isFinishing);
        // The invitation must reach the friend: call 2146 for the friend's guid returns text
        // containing the game's name.
        assertTrue(Session.call("2146", "method=2146&guid=" + friend.guid).toString().contains("邀请测试"));
    }

    @Test
    public void theOrganisationHubJoinsTheOrganisationsGame() throws Exception {
        AccountArea.User member = signIn();
        GameActivity hub = hub();
        // btnGame opens the organisation hub. The first open game there must be the backend's
        // organisation game.
        hub.findViewById(R.id.btnGame).performClick();
        GameSpecialActivity org = next(hub, GameSpecialActivity.class);
        org.findViewById(R.id.btnMyJionGame).performClick();
        GameJoinActivity open = next(org, GameJoinActivity.class);
        tap(list(open, R.id.lvRFGame, 1), 0);
        GamePalyActivity play = detail(open);
        assertEquals("机构健走月赛", ((TextView) play.findViewById(R.id.txtTitle)).getText().toString());
        play.findViewById(R.id.btnJoinGame).performClick();
        Backend.await(play::isFinishing);
        // Resumed by hand so the organisation hub's list reloads with the joined game.
        org.onResume();
        assertEquals("机构健走月赛", text(row(list(org, R.id.lvRFGame, 1), 0), R.id.tvGameName));
    }

    @Test
    public void aLeaderCreatesATeamGameThatAnotherLeaderJoinsWithHisGroup() throws Exception {
        AccountArea.User first = signIn();
        // Call 3214 gives this user the group 东队, which the team dialog must then list.
        Session.call("3214", "method=3214&guid=" + first.guid + "&sGNAME=东队&iSLXZ=0&bOrgFlag=false&sICON=&sGDESC=东");
        GameActivity hub = hub();
        // The team tab's create button shows a dialog of the user's groups. Tapping one starts the
        // create form for that group.
        hub.findViewById(R.id.rbRunGame).performClick();
        hub.findViewById(R.id.btnRunCreatGame).performClick();
        ListView mine = (ListView) inDialog(R.id.lvRunGame);
        assertEquals("东队", text(row(mine, 0), R.id.tvGameName));
        tap(mine, 0);
        GameCreatActivity form = next(hub, GameCreatActivity.class);
        // Team games use the relBSMCs name row. No confirmation is tapped here before the form
        // finishes.
        type(form, R.id.relBSMCs, "团队赛");
        form.findViewById(R.id.btnCreatGame).performClick();
        Backend.await(form::isFinishing);

        AccountArea.User second = signIn();
        Session.call("3214", "method=3214&guid=" + second.guid + "&sGNAME=西队&iSLXZ=0&bOrgFlag=false&sICON=&sGDESC=西");
        GameActivity other = hub();
        other.findViewById(R.id.rbRunGame).performClick();
        other.findViewById(R.id.btnRunJionGame).performClick();
        // The second leader picks his own group, the only one in his join dialog, before the open
        // team games are listed.
        tap((ListView) inDialog(R.id.lvRunGame), 0);
        GameJoinActivity open = next(other, GameJoinActivity.class);
        ListView games = list(open, R.id.lvRFGame, 1);
        assertEquals("团队赛", text(row(games, 0), R.id.tvGameName));
        tap(games, 0);
        GamePalyActivity play = detail(open);
        play.findViewById(R.id.btnJoinGame).performClick();
        Backend.await(play::isFinishing);
        assertEquals("参赛成功", ShadowToast.getTextOfLatestToast());
        other.onResume();
        other.findViewById(R.id.rbRunGame).performClick();
        tap(list(other, R.id.lvRFGame, 1), 0);
        GamePalyActivity ranking = detail(other);
        assertEquals("西队", text(row(list(ranking, R.id.lvRFGame, 1), 0), R.id.tvGameName));
        // The ranking lists the joining group 西队, and the category ends in 团数：1/无限制.
        assertTrue(((TextView) ranking.findViewById(R.id.tvCategory)).getText().toString().endsWith("团数：1/无限制"));
    }

    @Test
    public void theCreateFormReopensItsLimitAndRefusesAMissingNameBadDatesAndStakesBeyondThePoints() throws Exception {
        AccountArea.User maker = signIn();
        GameActivity hub = hub();
        hub.findViewById(R.id.btnMyCreatGame).performClick();
        GameCreatActivity form = next(hub, GameCreatActivity.class);
        // An empty form is refused on the name before any date is checked.
        form.findViewById(R.id.btnCreatGame).performClick();
        assertEquals("比赛名称不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.relBSMC, "规则赛");
        // 31 days ahead is past the 30-day limit. Then a start 3 days ahead with an end 2 days
        // ahead puts the end before the start.
        date(form, R.id.relStartDate, 31);
        form.findViewById(R.id.btnCreatGame).performClick();
        assertEquals("开始日期应在30天之内！", ShadowToast.getTextOfLatestToast());
        date(form, R.id.relStartDate, 3);
        date(form, R.id.relEndDate, 2);
        form.findViewById(R.id.btnCreatGame).performClick();
        assertEquals("结束日期应晚于开始日期！", ShadowToast.getTextOfLatestToast());

        pick(form, R.id.llUserLimit, 12);
        form.findViewById(R.id.llUserLimit).performClick();
        // Reopening the limit row must show 300 again, the entry picked before.
        assertEquals("300", ((WheelView) inDialog(R.id.wheelString)).getAdapter().getItem(((WheelView) inDialog(R.id.wheelString)).getCurrentItem()));
        inDialog(R.id.btnOK).performClick();
        date(form, R.id.relEndDate, 3);
        // Stake wheel index 4 makes the confirmation ask for 100 points, which this new user does
        // not have.
        pick(form, R.id.relOriginatorCollateral, 4);
        form.findViewById(R.id.btnCreatGame).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("创建比赛需支出100积分，是否确定创建比赛？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        // After the backend refuses, the form stays open and call 3101 lists no games for the
        // maker.
        assertFalse(form.isFinishing());
        assertEquals(0, Session.call("3101", "method=3101&guid=" + maker.guid + "&bOrgFlag=false&bGPBZ=false")
                .getJSONArray("Value").length());
    }

    /** Reads a QR code drawn on screen, as the scanner would. */
    static String scan(android.graphics.Bitmap code) throws Exception {
        // Copies the bitmap's ARGB pixels and decodes them with the ZXing QR reader. If no code is
        // found, the reader throws instead of returning null.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(code.getWidth(),
                        code.getHeight(), pixels)))).getText();
    }

    @Test
    public void aGamesQrCodeScannedOnTheHomeScreenOpensThatGame() throws Exception {
        int id = newGame(signIn(), "扫码赛");
        GamePalyActivity play = firstGame();
        android.widget.ImageView code = play.findViewById(R.id.ivCode);
        assertEquals(View.VISIBLE, code.getVisibility());
        // The link is read from the drawn code itself, so the test covers what the screen encodes.
        String link = scan(((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap());

        // A second user signs in, and the link is handed to the home fragment as a scan result
        // with request code 1 and extra result.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getFragmentManager().findFragmentById(R.id.fragment_layout)
                .onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", link));
        GamePalyActivity scanned = detail(main);
        // The detail screen opens on the scanned game's id and offers joining to this user.
        assertEquals(id, scanned.getIntent().getIntExtra("iBSID", 0));
        assertEquals("扫码赛", ((TextView) scanned.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(shown(scanned, R.id.btnJoinGame));
    }

    @Test
    public void anInvitationGameIsJoinedFromTheInvitationInTheChat() throws Exception {
        // The maker is registered under another prefix, still using the shared counter, and is not
        // the signed-in user afterwards.
        AccountArea.User maker = Session.register("1391600" + String.format("%04d", ++mobiles), "secret");
        AccountArea.User friend = signIn();
        // The game is created with iBSLX=2, where newGame uses 1. Call 3107 then invites the
        // friend by uid.
        Session.call("3106", "method=3106&guid=" + maker.guid + "&bOrgFlag=false&bGPBZ=false&sBSMC=邀请赛&iBSLX=2&iBSJF=0"
                + "&iCJJF=0&dtKSRQ=" + day(0) + "&dtJSRQ=" + day(6) + "&sJSSM=&iRSXZ=0&iBSXM=1");
        int id = gameId(maker, "邀请赛");
        Session.call("3107", "method=3107&guid=" + maker.guid + "&iBSID=" + id + "&asUIDLIST=" + friend.uid);

        // Building the home screen lets the app fetch messages. The wait ends once the local chat
        // store holds a conversation with the maker.
        Robolectric.buildActivity(MainActivity.class).setup();
        String from = String.valueOf(maker.uid);
        Backend.await(() -> cn.lanroren.anyhealth.data.DataHelper.getChat(RuntimeEnvironment.getApplication(), from, 0, 10) != null);
        // The chat is opened with the maker's uid, nickname and an empty photo, the extras read
        // from its intent.
        cn.lanroren.anyhealth.me.message.ChatActivity chat = Robolectric.buildActivity(cn.lanroren.anyhealth.me.message.ChatActivity.class,
                new Intent().putExtra("UID", from).putExtra("KHNC", maker.nickname).putExtra("PHOTO", "")).setup().get();
        ListView messages = list(chat, R.id.lvChat_list, 1);
        // txtOtherAct on the invitation message starts the game detail with bInvite set.
        row(messages, 0).findViewById(R.id.txtOtherAct).performClick();
        GamePalyActivity play = detail(chat);
        assertTrue(play.getIntent().getBooleanExtra("bInvite", false));
        play.findViewById(R.id.btnJoinGame).performClick();
        Backend.await(play::isFinishing);
        assertEquals("参赛成功", ShadowToast.getTextOfLatestToast());
        // Joining from the chat must be recorded: call 3105 reports JOIN for the friend.
        assertTrue(Session.call("3105", "method=3105&guid=" + friend.guid + "&iBSID=" + id).getBoolean("JOIN"));
    }
}
