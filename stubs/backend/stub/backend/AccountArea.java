// Backend stand-in, account area: the accounts and sessions of the service. 1000 hands out a
// login id with its authcode; 1101 logs in (user name = mobile or name, password hash
// SHA(authcode + YZSN + SHA(password)) with "-" stripped; or a mapped guid; or a bound QQ/WeChat
// openid, ErrCode 2002 when none is bound); 1102 registers a third-party user, 1105/1106 an SMS
// user; 1103/1104 reset a password by SMS code; 2001 changes it; 2002 binds QQ/WeChat; 2004/2005
// bind, change or unbind the mobile, 2071 reads it; 2009 ends the session; 2121/2122 health goals;
// 2146 the messages of a user (notice() hands in the service's own, from "sa"); 2151 feedback; 3021/3022 the profile; 3171 the invite reward. SMS
// codes are not sent anywhere: sms(mobile) gives the last code, as the phone would.
package stub.backend;

import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.base.util.SFEncryptionUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountArea {

    /** One account. uid is the customer number (khbh, the UID other users see). */
    public static class User {
        public final String guid = UUID.randomUUID().toString();
        public final int uid;
        public String mobile = "", name = "", nickname = "", birthdate = "", area1 = "", area2 = "";
        /** SHA(password) with "-" stripped. */
        String pwd;
        public int sex, points, org;
        public double height, weight;
        boolean online;
        /** The users this one follows (friends), by uid. */
        public final Set<Integer> follows = new LinkedHashSet<>();
        final Map<String, String> ext = new HashMap<>();
        final Map<String, Double> goals = new HashMap<>();
        final Set<String> rewarded = new LinkedHashSet<>();

        User(int uid) {
            this.uid = uid;
        }

        public String photo() {
            String id = Backend.store().userPhoto.get(guid);
            return id == null ? "" : id;
        }
    }

    private static class Msg {
        final int id, owner, other, type;
        final boolean received;
        final String params, text, time;

        Msg(int id, int owner, int other, boolean received, int type, String params, String text) {
            this.id = id;
            this.owner = owner;
            this.other = other;
            this.received = received;
            this.type = type;
            this.params = params;
            this.text = text;
            this.time = now("yyyy-MM-dd HH:mm:ss");
        }
    }

    /** Serialises the stand-in's own methods, whose tables are plain collections. */
    static final Object LOCK = new Object();
    static final long EXPIRES = 30L * 24 * 3600;
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> logins = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final List<Msg> messages = new ArrayList<>();
    private static final List<String> feedback = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    static void install() {
        on(1000, p -> {
            if (!Authorize.FWSN.equals(p.get("sOrgSN"))) {
                return Backend.fail("机构未授权");
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            String code = String.valueOf(100000 + random.nextInt(900000));
            logins.put(id, code);
            return ok().put("loginid", id).put("authcode", code);
        });
        on(1101, AccountArea::login);
        on(1102, p -> {
            if (!logins.containsKey(p.get("sLoginID"))) {
                return Backend.fail("登录已失效");
            }
            logins.remove(p.get("sLoginID"));
            User u = add("", p.get("sPassword"));
            u.name = p.getOrDefault("sName", "");
            u.nickname = p.getOrDefault("sNickname", "");
            u.sex = number(p, "iSex", 0);
            return session(u);
        });
        on(1103, p -> {
            User u = byMobile(p.get("sUserName"));
            return u == null ? Backend.fail("该手机号尚未注册") : sendCode(p.get("sUserName"));
        });
        on(1104, p -> {
            User u = byMobile(p.get("sUserName"));
            if (u == null || !checkCode(p.get("sUserName"), p.get("sDynamicPassword"))) {
                return Backend.fail("验证码错误");
            }
            u.pwd = hash(p.get("sNewPassword"));
            return ok();
        });
        on(1105, p -> byMobile(p.get("sMobileNo")) != null ? Backend.fail("该手机号已注册") : sendCode(p.get("sMobileNo")));
        on(1106, p -> {
            String mobile = p.get("sMobileNo");
            if (byMobile(mobile) != null) {
                return Backend.fail("该手机号已注册");
            }
            if (!checkCode(mobile, p.get("sCheckCode"))) {
                return Backend.fail("验证码错误");
            }
            User u = add(mobile, p.get("sPassword"));
            u.name = p.getOrDefault("sName", "");
            return session(u);
        });
        on(2001, p -> {
            User u = user(p.get("guid"));
            if (u == null || !hash(p.get("sOldPassword")).equals(u.pwd)) {
                return Backend.fail("原密码错误");
            }
            u.pwd = hash(p.get("sNewPassword"));
            return ok();
        });
        on(2002, p -> {
            User u = user(p.get("guid"));
            if (u == null || empty(p.get("openid"))) {
                return Backend.fail("绑定失败");
            }
            u.ext.put(p.get("iYZLB"), p.get("openid"));
            return ok();
        });
        on(2004, p -> {
            User u = user(p.get("guid"));
            String mobile = p.get("sNewMobileNo");
            if (u == null) {
                return Backend.fail("请先登录");
            }
            if ("null".equals(mobile)) {
                u.mobile = "";
                return ok();
            }
            return byMobile(mobile) != null ? Backend.fail("该手机号已绑定") : sendCode(mobile);
        });
        on(2005, p -> {
            User u = user(p.get("guid"));
            String mobile = p.get("sNewMobileNo");
            if (u == null || byMobile(mobile) != null || !checkCode(mobile, p.get("sCheckCode"))) {
                return Backend.fail("验证码错误");
            }
            u.mobile = mobile;
            return ok();
        });
        on(2009, p -> {
            User u = users.get(p.get("guid"));
            if (u != null) {
                u.online = false;
            }
            return ok();
        });
        on(2071, p -> {
            User u = user(p.get("guid"));
            return u == null ? Backend.fail("请先登录") : ok().put("sms", u.mobile);
        });
        on(2121, p -> {
            User u = user(p.get("guid"));
            if (u == null) {
                return Backend.fail("请先登录");
            }
            JSONArray value = new JSONArray();
            // until the user sets them, the step and sport-time goals are the service's defaults
            Map<String, Double> goals = new LinkedHashMap<>();
            goals.put("9,1", 10000.0);
            goals.put("9,2", 30.0);
            goals.putAll(u.goals);
            for (Map.Entry<String, Double> g : goals.entrySet()) {
                String[] key = g.getKey().split(",");
                if (("," + p.get("aiSJLX") + ",").contains("," + key[0] + ",")) {
                    value.put(new JSONObject().put("SJLX", Integer.parseInt(key[0])).put("SJXM", Integer.parseInt(key[1]))
                            .put("MBZ", plain(g.getValue())));
                }
            }
            return ok().put("Value", value);
        });
        on(2122, p -> {
            User u = user(p.get("guid"));
            String[] types = p.getOrDefault("aiSJLX", "").split(","), items = p.getOrDefault("aiSJXM", "").split(","),
                    values = p.getOrDefault("adblMBZ", "").split(",");
            if (u == null || types.length != items.length || types.length != values.length) {
                return Backend.fail("目标设置有误");
            }
            for (int i = 0; i < types.length; i++) {
                u.goals.put(Integer.parseInt(types[i].trim()) + "," + Integer.parseInt(items[i].trim()), Double.parseDouble(values[i].trim()));
            }
            return ok();
        });
        on(2146, p -> {
            User u = user(p.get("guid"));
            if (u == null) {
                return Backend.fail("请先登录");
            }
            int after = number(p, "iMAXID", 0), max = after;
            Map<Integer, JSONArray> byOther = new LinkedHashMap<>();
            for (Msg m : messages) {
                if (m.owner == u.uid && m.id > after) {
                    byOther.computeIfAbsent(m.other, k -> new JSONArray()).put(new JSONObject().put("MSGID", m.id)
                            .put("JSBZ", m.received).put("TZLX", m.type).put("TZCS", m.params).put("TZNR", m.text).put("TZSJ", m.time));
                    max = Math.max(max, m.id);
                }
            }
            JSONArray value = new JSONArray();
            for (Map.Entry<Integer, JSONArray> e : byOther.entrySet()) {
                User o = e.getKey() == SYSTEM ? null : byUid(e.getKey());
                value.put(o == null ? new JSONObject().put("UID", "sa").put("HYNC", "系统消息").put("HYXB", 0).put("PHOTO", "")
                        .put("MSGLIST", e.getValue()) : new JSONObject().put("UID", String.valueOf(o.uid)).put("HYNC", o.nickname)
                        .put("HYXB", o.sex).put("PHOTO", o.photo()).put("MSGLIST", e.getValue()));
            }
            return ok().put("MAXID", max).put("Value", value);
        });
        on(2151, p -> {
            if (empty(p.get("sLYNR"))) {
                return Backend.fail("留言内容不能为空");
            }
            feedback.add(p.get("sLYNR"));
            return ok();
        });
        on(3021, p -> {
            User u = user(p.get("guid"));
            if (u == null) {
                return Backend.fail("请先登录");
            }
            JSONObject reply = ok().put("name", u.name).put("nickname", u.nickname).put("area1", u.area1).put("area2", u.area2)
                    .put("photo", u.photo());
            if (u.sex > 0) {
                reply.put("sex", u.sex == 1 ? "男" : "女");
            }
            if (!u.birthdate.isEmpty()) {
                reply.put("birthdate", u.birthdate);
            }
            if (u.height > 0) {
                reply.put("height", plain(u.height));
            }
            return u.weight > 0 ? reply.put("weight", plain(u.weight)) : reply;
        });
        on(3022, p -> {
            User u = user(p.get("guid"));
            if (u == null) {
                return Backend.fail("请先登录");
            }
            String sex = p.get("sex"), birth = p.get("birthdate");
            if (birth != null) {
                Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(birth);
                if (!m.find()) {
                    return Backend.fail("出生日期格式有误");
                }
                u.birthdate = String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            }
            if (sex != null) {
                u.sex = sex.equals("1") || sex.equals("男") ? 1 : 2;
            }
            u.name = p.getOrDefault("name", u.name);
            u.nickname = p.getOrDefault("nickname", u.nickname);
            u.area1 = p.getOrDefault("area1", u.area1);
            u.area2 = p.getOrDefault("area2", u.area2);
            u.height = p.containsKey("height") ? Double.parseDouble(p.get("height")) : u.height;
            u.weight = p.containsKey("weight") ? Double.parseDouble(p.get("weight")) : u.weight;
            return ok();
        });
        on(3171, p -> {
            User u = user(p.get("guid"));
            if (u == null) {
                return Backend.fail("请先登录");
            }
            // one reward a day for each way of inviting
            if (!u.rewarded.add(now("yyyy-MM-dd") + p.get("sYQLX"))) {
                return Backend.fail("今天已获得过邀请奖励");
            }
            u.points += 5;
            return ok().put("Value", 5);
        });
    }

    private static Object login(Map<String, String> p) throws Exception {
        String code = logins.remove(p.get("sLoginID"));
        if (code == null) {
            return Backend.fail("登录已失效，请重试");
        }
        User u = null;
        if (p.containsKey("sMapGuid")) {
            u = users.get(p.get("sMapGuid"));
        } else if (p.containsKey("iYZLB")) {
            for (User c : users.values()) {
                if (!empty(p.get("sOpenID")) && p.get("sOpenID").equals(c.ext.get(p.get("iYZLB")))) {
                    u = c;
                }
            }
            if (u == null) {
                return Backend.fail("该账号尚未绑定").put("ErrCode", "2002");
            }
        } else {
            String name = p.getOrDefault("sUserName", "");
            for (User c : users.values()) {
                if (!name.isEmpty() && (name.equals(c.mobile) || name.equals(c.name) || name.equals(String.valueOf(c.uid)))) {
                    u = c;
                }
            }
            String expected = u == null ? null : SFEncryptionUtil.SHA(code + Authorize.YZSN + u.pwd).replace("-", "");
            if (expected == null || !expected.equalsIgnoreCase(p.get("sPassword"))) {
                return Backend.fail("用户名或密码错误");
            }
        }
        return u == null ? Backend.fail("用户不存在") : session(u);
    }

    private static JSONObject session(User u) throws Exception {
        u.online = true;
        JSONObject reply = ok().put("guid", u.guid).put("name", u.name).put("nickname", u.nickname).put("customerid", u.uid)
                .put("sex", u.sex).put("mobileno", u.mobile).put("photo", u.photo()).put("exptime", EXPIRES);
        return u.birthdate.isEmpty() ? reply : reply.put("birthdate", u.birthdate);
    }

    private static User add(String mobile, String password) {
        User u = new User(10001 + users.size());
        u.mobile = mobile;
        u.pwd = hash(password);
        u.org = HomeArea.orgNumber();
        users.put(u.guid, u);
        return u;
    }

    private static JSONObject sendCode(String mobile) throws Exception {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return Backend.fail("手机号码有误");
        }
        codes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
        return ok();
    }

    private static boolean checkCode(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile)) && codes.remove(mobile) != null;
    }

    private static String hash(String password) {
        return SFEncryptionUtil.SHA(password == null ? "" : password).replace("-", "");
    }

    private static User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!empty(mobile) && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    // ---- lookups for the other areas and for tests ----

    /** A refused request: answered with Result false and the message. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    /** Registers a method whose answer runs under the stand-in's lock. */
    static void on(int number, Backend.Call call) {
        Backend.method(number, p -> {
            synchronized (LOCK) {
                try {
                    return call.answer(p);
                } catch (Refusal r) {
                    return Backend.fail(r.getMessage());
                }
            }
        });
    }

    /** The signed-in user of a session guid, or null. */
    public static User user(String guid) {
        synchronized (LOCK) {
            User u = guid == null ? null : users.get(guid);
            return u != null && u.online ? u : null;
        }
    }

    public static User byUid(int uid) {
        synchronized (LOCK) {
            for (User u : users.values()) {
                if (u.uid == uid) {
                    return u;
                }
            }
            return null;
        }
    }

    public static List<User> all() {
        synchronized (LOCK) {
            return new ArrayList<>(users.values());
        }
    }

    /** A health goal of a user (2122: data type, item), or otherwise when none is set. */
    public static double goal(User u, int type, int item, double otherwise) {
        synchronized (LOCK) {
            return u.goals.getOrDefault(type + "," + item, otherwise);
        }
    }

    /** The feedback texts received (2151), oldest first. */
    public static List<String> feedback() {
        synchronized (LOCK) {
            return new ArrayList<>(feedback);
        }
    }

    /** The last SMS code sent to a mobile number, as its phone would show it. */
    public static String sms(String mobile) {
        synchronized (LOCK) {
            return codes.get(mobile);
        }
    }

    /** Leaves a message from one user to another: both see it in 2146, the receiver unread. */
    public static void message(int from, int to, int type, String params, String text) {
        synchronized (LOCK) {
            int id = messages.size() + 1;
            messages.add(new Msg(id, to, from, true, type, params, text));
            if (from != to) {
                messages.add(new Msg(id, from, to, false, type, params, text));
            }
        }
    }

    /** The sender of the service's own notices (UID "sa" in 2146). */
    static final int SYSTEM = 0;

    /** The service's notice to a user (type 1, from "sa"), with the action parameters its button follows. */
    public static void notice(int to, String params, String text) {
        message(SYSTEM, to, 1, params, text);
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("Result", true).put("Message", "操作成功");
    }

    static int number(Map<String, String> p, String key, int otherwise) {
        String v = p.get(key);
        return empty(v) ? otherwise : Integer.parseInt(v.trim());
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    /** A whole number without ".0", others as they are. */
    static Object plain(double d) {
        return d == Math.rint(d) ? (Object) (long) d : (Object) d;
    }
}
