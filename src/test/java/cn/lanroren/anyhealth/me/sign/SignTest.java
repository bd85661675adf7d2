/*
 * Drives the daily check-in screens under Robolectric against a stub backend that is started once
 * for the class. The first test signs a user in and waits for the calendar's first backend
 * request. It then taps today, enters text and a fake camera photo, and submits. Through the
 * service it checks the stored record and the user's points, then shares and deletes the record
 * from the records screen. The second test checks that a day of the next month is refused, that
 * the add-picture tile survives a long press, and that an empty submission is rejected. Each test
 * signs in with its own mobile number, so the two share only the running backend.
 */
package cn.lanroren.anyhealth.me.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SignTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once, before any test signs in or builds an activity that talks to the backend.
        Backend.start();
    }

    /** Taps a day of the shown month on the calendar. */
    private static void tapDay(MyDKFAActivity calendar, int day) {
        GridView grid = calendar.findViewById(R.id.gv_calendar);
        // The scan stops at the first cell whose text equals the day, so if a number appears twice
        // in the grid the earlier cell wins; the day must be present or at stays -1.
        int at = -1;
        for (int i = 0; i < grid.getAdapter().getCount() && at < 0; i++) {
            if (String.valueOf(day).equals(grid.getAdapter().getItem(i).toString())) {
                at = i;
            }
        }
        // The cell view comes from the adapter, not from the grid's children, so the click does
        // not depend on a layout pass having run.
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
    }

    /** Plays the camera: writes a picture where the app asked and answers RESULT_OK. */
    private static void takePhoto(MyDKFAXCActivity sign) throws Exception {
        // The test sets the storage state before asking for the camera and then writes the photo
        // itself to the output path the app put in the intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GridView pictures = sign.findViewById(R.id.gvAddTZPIC);
        // The add tile sits last: with no pictures the grid holds only it (count 1), and after one
        // photo it holds 2.
        int last = pictures.getAdapter().getCount() - 1;
        pictures.performItemClick(pictures.getAdapter().getView(last, null, pictures), last, last);
        shadowOf(sign.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        // No camera runs here; the started intent is only recorded, and its EXTRA_OUTPUT Uri names
        // the file to fill.
        Intent camera = shadowOf(sign).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The target directory may not exist yet in the test file system.
        file.getParentFile().mkdirs();
        // A 64x48 single-colour bitmap saved as JPEG at quality 90 gives the app a real image file
        // to decode.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 160, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app must find the photo through the file it
        // named.
        shadowOf(sign).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void todaysSignInWithTextAndAPhotoIsMarkedListedAndDeleted() throws Exception {
        AccountArea.User user = Session.signIn("13800001841");
        MyDKFAActivity calendar = Robolectric.buildActivity(MyDKFAActivity.class).setup().get();
        // Waits for the backend to log a call from this user with method 3251, so the tap lands
        // only after the calendar has loaded.
        Backend.await(() -> Backend.calls().stream().anyMatch(c -> c.startsWith("guid=" + user.guid + "&method=3251")));
        // The calendar opens on the current month, so today's day of month picks today's cell.
        tapDay(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        Intent toSign = shadowOf(calendar).getNextStartedActivity();
        MyDKFAXCActivity sign = Robolectric.buildActivity(MyDKFAXCActivity.class, toSign).setup().get();
        EditText text = sign.findViewById(R.id.edText);
        text.requestFocus();
        // Focus is recorded on the shadow as well, so getCurrentFocus returns the text field while
        // the screen runs.
        shadowOf(sign).setCurrentFocus(text);
        text.setText("快走5公里");
        takePhoto(sign);
        // 2 means the new photo plus the add tile.
        assertEquals(2, ((GridView) sign.findViewById(R.id.gvAddTZPIC)).getAdapter().getCount());
        sign.findViewById(R.id.btnCommand).performClick();
        // Submission runs in the background; the screen finishing marks its end.
        Backend.await(sign::isFinishing);

        // This user is new, so the first row of the first page is the record just saved.
        JSONObject record = Session.call("3252", "method=3252&guid=" + user.guid + "&startRowIndex=0&maximumRows=20")
                .getJSONArray("Value").getJSONObject(0);
        assertEquals("快走5公里", record.getString("WBNR"));
        JSONArray photos = record.getJSONArray("TPList");
        assertEquals(1, photos.length());
        // TPList holds media keys, and each key must name an upload the stub stored.
        assertTrue(Backend.store().media.containsKey(photos.getString(0)));
        assertEquals(5, user.points);

        calendar.findViewById(R.id.txtContent).performClick();
        MyDKFAInfoActivity records = Robolectric.buildActivity(MyDKFAInfoActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.lvPicInfo);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        records.findViewById(R.id.txtContent).performClick();
        // The record's share popup; the wx button must start an activity in the package checked
        // below.
        shadowOf(records.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_wx).performClick();
        assertEquals("com.tencent.mm", shadowOf(records).getNextStartedActivity().getComponent().getPackageName());

        // The listener is called directly with a null view for row 0, which opens the delete
        // confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> list.getAdapter().getCount() == 0);
        // The service is asked again without paging parameters and must return no records.
        assertEquals(0, Session.call("3252", "method=3252&guid=" + user.guid).getJSONArray("Value").length());
    }

    @Test
    public void otherMonthsAreRefusedAndThePicturePlaceholderCannotBeRemoved() throws Exception {
        Session.signIn("13800001842");
        MyDKFAActivity calendar = Robolectric.buildActivity(MyDKFAActivity.class).setup().get();
        calendar.findViewById(R.id.nextMonth).performClick();
        // Running the main looper's queued work lets the month switch redraw the grid before
        // tapDay reads its adapter.
        shadowOf(Looper.getMainLooper()).idle();
        // Day 1 of next month lies in the future, which the calendar refuses with a toast instead
        // of starting the sign-in screen.
        tapDay(calendar, 1);
        assertEquals("不能提前打卡哦!", ShadowToast.getTextOfLatestToast());

        // Built without an intent, so the grid starts with only the placeholder tile.
        MyDKFAXCActivity sign = Robolectric.buildActivity(MyDKFAXCActivity.class).setup().get();
        GridView pictures = sign.findViewById(R.id.gvAddTZPIC);
        View add = pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.imgItemPC);
        // Checks through the shadow that the tile's background came from R.mipmap.add.
        assertEquals(R.mipmap.add, shadowOf(add.getBackground()).getCreatedFromResId());
        pictures.getOnItemLongClickListener().onItemLongClick(pictures, null, 0, 0);
        // The long press on the placeholder removes nothing.
        assertEquals(1, pictures.getAdapter().getCount());
        // With empty text and no photo, the submit stops at a toast.
        sign.findViewById(R.id.btnCommand).performClick();
        assertEquals("请填写打卡信息", ShadowToast.getTextOfLatestToast());
    }
}
