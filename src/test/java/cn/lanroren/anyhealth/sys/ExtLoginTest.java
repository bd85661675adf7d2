/*
 * Robolectric tests follow sign-in through QQ and WeChat against the stub backend: a new QQ
 * account is made from the QQ profile and later signs in directly, a WeChat identity is bound to
 * an existing account, and a refused WeChat code leaves the user signed out. QQ's answer is preset
 * with Tencent.agree and cleared after each test; WeChat's answer is an intent built to match the
 * request the login screen started. Each step is checked through the activity started next
 * (RegisterTest.started), the guid and photo stored in the "SFAnyhealth" prefs, and the user
 * record or calls held by the backend.
 */
package cn.lanroren.anyhealth.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.me.PersonalInfoActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.wxapi.WXEntryActivity;

import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.WeChatArea;

@RunWith(RobolectricTestRunner.class)
public class ExtLoginTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Clears the QQ answer a test set, so the next test starts without one.
     */
    @After
    public void noQQAccount() {
        Tencent.agree(null, null);
    }

    /**
     * Builds a fresh login screen and taps the QQ or WeChat icon whose id is given.
     */
    private static LoginActivity clickOnLogin(int icon) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(icon).performClick();
        return login;
    }

    /** The WeChat app's answer to the login request the app sent it, with the code the user agreed to give. */
    private static Intent weChatAnswer(LoginActivity login, String code) {
        // The login screen must have started the WeChat app's package; its transaction id is
        // echoed below so the answer matches that request.
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // Error code 0 marks the answer as accepted; the code goes in the token extra.
        return new Intent(login, WXEntryActivity.class).putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_baseresp_transaction", request.getStringExtra("_wxapi_basereq_transaction"))
                .putExtra("_wxapi_sendauth_resp_token", code);
    }

    @Test
    public void qqLoginWithoutAnAccountMakesOneWithTheQQProfileAndSignsInWithItNextTime() throws Exception {
        // A 100×125 PNG is stored as backend media, and its address becomes the QQ avatar; the
        // height 125 tells it apart from the placeholder.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(100, 125, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        String avatar = Backend.store().addMedia("", "image", java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
        Tencent.agree("qq-open-1", new JSONObject().put("nickname", "QQ小明同学").put("gender", "男")
                .put("figureurl_qq_2", Backend.root() + "public/photo.ashx?id=" + avatar));
        LoginActivity login = clickOnLogin(R.id.imgQQ);
        // A QQ identity with no account leads to the external-profile screen and closes the login
        // screen.
        Intent toExt = RegisterTest.started(login, GetExtUserInfoActivity.class);
        assertTrue(login.isFinishing());

        GetExtUserInfoActivity ext = Robolectric.buildActivity(GetExtUserInfoActivity.class, toExt).setup().get();
        android.widget.ImageView photo = ext.findViewById(R.id.imgPhoto);
        Backend.await(() -> photo.getDrawable().getIntrinsicHeight() == 125); // the QQ avatar, not the placeholder
        ext.findViewById(R.id.btnNext).performClick();
        Intent toProfile = RegisterTest.started(ext, PersonalInfoActivity.class);
        assertEquals("QQ小明同学", toProfile.getStringExtra("nickname"));
        ShareUtil prefs = new ShareUtil(ext, "SFAnyhealth");
        AccountArea.User user = AccountArea.user(prefs.getStringValue("guid", ""));
        // The name is stored as the first five characters of the six-character nickname.
        assertEquals("QQ小明同", user.name);
        // Takes the last recorded call that starts with method=1102; the account it made got a
        // password of more than five characters.
        String register = Backend.calls().stream().filter(c -> c.startsWith("method=1102&")).reduce((a, b) -> b).get();
        assertTrue(Backend.params(register).get("sPassword").length() > 5);
        // QQ gender "男" is stored as sex 1, and "女" as 2 in the next test.
        assertEquals(1, user.sex);
        assertTrue(!user.photo().isEmpty());
        // The uploaded avatar becomes the account photo and is also kept in prefs.
        assertEquals(user.photo(), prefs.getStringValue("photo", ""));

        // the QQ account is now bound: the next QQ login opens main
        prefs.setStringValue("guid", "");
        LoginActivity again = clickOnLogin(R.id.imgQQ);
        RegisterTest.started(again, MainActivity.class);
        assertEquals(user.guid, prefs.getStringValue("guid", ""));
        assertTrue(again.isFinishing());
    }

    @Test
    public void aNewQQAccountWhoseAvatarCouldNotBeHadStillGoesOnToTheProfile() throws Exception {
        // The avatar address names media that does not exist, so no photo can be had.
        Tencent.agree("qq-open-2", new JSONObject().put("nickname", "无头像").put("gender", "女")
                .put("figureurl_qq_2", Backend.root() + "public/photo.ashx?id=none"));
        LoginActivity login = clickOnLogin(R.id.imgQQ);
        GetExtUserInfoActivity ext = Robolectric.buildActivity(GetExtUserInfoActivity.class,
                RegisterTest.started(login, GetExtUserInfoActivity.class)).setup().get();
        ext.findViewById(R.id.btnNext).performClick();
        RegisterTest.started(ext, PersonalInfoActivity.class);
        AccountArea.User user = AccountArea.user(new ShareUtil(ext, "SFAnyhealth").getStringValue("guid", ""));
        assertEquals(2, user.sex);
        // Without an avatar the account keeps an empty photo, and the flow still reaches the
        // profile.
        assertEquals("", user.photo());
    }

    @Test
    public void weChatLoginBindsAnExistingAccountAndTheNextOneClosesTheLoginScreen() throws Exception {
        // An account that exists before WeChat is used, so binding has something to attach to.
        AccountArea.User user = Session.register("13400000001", "wxpass");
        LoginActivity login = clickOnLogin(R.id.imgWX);
        // WeChatArea.agree supplies a code for the given WeChat identity with gender 2, which the
        // profile screen shows as "女".
        Intent answer = weChatAnswer(login, WeChatArea.agree("wx-open-1", "wx-union-1", "微信用户", 2));
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        Intent toExt = RegisterTest.started(login, GetExtUserInfoActivity.class);

        // no account yet: the user binds the one he has (the avatar could not be had)
        GetExtUserInfoActivity ext = Robolectric.buildActivity(GetExtUserInfoActivity.class, toExt).setup().get();
        assertEquals("女", ((android.widget.TextView) ext.findViewById(R.id.txtKHXB)).getText().toString());
        ext.findViewById(R.id.btnBindExt).performClick();
        ExtBindActivity bind = Robolectric.buildActivity(ExtBindActivity.class,
                RegisterTest.started(ext, ExtBindActivity.class)).setup().get();
        ((EditText) bind.findViewById(R.id.etUserName)).setText("13400000001");
        ((EditText) bind.findViewById(R.id.etPWD)).setText("wxpass");
        // Binding with the account's number and password signs in as that account and opens main.
        bind.findViewById(R.id.btnBind).performClick();
        RegisterTest.started(bind, MainActivity.class);
        assertEquals(user.guid, new ShareUtil(bind, "SFAnyhealth").getStringValue("guid", ""));

        // signed in through WeChat, the login screen under WeChat's answer closes too
        new ShareUtil(bind, "SFAnyhealth").setStringValue("guid", "");
        LoginActivity again = clickOnLogin(R.id.imgWX);
        // With the WeChat identity now bound, its answer signs in straight to main.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(again, WeChatArea.agree("wx-open-1", "wx-union-1", "微信用户", 2))).setup();
        RegisterTest.started(again, MainActivity.class);
        assertEquals(user.guid, new ShareUtil(again, "SFAnyhealth").getStringValue("guid", ""));
        // The login screen under WeChat's answer closes asynchronously, so the test waits for it.
        Backend.await(again::isFinishing);
    }

    @Test
    public void aRefusedWeChatCodeOrProfileShowsWeChatsErrorWithoutSigningIn() throws Exception {
        LoginActivity login = clickOnLogin(R.id.imgWX);
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(login, "not-a-code")).setup();
        // The toast shows WeChat's error code and message joined by a colon, and no sign-in
        // happens.
        assertEquals("40029:invalid code", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isLogin());
    }
}
