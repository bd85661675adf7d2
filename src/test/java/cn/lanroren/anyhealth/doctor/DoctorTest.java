/*
 * Tests the doctor consultation flow against the stub backend and the chat SDK. A user signs in,
 * picks a room and the on-duty doctor from the doctor tab, and asks a question, which must reach
 * the backend as method 2304. Chat commands are then injected as JSON text messages. The tests
 * check the waiting dialog, the chat opening and closing, the picture viewer, leaving the queue by
 * cancelling or by quitting the chat, dialogs after failed loads, and the call-permission check on
 * the hotline.
 */
package cn.lanroren.anyhealth.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.rongim.ConversationActivity;
import cn.lanroren.anyhealth.rongim.PictureActivity;
import cn.lanroren.anyhealth.rongim.RongCloudEvent;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.cache.db.SFDbCacheHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DoctorTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Depth-first search. A TextView matches on exact text, and a ViewGroup matches if any
     * descendant does. Any other view never matches.
     */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the list row that shows the text. */
    public static void click(ListView list, String text) {
        // Rows are built fresh by getView with no recycled view, so rows not on screen are found
        // too. The position doubles as the item id.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // A missing row fails here by name instead of surfacing later as a null.
        throw new AssertionError(text + " not listed");
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the next started activity off the shadow's queue and checks its class. It then
        // builds and sets up that class with the same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void receive(JSONObject raw) {
        // Delivers the JSON as the text of a private message from sender doc. Every chat command
        // in these tests is injected this way.
        RongIM.getInstance().getRongIMClient().receive(new Message("doc", Conversation.ConversationType.PRIVATE,
                new TextMessage(raw.toString())));
    }

    private static int queueOf(String guid, String name) throws Exception {
        // Asks backend method 2301 for room 1's doctors and returns QueueCount for the one whose
        // YHXM equals name. An AssertionError names the doctor if none matches.
        JSONArray docs = Session.call("2301", "method=2301&guid=" + guid + "&iROOMID=1").getJSONArray("Value");
        for (int i = 0; i < docs.length(); i++) {
            if (name.equals(docs.getJSONObject(i).getString("YHXM"))) {
                return docs.getJSONObject(i).getInt("QueueCount");
            }
        }
        throw new AssertionError(name);
    }

    /** Opens the on-duty doctor of a room from the doctor tab and asks a question. */
    private static DocViewActivity askOnDutyDoctor(String mobile) throws Exception {
        Session.signIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_Doctor).performClick();
        // The room list must exist and hold three rooms before a row is clicked.
        Backend.await(() -> main.findViewById(R.id.lvRoom) != null && ((ListView) main.findViewById(R.id.lvRoom)).getCount() == 3);
        ListView rooms = (ListView) main.findViewById(R.id.lvRoom);
        click(rooms, "全科诊室");
        DocListActivity list = next(main, DocListActivity.class);
        final ListView docs = (ListView) list.findViewById(R.id.lvDocList);
        Backend.await(() -> docs.getCount() == 3);
        click(docs, "赵敏");
        final DocViewActivity doc = next(list, DocViewActivity.class);
        // Waiting for the name means the doctor's details have loaded before Question is tapped.
        Backend.await(() -> "赵敏".equals(((TextView) doc.findViewById(R.id.txtYHXM)).getText().toString()));
        doc.findViewById(R.id.lineQuestion).performClick();
        // Returns only after the backend has logged method 2304 with this doctor's GUID.
        Backend.await(() -> Backend.calls().toString().contains("method=2304&guid=" + doc.getGUID()));
        return doc;
    }

    @Test
    public void theQueueAndTheDoctorsCallReachTheWaitingUserWhoChatsUntilTheDoctorStops() throws Exception {
        DocViewActivity doc = askOnDutyDoctor("13900001901");
        // The chat account id saved in prefs, which the commands below use as toCust to address
        // this user.
        String aid = new ShareUtil(doc, "SFAnyhealth").getStringValue("RongIM_AID", "");

        // This user is second of two in the queue, so the dialog must show a total of 2 and
        // position 2.
        receive(new JSONObject().put("cmd", "queue").put("toCust", "all")
                .put("queue", new JSONArray().put(new JSONObject().put("aid", "x")).put(new JSONObject().put("aid", aid))));
        Backend.await(() -> true);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) waiting.findViewById(R.id.txtTotalNumber)).getText().toString());
        assertEquals("2", ((TextView) waiting.findViewById(R.id.txtNo)).getText().toString());

        // beginchat must open a chat titled with doct_nicename and cache NiceName for doct_uid d4.
        receive(new JSONObject().put("cmd", "beginchat").put("toCust", aid).put("doct_uid", "d4").put("doct_nicename", "赵敏")
                .put("doct_photo", "p4").put("cust_uid", "c1").put("cust_nicename", "我").put("cust_photo", "p1"));
        Backend.await(() -> true);
        ConversationActivity chat = next(doc, ConversationActivity.class);
        assertEquals("赵敏", ((TextView) chat.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("赵敏", SFDbCacheHelper.getInstance(doc).getExt_User(doc, "d4").get("NiceName"));

        // Tapping an image must open PictureActivity with the local URI as the photo extra, not
        // the remote one.
        RongCloudEvent.getInstance().onMessageClick(chat, null, new Message("d4", Conversation.ConversationType.PRIVATE,
                new ImageMessage(null, Uri.parse("file:///x/local.jpg"), Uri.parse("http://x/remote.jpg"))));
        Intent picture = shadowOf(chat).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(Uri.parse("file:///x/local.jpg"), picture.getParcelableExtra("photo"));
        Robolectric.buildActivity(PictureActivity.class, picture).setup();

        // stopchat must finish the chat and toast Question_Finish.
        receive(new JSONObject().put("cmd", "stopchat").put("toCust", aid));
        Backend.await(chat::isFinishing);
        assertEquals(chat.getString(R.string.Question_Finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheWaitLeavesTheDoctorsQueue() throws Exception {
        DocViewActivity doc = askOnDutyDoctor("13900001902");
        // Read after asking, so cancelling must bring the count one lower.
        int waiting = queueOf(doc.getGUID(), "赵敏");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOpe).performClick();
        Backend.await(() -> !dialog.isShowing());
        assertEquals(waiting - 1, queueOf(doc.getGUID(), "赵敏"));
    }

    @Test
    public void leavingTheChatAsksFirstThenLeavesTheDoctorsQueue() throws Exception {
        DocViewActivity doc = askOnDutyDoctor("13900001904");
        int waiting = queueOf(doc.getGUID(), "赵敏");
        String aid = new ShareUtil(doc, "SFAnyhealth").getStringValue("RongIM_AID", "");
        receive(new JSONObject().put("cmd", "beginchat").put("toCust", aid).put("doct_uid", "d4").put("doct_nicename", "赵敏")
                .put("doct_photo", "p4").put("cust_uid", "c4").put("cust_nicename", "我").put("cust_photo", "p1"));
        Backend.await(() -> true);
        ConversationActivity chat = next(doc, ConversationActivity.class);
        chat.findViewById(R.id.imgBack).performClick();
        // The negative button must keep the chat open. The second back tap then confirms with the
        // positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Backend.await(() -> true);
        assertFalse(chat.isFinishing());
        chat.findViewById(R.id.imgBack).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(chat::isFinishing);
        // queueOf throws a checked Exception, so the condition rethrows any failure as
        // AssertionError.
        Backend.await(() -> {
            try {
                return queueOf(doc.getGUID(), "赵敏") == waiting - 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aFailedLoadClosesItsWaitingDialog() throws Exception {
        Session.signIn("13900001903");
        // With the backend stopped every load fails. The finally block restarts it for later
        // tests.
        Backend.stop();
        try {
            Robolectric.buildActivity(DocListActivity.class, new Intent().putExtra("ROOMID", 1)).setup();
            // Each screen must dismiss its own loading dialog when its request fails.
            Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            DocViewActivity doctor = Robolectric.buildActivity(DocViewActivity.class, new Intent().putExtra("PID", 1)).setup().get();
            Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            // asking before the doctor's hours are known does nothing
            doctor.findViewById(R.id.lineQuestion).performClick();
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void theHotlineIsCalledOnlyWithTheCallPermission() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_Doctor).performClick();
        Backend.await(() -> main.findViewById(R.id.relCommand) != null);
        // Drains activities started earlier, so the next check sees only what the hotline starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens opened before
        }
        main.findViewById(R.id.relCommand).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> true);
        // Without CALL_PHONE, confirming must start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // With the permission granted, the same two taps must start ACTION_CALL to the hotline
        // number.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.relCommand).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> true);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4000000000"), call.getData());
    }
}
