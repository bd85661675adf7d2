/*
 * Robolectric tests for the Me tab, run against the stub backend. They cover the account number
 * and points, switching organisation, the mall link, the points ledger and rules, and binding a
 * recharge card. open takes the single next started intent, checks its class and builds that
 * activity from it, so each click it follows must start the expected screen at once. MeArea and
 * Session.call reach the backend directly, to set up points or to check what a screen did.
 */
package cn.lanroren.anyhealth.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.me.czk.CZKBindActivity;
import cn.lanroren.anyhealth.me.czk.CZKLstActivity;
import cn.lanroren.anyhealth.me.point.PointsDetailActivity;
import cn.lanroren.anyhealth.me.point.PointsRuleActivity;
import cn.lanroren.anyhealth.web.YouZhanWebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.MeArea;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Unlike a polling wait, this reads exactly one intent. If another screen was started
        // first, the assertion fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsTheAccountAndPointsAndSwitchesTheOrganisation() throws Exception {
        AccountArea.User user = Session.signIn("13800001801");
        // Awards 10 points under one item name. The tab's remaining points and the one ledger row
        // both show them.
        MeArea.award(user.guid, "健走达标", 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_Me).performClick();
        // Looks up views from the window's root, which includes the tab's content.
        Backend.await(() -> "10".equals(text(main.getWindow().getDecorView(), R.id.txtRemainingPoints)));
        assertEquals(String.valueOf(user.uid), text(main.getWindow().getDecorView(), R.id.txtKHBH));

        main.findViewById(R.id.lMyMC).performClick();
        ListView orgs = ShadowDialog.getLatestDialog().findViewById(R.id.lvOrganize);
        // The fresh account belongs to one organisation. Picking it sends the default-organisation
        // update with that organisation's code.
        assertEquals(1, orgs.getAdapter().getCount());
        orgs.performItemClick(null, 0, 0);
        Backend.await(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        // The exact recorded request string is checked, so the parameter order matters.
        assertTrue(Backend.calls().contains("method=3024&guid=" + user.guid + "&iDefaultDWBH=" + user.org));

        main.findViewById(R.id.lWXMall).performClick();
        Intent mall = shadowOf(main).getNextStartedActivity();
        assertEquals(YouZhanWebViewActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals(Constant.WXMall, mall.getStringExtra("url"));

        main.findViewById(R.id.lMyPoint).performClick();
        PointsDetailActivity points = open(main, PointsDetailActivity.class);
        ListView ledger = points.findViewById(R.id.lvPointsDetail);
        // The adapter stays null until the ledger loads, so it is checked first.
        Backend.await(() -> ledger.getAdapter() != null && ledger.getAdapter().getCount() == 1
                && "10".equals(text(points.getWindow().getDecorView(), R.id.txtRemainingPoints)));
        View row = ledger.getAdapter().getView(0, null, ledger);
        assertEquals("健走达标", text(row, R.id.txtTradingItems));
        assertEquals("10", text(row, R.id.txtBalance));

        points.findViewById(R.id.txtPointsrule).performClick();
        PointsRuleActivity rules = open(points, PointsRuleActivity.class);
        ListView ruleList = rules.findViewById(R.id.lvPointsRule);
        Backend.await(() -> ruleList.getAdapter() != null && ruleList.getAdapter().getCount() > 0);
        // The number of rules shown must equal the length of the backend's rule array, not a fixed
        // count.
        assertEquals(Session.call("3163", "method=3163&guid=" + user.guid).getJSONArray("Value").length(),
                ruleList.getAdapter().getCount());
    }

    @Test
    public void aBoundRechargeCardIsListedWithItsServicesAndAWrongPasswordCanBeRetried() throws Exception {
        AccountArea.User user = Session.signIn("13800001802");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_Me).performClick();
        // Runs posted main-thread work, so the Me tab is ready before the card entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lCZK).performClick();
        CZKLstActivity list = open(main, CZKLstActivity.class);
        list.findViewById(R.id.imgOpe).performClick();
        CZKBindActivity bind = open(list, CZKBindActivity.class);

        EditText password = bind.findViewById(R.id.etCZKSN);
        assertEquals("请输入储值卡密码", password.getHint().toString());
        View button = bind.findViewById(R.id.btnCZK);
        password.setText("00000000");
        // A wrong password shows "卡密码错误" and enables the button again for another try.
        button.performClick();
        Backend.await(() -> "卡密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isEnabled());

        password.setText("73925041");
        button.performClick();
        Backend.await(bind::isFinishing);
        // A successful bind finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Hands the bind result to the card list by hand, so the list reloads and shows the new
        // card.
        shadowOf(list).receiveResult(new Intent(list, CZKBindActivity.class), Activity.RESULT_OK,
                shadowOf(bind).getResultIntent());
        ListView cards = list.findViewById(R.id.lvCZK);
        Backend.await(() -> cards.getAdapter().getCount() == 1);
        View row = cards.getAdapter().getView(0, null, cards);
        assertEquals("8801-0000-0000-0002", text(row, R.id.txtCZKBH));
        assertEquals(2, ((ListView) row.findViewById(R.id.lvFW)).getAdapter().getCount());
        assertEquals("启用日期", Session.label(row.findViewById(R.id.txtSYSJ)));
        ListView services = row.findViewById(R.id.lvFW);
        View service = services.getAdapter().getView(0, null, services);
        // Builds "已用 0/10" from the used-count label ("已用"), a space, the used count "0" and the
        // total "/10".
        assertEquals("已用 0/10", Session.label(service.findViewById(R.id.txtSYSL)) + " " + text(service, R.id.txtSYSL) + text(service, R.id.txtCZSL));
        // The same password no longer binds once the card has been bound.
        assertFalse(Session.call("3601", "method=3601&guid=" + user.guid + "&sCZKMM=73925041").getBoolean("Result"));
    }
}
