/*
 * Signs in through the login screen against the stub backend. typeAndLogin fills both fields and
 * presses the button without waiting, so each test waits on its own. On success it waits for the
 * screen to finish, open main, and store the guid and module list. On failure it waits for the
 * error toast while nothing else starts.
 */
package cn.lanroren.anyhealth.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ShareUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.HomeArea;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    private static LoginActivity typeAndLogin(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(name);
        ((EditText) login.findViewById(R.id.etPWD)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void passwordLoginStoresTheSessionAndModulesThenOpensMain() throws Exception {
        AccountArea.User user = Session.register("13800000001", "secret1");
        LoginActivity login = typeAndLogin("13800000001", "secret1");
        Backend.await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.guid, new ShareUtil(login, "SFAnyhealth").getStringValue("guid", ""));
        assertTrue(login.isLogin());
        // The expected module count is the backend functions with MRXS true, leaving out any whose
        // GKEY is "card". The count is copied into a final local because the lambda cannot capture
        // the loop counter.
        int shown = 0;
        for (JSONObject f : HomeArea.functions) {
            shown += f.getBoolean("MRXS") && !"card".equals(f.getString("GKEY")) ? 1 : 0;
        }
        final int modules = shown;
        Backend.await(() -> DataHelper.queryModule(login, false).size() == modules);
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreenAndSaysWhy() throws Exception {
        Session.register("13800000002", "secret2");
        LoginActivity login = typeAndLogin("13800000002", "wrong");
        // The failure shows only as a toast, so the test waits for the toast before checking that
        // the screen stayed open.
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isLogin());
    }
}
