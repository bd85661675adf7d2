// Backend stand-in, WeChat's web sign-in API (api.weixin.qq.com, an outside sign-in service that
// cannot be had), served beside the product's service under wx/ and named by the system property
// anyhealth.wxapi that cn.lanroren.ext.login.WXLogin reads. A test plays the WeChat user who agrees
// to sign in (agree gives the code the WeChat app hands to the app); sns/oauth2/access_token trades
// that code once for a token, sns/userinfo answers the token's profile; anything else gets WeChat's
// errcode answer.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class WeChatArea {
    public static final String PROPERTY = "anyhealth.wxapi";
    private static final Map<String, JSONObject> codes = new HashMap<>();
    private static final Map<String, JSONObject> tokens = new HashMap<>();

    /** A WeChat user (openid, unionid, nickname, sex 1/2) agrees to sign in: the code for the app. */
    public static synchronized String agree(String openId, String unionId, String nickname, int sex) throws Exception {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new JSONObject().put("openid", openId).put("unionid", unionId).put("nickname", nickname)
                .put("sex", sex).put("headimgurl", Backend.root() + "wx/none.png"));
        return code;
    }

    static void install() {
        Backend.page("wx/sns/oauth2/access_token", ex -> answer(ex, token(Backend.params(ex.getRequestURI().getRawQuery()))));
        Backend.page("wx/sns/userinfo", ex -> answer(ex, profile(Backend.params(ex.getRequestURI().getRawQuery()))));
    }

    private static synchronized JSONObject token(Map<String, String> p) {
        try {
            JSONObject user = codes.remove(p.get("code"));
            if (user == null) {
                return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, user);
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("refresh_token", UUID.randomUUID().toString().replace("-", "")).put("openid", user.get("openid"))
                    .put("scope", "snsapi_userinfo").put("unionid", user.get("unionid"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JSONObject profile(Map<String, String> p) {
        try {
            JSONObject user = tokens.get(p.get("access_token"));
            if (user == null || !user.getString("openid").equals(p.get("openid"))) {
                return new JSONObject().put("errcode", 40003).put("errmsg", "invalid openid");
            }
            return new JSONObject(user.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(com.sun.net.httpserver.HttpExchange ex, JSONObject reply) throws java.io.IOException {
        Backend.send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
