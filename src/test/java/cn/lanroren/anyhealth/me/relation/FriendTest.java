/*
 * Robolectric tests drive the friend features: search by nickname and follow, rename, message and
 * unfollow from a friend's page, match phone contacts against registered users, and page through
 * search results and invite by SMS. Screens are reached from the main screen's Me tab and the
 * relation page's pop-up menu. Results between activities built apart are passed back by hand.
 * Backend effects are checked on the AccountArea user objects (follows, points), on the KHBZ
 * remark read with method 3135, and on exact request strings in Backend.calls. Contacts serves
 * phone contacts under the contacts authority from a static table, which a test fills before
 * registering the provider.
 */
package cn.lanroren.anyhealth.me.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    /** The phone's contacts, as the contacts provider gives them: name and number. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared by every instance, and read on each query. A test assigns it before the provider
         * is registered.
         */
        static String[][] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri, projection, selection and order, and returns all rows under two
            // columns, name and number. Each row must have exactly two entries, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes return null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    private static RelationActivity relations() {
        // The user's path: Me tab, then the friend entry, whose started intent builds the relation
        // page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_Me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lFriend).performClick();
        return Robolectric.buildActivity(RelationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Intent menu(RelationActivity relation, int entry) {
        // The plus icon opens a pop-up menu; the entry clicked is taken from the latest pop-up
        // window's content.
        relation.findViewById(R.id.imgOpe).performClick();
        shadowOf(relation.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        // The intent is returned so the caller can build the target, and later hand its result
        // back to the relation page.
        return shadowOf(relation).getNextStartedActivityForResult().intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AccountArea.User user(String mobile, String nickname) throws Exception {
        AccountArea.User u = Session.register(mobile, "secret");
        // The nickname is set on the returned object, and that is what search and the friend page
        // are expected to show.
        u.nickname = nickname;
        return u;
    }

    @Test
    public void aUserFoundBySearchIsFollowedAndTheFriendListReloads() throws Exception {
        AccountArea.User friend = user("13800001831", "小李1831");
        // The user who follows the friend; follows is checked on this object.
        AccountArea.User me = Session.signIn("13800001832");
        RelationActivity relation = relations();
        Intent toFind = menu(relation, R.id.lineManual);
        FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class, toFind).setup().get();
        ((EditText) find.findViewById(R.id.edtNR)).setText("小李1831");
        find.findViewById(R.id.imgSearch).performClick();
        ListView found = find.findViewById(R.id.lvFindFriend);
        // The adapter is null until the first results arrive, hence the null check before the
        // count.
        Backend.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);

        // The search page opens the friend page for a result.
        Intent toInfo = shadowOf(find).getNextStartedActivityForResult().intent;
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, toInfo).setup().get();
        Backend.await(() -> "小李1831".equals(text(info, R.id.txtKHNC)));
        info.findViewById(R.id.btnAddFriend).performClick();
        // Adding a friend finishes the page once the backend has recorded the follow.
        Backend.await(info::isFinishing);
        assertTrue(me.follows.contains(friend.uid));

        // Results are handed back by hand: the friend page's to search, then search's to the
        // relation page after back, which makes the friend list reload.
        shadowOf(find).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        find.findViewById(R.id.imgBack).performClick();
        shadowOf(relation).receiveResult(toFind, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        ListView friends = relation.findViewById(R.id.lvFriends);
        Backend.await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
    }

    @Test
    public void aFriendsPageRenamesMessagesAndUnfollows() throws Exception {
        AccountArea.User friend = user("13800001833", "老王");
        AccountArea.User me = Session.signIn("13800001834");
        // Method 3133 is called with an empty sKHBZ through the backend, before the friend page is
        // built.
        Session.call("3133", "method=3133&guid=" + me.guid + "&sUID=" + friend.uid + "&sKHBZ=");
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class,
                new Intent().putExtra("UID", String.valueOf(friend.uid))).setup().get();
        Backend.await(() -> "老王".equals(text(info, R.id.txtKHNC)));

        info.findViewById(R.id.relKHBZ).performClick();
        // The remark dialog is reached through its edit field's root view, where its OK button
        // also lives.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.edtString).getRootView();
        ((EditText) dialog.findViewById(R.id.edtString)).setText("王师傅");
        dialog.findViewById(R.id.btnOK).performClick();
        // The remark is read back with method 3135, and the wait lasts until KHBZ holds the new
        // text.
        Backend.await(() -> "王师傅".equals(Session.call("3135", "method=3135&guid=" + me.guid + "&sUID=" + friend.uid).optString("KHBZ")));
        // a remark with the query string's own characters is kept whole
        info.findViewById(R.id.relKHBZ).performClick();
        View again = ShadowDialog.getLatestDialog().findViewById(R.id.edtString).getRootView();
        ((EditText) again.findViewById(R.id.edtString)).setText("王&师傅+1");
        again.findViewById(R.id.btnOK).performClick();
        Backend.await(() -> "王&师傅+1".equals(Session.call("3135", "method=3135&guid=" + me.guid + "&sUID=" + friend.uid).optString("KHBZ")));

        ((EditText) info.findViewById(R.id.edtNR)).setText("周末爬山");
        info.findViewById(R.id.btnSend).performClick();
        // The match is exact, so the app has to send these three parameters in this order, with
        // the text encoded as Uri.encode does.
        Backend.await(() -> Backend.calls().contains("method=2143&guid=" + me.guid + "&sUID=" + friend.uid + "&sTZNR=" + android.net.Uri.encode("周末爬山")));

        info.findViewById(R.id.btnDelFriend).performClick();
        // Unfollowing removes the friend's uid from the user's follows.
        Backend.await(() -> !me.follows.contains(friend.uid));
    }

    @Test
    public void contactsWhoUseTheServiceAreMatchedByNumberAndFollowedUnderTheirContactName() throws Exception {
        AccountArea.User friend = user("13800001835", "阿强");
        AccountArea.User me = Session.signIn("13800001836");
        // Only the first number, whose digits without dashes are the friend's mobile, is expected
        // to match a user.
        Contacts.rows = new String[][] {{"强哥", "138-0000-1835"}, {"路人", "13900001899"}, {"座机", "010-12345678"}};
        // Registers the provider under ContactsContract.AUTHORITY, so the app's contacts queries
        // reach this table.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        RelationActivity relation = relations();
        Intent toContacts = menu(relation, R.id.lineContact);
        ContactsFriendActivity contacts = Robolectric.buildActivity(ContactsFriendActivity.class, toContacts).setup().get();
        // Opening the contacts page shows a dialog, and its positive button lets matching go on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView matched = contacts.findViewById(R.id.lvContacts);
        // The title ends in the match count in full-width parentheses, so the wait lasts until it
        // reads one.
        Backend.await(() -> text(contacts, R.id.txtTitle).endsWith("（1）"));
        assertEquals(1, matched.getAdapter().getCount());
        matched.performItemClick(matched.getAdapter().getView(0, null, matched), 0, 0);
        contacts.findViewById(R.id.btnAddFriend).performClick();
        Backend.await(contacts::isFinishing);
        assertTrue(me.follows.contains(friend.uid));
        JSONObject card = Session.call("3135", "method=3135&guid=" + me.guid + "&sUID=" + friend.uid);
        // The follow stores the contact's own name as the remark, not the user's nickname.
        assertEquals("强哥", card.getString("KHBZ"));
        // IsRefresh 1 tells the caller to reload.
        assertEquals(1, shadowOf(contacts).getResultIntent().getIntExtra("IsRefresh", 0));
    }

    @Test
    public void moreSearchResultsAndAnSmsInviteAreAskedForAsTheSignedInUser() throws Exception {
        AccountArea.User me = Session.signIn("13800001837");
        // Built with no intent, and the footer refresh is called directly with a null view.
        FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.edtNR)).setText("nobody-here");
        find.onFooterRefresh(null);
        // One simulated second lets the delayed load-more work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.await(() -> find.getString(R.string.AllLoad).equals(ShadowToast.getTextOfLatestToast()));

        // Paused first, so the SMS change arrives while the page is in the background.
        ActivityController<RelationActivity> relation = Robolectric.buildActivity(RelationActivity.class).setup().pause();
        // An inbox change, the case the next steps expect to give no points.
        relation.get().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        shadowOf(Looper.getMainLooper()).idle();
        int before = me.points;
        relation.resume();
        // A one-second wall-clock wait gives any request time to reach the backend before the
        // points are compared.
        long second = System.currentTimeMillis() + 1000;
        Backend.await(() -> System.currentTimeMillis() > second);
        assertEquals(before, me.points);

        relation.get().findViewById(R.id.imgOpe).performClick();
        // The share entry is chosen first, and then a sent-box change is raised while the page is
        // paused.
        shadowOf(relation.get().getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lineShare).performClick();
        relation.pause();
        relation.get().getContentResolver().notifyChange(Uri.parse("content://sms/sent"), null);
        shadowOf(Looper.getMainLooper()).idle();
        relation.resume();
        // After resume, five points are credited to the signed-in user.
        Backend.await(() -> me.points == before + 5);
    }
}
