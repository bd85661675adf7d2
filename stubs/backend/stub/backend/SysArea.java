// Backend stand-in, start and account area: the methods the start, the home tab and the password
// login call. 1000 opens a login handshake (loginid, authcode); 1101 signs a user in when
// sPassword = SHA(authcode + YZSN + SHA(password)); 2009 signs a session out; 1202 lists the
// organisation's functions, 1203 its banners, 1205 the signed-in user's modules (1) or cards (2);
// 1201 the themes published after the stamp iGXSJ.
// The organisation's menu is seed data the service holds.
package stub.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class SysArea {
    /** The organisation's salt of the login hash, as the app's Authorize.YZSN. */
    static final String YZSN = "LR2016ANYHEALTH";
    /** Seconds a session lasts. */
    static final int SESSION_SECONDS = 7 * 24 * 3600;

    static void install() {
        Store s = Backend.store();
        String[][] menu = {
                {"健康管理", "pedometer", "健步走"}, {"健康管理", "weight", "体重管理"}, {"健康管理", "bp", "血压管理"},
                {"健康活动", "walkgame", "健步赛"}, {"健康评估", "bioage", "生理年龄"}, {"健康评估", "bodycheck", "体检报告"},
                {"健康评估", "ms", "代谢管理"}, {"家庭", "family", "家人关怀"}};
        for (int i = 0; i < menu.length; i++) {
            Store.Module m = new Store.Module(i + 1, menu[i][0], menu[i][1], menu[i][2]);
            m.icon = s.addMedia("", "image", icon(Color.getHSBColor(i / (float) menu.length, 0.6f, 0.85f)));
            s.modules.add(m);
        }
        Backend.method(1000, p -> {
            String loginId = UUID.randomUUID().toString();
            String authCode = UUID.randomUUID().toString().substring(0, 8);
            s.logins.put(loginId, authCode);
            return new JSONObject().put("Result", true).put("loginid", loginId).put("authcode", authCode);
        });
        Backend.method(1101, SysArea::login);
        Backend.method(2009, p -> {
            s.sessions.remove(String.valueOf(p.get("guid")));
            return new JSONObject().put("Result", true);
        });
        Backend.method(1202, p -> menu(null));
        Backend.method(1203, p -> {
            JSONArray list = new JSONArray();
            for (Map<String, String> ad : s.adverts) {
                list.put(new JSONObject(ad));
            }
            return new JSONObject().put("Result", true).put("Value", list);
        });
        Backend.method(1201, p -> {
            int since = p.get("iGXSJ") == null ? 0 : Integer.parseInt(p.get("iGXSJ"));
            int latest = since;
            JSONArray list = new JSONArray();
            for (Store.Theme t : s.themes) {
                if (t.stamp > since) {
                    list.put(new JSONObject().put("ZTLX", t.type).put("KSRQ", t.from).put("JSRQ", t.to)
                            .put("ZTCS", t.params).put("MID", t.mediaId));
                    latest = Math.max(latest, t.stamp);
                }
            }
            return new JSONObject().put("Result", true).put("GXSJ", latest).put("Value", list);
        });
        Backend.method(1205, p -> {
            if (!s.sessions.containsKey(String.valueOf(p.get("guid")))) {
                return Backend.fail("未登录");
            }
            return menu("2".equals(p.get("iPZLX")));
        });
    }

    /** A module's icon: a plain disc in the module's own colour, as Base64 PNG. */
    private static String icon(Color color) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillOval(4, 4, 88, 88);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static JSONObject login(Map<String, String> p) throws Exception {
        Store s = Backend.store();
        String authCode = p.get("sLoginID") == null ? null : s.logins.remove(p.get("sLoginID"));
        if (authCode == null) {
            return Backend.fail("登录已失效");
        }
        Store.User user = p.get("sUserName") == null ? null : s.users.get(p.get("sUserName"));
        if (user == null || !Backend.sha(authCode + YZSN + user.passwordHash).equals(p.get("sPassword"))) {
            return Backend.fail("用户名或密码错误");
        }
        s.sessions.put(user.guid, user);
        String photo = s.userPhoto.get(user.guid);
        return new JSONObject().put("Result", true).put("guid", user.guid).put("name", user.name)
                .put("nickname", user.nickname).put("customerid", user.customerId).put("sex", user.sex)
                .put("birthdate", user.birthdate).put("mobileno", user.mobile).put("photo", photo == null ? "" : photo)
                .put("exptime", SESSION_SECONDS);
    }

    /**
     * The menu entries: all of them (cards null, 1202: flags as booleans), or a user's cards or
     * modules (1205: flags as "1"/"0" and the position as SORT).
     */
    private static JSONObject menu(Boolean cards) throws Exception {
        JSONArray list = new JSONArray();
        for (Store.Module m : Backend.store().modules) {
            boolean card = "card".equals(m.key);
            if (cards != null && cards != card) {
                continue;
            }
            JSONObject item = new JSONObject().put("GNID", m.id).put("GNFL", m.group).put("GKEY", m.key)
                    .put("GNMC", m.name).put("GNMS", "").put("ICON", m.icon).put("YLTP", "").put("GNCS", "").put("GXCS", "");
            if (cards == null) {
                item.put("MRXS", true).put("XYYZ", !card);
            } else {
                item.put("MRXS", "1").put("XYYZ", card ? "0" : "1").put("SORT", String.valueOf(list.length()));
            }
            list.put(item);
        }
        return new JSONObject().put("Result", true).put("Value", list);
    }
}
