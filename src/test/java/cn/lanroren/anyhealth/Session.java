package cn.lanroren.anyhealth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.backend.AccountArea;
import stub.backend.Backend;

/** Test helper: a user registered through the service and signed in through the app's login screen. */
public class Session {

    /** Sends one backend call through the app's queue and waits for the reply. */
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

    /** Registers a user and signs in with the login screen; the app then holds the session. */
    public static AccountArea.User signIn(String mobile) throws Exception {
        AccountArea.User user = register(mobile, "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPWD)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.await(login::isFinishing);
        return user;
    }

    /** The label a row shows just before a value: the text of the view before it in its parent. */
    public static String label(View value) {
        ViewGroup row = (ViewGroup) value.getParent();
        return ((TextView) row.getChildAt(row.indexOfChild(value) - 1)).getText().toString();
    }
}
