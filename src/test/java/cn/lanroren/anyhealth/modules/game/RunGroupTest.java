package cn.lanroren.anyhealth.modules.game;

import static cn.lanroren.anyhealth.modules.game.GameTest.hub;
import static cn.lanroren.anyhealth.modules.game.GameTest.inDialog;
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
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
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

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    static RGameActivity myGroups() throws Exception {
        GameActivity hub = hub();
        hub.findViewById(R.id.imgOpe).performClick();
        window(R.id.llMyRunGroup).performClick();
        return next(hub, RGameActivity.class);
    }

    /** Creates a group through both steps: a gallery picture cropped by the system, then name, intro and limit. */
    static void create(Activity from, String name, int limitItem) throws Exception {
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
        shadowOf(one).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(one).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture.getPath(), crop.intent.getData().getPath());
        shadowOf(one).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data",
                Bitmap.createScaledBitmap(photo, 160, 200, false)));
        one.findViewById(R.id.btnNext).performClick();
        Backend.await(one::isFinishing);

        RGameCreateTwoActivity two = next(one, RGameCreateTwoActivity.class);
        type(two, R.id.relRunName, name);
        type(two, R.id.relIntro, name + "的简介");
        pick(two, R.id.llUserLimits, limitItem);
        two.findViewById(R.id.btnNext).performClick();
        Backend.await(two::isFinishing);
    }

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
        JSONObject home = Session.call("3213", "method=3213&guid=" + leader.guid + "&iGPID=" + groupId(leader, "晨跑团"));
        assertEquals(30, home.getInt("SLXZ"));
        assertEquals("晨跑团的简介", home.getString("GDESC"));
        assertTrue(Backend.store().media.containsKey(home.getString("ICON")));

        groups.onResume();
        ListView rows = list(groups, R.id.lvRFGame, 1);
        assertEquals("晨跑团", text(row(rows, 0), R.id.tvGameName));
    }
}
