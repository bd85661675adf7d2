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
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.control.wheel.WheelView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.GameArea;

/** Games: the hub, create, open games, detail and ranking, join, quit, share, history, comments, invite. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private static int mobiles;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    static AccountArea.User signIn() throws Exception {
        return Session.signIn("1391500" + String.format("%04d", ++mobiles));
    }

    static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Taps a form row, types into the input dialog it opens and confirms. */
    static void type(Activity a, int row, String text) {
        a.findViewById(row).performClick();
        ((EditText) inDialog(R.id.edtString)).setText(text);
        inDialog(R.id.btnOK).performClick();
    }

    /** Taps a row that opens a one-wheel picker, turns the wheel to item and confirms. */
    static void pick(Activity a, int row, int item) {
        a.findViewById(row).performClick();
        ((WheelView) inDialog(R.id.wheelString)).setCurrentItem(item);
        inDialog(R.id.btnOK).performClick();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A view in the newest window shown (a popup menu). */
    @SuppressWarnings("unchecked")
    static View window(int id) throws Exception {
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
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        return list;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The game hub, opened from the home screen's module grid. */
    static GameActivity hub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gvModule);
        Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        Adapter modules = grid.getAdapter();
        for (int i = 0; i < modules.getCount(); i++) {
            View cell = modules.getView(i, null, grid);
            if ("比赛".equals(text(cell, R.id.txtGNMC))) {
                cell.findViewById(R.id.lineModule).performClick();
                break;
            }
        }
        return next(main, GameActivity.class);
    }

    /** Creates a personal game through the create form, starting today (dates picked on the wheels). */
    static void createGame(GameActivity hub, String name, int limitItem) {
        hub.findViewById(R.id.btnMyCreatGame).performClick();
        GameCreatActivity form = next(hub, GameCreatActivity.class);
        type(form, R.id.relBSMC, name);
        form.findViewById(R.id.relStartDate).performClick();
        Calendar today = Calendar.getInstance();
        ((WheelView) inDialog(R.id.wheelDateMonth)).setCurrentItem(today.get(Calendar.MONTH));
        ((WheelView) inDialog(R.id.wheelDateDay)).setCurrentItem(today.get(Calendar.DATE) - 1);
        ((WheelView) inDialog(R.id.wheelDateYear)).setCurrentItem(0);
        inDialog(R.id.btnOK).performClick();
        assertEquals(day(0), ((TextView) form.findViewById(R.id.txtStartDate)).getText().toString());
        pick(form, R.id.llUserLimit, limitItem);
        form.findViewById(R.id.btnCreatGame).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(form::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
    }

    static int gameId(AccountArea.User u, String name) throws Exception {
        JSONObject mine = Session.call("3101", "method=3101&guid=" + u.guid + "&bOrgFlag=false&bGPBZ=false");
        for (int i = 0; i < mine.getJSONArray("Value").length(); i++) {
            if (name.equals(mine.getJSONArray("Value").getJSONObject(i).getString("BSMC"))) {
                return mine.getJSONArray("Value").getJSONObject(i).getInt("BSID");
            }
        }
        throw new AssertionError(name + " not found");
    }

    static void walk(AccountArea.User u, int steps) {
        Session.call("3122", "method=3122&guid=" + u.guid + "&dtCLSJ=" + day(0) + " 00:00:00&iSJBS=" + steps
                + "&iBXJL=" + steps * 7 / 10 + "&iHDSJ=0&iYXSJ=0&dblRLXH=0");
    }

    static GamePalyActivity detail(Activity from) {
        GamePalyActivity play = next(from, GamePalyActivity.class);
        Backend.await(() -> ((TextView) play.findViewById(R.id.tvCategory)).length() > 0);
        return play;
    }

    @Test
    public void hubOpensFromTheHomeGridWithMyGamesAndItsMenuLeadsOn() throws Exception {
        AccountArea.User me = signIn();
        GameActivity hub = hub();
        createGame(hub, "周末健走", 0);
        hub.onResume();
        ListView games = list(hub, R.id.lvRFGame, 1);
        assertEquals("周末健走", text(row(games, 0), R.id.tvGameName));
        assertEquals("我创建的", text(row(games, 0), R.id.tvCreateGame));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.rlGame).getVisibility());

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
        createGame(hub, "三百人赛", 12);
        int id = gameId(maker, "三百人赛");
        assertEquals(300, Session.call("3105", "method=3105&guid=" + maker.guid + "&iBSID=" + id).getInt("RSXZ"));

        AccountArea.User player = signIn();
        GameActivity other = hub();
        other.findViewById(R.id.btnMyJionGame).performClick();
        GameJoinActivity open = next(other, GameJoinActivity.class);
        ListView games = list(open, R.id.lvRFGame, 1);
        int position = 0;
        while (!"三百人赛".equals(text(row(games, position), R.id.tvGameName))) {
            position++;
        }
        tap(games, position);
        GamePalyActivity play = detail(open);
        assertTrue(((TextView) play.findViewById(R.id.tvCategory)).getText().toString().endsWith("人数：1/300"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.btnJoinGame).getVisibility());
        play.findViewById(R.id.btnJoinGame).performClick();
        Backend.await(play::isFinishing);
        assertEquals("参赛成功", ShadowToast.getTextOfLatestToast());

        walk(maker, 4000);
        walk(player, 9000);
        other.onResume();
        ListView mine = list(other, R.id.lvRFGame, 1);
        tap(mine, 0);
        GamePalyActivity ranking = detail(other);
        ListView rows = list(ranking, R.id.lvRFGame, 2);
        assertEquals(player.nickname, text(row(rows, 0), R.id.tvGameName));
        assertEquals("9000步", text(row(rows, 0), R.id.tvPeopleNum));
        assertEquals("4000步", text(row(rows, 1), R.id.tvPeopleNum));
    }
}
