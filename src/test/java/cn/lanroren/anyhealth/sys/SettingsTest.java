/*
 * Walks the settings pages, which are reached from main's Me tab and lead to notification, account
 * security, feedback and about pages. open builds a screen from a started intent, and confirm
 * accepts the latest alert and runs the posted main-looper work. The signed-in tests check the
 * backend's AccountArea and the "SFAnyhealth" preferences after each action. The notification and
 * theme tests check only preferences.
 */
package cn.lanroren.anyhealth.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.web.WebViewActivity;
import cn.lanroren.control.wheel.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    private static <T extends android.app.Activity> T open(Intent intent, Class<T> cls) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void confirm() {
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, work posted by the positive button would not have run by the time the
        // caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsFromTheMeTabOpenItsPagesAndLogoutEndsTheSession() throws Exception {
        AccountArea.User user = Session.signIn("13600000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_Me).performClick();
        // Idling lets the tab switch settle before the settings button is looked up in main's
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.imgOpe).performClick();
        SysSetActivity set = open(RegisterTest.started(main, SysSetActivity.class), SysSetActivity.class);
        // rows and pages are parallel arrays, and each row click must start the page at the same
        // index.
        int[] rows = {R.id.relNotify, R.id.relAccountSecurity, R.id.relFeedback, R.id.relAbout};
        Class<?>[] pages = {NotifySetActivity.class, AccountSecurityActivity.class, FeedBackActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            set.findViewById(rows[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        }

        set.findViewById(R.id.btnExit).performClick();
        Backend.await(set::isFinishing);
        // Logout finishes both the settings screen and the main screen beneath it, then starts a
        // new main.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertFalse(set.isLogin());
        assertNull(AccountArea.user(user.guid));
        assertTrue(DataHelper.queryModule(set, false).isEmpty());
        // The default "x" tells a missing key from a blank one, so logout must leave mobile stored
        // as empty rather than removed.
        assertEquals("", new ShareUtil(set, "SFAnyhealth").getStringValue("mobile", "x"));
    }

    @Test
    public void notificationSettingsKeepSwitchesAndQuietHours() {
        NotifySetActivity notify = Robolectric.buildActivity(NotifySetActivity.class).setup().get();
        ShareUtil prefs = new ShareUtil(notify, "SFAnyhealth");
        ((Switch) notify.findViewById(R.id.swtVoice)).setChecked(false);
        ((Switch) notify.findViewById(R.id.swtNotDisturb)).setChecked(true);
        assertEquals("23:00", ((TextView) notify.findViewById(R.id.txtStartTime)).getText().toString());
        notify.findViewById(R.id.relEndTime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The end-time wheel opens on hour 8, the stored end. Hour index 7 and minute index 5 are
        // shown and stored zero-padded as 07:05.
        assertEquals(8, ((WheelView) picker.findViewById(R.id.wheelHour)).getCurrentItem());
        ((WheelView) picker.findViewById(R.id.wheelHour)).setCurrentItem(7);
        ((WheelView) picker.findViewById(R.id.wheelMinitue)).setCurrentItem(5);
        picker.findViewById(R.id.btnOK).performClick();
        assertEquals("07:05", ((TextView) notify.findViewById(R.id.txtEndTime)).getText().toString());
        assertEquals("07:05", prefs.getStringValue("disturb_end", ""));
        assertFalse(prefs.getBooleanValue("receive_bell", true));
        assertTrue(prefs.getBooleanValue("disturb_switch", false));

        ((Switch) notify.findViewById(R.id.swtReceiveNotifications)).setChecked(false);
        assertFalse(prefs.getBooleanValue("receive_switch", true));
        NotifySetActivity again = Robolectric.buildActivity(NotifySetActivity.class).setup().get();
        // With notifications off, the detailed block is hidden the next time the page opens.
        assertEquals(View.GONE, again.findViewById(R.id.llNotify).getVisibility());
    }

    @Test
    public void accountSecurityChangesTheMobileAndThePasswordAndUnbinds() throws Exception {
        AccountArea.User user = Session.signIn("13600000002");
        AccountSecurityActivity account = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        // The bind state label fills asynchronously with the signed-in mobile, and the number
        // label shows user.uid.
        Backend.await(() -> "13600000002".contentEquals(((TextView) account.findViewById(R.id.txtBindState)).getText()));
        assertEquals(String.valueOf(user.uid), ((TextView) account.findViewById(R.id.txtKHBH)).getText().toString());

        // change the mobile: a code goes to the new number, which then holds
        account.findViewById(R.id.relPhoneBind).performClick();
        account.findViewById(R.id.txtBind).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.etMobile)).setText("13600000012");
        bind.findViewById(R.id.btnGetYZM).performClick();
        Backend.await(() -> !bind.findViewById(R.id.etMobile).isEnabled()); // the code is on its way
        ((EditText) bind.findViewById(R.id.etYZM)).setText(AccountArea.sms("13600000012"));
        bind.findViewById(R.id.btnBind).performClick();
        // After binding, both the backend account and the stored mobile preference hold the new
        // number.
        Backend.await(() -> "13600000012".contentEquals(((TextView) account.findViewById(R.id.txtBindState)).getText()));
        assertEquals("13600000012", user.mobile);
        assertEquals("13600000012", new ShareUtil(account, "SFAnyhealth").getStringValue("mobile", ""));

        // change the password: the old one must match, the new one signs in afterwards
        account.findViewById(R.id.relEditPassWord).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edtoldpassword)).setText("wrong");
        ((EditText) change.findViewById(R.id.edtnewpassword)).setText("changed1");
        change.findViewById(R.id.btnChgPWD).performClick();
        Backend.await(() -> "保存失败:原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) change.findViewById(R.id.edtoldpassword)).setText("secret");
        change.findViewById(R.id.btnChgPWD).performClick();
        Backend.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Signing in with the new number and the new password shows both changes reached the
        // backend.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("13600000012");
        ((EditText) login.findViewById(R.id.etPWD)).setText("changed1");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.await(login::isFinishing);

        // unbind after confirming
        account.findViewById(R.id.txtUnbind).performClick();
        confirm();
        // Unbinding is done once the backend mobile is empty and the binding choice line is
        // hidden; the label then shows the Nobind text.
        Backend.await(() -> user.mobile.isEmpty() && account.findViewById(R.id.lineBindChoose).getVisibility() == View.GONE);
        assertEquals(account.getString(R.string.Nobind), ((TextView) account.findViewById(R.id.txtBindState)).getText().toString());
    }

    @Test
    public void feedbackReachesTheServiceAndClosesThePage() throws Exception {
        Session.signIn("13600000003");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Send stays disabled until text is entered.
        assertFalse(feedback.findViewById(R.id.btnSend).isEnabled());
        ((EditText) feedback.findViewById(R.id.edtFeedback)).setText("计步不准");
        feedback.findViewById(R.id.btnSend).performClick();
        Backend.await(feedback::isFinishing);
        // The text must arrive unchanged as the newest entry in the backend's feedback list.
        assertEquals("计步不准", AccountArea.feedback().get(AccountArea.feedback().size() - 1));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementForTheUser() throws Exception {
        AccountArea.User user = Session.signIn("13600000004");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V4.3.19", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        about.findViewById(R.id.txtAgreement).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // The agreement opens in the in-app web view at MT/reg.html under the backend root, with
        // the user's guid and css=phone in the address. The version label carries a "V" prefix.
        assertTrue(url, url.startsWith(Backend.root() + "MT/reg.html") && url.contains(user.guid) && url.contains("css=phone"));
    }

    @Test
    public void themeColourIsSavedOnlyAfterConfirmingAndTheAppRestarts() {
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        theme.findViewById(R.id.btnChageRed).performClick();
        // Tapping a colour does not store it: the stored theme stays 0 until the top button is
        // pressed and confirmed.
        assertEquals(0, new ShareUtil(theme, "SFAnyhealth").getIntValue("theme", 0));
        theme.findViewById(R.id.imgOpe).performClick();
        confirm();
        assertEquals(1, new ShareUtil(theme, "SFAnyhealth").getIntValue("theme", 0));
        // The choice is written both to the "SFAnyhealth" file and to the default shared
        // preferences, and the app then restarts at LoadingAty.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(theme).getInt("theme", 0));
        assertTrue(theme.isFinishing());
        assertEquals(LoadingAty.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
    }
}
