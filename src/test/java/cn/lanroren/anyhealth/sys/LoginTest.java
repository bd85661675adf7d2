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
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ShareUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.HomeArea;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /** One call through the app's own client; waits for the reply. */
    public static JSONObject call(String field, String param) {
        final JSONObject[] reply = new JSONObject[1];
        SFAccessQueue.getInstance().setOnTextCall(field, RuntimeEnvironment.getApplication(), param, null, false, true,
                new SFResonseListener() {
                    @Override
                    protected void onSuccess(Object object) {
                        reply[0] = (JSONObject) object;
                    }
                });
        Backend.await(() -> reply[0] != null);
        return reply[0];
    }

    /** Registers a user by SMS as the service offers it (1000, 1105, the code the phone gets, 1106). */
    public static AccountArea.User register(String mobile, String password) throws Exception {
        String loginId = call("1000", "method=1000&sOrgSN=" + Authorize.FWSN).getString("loginid");
        call("1105", "method=1105&sLoginID=" + loginId + "&sMobileNo=" + mobile);
        return AccountArea.user(call("1106", "method=1106&sLoginID=" + loginId + "&sMobileNo=" + mobile
                + "&sCheckCode=" + AccountArea.sms(mobile) + "&sPassword=" + password).getString("guid"));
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
        AccountArea.User user = register("13800000001", "secret1");
        LoginActivity login = typeAndLogin("13800000001", "secret1");
        Backend.await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.guid, new ShareUtil(login, "SFAnyhealth").getStringValue("guid", ""));
        assertTrue(login.isLogin());
        int shown = 0;
        for (JSONObject f : HomeArea.functions) {
            shown += f.getBoolean("MRXS") && !"card".equals(f.getString("GKEY")) ? 1 : 0;
        }
        final int modules = shown;
        Backend.await(() -> DataHelper.queryModule(login, false).size() == modules);
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreenAndSaysWhy() throws Exception {
        register("13800000002", "secret2");
        LoginActivity login = typeAndLogin("13800000002", "wrong");
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isLogin());
    }
}
