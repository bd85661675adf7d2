/*
 * Shares a link through SFShare's popup and checks the Intent that each popup button starts. The
 * setup writes a 120 by 120 PNG into the cache and calls ShareLink, which shows the popup. Each
 * test then clicks one button and reads the activity Intent that Robolectric recorded. The chat
 * and timeline buttons send the link to com.tencent.mm with scene 0 or 1. The QQ button sends the
 * URL and title to com.tencent.mobileqq, and the SMS button opens smsto: with the summary followed
 * by the link.
 */
package cn.lanroren.ext.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;

import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.ext.R;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SFShareTest {
    private Activity activity;
    private View popup;

    /**
     * Runs before each test, so every test gets a new activity and its own popup.
     */
    @Before
    public void shareLinkFromThePopup() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File image = new File(activity.getCacheDir(), "anyhealth.png");
        FileOutputStream out = new FileOutputStream(image);
        // A blank bitmap is enough here because the file is only used as the share image path.
        Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed so the file is complete before ShareLink reads it.
        out.close();

        // as RelationActivity invites friends
        SFShare share = new SFShare(activity, Constant.WX_APP_ID, Constant.QQ_APP_ID, 1);
        share.ShareLink("https://share.example/down/app.aspx", "AnyHealth", "Join me ", image.getPath(),
                new IUiListener() {
                    public void onComplete(Object o) {
                    }

                    public void onError(UiError e) {
                    }

                    public void onCancel() {
                    }
                });
        // The popup is found through the application's record of the latest popup window, and its
        // content view holds the buttons.
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        popup = window.getContentView();
    }

    private Intent click(int id) {
        popup.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void weChatButtonsSendTheLinkToAChatOrTheTimeline() {
        Intent chat = click(R.id.btn_wx);
        assertEquals("com.tencent.mm", chat.getComponent().getPackageName());
        // The extras carry the keys the chat SDK writes, and scene 0 marks a chat message.
        assertEquals(0, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // The transaction id begins with the scene name, which tells the chat share apart from the
        // timeline share.
        assertTrue(chat.getStringExtra("_wxapi_basereq_transaction").startsWith("InviteWXSceneSession"));
        assertEquals("https://share.example/down/app.aspx", chat.getStringExtra("_wxwebpageobject_webpageUrl"));

        Intent timeline = click(R.id.btn_friendcircle);
        // The timeline button uses scene 1 on the same kind of request.
        assertEquals(1, timeline.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(timeline.getStringExtra("_wxapi_basereq_transaction").startsWith("InviteWXSceneTimeline"));
    }

    @Test
    public void qqButtonSharesTheWebPageThroughQQ() {
        Intent qq = click(R.id.btn_qq);
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        assertEquals("https://share.example/down/app.aspx", qq.getStringExtra("targetUrl"));
        assertEquals("AnyHealth", qq.getStringExtra("title"));
    }

    @Test
    public void smsButtonOpensAMessageWithTheSummaryAndLink() {
        Intent sms = click(R.id.btn_sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The summary "Join me " already ends with a space, so the link is appended to it
        // directly.
        assertEquals("Join me https://share.example/down/app.aspx", sms.getStringExtra("sms_body"));
    }
}
