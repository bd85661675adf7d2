/*
 * Robolectric tests for the personal info screen, which profile() opens from the photo on the Me
 * tab. They cover loading and saving the profile, and setting the avatar from the gallery or the
 * camera through a crop step. Starting values are set directly on the backend's user object, and
 * results are read back from it and from the app's SFAnyhealth preferences. The picture tests
 * answer each started-for-result intent by hand with receiveResult, in the order the screen starts
 * them: picker or camera first, then crop.
 */
package cn.lanroren.anyhealth.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.util.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.AccountArea;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    private static PersonalInfoActivity profile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_Me).performClick();
        // Runs posted main-thread work, so the Me tab's photo exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.imgPhoto).performClick();
        return Robolectric.buildActivity(PersonalInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theProfileIsLoadedEditedAndSaved() throws Exception {
        AccountArea.User user = Session.signIn("13800001861");
        // Changes the backend user before the screen loads. The area is shown as its two parts
        // joined by a space.
        user.nickname = "晨跑者";
        user.area1 = "浙江";
        user.area2 = "杭州";
        PersonalInfoActivity info = profile();
        TextView nickname = info.findViewById(R.id.txtKHNC);
        Backend.await(() -> "晨跑者".equals(nickname.getText().toString()));
        assertEquals("浙江 杭州", ((TextView) info.findViewById(R.id.txtHeadArea)).getText().toString());

        info.findViewById(R.id.relKHXM).performClick();
        // Takes the dialog's root view, so OK is looked up inside the same dialog as the text
        // field.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.edtString).getRootView();
        ((EditText) dialog.findViewById(R.id.edtString)).setText("张三&丰");
        dialog.findViewById(R.id.btnOK).performClick();
        ((EditText) info.findViewById(R.id.etHeight)).setText("172.5");
        ((EditText) info.findViewById(R.id.etWeight)).setText("68");
        info.findViewById(R.id.btnSave).performClick();
        Backend.await(info::isFinishing);

        assertEquals("张三&丰", user.name);
        assertEquals(172.5, user.height, 0);
        assertEquals(68, user.weight, 0);
        // The birthdate was not edited, so it keeps the account's stored value.
        assertEquals("1985-05-05", user.birthdate);
        ShareUtil prefs = new ShareUtil(info, "SFAnyhealth");
        // Saving also keeps the height as a float in the preferences, and the loaded nickname
        // there.
        assertEquals(172.5f, prefs.getFloatValue("height", 0), 0);
        assertEquals("晨跑者", prefs.getStringValue("nickName", ""));
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedAndBecomesTheAvatar() throws Exception {
        AccountArea.User user = Session.signIn("13800001862");
        PersonalInfoActivity info = profile();
        info.findViewById(R.id.imgPhoto).performClick();
        // Chooses the gallery button in the popup that the avatar click opened.
        shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        File picked = new File(info.getCacheDir(), "picked.jpg");
        Bitmap picture = Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888);
        // An 80x100 JPEG in the cache folder plays the picture the user picked.
        picture.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Picking a picture starts the crop on the picked file's path.
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked.getPath(), crop.getData().getPath());

        // The crop answers with the bitmap in the "data" extra, and the screen then uploads it as
        // the avatar.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        ShareUtil prefs = new ShareUtil(info, "SFAnyhealth");
        // The upload runs in the background, so the test waits until the preferences hold a photo
        // id.
        Backend.await(() -> !prefs.getStringValue("photo", "").isEmpty());
        assertEquals(user.photo(), prefs.getStringValue("photo", ""));
        // The stored photo id must match the backend user's and name media the backend stored.
        assertTrue(Backend.store().media.containsKey(user.photo()));
    }

    @Test
    public void aCameraShotSurvivesARestartAndACropWithoutAPictureChangesNothing() throws Exception {
        Session.signIn("13800001863");
        ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        controller.get().findViewById(R.id.imgPhoto).performClick();
        shadowOf(controller.get().getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreating between the camera start and its result plays a restart. The screen must keep
        // the shot's URI, since the crop is checked against it.
        controller.recreate();
        PersonalInfoActivity info = controller.get();
        // The camera answers with an empty intent, so the crop input comes from the URI kept
        // across the restart.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(shot.getPath(), crop.getData().getPath());

        // A crop result without a "data" bitmap must not add a single backend call.
        int calls = Backend.calls().size();
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 160));
        assertEquals(calls, Backend.calls().size());
    }
}
