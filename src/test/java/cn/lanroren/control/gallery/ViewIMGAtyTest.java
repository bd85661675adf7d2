/*
 * Opens ViewIMGAty with intent extras naming a single media id held by the stub backend. The test
 * waits until the zoom view has a drawable, then checks that it shows the stored 12 by 9 blue
 * image, that the loading indicator is gone and that the page label reads "1/1".
 */
package cn.lanroren.control.gallery;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.lanroren.control.R;
import stub.backend.Backend;

/**
 * Native graphics mode gives real pixel data, so the decoded image's size and colour can be
 * checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewIMGAtyTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void albumPhotoIsFetchedByItsMediaIdAndShown() {
        Bitmap photo = Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG is stored as Base64 text under guid g7, and the returned id is what the activity
        // has to fetch.
        String mediaId = Backend.store().addMedia("g7", "image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));

        // as the health gallery opens it: the media id as file name, the local cache folder as path
        Context context = RuntimeEnvironment.getApplication();
        // LocalPath ends with "/" because it names a folder. FileName is an array of ids, and
        // ImageIndex 0 selects its only entry.
        Intent intent = new Intent(context, ViewIMGAty.class)
                .putExtra("Guid", "g7")
                .putExtra("LocalPath", context.getCacheDir().getPath() + "/")
                .putExtra("FileName", new String[]{mediaId})
                .putExtra("ImageIndex", 0);
        ViewIMGAty activity = Robolectric.buildActivity(ViewIMGAty.class, intent).setup().get();
        final ZoomImageView image = activity.findViewById(R.id.zoom_image_view);
        // The image is loaded asynchronously, so the test polls until the view has a drawable.
        Backend.await(() -> image.getDrawable() != null);

        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(12, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(5, 5));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // The label shows the 1-based index and the count: index 0 of 1 image gives "1/1".
        assertEquals("1/1", ((android.widget.TextView) activity.findViewById(R.id.page_text)).getText().toString());
    }
}
