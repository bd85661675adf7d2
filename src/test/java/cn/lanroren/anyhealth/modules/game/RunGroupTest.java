/*
 * Robolectric tests that drive the run-group screens against a stub backend, which is started once
 * per class and reset before each test through GameTest. Tests mix UI taps with direct
 * Session.call requests: calls set up state quickly (groups, memberships) or read it back to check
 * what a screen saved. The static helpers chain: myGroups opens the list from the hub, create
 * walks both create steps, newGroup skips the UI, groupId finds a group's id, and firstHome opens
 * the first listed group. Backend.await is used wherever a screen answers asynchronously, so
 * assertions only run after the backend has replied.
 */
package cn.lanroren.anyhealth.modules.game;

import static cn.lanroren.anyhealth.modules.game.GameTest.hub;
import static cn.lanroren.anyhealth.modules.game.GameTest.list;
import static cn.lanroren.anyhealth.modules.game.GameTest.next;
import static cn.lanroren.anyhealth.modules.game.GameTest.pick;
import static cn.lanroren.anyhealth.modules.game.GameTest.row;
import static cn.lanroren.anyhealth.modules.game.GameTest.signIn;
import static cn.lanroren.anyhealth.modules.game.GameTest.tap;
import static cn.lanroren.anyhealth.modules.game.GameTest.text;
import static cn.lanroren.anyhealth.modules.game.GameTest.type;
import static cn.lanroren.anyhealth.modules.game.GameTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.GameArea;

/** Run groups: mine, browse and join, the home page, the two create steps, invite, chat and manage. */
@RunWith(RobolectricTestRunner.class)
public class RunGroupTest {

    /**
     * The stub backend is started once for the whole class; per-test state is cleared separately
     * in freshProcess.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshProcess() throws Exception {
        GameTest.reset();
    }

    /**
     * Reaches my run groups through the hub's operations button and the llMyRunGroup entry looked
     * up with window, then returns the activity that tap started.
     */
    static RGameActivity myGroups() throws Exception {
        GameActivity hub = hub();
        hub.findViewById(R.id.imgOpe).performClick();
        window(R.id.llMyRunGroup).performClick();
        return next(hub, RGameActivity.class);
    }

    /** Creates a group through both steps: a gallery picture cropped by the system, then name, intro and limit. */
    static void create(Activity from, String name, int limitItem) throws Exception {
        // The pick button must start a GET_CONTENT request; a real 320x400 blue JPEG is then
        // written to the cache directory so the activity can read the file URI it gets back.
        from.findViewById(R.id.btnCreatGame).performClick();
        RGameCreateOneActivity one = next(from, RGameCreateOneActivity.class);
        one.findViewById(R.id.btnPickPhoto).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = new File(one.getCacheDir(), "team.jpg");
        Bitmap photo = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning that file URI must make the activity start the system crop action on the same
        // path, which the next two assertions check.
        shadowOf(one).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(one).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture.getPath(), crop.intent.getData().getPath());
        // The crop result comes back as a "data" extra holding the photo scaled by half to
        // 160x200.
        shadowOf(one).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data",
                Bitmap.createScaledBitmap(photo, 160, 200, false)));
        // Next waits for the upload: until it has answered, a tap only asks for the picture
        Backend.await(() -> {
            one.findViewById(R.id.btnNext).performClick();
            return one.isFinishing();
        });

        // In step two, typing the name goes through a dialog whose title must be the rgame_name
        // string; limitItem is the position chosen in the limit picker.
        RGameCreateTwoActivity two = next(one, RGameCreateTwoActivity.class);
        type(two, R.id.relRunName, name);
        assertEquals(two.getString(R.string.rgame_name), text(GameTest.inDialog(R.id.txtDialogTitle).getRootView(), R.id.txtDialogTitle));
        type(two, R.id.relIntro, name + "的简介");
        pick(two, R.id.llUserLimits, limitItem);
        two.findViewById(R.id.btnNext).performClick();
        Backend.await(two::isFinishing);
    }

    /**
     * Lists the user's groups and returns GPID of the first entry whose GNAME equals name; with no
     * match it throws AssertionError, so a missing group fails the test instead of yielding a
     * default id.
     */
    static int groupId(AccountArea.User u, String name) throws Exception {
        JSONObject mine = Session.call("3211", "method=3211&guid=" + u.guid);
        for (int i = 0; i < mine.getJSONArray("Value").length(); i++) {
            if (name.equals(mine.getJSONArray("Value").getJSONObject(i).getString("GNAME"))) {
                return mine.getJSONArray("Value").getJSONObject(i).getInt("GPID");
            }
        }
        throw new AssertionError(name + " not found");
    }

    @Test
    public void bothCreateStepsMakeAGroupWithItsPictureThatMyGroupsList() throws Exception {
        AccountArea.User leader = signIn();
        RGameActivity groups = myGroups();
        create(groups, "晨跑团", 3);
        // Reads back what create stored: picking limit item 3 must give SLXZ 30, the intro is the
        // name plus its suffix, and ICON must be a key in the backend media store, proving the
        // upload arrived.
        JSONObject home = Session.call("3213", "method=3213&guid=" + leader.guid + "&iGPID=" + groupId(leader, "晨跑团"));
        assertEquals(30, home.getInt("SLXZ"));
        assertEquals("晨跑团的简介", home.getString("GDESC"));
        assertTrue(Backend.store().media.containsKey(home.getString("ICON")));

        // onResume is called by hand so the list reloads and shows the newly created group.
        groups.onResume();
        ListView rows = list(groups, R.id.lvRFGame, 1);
        assertEquals("晨跑团", text(row(rows, 0), R.id.tvGameName));
    }

    /**
     * Builds a group with one request instead of the screens: limit 0, empty icon, intro equal to
     * the name, and the org flag that decides which browse tab it lands on.
     */
    static int newGroup(AccountArea.User u, String name, boolean org) throws Exception {
        Session.call("3214", "method=3214&guid=" + u.guid + "&sGNAME=" + name + "&iSLXZ=0&bOrgFlag=" + org + "&sICON=&sGDESC=" + name);
        return groupId(u, name);
    }

    /** The home page of the first group in my run groups. */
    static RGameHomePageActivity firstHome() throws Exception {
        RGameActivity groups = myGroups();
        tap(list(groups, R.id.lvRFGame, 1), 0);
        RGameHomePageActivity home = next(groups, RGameHomePageActivity.class);
        Backend.await(() -> ((TextView) home.findViewById(R.id.tvGNAME)).length() > 0);
        return home;
    }

    @Test
    public void aMemberJoinsFromTheEnterpriseTabAndTheBrowserShowsThePublicTabAgain() throws Exception {
        int id = newGroup(signIn(), "机构团", true);
        AccountArea.User member = signIn();
        RGameActivity groups = myGroups();
        // The browser first loads its default tab; switching to rbQYGame must list the group made
        // with the org flag set.
        groups.findViewById(R.id.btnJionGame).performClick();
        RGameJionActivity browse = next(groups, RGameJionActivity.class);
        list(browse, R.id.lvRFGame, 1);
        browse.findViewById(R.id.rbQYGame).performClick();
        ListView rows = list(browse, R.id.lvRFGame, 1);
        assertEquals("机构团", text(row(rows, 0), R.id.tvGameName));
        tap(rows, 0);
        // The start intent is peeked before next takes the activity, so the home page's result can
        // later be delivered against that same request.
        Intent open = shadowOf(browse).peekNextStartedActivity();
        RGameHomePageActivity home = next(browse, RGameHomePageActivity.class);
        Backend.await(() -> ((TextView) home.findViewById(R.id.tvGNAME)).length() > 0);
        // The QR image on an org group's page must decode to WebRoot plus the group's id.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvCode).getVisibility());
        assertEquals(cn.lanroren.anyhealth.base.Constant.WebRoot + "QR/1?act=PTXQ&ptid=" + id, GameTest.scan(
                ((android.graphics.drawable.BitmapDrawable) home.findViewById(R.id.imgCode).getBackground()).getBitmap()));
        home.findViewById(R.id.btnJion).performClick();
        // Joining is done once the join button is gone; the toast and the backend member set
        // confirm it.
        Backend.await(() -> home.findViewById(R.id.btnJion).getVisibility() == View.GONE);
        assertEquals("您已成功加入该团", ShadowToast.getTextOfLatestToast());
        assertTrue(GameArea.members(id).contains(member.uid));
        // Back sets a result on the home page; handing it to the browser must make it reload and
        // check the public tab rbGKGame again.
        home.findViewById(R.id.imgBack).performClick();
        shadowOf(browse).receiveResult(open, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        list(browse, R.id.lvRFGame, 1);
        assertTrue(((RadioButton) browse.findViewById(R.id.rbGKGame)).isChecked());
    }

    @Test
    public void aMemberQuitsFromTheHomePage() throws Exception {
        int id = newGroup(signIn(), "退团测试", false);
        AccountArea.User member = signIn();
        // The member is put in the group by a direct call, so firstHome opens that group from the
        // member's own list.
        Session.call("3228", "method=3228&guid=" + member.guid + "&iGPID=" + id);
        RGameHomePageActivity home = firstHome();
        home.findViewById(R.id.btnExit).performClick();
        // After quitting, the join button returns and the info line must end with a count of 1,
        // the leader alone.
        Backend.await(() -> home.findViewById(R.id.btnJion).getVisibility() == View.VISIBLE);
        assertFalse(GameArea.members(id).contains(member.uid));
        assertTrue(((TextView) home.findViewById(R.id.tvInfo)).getText().toString().endsWith("人数：1"));
    }

    @Test
    public void theLeaderInvitesAFriendWhoGetsTheInvitation() throws Exception {
        AccountArea.User friend = signIn();
        AccountArea.User leader = signIn();
        // Friend and leader are linked by a direct call before the group exists; the invite list's
        // first row is then tapped and sent.
        Session.call("3133", "method=3133&guid=" + leader.guid + "&sUID=" + friend.uid + "&sKHBZ=");
        newGroup(leader, "邀请团", false);
        RGameHomePageActivity home = firstHome();
        home.findViewById(R.id.btnInvite).performClick();
        RGameInviteActivity invite = next(home, RGameInviteActivity.class);
        tap(list(invite, R.id.lvRFGame, 1), 0);
        invite.findViewById(R.id.btnSendInvite).performClick();
        Backend.await(invite::isFinishing);
        // The friend's side is checked by looking for the group name in that user's response.
        assertTrue(Session.call("2146", "method=2146&guid=" + friend.guid).toString().contains("邀请团"));
    }

    @Test
    public void membersChatInTheGroup() throws Exception {
        AccountArea.User leader = signIn();
        newGroup(leader, "聊天团", false);
        RGameHomePageActivity home = firstHome();
        home.findViewById(R.id.btnComment).performClick();
        RGameCommentActivity chat = next(home, RGameCommentActivity.class);
        EditText input = chat.findViewById(R.id.etContent);
        // The input is given focus as a real tap would before the message is sent.
        shadowOf(chat).setCurrentFocus(input);
        input.setText("明早六点集合");
        chat.findViewById(R.id.btnConsult).performClick();
        ListView rows = list(chat, R.id.lvRFGame, 1);
        assertEquals("明早六点集合", text(row(rows, 0), R.id.tvReply));
        assertEquals(leader.nickname, text(row(rows, 0), R.id.tvName));
    }

    @Test
    public void theLeaderRenamesTheGroupAndRemovesAMemberButNotHimself() throws Exception {
        AccountArea.User member = signIn();
        AccountArea.User leader = signIn();
        int id = newGroup(leader, "管理团", false);
        Session.call("3228", "method=3228&guid=" + member.guid + "&iGPID=" + id);
        RGameHomePageActivity home = firstHome();
        // Tapping txtContent opens the manage screen, which must show the current name under
        // relIntro.
        home.findViewById(R.id.txtContent).performClick();
        RGameManageActivity manage = next(home, RGameManageActivity.class);
        assertEquals(manage.getString(R.string.Manage), ((TextView) manage.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(manage.findViewById(R.id.txtIntro).isShown());
        assertEquals("管理团", text(manage.findViewById(R.id.relIntro), R.id.txtIntro));
        // The new name is saved without another button, so the test polls the group until GNAME
        // changes.
        type(manage, R.id.relRunName, "新管理团");
        Backend.await(() -> Session.call("3213", "method=3213&guid=" + leader.guid + "&iGPID=" + id).optString("GNAME").equals("新管理团"));

        // Two rows, leader and member; delete mode is switched on and both rows are tapped, yet
        // after confirming only one row remains and the backend keeps just the leader.
        ListView members = list(manage, R.id.lvRFGame, 2);
        manage.findViewById(R.id.tvDelete).performClick();
        tap(members, 0);
        tap(members, 1);
        manage.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> members.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Collections.singleton(leader.uid), GameArea.members(id));
    }

    @Test
    public void theCreateStepsAskForAPictureAndALimitFirst() throws Exception {
        signIn();
        RGameActivity groups = myGroups();
        groups.findViewById(R.id.btnCreatGame).performClick();
        RGameCreateOneActivity one = next(groups, RGameCreateOneActivity.class);
        one.findViewById(R.id.btnNext).performClick();
        assertEquals("请设置团头像", ShadowToast.getTextOfLatestToast());
        assertFalse(one.isFinishing());

        RGameCreateTwoActivity two = org.robolectric.Robolectric.buildActivity(RGameCreateTwoActivity.class,
                new Intent().putExtra("sMID", "1")).setup().get();
        type(two, R.id.relRunName, "无限团");
        type(two, R.id.relIntro, "简介");
        two.findViewById(R.id.btnNext).performClick();
        assertEquals("请设置团人数限制", ShadowToast.getTextOfLatestToast());
        assertFalse(two.isFinishing());
    }
}
