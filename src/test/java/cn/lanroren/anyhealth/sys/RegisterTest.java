/*
 * Covers sign-up and password recovery through the login screen. Registration runs as three
 * screens linked by started intents: the RegFragment inside the login screen, the avatar and
 * nickname step, and the gender and birthday step that ends on main. started waits for the wanted
 * intent and consumes the others, and regPage finds the fragment's view. AccountArea supplies the
 * SMS codes that the backend issued.
 */
package cn.lanroren.anyhealth.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.control.wheel.WheelView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /** Waits until the screen starts the given activity, or with null a view intent (other intents on the way are passed over). */
    static Intent started(Activity activity, Class<?> next) {
        // A one-slot array lets the lambda keep the match, since a lambda cannot assign a local.
        // Intents that don't match are consumed and lost, but the loop stops at the first match,
        // so later intents stay queued.
        Intent[] found = new Intent[1];
        Backend.await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // With next null, any ACTION_VIEW intent matches, which is how an install request
                // is found; otherwise the component's class name must equal next's.
                boolean match = next == null ? Intent.ACTION_VIEW.equals(i.getAction())
                        : i.getComponent() != null && i.getComponent().getClassName().equals(next.getName());
                found[0] = match ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View regPage(LoginActivity login) {
        for (android.support.v4.app.Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegFragment) {
                return f.getView();
            }
        }
        // An AssertionError is thrown instead of returning null, so a layout without RegFragment
        // fails here rather than at a later findViewById.
        throw new AssertionError("no registration page");
    }

    @Test
    public void smsRegistrationInThreeStepsCreatesTheAccountWithAvatarAndBodyData() throws Exception {
        String mobile = "13900000001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View reg = regPage(login);
        ((EditText) reg.findViewById(R.id.etPhone)).setText(mobile);
        View getCode = reg.findViewById(R.id.btnGetYZM);
        getCode.performClick();
        // The phone field locks once the code request succeeds, which is the sign that AccountArea
        // holds a code for this number.
        Backend.await(() -> !reg.findViewById(R.id.etPhone).isEnabled());
        ((EditText) reg.findViewById(R.id.etYZM)).setText(AccountArea.sms(mobile));
        ((EditText) reg.findViewById(R.id.etPWD)).setText("regpass1");
        reg.findViewById(R.id.chkAgree).performClick();
        reg.findViewById(R.id.btnReg).performClick();
        Intent step2 = started(login, Regguide2Activity.class);
        // The new account is taken as the last one AccountArea lists, so this relies on accounts
        // being appended in creation order.
        AccountArea.User user = AccountArea.all().get(AccountArea.all().size() - 1);
        assertEquals(mobile, user.mobile);
        assertEquals(user.guid, new ShareUtil(login, "SFAnyhealth").getStringValue("guid", ""));

        // step 2: a photo from the gallery, cropped, becomes the avatar; the nickname goes on
        Regguide2Activity guide2 = Robolectric.buildActivity(Regguide2Activity.class, step2).setup().get();
        guide2.findViewById(R.id.imgPhoto).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // The gallery pick is answered with a file Uri, after which the screen must ask for a
        // crop; the crop result carries the bitmap under "data".
        Intent pick = shadowOf(guide2).getNextStartedActivityForResult().intent;
        shadowOf(guide2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/me.jpg"))));
        Intent crop = shadowOf(guide2).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(guide2).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
        ShareUtil prefs = new ShareUtil(guide2, "SFAnyhealth");
        // The avatar upload is asynchronous, so the test waits on the stored photo value, which
        // must match the photo the backend recorded.
        Backend.await(() -> !prefs.getStringValue("photo", "").isEmpty());
        assertEquals(user.photo(), prefs.getStringValue("photo", ""));
        ((EditText) guide2.findViewById(R.id.edtKHNC)).setText("小跑");
        guide2.findViewById(R.id.relCommand).performClick();
        Intent step3 = started(guide2, Regguide3Activity.class);
        assertEquals("小跑", step3.getStringExtra("KHNC"));

        // step 3: gender, birthday and the gender's default height and weight
        Regguide3Activity guide3 = Robolectric.buildActivity(Regguide3Activity.class, step3).setup().get();
        // Because the click flips the switch, male is true exactly when the switch ends up
        // checked. In that case the expected values are sex 1, height 170 and weight 60; otherwise
        // they are sex 2, 160 and 50.
        boolean male = !((android.widget.Switch) guide3.findViewById(R.id.swGender)).isChecked();
        guide3.findViewById(R.id.swGender).performClick();
        guide3.findViewById(R.id.lineBirth).performClick();
        ((WheelView) guide3.findViewById(R.id.wheelDateYear)).setCurrentItem(1990 - 1900);
        guide3.findViewById(R.id.btnOK).performClick();
        guide3.findViewById(R.id.relCommand).performClick();
        started(guide3, MainActivity.class);
        assertEquals("小跑", user.nickname);
        assertEquals(male ? 1 : 2, user.sex);
        assertEquals(male ? 170 : 160, user.height, 0);
        assertEquals(male ? 60 : 50, user.weight, 0);
        assertTrue(user.birthdate, user.birthdate.startsWith("1990-"));
        assertEquals(user.birthdate, new ShareUtil(guide3, "SFAnyhealth").getStringValue("birthDay", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneSignsIn() throws Exception {
        Session.register("13900000002", "oldpass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtFindPWD).performClick();
        // Recovery uses two dialogs. The first sends and checks the code, and its right arrow
        // opens the second for the new password, which closes after the success toast.
        Dialog find1 = ShadowDialog.getLatestDialog();
        ((EditText) find1.findViewById(R.id.etMobile)).setText("13900000002");
        find1.findViewById(R.id.btnGetYZM).performClick();
        Backend.await(() -> AccountArea.sms("13900000002") != null);
        ((EditText) find1.findViewById(R.id.etYZM)).setText(AccountArea.sms("13900000002"));
        find1.findViewById(R.id.imgRight).performClick();
        Dialog find2 = ShadowDialog.getLatestDialog();
        ((EditText) find2.findViewById(R.id.etPWD2)).setText("newpass");
        find2.findViewById(R.id.imgRight).performClick();
        Backend.await(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(find2.isShowing());

        ((EditText) login.findViewById(R.id.etUserName)).setText("13900000002");
        ((EditText) login.findViewById(R.id.etPWD)).setText("newpass");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.await(login::isFinishing);
        assertTrue(login.isLogin());
    }

    @Test
    public void registrationRefusesAWrongCodeAndAShortPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View reg = regPage(login);
        ((EditText) reg.findViewById(R.id.etPhone)).setText("13900000003");
        ((EditText) reg.findViewById(R.id.etYZM)).setText("000000");
        ((EditText) reg.findViewById(R.id.etPWD)).setText("short");
        reg.findViewById(R.id.chkAgree).performClick();
        reg.findViewById(R.id.btnReg).performClick();
        // The short password is refused without the backend, since the toast is read at once with
        // no wait.
        assertEquals(login.getString(R.string.Passwordinfo), ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.etPWD)).setText("longenough");
        reg.findViewById(R.id.btnReg).performClick();
        // The code was typed without ever being requested, so the backend rejects it. peek checks
        // that nothing was started without taking anything from the queue.
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }
}
