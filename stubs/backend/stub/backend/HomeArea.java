// Backend stand-in, home area: the organisation the app serves (Authorize.FWSN) with its
// functions (home modules and cards), banners and start-screen themes, held as seed data, and each
// user's chosen modules and cards. 1201 themes changed since iGXSJ; 1202 the organisation's
// functions; 1203 its banners; 1204 saves a user's set (iPZLX 1 modules, 2 cards), 1205 reads it
// back (by default the functions shown by default); 3023 the user's organisations.
package stub.backend;

import cn.lanroren.anyhealth.base.Authorize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeArea {

    private static final int ORG = 1;
    private static final String ORG_NAME = "示范健康管理中心";
    private static String orgIcon;
    /** The organisation's functions, as 1202 answers them (ICON and YLTP are media ids). */
    public static final List<JSONObject> functions = new ArrayList<>();
    public static final List<JSONObject> banners = new ArrayList<>();
    public static final List<JSONObject> themes = new ArrayList<>();
    /** Seconds since 1970 of the last theme change. */
    public static int themesChanged;
    private static final Map<String, JSONArray> chosen = new HashMap<>();

    private static void seed() throws Exception {
        orgIcon = MediaArea.placeholder(0x2E7D32);
        Object[][] seed = {
                // GKEY, GNFL, GNMC, GNCS, default shown, login needed, colour
                {"pedometer", "运动健身", "健走", "", true, true, 0x43A047},
                {"walkgame", "运动健身", "比赛", "", true, true, 0xFB8C00},
                {"weight", "健康管理", "体重管理", "", true, true, 0x1E88E5},
                {"bp", "健康管理", "血压管理", "", true, true, 0xE53935},
                {"bodycheck", "评估测试", "体检报告", "", true, true, 0x8E24AA},
                {"bioage", "评估测试", "生理年龄", "", true, true, 0x00897B},
                {"ms", "评估测试", "代谢综合征", "", false, true, 0x6D4C41},
                {"family", "健康管理", "家庭成员", "", false, true, 0x3949AB},
                {"web", "健康资讯", "健康资讯", "url={root}MT/news.html", true, false, 0x039BE5},
                {"tcm", "健康资讯", "中医体质", "MT/tcm.aspx;act=tcm", false, true, 0x7CB342},
                {"dre", "健康资讯", "饮食评估", "MT/dre.aspx;act=dre", false, false, 0xF4511E},
                {"card", "活动卡", "健康周报卡", "url={root}MT/card_week.html", true, false, 0x5E35B1},
                {"card", "活动卡", "运动打卡卡", "url={root}MT/card_sign.html", false, false, 0xD81B60},
        };
        for (int i = 0; i < seed.length; i++) {
            Object[] s = seed[i];
            functions.add(new JSONObject().put("GNID", i + 1).put("GKEY", s[0]).put("GNFL", s[1]).put("GNMC", s[2])
                    .put("GNMS", s[2] + "服务").put("GNCS", s[3]).put("GXCS", "").put("MRXS", s[4]).put("XYYZ", s[5])
                    .put("ICON", MediaArea.placeholder((Integer) s[6])).put("YLTP", MediaArea.placeholder((Integer) s[6] / 2)));
        }
        banners.add(new JSONObject().put("ADLX", 1).put("KSSJ", day(-30)).put("JSSJ", day(365)).put("XSQZ", 2)
                .put("ACT", new JSONObject().put("act", "url").put("url", "{root}MT/ad1.html")).put("MID", MediaArea.placeholder(0x81C784)));
        banners.add(new JSONObject().put("ADLX", 1).put("KSSJ", day(-30)).put("JSSJ", day(365)).put("XSQZ", 1)
                .put("ACT", new JSONObject().put("act", "url").put("url", "{root}MT/ad2.html")).put("MID", MediaArea.placeholder(0x64B5F6)));
        themes.add(new JSONObject().put("ZTLX", 1).put("KSRQ", day(-1) + " 00:00:00").put("JSRQ", day(365) + " 23:59:59")
                .put("ZTCS", "spring").put("MID", MediaArea.placeholder(0xA5D6A7)));
        themesChanged = (int) (System.currentTimeMillis() / 1000);
    }

    static void install() {
        try {
            seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        AccountArea.on(1201, p -> {
            if (AccountArea.user(p.get("guid")) == null) {
                return Backend.fail("请先登录");
            }
            JSONArray value = new JSONArray();
            if (AccountArea.number(p, "iGXSJ", 0) != themesChanged) {
                themes.forEach(value::put);
            }
            return AccountArea.ok().put("GXSJ", themesChanged).put("Value", value);
        });
        AccountArea.on(1202, p -> {
            if (!Authorize.FWSN.equals(p.get("sOrgSN"))) {
                return Backend.fail("机构不存在");
            }
            JSONArray value = new JSONArray();
            for (JSONObject f : functions) {
                value.put(rooted(f));
            }
            return AccountArea.ok().put("Value", value);
        });
        AccountArea.on(1203, p -> {
            if (!Authorize.FWSN.equals(p.get("sOrgSN"))) {
                return Backend.fail("机构不存在");
            }
            JSONArray value = new JSONArray();
            for (JSONObject b : banners) {
                value.put(rooted(b));
            }
            return AccountArea.ok().put("Value", value);
        });
        AccountArea.on(1204, p -> {
            AccountArea.User u = AccountArea.user(p.get("guid"));
            int type = AccountArea.number(p, "iPZLX", 0);
            if (u == null || (type != 1 && type != 2)) {
                return Backend.fail("保存失败");
            }
            chosen.put(u.uid + "/" + type, new JSONArray(p.get("sJson")));
            return AccountArea.ok();
        });
        AccountArea.on(1205, p -> {
            AccountArea.User u = AccountArea.user(p.get("guid"));
            int type = AccountArea.number(p, "iPZLX", 0);
            if (u == null) {
                return Backend.fail("请先登录");
            }
            JSONArray value = chosen.get(u.uid + "/" + type);
            if (value == null) {
                value = new JSONArray();
                for (JSONObject f : functions) {
                    if (f.getBoolean("MRXS") && f.getString("GKEY").equals("card") == (type == 2)) {
                        JSONObject row = new JSONObject();
                        JSONObject r = rooted(f);
                        for (Iterator<String> k = r.keys(); k.hasNext(); ) {
                            String key = k.next();
                            Object v = r.get(key);
                            row.put(key, v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v));
                        }
                        value.put(row.put("SORT", String.valueOf(value.length())));
                    }
                }
            }
            return AccountArea.ok().put("Value", value);
        });
        AccountArea.on(3023, p -> {
            AccountArea.User u = AccountArea.user(p.get("guid"));
            if (u == null) {
                return Backend.fail("请先登录");
            }
            JSONArray value = new JSONArray();
            if (u.org > 0) {
                value.put(new JSONObject().put("DWBH", u.org).put("DWMC", orgName(u.org)).put("YXXS", 1));
            }
            return AccountArea.ok().put("Value", value);
        });
    }

    /** The organisation new users belong to. */
    static int orgNumber() {
        return ORG;
    }

    static String orgName(int org) {
        return org == ORG ? ORG_NAME : "";
    }

    /** The organisation's logo as a full address, as 3101 gives it. */
    static String orgIconUrl(int org) {
        return org == ORG ? Backend.root() + "public/media.ashx?id=" + orgIcon : "";
    }

    /** A copy with "{root}" in its texts replaced by the stand-in's address (known once it runs). */
    private static JSONObject rooted(JSONObject o) throws Exception {
        return new JSONObject(o.toString().replace("{root}", Backend.root()));
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
