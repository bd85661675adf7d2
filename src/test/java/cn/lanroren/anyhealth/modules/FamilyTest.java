/*
 * Robolectric tests of the family screens against the stub backend. In the first test, one user
 * adds a member by her phone number and password, opens her cards, sends her a reminder and
 * unfollows her. In the second, another user drags the member list upward and watches the
 * load-more footer go back to its idle label. Both tests sign in through Session, build activities
 * with Robolectric and wait on asynchronous answers with Backend.await. The backend is started
 * once for the whole class.
 */
package cn.lanroren.anyhealth.modules;

import static cn.lanroren.anyhealth.doctor.DoctorTest.next;
import static cn.lanroren.anyhealth.doctor.DoctorTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.me.healthdata.ViewDataActivity;
import cn.lanroren.anyhealth.modules.family.CFamilyActivity;
import cn.lanroren.anyhealth.modules.family.CFamilyAddActivity;
import cn.lanroren.anyhealth.modules.family.CFamilyInfoActivity;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once before any test in the class, because every sign-in and seeded call below goes
        // to this backend.
        Backend.start();
    }

    /**
     * Reads the content of the newest popup window the application has shown, each time it is
     * called, so a lookup made after a second popup opens finds views in that second popup.
     */
    private static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void aMemberBoundWithHerPasswordIsRemindedAndUnfollowed() throws Exception {
        // The password holds &, + and %, which would break a query string. It is encoded for
        // registration here and typed into the add form in plain text below, and the bind must
        // still succeed.
        AccountArea.User mother = Session.register("13900001942", android.net.Uri.encode("m&m+1%"));
        // The reading is given no dtTime, and the reminder checked further down expects it to
        // count as taken 0 days ago.
        Session.call("2011", "method=2011&iSJLX=2&iSBLX=0&iXM=1&guid=" + mother.guid + "&SYS=120&DIA=80&PR=70");
        Session.signIn("13900001941");
        // Empties the queue of started activities so that the first intent read after the tap
        // below belongs to the add screen and not to what the sign-in started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen the login opened
        }
        CFamilyActivity family = Robolectric.buildActivity(CFamilyActivity.class).setup().get();
        family.findViewById(R.id.txtContent).performClick();
        CFamilyAddActivity add = next(family, CFamilyAddActivity.class);
        ((EditText) add.findViewById(R.id.etName)).setText("13900001942");
        ((EditText) add.findViewById(R.id.etPassWord)).setText("m&m+1%");
        // The drop button opens the relation choices as a popup whose content view is itself the
        // ListView.
        add.findViewById(R.id.ivDropBtn).performClick();
        ListView relations = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The relation at index 5 is the one the member row later shows as 妈妈. Position and id are
        // both 5, so the item listener sees the same index whichever it reads.
        relations.performItemClick(relations.getAdapter().getView(5, null, relations), 5, 5);
        add.findViewById(R.id.btnSubmit).performClick();
        // The add screen finishes only after the backend has answered the bind, so the test polls
        // isFinishing instead of checking right away.
        Backend.await(add::isFinishing);
        // The add screen reports result code 1, and the same code is handed on to the family
        // screen in the next step.
        assertEquals(1, shadowOf(add).getResultCode());
        // Robolectric does not deliver activity results on its own. The intent the family screen
        // started for a result is paired here with the add screen's result intent, and the member
        // list is then awaited to hold exactly one row.
        shadowOf(family).receiveResult(shadowOf(family).getNextStartedActivityForResult().intent, 1, shadowOf(add).getResultIntent());
        ListView members = (ListView) family.findViewById(R.id.lvCFamily);
        Backend.await(() -> members.getCount() == 1);
        View row = members.getAdapter().getView(0, null, members);
        assertTrue(shows(row, "妈妈"));

        // llNext on the member row starts her info screen, whose list holds six cards once loaded.
        row.findViewById(R.id.llNext).performClick();
        CFamilyInfoActivity info = next(family, CFamilyInfoActivity.class);
        ListView cards = (ListView) info.findViewById(R.id.lvCFamily);
        Backend.await(() -> cards.getCount() == 6);
        // Card 0 starts ViewDataActivity with the subject name, the mother's uid as a string and
        // the CFamily flag set.
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.llNext).performClick();
        Intent data = shadowOf(info).getNextStartedActivity();
        assertEquals(ViewDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals("健走", data.getStringExtra("subjectname"));
        assertEquals(String.valueOf(mother.uid), data.getStringExtra("UID"));
        assertTrue(data.getBooleanExtra("CFamily", false));
        // her blood pressure, measured today, gets the days-since text; her walking, never recorded, the "never" text
        cards.getAdapter().getView(3, null, cards).findViewById(R.id.tvRemind).performClick();
        // Card 3's remind button fills the popup with the days-since text, which reads 0 days
        // because the reading was seeded without a time.
        assertEquals("妈妈,你已经0天没有测量血压了，一定要坚持测量哦！", ((TextView) popupView(R.id.tvContent)).getText().toString());
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.tvRemind).performClick();
        String text = ((TextView) popupView(R.id.tvContent)).getText().toString();
        assertEquals("妈妈,你还没有开始锻炼，从现在开始吧，养成每日运动的好习惯！", text);
        // Sending posts the popup text, and the success toast is awaited before the backend is
        // queried.
        popupView(R.id.btnSend).performClick();
        Backend.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The exact reminder text must appear in what call 2146 returns for the mother's guid.
        assertTrue(Session.call("2146", "method=2146&guid=" + mother.guid).toString().contains(text));

        // txtContent on the info screen opens a popup whose btnFSend unfollows. Afterwards, call
        // 2251 for the info screen's own guid must return an empty Value array.
        info.findViewById(R.id.txtContent).performClick();
        popupView(R.id.btnFSend).performClick();
        Backend.await(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray left = Session.call("2251", "method=2251&guid=" + info.getGUID() + "&iVer=2&startRowIndex=0").getJSONArray("Value");
        assertEquals(0, left.length());
    }

    @Test
    public void pullingUpForMoreMembersClosesTheFooter() throws Exception {
        Session.signIn("13900001943");
        CFamilyActivity family = Robolectric.buildActivity(CFamilyActivity.class).setup().get();
        PullToRefreshView pull = (PullToRefreshView) family.findViewById(R.id.pullSports);
        long t = SystemClock.uptimeMillis();
        // The y values fall from 400 to -500, a 900-pixel upward drag in four moves, which the
        // view takes as a pull-up because the footer switches to its loading text.
        int[] ys = {400, 300, 100, -200, -500};
        // All events share one timestamp and go through dispatchTouchEvent, so the view's own
        // touch handling decides what the drag means.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, ys[i], 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, ys[ys.length - 1], 0));
        // The footer is the view's last child, and its second child is the status TextView checked
        // here.
        TextView footer = (TextView) ((LinearLayout) pull.getChildAt(pull.getChildCount() - 1)).getChildAt(1);
        assertEquals("正在加载...", footer.getText().toString());
        // Runs main-looper tasks due within two seconds. This lets the pending load finish and the
        // footer return to 上拉加载更多.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("上拉加载更多", footer.getText().toString());
    }
}
