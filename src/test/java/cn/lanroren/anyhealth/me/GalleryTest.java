/*
 * Robolectric tests for the health picture album, run against the stub backend. takePhoto plays
 * the camera: it writes a red JPEG into the file the album asked for and returns OK. The upload
 * screen is then built from the intent the album started, and the result is checked through direct
 * backend calls, the reloaded album list and the image viewer. The first two tests sign in their
 * own numbers and throw away the sign-in's started screens before they start. One test stops the
 * backend during an upload and starts it again in a finally block, so the later tests can still
 * reach it.
 */
package cn.lanroren.anyhealth.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.me.healthdata.gallery.HealthGalleryActivity;
import cn.lanroren.anyhealth.me.healthdata.gallery.UploadIMGActivity;
import cn.lanroren.control.gallery.ViewIMGAty;
import cn.lanroren.control.gallery.ZoomImageView;
import cn.lanroren.control.wheel.WheelView;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/**
 * Native graphics makes JPEG encoding and decoding produce real bitmaps, so the tests can compare
 * pixel widths and heights after an upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class, so every test shares one backend and its stored
        // accounts.
        Backend.start();
    }

    /** The next screen of a class the activity starts (from any thread), waiting for it. */
    static Intent started(Activity a, Class<?> screen) {
        // A one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Each check takes one intent off the activity's queue. Intents for other screens are
        // therefore dropped while waiting and are not kept for later calls.
        Backend.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** The camera's part: writes a 40x20 red picture to the file the app asked for and answers OK. */
    static void takePhoto(HealthGalleryActivity gallery) throws Exception {
        // Marks external storage as available before the album looks for somewhere to put the
        // shot.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric gives each test its own external storage folder, while Constant's folders and
        // FileProvider's cached roots are static and keep the first test's: put them in step, as one
        // process has them.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.RootDir).getParentFile().toPath());
        // Clearing FileProvider's static root cache makes it rebuild its roots from the storage
        // folder set just above the next time it makes a content URI.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The click can start more than one activity for result, so the loop skips ahead to the
        // image-capture intent.
        gallery.findViewById(R.id.imgOpe).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(gallery).getNextStartedActivityForResult();
        }
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content URI from FileProvider, not a file URI, so the camera's side
        // writes through the content resolver.
        assertEquals("content", out.getScheme());
        // The picture is 40 pixels wide and 20 high. The upload test relies on this shape to see
        // the turn.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (java.io.OutputStream file = gallery.getContentResolver().openOutputStream(out)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // A camera that wrote to EXTRA_OUTPUT answers with no data intent, so the album has to
        // read the file it named itself.
        shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** A photo taken, turned, named and uploaded is listed in the album and opens in the viewer. */
    @Test
    public void aTakenPhotoIsUploadedListedAndViewed() throws Exception {
        // The guid is kept for the direct backend calls that check the upload afterwards.
        String guid = Session.signIn("13917000041").guid;
        // The controller is kept so the album can be paused and resumed later to reload its list.
        ActivityController<HealthGalleryActivity> controller = Robolectric.buildActivity(HealthGalleryActivity.class).setup();
        HealthGalleryActivity gallery = controller.get();
        // Drains the screens the sign-in started, so later polls only see starts caused by the
        // test's own clicks.
        while (shadowOf(gallery).getNextStartedActivity() != null) {
            // the sign-in's screens
        }
        takePhoto(gallery);
        Intent open = started(gallery, UploadIMGActivity.class);
        UploadIMGActivity upload = Robolectric.buildActivity(UploadIMGActivity.class, open).setup().get();
        // Turning right swaps the shot's sides, from 40x20 to 20x40, which is what the saved image
        // is checked for.
        upload.findViewById(R.id.rb_Right).performClick();
        // Uploading without a name is refused with the PicName_Require toast, and nothing is sent.
        upload.findViewById(R.id.rb_Upload).performClick();
        assertEquals(upload.getString(R.string.PicName_Require), ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.etPicName)).setText("血常规报告");
        upload.findViewById(R.id.txtChgDate).performClick();
        android.app.Dialog dates = ShadowDialog.getLatestDialog();
        ((WheelView) dates.findViewById(R.id.wheelDateDay)).setCurrentItem(0);
        dates.findViewById(R.id.btnOK).performClick();
        upload.findViewById(R.id.rb_Upload).performClick();
        // The upload screen closes itself only after a successful upload.
        Backend.await(upload::isFinishing);

        // Asks for the first page of the album, starting at row 0 with at most 10 rows. This fresh
        // account holds exactly the one upload.
        JSONObject album = Session.call("2061", "method=2061&guid=" + guid + "&startRowIndex=0&maximumRows=10");
        JSONObject row = album.getJSONArray("Value").getJSONObject(0);
        assertEquals("血常规报告", row.getString("DJMC"));
        assertEquals(DietTest.today().substring(0, 8) + "01", row.getString("DJSJ"));
        // The media call returns the stored image as Base64 in Value, which is decoded back into
        // JPEG bytes.
        byte[] saved = Base64.decode(Session.call("2017", "method=2017&guid=" + guid + "&sMediaId=" + row.getString("MID")
                + "&sMediaType=image").getString("Value"), Base64.DEFAULT);
        Bitmap turned = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // The 40x20 shot, turned, is stored as 20 wide and 40 high.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());

        // Pausing and resuming makes the album load its list again, so the new picture appears.
        controller.pause().resume();
        ListView list = gallery.findViewById(R.id.lvPiclst);
        Backend.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        ViewIMGAty viewer = Robolectric.buildActivity(ViewIMGAty.class, started(gallery, ViewIMGAty.class)).setup().get();
        ZoomImageView image = viewer.findViewById(R.id.zoom_image_view);
        Backend.await(() -> image.getDrawable() != null);
        // A height of 40 shows the viewer loaded the turned picture, not the original shot.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    /** An upload the service does not answer closes the progress and says so; cancel then deletes the photo. */
    @Test
    public void aFailedUploadClosesTheProgress() throws Exception {
        Session.signIn("13917000042");
        HealthGalleryActivity gallery = Robolectric.buildActivity(HealthGalleryActivity.class).setup().get();
        while (shadowOf(gallery).getNextStartedActivity() != null) {
            // the sign-in's screens
        }
        takePhoto(gallery);
        UploadIMGActivity upload = Robolectric.buildActivity(UploadIMGActivity.class, started(gallery, UploadIMGActivity.class)).setup().get();
        ((EditText) upload.findViewById(R.id.etPicName)).setText("体检单");
        // With the backend stopped the upload gets no answer. The finally block restarts it even
        // if the wait fails, so the following tests still have it.
        Backend.stop();
        try {
            upload.findViewById(R.id.rb_Upload).performClick();
            // Waits for the timeout toast, which says the network connection timed out and to try
            // again later.
            Backend.await(() -> "网络连接超时，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Backend.start();
        }
        // After the failure the progress dialog is closed but the upload screen stays open, so the
        // user can retry or cancel.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(upload.isFinishing());
        // The taken photo is still on disk in HealthPIC until the user cancels.
        assertTrue(new File(Constant.HealthPIC).listFiles().length > 0);
        upload.findViewById(R.id.rb_Cancel).performClick();
        // Cancel deletes the photo. The count of zero also depends on no other file being in that
        // folder.
        assertEquals(0, new File(Constant.HealthPIC).listFiles().length);
        assertTrue(upload.isFinishing());
    }

    /** Documents: a PDF page shows the document sign, and Read opens the kept file in the PDF viewer. */
    @Test
    public void aPdfPageOpensInThePdfViewer() throws Exception {
        // Uses the base library's CacheData folder, which is separate from the app's Constant.
        // mkdirs lets the file be written on a fresh test filesystem.
        new File(cn.lanroren.base.util.Constant.CacheData).mkdirs();
        try (FileOutputStream file = new FileOutputStream(cn.lanroren.base.util.Constant.CacheData + "r1.pdf")) {
            // Only the PDF header is written, because the PDF viewer is only started here and
            // never built.
            file.write("%PDF-1.4".getBytes());
        }
        // ImageIndex 1 selects "r1.pdf", the second of two names, so the page counter reads index
        // + 1 over the count: "2/2".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewIMGAty.class).putExtra("Guid", "g")
                .putExtra("LocalPath", Constant.Cache).putExtra("FileName", new String[] {"a.png", "r1.pdf"}).putExtra("ImageIndex", 1);
        ViewIMGAty viewer = Robolectric.buildActivity(ViewIMGAty.class, open).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.page_text)).getText().toString());
        View read = null;
        // The pager can hold views for more than one page, so only a visible Read view is kept;
        // the last one found is used.
        for (View v : viewer.findViewById(R.id.view_pager).getTouchables()) {
            read = v.getId() == R.id.txtRead && v.getVisibility() == View.VISIBLE ? v : read;
        }
        read.performClick();
        // The PDF viewer is started at once on the click, so the intent is read without waiting.
        Intent pdf = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
        // The data is the plain path of the kept file in CacheData, with no URI scheme.
        assertEquals(cn.lanroren.base.util.Constant.CacheData + "r1.pdf", pdf.getData().toString());
    }
}
