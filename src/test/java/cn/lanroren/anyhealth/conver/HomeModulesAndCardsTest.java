/*
 * End-to-end Robolectric tests of the home screen's module tiles and cards against a stub backend
 * that is started once for the class. Each test signs in its own user through Session and opens
 * MainActivity with HomeTabTest.main(). It then follows the Intent each click starts into a
 * freshly built activity. Finally it compares the set the server saved (request 1205, iPZLX 1 for
 * modules, 2 for cards) with the rows DataHelper holds locally. Backend.await polls wherever the
 * screen or the backend's call log changes only after a round trip.
 */
package cn.lanroren.anyhealth.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.card.AddCardActivity;
import cn.lanroren.anyhealth.card.ManageCardActivity;
import cn.lanroren.anyhealth.card.ViewCardActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.modules.ModuleActivity;
import cn.lanroren.anyhealth.web.DREWebViewActivity;
import cn.lanroren.anyhealth.web.TCMWebViewActivity;
import cn.lanroren.control.dslv.DragSortListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeModulesAndCardsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /** The position of the row of a list or grid whose txtGNMC / txtCardName shows name. */
    private static int position(AbsListView list, int textId, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(textId);
            if (name.equals(text.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static void pick(AbsListView list, int textId, String name) {
        // Passes a null view, so it works only with item listeners that use the position alone; a
        // missing name clicks position -1.
        list.performItemClick(null, position(list, textId, name), 0);
    }

    /** The GNMC of a user's saved set (1205) in order. */
    private static List<String> saved(AccountArea.User user, int type) throws Exception {
        // Reads the set from the server rather than the screen and keeps the order of the Value
        // array, so order-sensitive comparisons hold.
        JSONArray value = Session.call("1205", "method=1205&guid=" + user.guid + "&iPZLX=" + type).getJSONArray("Value");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < value.length(); i++) {
            names.add(value.getJSONObject(i).getString("GNMC"));
        }
        return names;
    }

    private static List<String> local(MainActivity main, boolean cards) {
        List<String> names = new ArrayList<>();
        // The boolean picks the card list (true) or the home-module list (false).
        for (HashMap<String, String> m : DataHelper.queryModule(main, cards)) {
            names.add(m.get("GNMC"));
        }
        return names;
    }

    @Test
    public void customisingTheHomeModulesSavesTheSetAndTheNewTilesOpenTheirPages() throws Exception {
        AccountArea.User user = Session.signIn("13800131001");
        MainActivity main = HomeTabTest.main();
        HomeTabTest.tile(main, main.getString(R.string.Customized)).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ModuleActivity.class.getName(), open.getComponent().getClassName());

        ModuleActivity modules = Robolectric.buildActivity(ModuleActivity.class, open).setup().get();
        ListView types = modules.findViewById(R.id.lvGNFL);
        AbsListView choose = modules.findViewById(R.id.gvChooseGN);
        AbsListView selected = modules.findViewById(R.id.gvSelModule);
        // The choice grid fills only after the module catalogue arrives from the backend.
        Backend.await(() -> choose.getAdapter().getCount() > 0);
        types.performItemClick(null, 5, 0); // 健康资讯
        assertEquals(-1, position(choose, R.id.txtGNMC, "健康资讯")); // already shown
        pick(choose, R.id.txtGNMC, "中医体质");
        pick(choose, R.id.txtGNMC, "饮食评估");
        // Clicking an already selected module asks for confirmation; the positive button removes
        // it, and idling the main looper lets the dialog's handler finish before the type list is
        // switched.
        pick(selected, R.id.txtGNMC, "血压管理");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        types.performItemClick(null, 0, 0); // 健康管理: the removed module is offered again
        assertTrue(position(choose, R.id.txtGNMC, "血压管理") >= 0);
        modules.findViewById(R.id.imgOpe).performClick();
        assertTrue(modules.isFinishing());
        // imgOpe finishes the page at once while the 1204 save with iPZLX=1 goes out, so the test
        // waits for that call in the backend log before it reads the saved set.
        Backend.await(() -> Backend.calls().stream().anyMatch(c -> c.startsWith("guid=" + user.guid + "&method=1204&iPZLX=1")));
        List<String> kept = saved(user, 1);
        // The local table must hold the same names in the same order as the server.
        assertEquals(kept, local(main, false));
        assertTrue(kept.contains("中医体质") && kept.contains("饮食评估") && !kept.contains("血压管理"));

        // A new MainActivity is built so its grid is drawn from the updated local set.
        main = HomeTabTest.main();
        String guid = main.getGUID();
        HomeTabTest.tile(main, "中医体质").performClick();
        Intent tcm = shadowOf(main).getNextStartedActivity();
        assertEquals(TCMWebViewActivity.class.getName(), tcm.getComponent().getClassName());
        // Each web tile's url is the backend root, MT/, the module's page, the session guid and an
        // act parameter.
        assertEquals(Backend.root() + "MT/tcm.aspx?guid=" + guid + "&act=tcm", tcm.getStringExtra("url"));
        // a module that needs no login opens as well
        HomeTabTest.tile(main, "饮食评估").performClick();
        Intent dre = shadowOf(main).getNextStartedActivity();
        assertEquals(DREWebViewActivity.class.getName(), dre.getComponent().getClassName());
        assertEquals(Backend.root() + "MT/dre.aspx?guid=" + guid + "&act=dre", dre.getStringExtra("url"));
    }

    @Test
    public void cardsAreAddedOrderedAndRemovedForTheUser() throws Exception {
        AccountArea.User user = Session.signIn("13800131002");
        MainActivity main = HomeTabTest.main();
        main.findViewById(R.id.lineAddCard).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class, open).setup().get();
        ListView offered = add.findViewById(R.id.lvCard);
        Backend.await(() -> offered.getAdapter().getCount() > 0);
        assertEquals(1, offered.getAdapter().getCount()); // the default card is held already
        offered.performItemClick(null, 0, 0);
        Intent view = shadowOf(add).getNextStartedActivity();
        ViewCardActivity card = Robolectric.buildActivity(ViewCardActivity.class, view).setup().get();
        assertEquals("运动打卡卡", ((TextView) card.findViewById(R.id.txtTitle)).getText().toString());
        card.findViewById(R.id.txtAdd).performClick();
        Backend.await(card::isFinishing);
        // The added card follows the default card in the server's order.
        assertEquals(List.of("健康周报卡", "运动打卡卡"), saved(user, 2));
        // Feeding the finished card page's result back to AddCardActivity makes it refresh its
        // list, which then offers nothing.
        shadowOf(add).receiveResult(view, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals(0, offered.getAdapter().getCount());

        main.findViewById(R.id.lineManCard).performClick();
        ManageCardActivity manage = Robolectric.buildActivity(ManageCardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        DragSortListView list = manage.findViewById(android.R.id.list);
        // Moving row 1 to 0 puts the added card first, so removeItem(1) drops the default card;
        // idling for one second lets delayed callbacks that the drag-sort list posted run before
        // imgOpe saves.
        list.moveItem(1, 0);
        list.removeItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        manage.findViewById(R.id.imgOpe).performClick();
        Backend.await(manage::isFinishing);
        assertEquals(List.of("运动打卡卡"), saved(user, 2));
        assertEquals(List.of("运动打卡卡"), local(main, true));
        // After the removal, the remaining card's SORT is numbered from 1.
        assertEquals("1", DataHelper.queryModule(main, true).get(0).get("SORT"));
    }

    @Test
    public void aCardTheServiceRefusesKeepsItsPageOpenWithTheServicesMessage() throws Exception {
        AccountArea.User user = Session.signIn("13800131003");
        MainActivity main = HomeTabTest.main();
        main.findViewById(R.id.lineAddCard).performClick();
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ListView offered = add.findViewById(R.id.lvCard);
        Backend.await(() -> offered.getAdapter().getCount() > 0);
        offered.performItemClick(null, 0, 0);
        ViewCardActivity card = Robolectric.buildActivity(ViewCardActivity.class, shadowOf(add).getNextStartedActivity())
                .setup().get();
        // Request 2009 ends the guid on the backend while the card page still holds it, so the
        // page's save is refused.
        Session.call("2009", "method=2009&guid=" + user.guid); // signed out elsewhere
        card.findViewById(R.id.txtAdd).performClick();
        // Waits for the failure toast, then checks that the page did not finish.
        Backend.await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card.isFinishing());
    }
}
