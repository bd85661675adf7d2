/*
 * Exercises the app's WebView screens under Robolectric against a stub backend. It covers pages
 * opened from home tiles, cards and lists, the URLs they load, the sfmt command links and
 * JavaScript bridges they handle, and the photo pick-and-crop path that returns an image to the
 * page. Helpers play the page's side: call invokes the bridge object the WebView registered,
 * answer reads what the app handed back through evaluated JavaScript, and pickFromGallery and crop
 * answer the activity's pending requests. Each test signs in or registers its own phone number.
 */
package cn.lanroren.anyhealth.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.comm.CommFragment;
import cn.lanroren.anyhealth.conver.HomeTabTest;
import cn.lanroren.anyhealth.modules.bodycheck.BodyCheckReadActivity;
import cn.lanroren.anyhealth.util.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.PurchaseArea;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once before the class; the pages load and the bridge handlers call through it.
        Backend.start();
    }

    /** The page calls a bridge handler as WebViewJavascriptBridge.callHandler(name, data, callback) does. */
    private static void call(WebView web, String name, String data) throws Exception {
        // Looks up the bridge object by the name the app registered. send is found by reflection
        // and made accessible, so the call works whatever the declaring class's visibility. cb_1
        // plays the page's callback id.
        Object bridge = shadowOf(web).getJavascriptInterface("SFBridge");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, name, data, "cb_1");
        // Idles the main looper so work the handler posted runs before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app last handed back to the page's callback. */
    private static String answer(WebView web) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Takes the text between the first '(' and the last ')' of the last script and parses it
        // as a JSON array; element 1 is the answer. For a script f("cb_1","abc") the array is
        // ["cb_1","abc"] and the answer is abc. A missing script throws NullPointerException.
        return new org.json.JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(1);
    }

    private static Uri picture(int width, int height) throws Exception {
        // The file name carries the width, so pictures of different widths don't overwrite each
        // other. The PNG is written and closed before its Uri is returned.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks a photo from the popup the page's uploadPic opened; returns the activity's next request. */
    private static Intent pickFromGallery(Activity activity, Uri photo) throws Exception {
        // Takes the most recent popup, which the page's uploadPic call is expected to have opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers the gallery request with the file's Uri, as if the user had picked it. The app's
        // next request is returned so the caller can check it: a crop request, or null if nothing
        // was started.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the crop request with a picture larger than asked for; gives the size the page receives. */
    private static int[] crop(Activity activity, Intent crop, WebView web) throws Exception {
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is 320 x 400, twice the 160 x 200 the pages ask for and in the same 4:5
        // ratio, so the size the page receives shows whether the app scaled it.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject image = new JSONObject(answer(web));
        assertEquals(0, image.getInt("code"));
        // The image arrives as URL-encoded Base64. Undoing both layers gives the picture bytes,
        // whose size is returned as width then height.
        byte[] jpeg = Base64.decode(java.net.URLDecoder.decode(image.getString("bitmapBase64"), "UTF-8"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return new int[]{sent.getWidth(), sent.getHeight()};
    }

    private static void login(Dialog dialog, String mobile, String password) {
        ((EditText) dialog.findViewById(R.id.etUserName)).setText(mobile);
        ((EditText) dialog.findViewById(R.id.etPWD)).setText(password);
        // Fills in the sign-in dialog's number and password and submits them.
        dialog.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void aWebPageOpensFromItsTileAndFollowsTheSfmtCommands() throws Exception {
        Session.signIn("13800132001");
        MainActivity main = HomeTabTest.main();
        // The tile's click starts a WebViewActivity, and the page is built from that intent.
        HomeTabTest.tile(main, "健康资讯").performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        WebView web = page.findViewById(R.id.webMain);
        assertEquals(Backend.root() + "MT/news.html", shadowOf(web).getLastLoadedUrl());
        // A link inside the site must load in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Backend.root() + "MT/news2.html");
        assertEquals(Backend.root() + "MT/news2.html", shadowOf(web).getLastLoadedUrl());
        // The app handles an sfmt link itself instead of loading it: cmd=complete shows its
        // URL-decoded desc as the alert message.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sfmt://?cmd=complete&desc=%E5%B7%B2%E4%BF%9D%E5%AD%98");
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已保存", shadowOf(done).getMessage().toString());
        // Confirming the alert must finish the page with RESULT_OK and an IsRefresh extra of 1.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("IsRefresh", 0));
    }

    @Test
    public void assessmentPagesShowTheirFooterOnReportsAndLeaveOnCommand() throws Exception {
        Session.signIn("13800132002");
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth");
        // The report URL carries the guid read from the app's preferences file after signing in.
        String report = Backend.root() + "MT/DREReport.aspx?guid=" + prefs.getStringValue("guid", "");
        DREWebViewActivity dre = Robolectric.buildActivity(DREWebViewActivity.class,
                new Intent().putExtra("url", report)).setup().get();
        WebView web = dre.findViewById(R.id.webMain);
        // Finishing the load of a report page must show the footer with its buttons.
        shadowOf(web).getWebViewClient().onPageFinished(web, report);
        assertEquals(View.VISIBLE, dre.findViewById(R.id.lineOpe).getVisibility());
        dre.findViewById(R.id.lineHistory).performClick();
        // The history button runs a function of the page by loading a javascript: URL.
        assertEquals("javascript:go_AssessmentHistory()", shadowOf(web).getLastLoadedUrl());
        // cmd=exit must close the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sfmt://?cmd=exit");
        assertTrue(dre.isFinishing());

        // the TCM report of an assessment (PGID) opens through the sign-in page with the user's number
        TCMWebViewActivity tcm = Robolectric.buildActivity(TCMWebViewActivity.class,
                new Intent().putExtra("PGID", "15")).setup().get();
        // Uses the base module's Constant.WEB_ROOT, not the Constant imported here. PGID must be
        // passed on as CSID, and the user number (khbh, 0 if unset) as KHBH.
        assertEquals(cn.lanroren.base.util.Constant.WEB_ROOT + "/MT/login.aspx?guid=" + prefs.getStringValue("guid", "")
                        + "&url=~/MT/HE/TCMReport.aspx&param=CSID=15&KHBH=" + prefs.getIntValue("khbh", 0),
                shadowOf((WebView) tcm.findViewById(R.id.webMain)).getLastLoadedUrl());
    }

    @Test
    public void aBodyCheckReadingOpensItsDetailPageForTheUser() throws Exception {
        AccountArea.User user = Session.signIn("13800132008");
        // Sets up the user's data in the stub through a purchase and call 3337. Call 2087 then
        // lists the readings, and the first one's JDID is the one the detail page must open.
        PurchaseArea.buy(user.guid, "JDFA", 1);
        Session.call("3337", "method=3337&bPG61=false&bISJD=true&guid=" + user.guid);
        String id = Session.call("2087", "method=2087&guid=" + user.guid).getJSONArray("Value").getJSONObject(0).getString("JDID");
        BodyCheckReadActivity readings = Robolectric.buildActivity(BodyCheckReadActivity.class).setup().get();
        ListView list = readings.findViewById(R.id.lvData);
        // The list fills asynchronously, so the test waits for exactly one row before clicking it.
        Backend.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        BCWebViewActivity page = Robolectric.buildActivity(BCWebViewActivity.class,
                shadowOf(readings).getNextStartedActivity()).setup().get();
        // The detail page must open through the sign-in URL, with the user's guid and the
        // reading's JDID.
        assertEquals(cn.lanroren.base.util.Constant.WEB_ROOT + "/MT/login.aspx?guid=" + user.guid
                        + "&url=~/MT/HF/BodyCheckAssessDetail.aspx&param=JDID=" + id,
                shadowOf((WebView) page.findViewById(R.id.webMain)).getLastLoadedUrl());
    }

    @Test
    public void aCardOpensItsBridgePageWhichAnswersThePageAndShares() throws Exception {
        AccountArea.User user = Session.signIn("13800132003");
        MainActivity main = HomeTabTest.main();
        ListView cards = main.findViewById(R.id.lvCard);
        // Cards load asynchronously, so the test waits for an adapter with at least one card.
        Backend.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        // getView builds the first card's row, whose embedded WebView carries the bridge.
        WebView card = cards.getAdapter().getView(0, null, cards).findViewById(R.id.webCard);
        call(card, "goToURL", "MT/week.html");
        Intent open = shadowOf(main).getNextStartedActivity();
        // goToURL takes a path relative to Constant.WebRoot and must start a screen with the full
        // URL.
        assertEquals(Constant.WebRoot + "MT/week.html", open.getStringExtra("url"));

        BridgeWebViewActivity page = Robolectric.buildActivity(BridgeWebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals(Constant.WebRoot + "MT/week.html", shadowOf(web).getLastLoadedUrl());
        // getGUID with true must answer the signed-in user's guid, and getORGSN must answer
        // Authorize.FWSN.
        call(web, "getGUID", "true");
        assertEquals(user.guid, answer(web));
        call(web, "getORGSN", "");
        assertEquals(Authorize.FWSN, answer(web));
        call(web, "share", "{\"url\":\"" + Backend.root() + "MT/week.html?id=3\",\"description\":\"我的周报\"}");
        // The share popup's WeChat button must start an activity in WeChat's package, carrying the
        // shared page URL as an extra.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(cn.lanroren.ext.R.id.btn_wx).performClick();
        Intent weChat = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm", weChat.getComponent().getPackageName());
        assertEquals(Backend.root() + "MT/week.html?id=3", weChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        // The bridge's finish handler must close the page.
        call(web, "finish", "");
        assertTrue(page.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBridgePageSignsTheUserInAndReceivesACroppedPhotoOfTheAskedSize() throws Exception {
        // Registered only; the assertion below expects the app to have no user yet.
        AccountArea.User user = Session.register("13800132004", "secret4");
        BridgeWebViewActivity page = Robolectric.buildActivity(BridgeWebViewActivity.class,
                new Intent().putExtra("url", Constant.WebRoot + "MT/video.html")).setup().get();
        WebView web = page.findViewById(R.id.webView);
        call(web, "getGUID", "false");
        assertEquals(null, shadowOf(web).getLastEvaluatedJavascript()); // no answer without a user
        // With true, the app must open a sign-in dialog. Signing in there answers the pending call
        // with the new guid, which also becomes the page's guid.
        call(web, "getGUID", "true");
        login(ShadowDialog.getLatestDialog(), "13800132004", "secret4");
        // The answer comes after the backend replies, so the test waits for any evaluated script.
        Backend.await(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertEquals(user.guid, answer(web));
        assertEquals(user.guid, page.getGUID());

        // The page asks for 160 x 200. The picked picture is only 60 x 75 and the crop answer is
        // larger still, yet the page must receive exactly the size it asked for.
        call(web, "uploadPic", "{\"width\":160,\"height\":200}");
        int[] size = crop(page, pickFromGallery(page, picture(60, 75)), web);
        assertEquals(160, size[0]);
        assertEquals(200, size[1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCommunityFragmentOpensLinksAndReceivesACroppedPhotoOfTheAskedSize() throws Exception {
        Session.signIn("13800132005");
        MainActivity main = HomeTabTest.main();
        Fragment comm = new CommFragment();
        Bundle args = new Bundle();
        args.putString("url", Constant.WebRoot + "MT/circle.html");
        comm.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's view and WebView exist for the
        // next line.
        main.getFragmentManager().beginTransaction().replace(R.id.fragment_layout, comm).commitNow();
        WebView web = comm.getView().findViewById(R.id.webView);
        assertEquals(Constant.WebRoot + "MT/circle.html", shadowOf(web).getLastLoadedUrl());
        // A link from the fragment must open a new BridgeWebViewActivity started by the host
        // activity.
        call(web, "goToURL", "MT/topic.html?id=2");
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(BridgeWebViewActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(Constant.WebRoot + "MT/topic.html?id=2", topic.getStringExtra("url"));

        call(web, "uploadPic", "{\"width\":160,\"height\":200}");
        // The fragment's pick and crop requests are recorded on main, the host activity, so the
        // results are fed to it.
        int[] size = crop(main, pickFromGallery(main, picture(60, 75)), web);
        assertEquals(160, size[0]);
        assertEquals(200, size[1]);
    }

    @Test
    public void theOldPluginPageUploadsThePickedPhotoForThePage() throws Exception {
        AccountArea.User user = Session.signIn("13800132006");
        AHWebViewActivity page = Robolectric.buildActivity(AHWebViewActivity.class,
                new Intent().putExtra("url", Constant.WebRoot + "MT/album.html")).setup().get();
        // Drops screens started during setup, so the next started intent read is the gallery
        // request.
        shadowOf(page).clearNextStartedActivities();
        WebView web = page.findViewById(R.id.webMain);
        // The object registered as AHPlugin is the activity itself.
        AHWebViewActivity plugin = (AHWebViewActivity) shadowOf(web).getJavascriptInterface("AHPlugin");
        assertEquals(user.guid, plugin.getGuid(false));
        // the page calls the bridge on a thread of its own
        java.util.concurrent.CompletableFuture.runAsync(() -> plugin.uploadPic("7", "image")).get();
        // Runs what uploadPic posted to the main thread, which must include opening the photo
        // popup.
        shadowOf(Looper.getMainLooper()).idle();
        // This page starts no crop request after the pick; the picked photo is uploaded as it is.
        assertEquals(null, pickFromGallery(page, picture(60, 75)));
        Backend.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:uploadPicResult('7','"));
        // The media ID is the fourth piece when the URL is split on single quotes.
        // javascript:uploadPicResult('7','abc') splits into javascript:uploadPicResult(, 7, a
        // comma, abc and ), so index 3 is abc.
        String id = shadowOf(web).getLastLoadedUrl().split("'")[3];
        assertEquals("image", Backend.store().media.get(id).type);
        // The upload must reach the stub as a 2016 call for this user with media type image.
        assertTrue(Backend.calls().stream().anyMatch(c -> c.startsWith("method=2016&guid=" + user.guid + "&sMediaType=image")));

        // a confirm answered no cancels it; a link to another site opens in the browser
        JsResult confirm = new JsResult(null);
        // The confirm uses a bare JsResult, and pressing the dialog's negative button must cancel
        // it.
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "删除这张照片？", confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(confirm).wasCancelled());
        // A link to another site must start a viewer for it; the unchanged last URL shows that the
        // WebView did not load it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page.html");
        assertEquals("https://elsewhere.example/page.html", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:uploadPicResult"));
    }

    @Test
    public void theInsurancePageAnswersThePageAndTheShopRegistersTheUserThenClosesItsSession() throws Exception {
        AccountArea.User user = Session.signIn("13800132007");
        InsureWebViewActivity insure = Robolectric.buildActivity(InsureWebViewActivity.class,
                new Intent().putExtra("url", Constant.WebRoot + "MT/insure.html")).setup().get();
        WebView web = insure.findViewById(R.id.webView);
        // This page answers getGUID even with false, because the user is already signed in.
        call(web, "getGUID", "false");
        assertEquals(user.guid, answer(web));
        call(web, "getORGSN", "");
        assertEquals(Authorize.FWSN, answer(web));
        call(web, "finish", "");
        assertTrue(insure.isFinishing());

        MainActivity main = HomeTabTest.main();
        // Switches to the Me tab and idles so its views are in place before the mall entry is
        // clicked.
        main.findViewById(R.id.rb_Me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lWXMall).performClick();
        YouZhanWebViewActivity shop = Robolectric.buildActivity(YouZhanWebViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView shopWeb = shop.findViewById(R.id.webMain);
        // The shop must load the fixed Constant.WXMall address.
        assertEquals(Constant.WXMall, shadowOf(shopWeb).getLastLoadedUrl());
        shop.findViewById(R.id.imgBack).performClick();
        // The shop finishes asynchronously after back is pressed, so the test waits. By then the
        // log must hold a 3603 call for this user.
        Backend.await(shop::isFinishing);
        assertTrue(Backend.calls().contains("method=3603&guid=" + user.guid));
    }
}
