/*
 * Robolectric tests cover the message area. Conversations are reached from the main screen's Me
 * tab, and a friend's chat is opened, read and answered. A system notice leads from its list to
 * its detail and on to the page its act parameter names, and a reminder notification opens its
 * detail. Messages are set up through AccountArea helpers and method 2143, and a reply is checked
 * from the friend's side with method 2146. Conversation rows carry over between tests, so rows are
 * found by name, not by position.
 */
package cn.lanroren.anyhealth.me.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.me.ConversationActivity;
import cn.lanroren.anyhealth.me.point.PointsDetailActivity;
import cn.lanroren.anyhealth.model.ChatItem;
import cn.lanroren.anyhealth.modules.game.GamePalyActivity;
import cn.lanroren.anyhealth.util.NotificationFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.AccountArea;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    private static ConversationActivity conversations() {
        // The same path a user takes: Me tab, then the message entry, whose started intent builds
        // the conversation list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_Me).performClick();
        // Lets the tab switch finish, so the Me page's entries exist before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lMessage).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
    }

    private static View row(ListView list, int position) {
        // Builds a new row view for the position; the row is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** The row of a conversation by its name (the app's database outlives a test). */
    private static int find(ListView list, String name) {
        // Rows load asynchronously, so this waits until some row's sender label equals the name.
        Backend.await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(((TextView) row(list, i).findViewById(R.id.txtFrom)).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        // This loop has no upper bound. It ends because the wait above has already seen the name.
        for (int i = 0; ; i++) {
            if (name.equals(((TextView) row(list, i).findViewById(R.id.txtFrom)).getText().toString())) {
                return i;
            }
        }
    }

    @Test
    public void aFriendsMessageIsListedReadAndAnswered() throws Exception {
        AccountArea.User friend = Session.register("13800001821", "secret");
        // The nickname set on the returned user is the name the conversation row is looked up by.
        friend.nickname = "老张";
        AccountArea.User user = Session.signIn("13800001822");
        AccountArea.message(friend.uid, user.uid, 2, "act=BSXQ&bsid=7", "邀请你参加健走比赛");
        Session.call("2143", "method=2143&guid=" + friend.guid + "&sUID=" + user.uid + "&sTZNR=明早一起走路");
        ConversationActivity list = conversations();
        ListView conversations = list.findViewById(R.id.lvConversation);
        int at = find(conversations, "老张");
        conversations.performItemClick(row(conversations, at), at, at);

        Intent toChat = shadowOf(list).getNextStartedActivity();
        // The chat is opened for the friend's uid, passed as a string extra.
        assertEquals(String.valueOf(friend.uid), toChat.getStringExtra("UID"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        ListView lines = chat.findViewById(R.id.lvChat_list);
        // Both messages are in the chat, in the order they were posted.
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("明早一起走路", ((TextView) row(lines, 1).findViewById(R.id.chatlist_text_other)).getText().toString());
        row(lines, 0).findViewById(R.id.txtOtherAct).performClick();
        Intent toGame = shadowOf(chat).getNextStartedActivity();
        assertEquals(GamePalyActivity.class.getName(), toGame.getComponent().getClassName());
        assertEquals(7, toGame.getIntExtra("iBSID", 0));
        ((EditText) chat.findViewById(R.id.edtNR)).setText("好的");
        chat.findViewById(R.id.btnSend).performClick();
        // Sending finishes the chat at once, while the reply reaches the backend later, hence the
        // wait below.
        assertTrue(chat.isFinishing());
        Backend.await(() -> {
            try {
                // Read as the friend: MSGLIST then holds the two earlier messages plus the reply,
                // with the reply last.
                JSONArray got = Session.call("2146", "method=2146&guid=" + friend.guid).getJSONArray("Value")
                        .getJSONObject(0).getJSONArray("MSGLIST");
                return got.length() == 3 && "好的".equals(got.getJSONObject(2).getString("TZNR"));
            } catch (JSONException e) {
                // A JSONException is checked and cannot escape the lambda, so it is rethrown as a
                // failure.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aSystemNoticeOpensItsListAndDetailAndItsButtonLeadsOn() throws Exception {
        AccountArea.User user = Session.signIn("13800001823");
        // A notice with act=JFMX. Notices are grouped under one system row in the conversation
        // list.
        AccountArea.notice(user.uid, "act=JFMX", "签到获得5积分");
        ConversationActivity list = conversations();
        ListView conversations = list.findViewById(R.id.lvConversation);
        int at = find(conversations, "系统消息");
        conversations.performItemClick(row(conversations, at), at, at);

        MessageListActivity notices = Robolectric.buildActivity(MessageListActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView rows = notices.findViewById(R.id.lvMessage);
        // The list holds only this user's one notice.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(row(rows, 0), 0, 0);

        MessageActivity detail = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        assertEquals("签到获得5积分", ((TextView) detail.findViewById(R.id.txtTZNR)).getText().toString());
        // The sender shows the Message_System string instead of a user name.
        assertEquals(detail.getString(R.string.Message_System), ((TextView) detail.findViewById(R.id.txtFrom)).getText().toString());
        detail.findViewById(R.id.btnOpe).performClick();
        // For act=JFMX, the detail's button opens PointsDetailActivity.
        assertEquals(PointsDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPlanNoticeOfNoKnownKindShowsNoButton() {
        // The item is built in memory and passed as the ChatItem extra, so no backend is involved.
        ChatItem item = new ChatItem();
        item.setTZLX(1);
        // With TZLX 1 and this act, the detail shows no button: btnOpe is GONE.
        item.setTZCS("act=cjfa2&lx=5");
        item.setTZNR("方案已更新");
        item.setTZSJ("2026-12-01 08:00:00");
        MessageActivity detail = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("ChatItem", item)).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.btnOpe).getVisibility());
    }

    @Test
    public void aReminderNotificationOpensItsDetail() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Notification id 9 is the id used to look it up on the next lines.
        NotificationFactory.createNotification(app, 9, "服药", "Take the pills", "Take the pills", false, false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(9);
        // The content PendingIntent's saved intent is resolved through the package manager, to
        // check that it targets AlarmInfoActivity.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AlarmInfoActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        AlarmInfoActivity info = Robolectric.buildActivity(AlarmInfoActivity.class, open).setup().get();
        // The detail shows the text the notification was created with.
        assertEquals("Take the pills", ((TextView) info.findViewById(R.id.txtTZNR)).getText().toString());
    }
}
