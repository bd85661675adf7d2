/*
 * Covers the body-check report screens: uploading gallery pages in the order the user sets, the
 * purchase gates on archiving and reading, the empty and failed load paths, editing a report with
 * camera and PDF pages, and viewing and deleting a listed report. Several tests seed a report
 * straight through the service with listWithAReport, which also stores the user's guid in a field
 * used for later service queries. reports() reads the user's reports back, optionally filtered by
 * state. Purchases are granted through PurchaseArea, and service-side results such as a scheme or
 * a PDF page through BodyCheckArea, after which the screens are clicked again or rebuilt so they
 * load the new data. A TemporaryFolder rule supplies the files picked from the gallery or as a
 * PDF.
 */
package cn.lanroren.anyhealth.modules;

import static cn.lanroren.anyhealth.doctor.DoctorTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.modules.bodycheck.BodyCheckActivity;
import cn.lanroren.anyhealth.modules.bodycheck.BodyCheckArchiveActivity;
import cn.lanroren.anyhealth.modules.bodycheck.BodyCheckAskForActivity;
import cn.lanroren.anyhealth.modules.bodycheck.BodyCheckListActivity;
import cn.lanroren.anyhealth.modules.bodycheck.BodyCheckReadActivity;
import cn.lanroren.anyhealth.modules.bodycheck.BodyCheckSchemeActivity;
import cn.lanroren.anyhealth.modules.bodycheck.BodyCheckTakeActivity;
import cn.lanroren.anyhealth.web.BCWebViewActivity;
import cn.lanroren.anyhealth.web.YouZhanWebViewActivity;
import cn.lanroren.control.gallery.ViewIMGAty;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.BodyCheckArea;
import stub.backend.PurchaseArea;

@RunWith(RobolectricTestRunner.class)
public class BodyCheckTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started once for the class; the failure test stops it and starts it again in its finally
     * block so later tests still find it running.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * The content need not be a real image; tests only follow the bytes through upload, e.g. "page
     * one" comes back from the stored base64.
     */
    private File page(String name, String content) throws Exception {
        File f = folder.newFile(name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    /**
     * The pick result carries a file Uri, as a gallery would return a chosen item.
     */
    private static void pickFromGallery(BodyCheckTakeActivity take, File file) {
        take.findViewById(R.id.btnPickGallary).performClick();
        Intent pick = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Set only by listWithAReport; JUnit builds a new instance per test, so tests that skip it
     * find it null.
     */
    private String guid;

    /** Signs in, saves a report of the given pages through the service and opens the report list holding it. */
    private BodyCheckListActivity listWithAReport(String mobile, String pages) throws Exception {
        guid = Session.signIn(mobile).guid;
        // Pops every activity the sign-in queued, so later start checks see only those this test
        // causes.
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen the login opened
        }
        // Saves a report with a URL-encoded name whose pages are the given media keys, e.g. "m1",
        // bypassing the upload screen.
        Session.call("3332", "method=3332&sBGMC=%E4%BD%93%E6%A3%80&sZPLIST=" + pages + "&guid=" + guid);
        BodyCheckListActivity list = Robolectric.buildActivity(BodyCheckListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lvBodyChecklst);
        // The list loads asynchronously; one row means the seeded report has arrived.
        Backend.await(() -> rows.getCount() == 1);
        return list;
    }

    /**
     * Returns the first 10 reports; a null state sends no iCLJG filter, while "5" is the state the
     * archive test expects after archiving.
     */
    private static JSONArray reports(String guid, String states) throws Exception {
        return Session.call("3331", "method=3331&startRowIndex=0&maximumRows=10&guid=" + guid
                + (states == null ? "" : "&iCLJG=" + states)).getJSONArray("Value");
    }

    @Test
    public void aReportOfGalleryPagesIsUploadedInTheOrderTheUserSetAndListed() throws Exception {
        Session.signIn("13900001921");
        BodyCheckActivity hub = Robolectric.buildActivity(BodyCheckActivity.class).setup().get();
        hub.findViewById(R.id.lineTakeBodyCheck).performClick();
        BodyCheckListActivity list = next(hub, BodyCheckListActivity.class);
        list.findViewById(R.id.imgOpe).performClick();
        BodyCheckTakeActivity take = next(list, BodyCheckTakeActivity.class);
        File first = page("p1.jpg", "page one");
        File second = page("p2.jpg", "page two");
        pickFromGallery(take, first);
        pickFromGallery(take, second);
        // Two gallery picks give two pages.
        assertEquals("2", ((TextView) take.findViewById(R.id.txtPageNum)).getText().toString());

        // long press on the second page, "up"
        GridView grid = (GridView) take.findViewById(R.id.gvBodyCheck);
        // Position 1 is the second page; choosing up in the popup that follows swaps it with the
        // first.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        shadowOf(take.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lineUp).performClick();
        // A click on the first cell opens the viewer with every page path in the current order,
        // here second then first.
        grid.performItemClick(null, 0, 0);
        Intent view = shadowOf(take).getNextStartedActivity();
        assertEquals(ViewIMGAty.class.getName(), view.getComponent().getClassName());
        assertArrayEquals(new String[] {second.getPath(), first.getPath()}, view.getStringArrayExtra("FileName"));

        ((EditText) take.findViewById(R.id.etName)).setText("2026 单位体检");
        take.findViewById(R.id.imgOpe).performClick();
        Backend.await(take::isFinishing);
        // The guid comes from the screen, since this test signed in without listWithAReport.
        JSONObject report = reports(take.getGUID(), null).getJSONObject(0);
        assertEquals("2026 单位体检", report.getString("BGMC"));
        JSONArray photos = report.getJSONArray("ZPLIST");
        // The stored media follow the user's order: key 0 holds the second file's bytes and key 1
        // the first's.
        assertEquals("page two", new String(Base64.getDecoder().decode(Backend.store().media.get(photos.getString(0)).base64), "UTF-8"));
        assertEquals("page one", new String(Base64.getDecoder().decode(Backend.store().media.get(photos.getString(1)).base64), "UTF-8"));

        // A fresh list must show the uploaded report.
        list = Robolectric.buildActivity(BodyCheckListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lvBodyChecklst);
        Backend.await(() -> rows.getCount() == 1);
    }

    @Test
    public void archivingAndReadingAReportWaitForTheirPurchase() throws Exception {
        BodyCheckListActivity list = listWithAReport("13900001922", "m1");
        ListView rows = (ListView) list.findViewById(R.id.lvBodyChecklst);

        // The row view is built from the adapter so its archive button can be clicked without
        // layout.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnGD).performClick();
        Backend.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        BodyCheckAskForActivity askFor = next(list, BodyCheckAskForActivity.class);
        // With no archiving bought, the count reads zero, the option is disabled and shown alone,
        // and OK only asks for a purchase.
        assertEquals("(剩余0次)", ((TextView) askFor.findViewById(R.id.txtGDSYCS)).getText().toString());
        assertFalse(askFor.findViewById(R.id.ckbGD).isEnabled());
        assertTrue(askFor.findViewById(R.id.ckbGD).isShown() && !askFor.findViewById(R.id.ckbRead).isShown());
        askFor.findViewById(R.id.btnOK).performClick();
        assertEquals("请购买服务！", ShadowToast.getTextOfLatestToast());

        // One bought use makes the same button lead to a checked option that OK can submit.
        PurchaseArea.buy(guid, "GDSF", 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnGD).performClick();
        Backend.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        askFor = next(list, BodyCheckAskForActivity.class);
        assertTrue(((CheckBox) askFor.findViewById(R.id.ckbGD)).isChecked());
        askFor.findViewById(R.id.btnOK).performClick();
        Backend.await(askFor::isFinishing);
        // After archiving, the report is listed under state 5.
        assertEquals(1, reports(guid, "5").length());

        // The ask-for screen goes on to the archive list.
        BodyCheckArchiveActivity archive = next(askFor, BodyCheckArchiveActivity.class);
        ListView archived = (ListView) archive.findViewById(R.id.lvBC);
        Backend.await(() -> archived.getCount() == 1);
        archived.performItemClick(archived.getAdapter().getView(0, null, archived), 0, 0);
        Intent detail = shadowOf(archive).getNextStartedActivity();
        assertEquals(BCWebViewActivity.class.getName(), detail.getComponent().getClassName());
        // The failure message is the url itself; the detail page must be keyed by the archived
        // report's SCID.
        assertTrue(detail.getStringExtra("url"), detail.getStringExtra("url").contains("BodyCheckDetail.aspx&param=TJID="
                + reports(guid, "5").getJSONObject(0).getInt("SCID")));

        PurchaseArea.buy(guid, "JDFA", 1);
        archive.findViewById(R.id.btnAskFor).performClick();
        // A dialog may appear first; pressing positive when one is showing lets the flow continue.
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            // the bio-age module is added to the home page first
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Backend.await(() -> shadowOf(archive).peekNextStartedActivity() != null);
        askFor = next(archive, BodyCheckAskForActivity.class);
        assertTrue(((CheckBox) askFor.findViewById(R.id.ckbRead)).isChecked());
        assertFalse(((CheckBox) askFor.findViewById(R.id.ckbAge)).isChecked());
        // Here only the reading option shows, checked, while the age option stays unchecked.
        assertTrue(askFor.findViewById(R.id.ckbRead).isShown() && !askFor.findViewById(R.id.ckbGD).isShown());
        askFor.findViewById(R.id.btnOK).performClick();
        Backend.await(askFor::isFinishing);
        BodyCheckReadActivity read = next(askFor, BodyCheckReadActivity.class);
        ListView readings = (ListView) read.findViewById(R.id.lvData);
        Backend.await(() -> readings.getCount() == 1);
        readings.performItemClick(readings.getAdapter().getView(0, null, readings), 0, 0);
        // The reading's row opens its assessment detail page.
        assertTrue(shadowOf(read).getNextStartedActivity().getStringExtra("url").contains("BodyCheckAssessDetail.aspx&param=JDID="));

        // the scheme the service writes from the reading
        BodyCheckSchemeActivity waiting = Robolectric.buildActivity(BodyCheckSchemeActivity.class).setup().get();
        // Before any scheme exists, the screen shows a tip once its load finishes.
        Backend.await(() -> waiting.findViewById(R.id.fLayoutTip).getVisibility() == android.view.View.VISIBLE);
        // The tip text starts with a count of 1 for the reading just made.
        assertTrue(((TextView) waiting.findViewById(R.id.txtTip)).getText().toString().startsWith("您有1份"));
        // The service writes a scheme for this user; a newly built screen then lists it.
        BodyCheckArea.scheme(guid, "体重管理方案");
        BodyCheckSchemeActivity scheme = Robolectric.buildActivity(BodyCheckSchemeActivity.class).setup().get();
        ListView schemes = (ListView) scheme.findViewById(R.id.lvData);
        Backend.await(() -> schemes.getCount() == 1);
        schemes.performItemClick(schemes.getAdapter().getView(0, null, schemes), 0, 0);
        assertTrue(shadowOf(scheme).getNextStartedActivity().getStringExtra("url").contains("BodyCheckDesignDetail.aspx&param=FAID="));
    }

    @Test
    public void anEmptyReadingListOffersTheShopAndAFailedLoadClosesItsWaitingDialog() throws Exception {
        Session.signIn("13900001923");
        BodyCheckReadActivity read = Robolectric.buildActivity(BodyCheckReadActivity.class).setup().get();
        // The screen shows a waiting dialog while loading; the wait ends once it closes, and the
        // dialog must exist for the lambda to run.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        read.findViewById(R.id.lLayoutempty).performClick();
        Intent shop = shadowOf(read).getNextStartedActivity();
        assertEquals(YouZhanWebViewActivity.class.getName(), shop.getComponent().getClassName());
        // With no readings, the empty area sends the user to the mall url kept in Constant.
        assertEquals(cn.lanroren.anyhealth.base.Constant.WXMall, shop.getStringExtra("url"));

        // With the backend stopped, every load fails, and each screen must still close its waiting
        // dialog.
        Backend.stop();
        try {
            for (Class<? extends Activity> screen : Arrays.asList(BodyCheckReadActivity.class, BodyCheckSchemeActivity.class,
                    BodyCheckArchiveActivity.class)) {
                Robolectric.buildActivity(screen).setup();
                Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            // Restarted even when a wait fails, so the rest of the class has a backend.
            Backend.start();
        }
    }

    @Test
    public void editingAReportAddsACameraPhotoAndAPdfPage() throws Exception {
        BodyCheckListActivity list = listWithAReport("13900001924", "m1");
        ListView rows = (ListView) list.findViewById(R.id.lvBodyChecklst);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnEdit).performClick();
        BodyCheckTakeActivity take = next(list, BodyCheckTakeActivity.class);
        TextView pages = (TextView) take.findViewById(R.id.txtPageNum);
        // The edit screen loads the seeded report's single page from the service.
        Backend.await(() -> "1".equals(pages.getText().toString()));

        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        take.findViewById(R.id.btnTakePhoto).performClick();
        Intent camera = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        // A 40x60 PNG is written to the path the camera intent asked for; its width of 40
        // identifies the photo when the report is reopened.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty data intent, so the app reads the photo from the file it named.
        shadowOf(take).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Backend.await(() -> "2".equals(pages.getText().toString()));

        take.findViewById(R.id.btnPickFile).performClick();
        Intent pick = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", pick.getType());
        // The picked file holds only a PDF header, enough to count as a page and round-trip its
        // bytes.
        shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(page("report.pdf", "%PDF-1.4"))));
        // Unlike the photo, the PDF page is counted without waiting.
        assertEquals("3", pages.getText().toString());

        take.findViewById(R.id.imgOpe).performClick();
        Backend.await(take::isFinishing);
        JSONArray photos = reports(guid, null).getJSONObject(0).getJSONArray("ZPLIST");
        assertEquals(3, photos.length());
        // The page already stored keeps its key; the new pages follow it in the order they were
        // added.
        assertEquals("m1", photos.getString(0));
        assertEquals("%PDF-1.4", new String(Base64.getDecoder().decode(Backend.store().media.get(photos.getString(2)).base64), "UTF-8"));

        // opened again, the photo page shows the photo and the PDF page the PDF picture
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnEdit).performClick();
        BodyCheckTakeActivity again = next(list, BodyCheckTakeActivity.class);
        Backend.await(() -> "3".equals(((TextView) again.findViewById(R.id.txtPageNum)).getText().toString()));
        GridView grid = (GridView) again.findViewById(R.id.gvBodyCheck);
        // Waits until all three cells are laid out and the photo cell's bitmap has loaded at its
        // width of 40.
        Backend.await(() -> grid.getChildCount() == 3 && shown(grid, 1).getWidth() == 40);
        // The PDF page shows the asset picture; sameAs compares the bitmaps pixel by pixel.
        assertTrue(shown(grid, 2).sameAs(cn.lanroren.base.util.SFBitMapUtil.getImageFromAssetsFile(again, "img_pdf.jpg")));
    }

    private static android.graphics.Bitmap shown(GridView grid, int page) {
        ImageView image = (ImageView) grid.getChildAt(page).findViewById(R.id.imgChkPic);
        // The cell image must hold a BitmapDrawable, or the cast throws.
        return ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void aListedReportIsViewedAndDeleted() throws Exception {
        listWithAReport("13900001925", "m1");
        // Attaches PDF bytes to the seeded report as a second page and returns its media key,
        // which the list must be rebuilt to load.
        String pdf = BodyCheckArea.pdf(guid, reports(guid, null).getJSONObject(0).getInt("SCID"), "%PDF-1.4".getBytes("UTF-8"));
        BodyCheckListActivity list = Robolectric.buildActivity(BodyCheckListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lvBodyChecklst);
        Backend.await(() -> rows.getCount() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnLook).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewIMGAty.class.getName(), view.getComponent().getClassName());
        // The viewer gets the stored page keys in order: the seeded page, then the PDF.
        assertArrayEquals(new String[] {"m1", pdf}, view.getStringArrayExtra("FileName"));

        // the service's PDF page is downloaded and opened in the PDF viewer
        ViewIMGAty pages = Robolectric.buildActivity(ViewIMGAty.class, view).setup().get();
        ViewGroup pager = (ViewGroup) pages.findViewById(R.id.view_pager);
        // Clicks every visible read button in the pager; one of them must start the PDF viewer.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View read = pager.getChildAt(i).findViewById(R.id.txtRead);
            if (read.getVisibility() == View.VISIBLE) {
                read.performClick();
            }
        }
        // The PDF is downloaded first, so the viewer starts asynchronously.
        Backend.await(() -> shadowOf(pages).peekNextStartedActivity() != null);
        Intent open = shadowOf(pages).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
        // The opened file holds exactly the bytes given to BodyCheckArea.pdf.
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnDel).performClick();
        // Deleting asks for confirmation; positive removes the report from the list and from the
        // service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> rows.getAdapter().getCount() == 0);
        assertEquals(0, reports(guid, null).length());
    }
}
