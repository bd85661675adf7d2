// Backend stand-in, "me" area: basic info (2054/2055; sex and birth date are AccountArea's),
// the photo album (2062 save, 2061 list), reminders (2132 add, change, delete; 2131 list), the
// default organisation (3024, AccountArea's org), recharge cards (seed cards bound by their
// password with 3601, listed by 3602; they give no paid service), points (award() adds to
// AccountArea's balance and keeps the ledger 3161; 3162 the balance, 3163 the rules) and sign-in
// (3253 sign or make up a day with text and photos, 3251 the signed days of a range, 3252 the
// records, 3254 delete).
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeArea {

    /** Rows kept per user as JSON objects (album photos, reminders, points, sign-ins). */
    static final Map<String, List<JSONObject>> album = new ConcurrentHashMap<>();
    static final Map<String, List<JSONObject>> alarms = new ConcurrentHashMap<>();
    static final Map<String, List<JSONObject>> points = new ConcurrentHashMap<>();
    static final Map<String, List<JSONObject>> signs = new ConcurrentHashMap<>();
    /** The extra basic-info codes (KHXX, TSXX, KHMZ, KHZY, HYZK, WHCD) per user. */
    static final Map<String, JSONObject> info = new ConcurrentHashMap<>();
    /** Points rules: name, points, description. */
    static final String[][] RULES = {{"每日签到", "5", "每天签到一次得5积分"}, {"补签", "2", "每月可补签3次，每次得2积分"},
            {"邀请好友", "20", "成功邀请一位好友得20积分"}, {"健走达标", "10", "每日步数达到目标得10积分"}};
    private static int ids;

    /** A recharge card the service issued: number, password, kind, amount, services "name:count:days". */
    static class Card {
        final String number;
        final String password;
        final String kind;
        final double amount;
        final String services;
        String owner;
        String bound;

        Card(String number, String password, String kind, double amount, String services) {
            this.number = number;
            this.password = password;
            this.kind = kind;
            this.amount = amount;
            this.services = services;
        }
    }

    static final List<Card> cards = new ArrayList<>();

    static {
        cards.add(new Card("8801000000000001", "60418275", "健康服务卡", 100, "医生咨询:5:365,体检报告解读:1:365"));
        cards.add(new Card("8801000000000002", "73925041", "健康服务卡", 200, "医生咨询:10:365,体检报告解读:2:365"));
        cards.add(new Card("8802000000000001", "51836294", "体重管理卡", 300, "营养师咨询:4:90"));
    }

    static synchronized int id() {
        return ++ids;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static List<JSONObject> of(Map<String, List<JSONObject>> table, String guid) {
        return table.computeIfAbsent(guid == null ? "" : guid, g -> new ArrayList<>());
    }

    /** Adds points to a user's balance (AccountArea's) and ledger, by rule name; returns the balance. */
    public static int award(String guid, String rule, int amount) throws Exception {
        synchronized (AccountArea.LOCK) {
            AccountArea.User u = HealthDataArea.byGuid(guid);
            u.points += amount;
            of(points, guid).add(0, new JSONObject().put("JFLX_Text", rule).put("JFSJ", now()).put("JFSL", amount).put("LJJF", u.points));
            return u.points;
        }
    }

    static JSONObject list(List<JSONObject> rows, Map<String, String> p) throws Exception {
        synchronized (rows) {
            return HealthDataArea.ok().put("RowCount", rows.size()).put("Value", new JSONArray(HealthDataArea.page(rows, p)));
        }
    }

    static void install() {
        AccountArea.on(2054, p -> {
            AccountArea.User u = HealthDataArea.me(p);
            JSONObject reply = HealthDataArea.ok().put("KHXB", u.sex).put("CSRQ", u.birthdate);
            JSONObject extra = info.getOrDefault(u.guid, new JSONObject());
            for (String k : new String[] {"KHXX", "TSXX", "KHMZ", "KHZY", "HYZK", "WHCD"}) {
                reply.put(k, extra.optInt(k));
            }
            return reply;
        });
        AccountArea.on(2055, p -> {
            AccountArea.User u = HealthDataArea.me(p);
            u.sex = Integer.parseInt(p.getOrDefault("iKHXB", String.valueOf(u.sex)));
            if (p.get("dtCSRQ") != null && !p.get("dtCSRQ").isEmpty()) {
                u.birthdate = DietArea.day(p.get("dtCSRQ"));
            }
            JSONObject extra = new JSONObject();
            for (String k : new String[] {"KHXX", "TSXX", "KHMZ", "KHZY", "HYZK", "WHCD"}) {
                extra.put(k, Integer.parseInt(p.getOrDefault("i" + k, "0")));
            }
            info.put(u.guid, extra);
            return HealthDataArea.ok().put("Message", "保存成功");
        });
        AccountArea.on(2062, p -> {
            if (p.get("sMID") == null || !Backend.store().media.containsKey(p.get("sMID"))) {
                return Backend.fail("图片不存在");
            }
            List<JSONObject> rows = of(album, HealthDataArea.guid(p));
            synchronized (rows) {
                rows.add(0, new JSONObject().put("MID", p.get("sMID")).put("DJMC", p.getOrDefault("sDJMC", ""))
                        .put("SCSJ", now()).put("DJSJ", DietArea.day(p.get("dtDJSJ"))));
            }
            return HealthDataArea.ok().put("Message", "保存成功");
        });
        AccountArea.on(2061, p -> list(of(album, HealthDataArea.guid(p)), p));
        AccountArea.on(2131, p -> list(of(alarms, HealthDataArea.guid(p)), p));
        AccountArea.on(2132, p -> {
            List<JSONObject> rows = of(alarms, HealthDataArea.guid(p));
            synchronized (rows) {
                JSONObject alarm = null;
                for (JSONObject a : rows) {
                    if (String.valueOf(a.getInt("TXID")).equals(p.get("iTXID"))) {
                        alarm = a;
                    }
                }
                if (p.containsKey("iTXID") && alarm == null) {
                    return Backend.fail("提醒不存在");
                }
                if ("3".equals(p.get("iTXBZ"))) {
                    rows.remove(alarm);
                    return HealthDataArea.ok().put("Message", "删除成功");
                }
                if (alarm == null) {
                    alarm = new JSONObject().put("TXID", id());
                    rows.add(alarm);
                }
                alarm.put("TXBZ", Integer.parseInt(p.getOrDefault("iTXBZ", "1"))).put("TXLX", Integer.parseInt(p.get("iTXLX")))
                        .put("TXNR", p.getOrDefault("sTXNR", "")).put("TXZQ", p.getOrDefault("sTXZQ", ""))
                        .put("TXSJ", HealthDataArea.time(p.get("dtTXSJ"))).put("GXSJ", now());
                return HealthDataArea.ok().put("Value", alarm.getInt("TXID")).put("Message", "保存成功");
            }
        });
        AccountArea.on(3024, p -> {
            HealthDataArea.me(p).org = Integer.parseInt(p.get("iDefaultDWBH").trim());
            return HealthDataArea.ok().put("Message", "设置成功");
        });
        AccountArea.on(3601, p -> {
            synchronized (cards) {
                for (Card c : cards) {
                    if (c.password.equals(p.get("sCZKMM"))) {
                        if (c.owner != null) {
                            return Backend.fail("该卡已被绑定");
                        }
                        c.owner = HealthDataArea.guid(p);
                        c.bound = now();
                        return HealthDataArea.ok().put("Message", "绑定成功");
                    }
                }
            }
            return Backend.fail("卡密码错误");
        });
        AccountArea.on(3602, p -> {
            JSONArray value = new JSONArray();
            synchronized (cards) {
                for (Card c : cards) {
                    if (HealthDataArea.guid(p) != null && HealthDataArea.guid(p).equals(c.owner)) {
                        JSONArray services = new JSONArray();
                        for (String s : c.services.split(",")) {
                            String[] f = s.split(":");
                            java.util.Calendar end = VipPlanArea.at(c.bound.substring(0, 10));
                            end.add(java.util.Calendar.DAY_OF_YEAR, Integer.parseInt(f[2]));
                            services.put(new JSONObject().put("FWLX_Text", f[0]).put("SYSL", 0).put("CZSL", Integer.parseInt(f[1]))
                                    .put("JSSJ", VipPlanArea.day(end) + " 00:00:00"));
                        }
                        value.put(new JSONObject().put("CZKBH", c.number).put("CZKLX_Text", c.kind).put("CZKMID", "")
                                .put("CZKJE", c.amount).put("SYSJ", c.bound).put("FWList", services));
                    }
                }
            }
            return HealthDataArea.ok().put("Value", value);
        });
        AccountArea.on(3162, p -> HealthDataArea.ok().put("Value", HealthDataArea.me(p).points));
        AccountArea.on(3161, p -> list(of(points, HealthDataArea.guid(p)), p));
        AccountArea.on(3163, p -> {
            JSONArray value = new JSONArray();
            for (String[] r : RULES) {
                value.put(new JSONObject().put("JFMC", r[0]).put("GZSM", r[2]));
            }
            return HealthDataArea.ok().put("Value", value);
        });
        AccountArea.on(3253, MeArea::sign);
        AccountArea.on(3251, p -> {
            String from = DietArea.day(p.get("dtKSRQ"));
            String to = DietArea.day(p.get("dtJSRQ"));
            JSONArray days = new JSONArray();
            int makeUps = 0;
            List<JSONObject> rows = of(signs, HealthDataArea.guid(p));
            synchronized (rows) {
                for (JSONObject s : rows) {
                    String day = s.getString("DKSJ").substring(0, 10);
                    if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                        days.put(day);
                        makeUps += s.getBoolean("BJDK") ? 1 : 0;
                    }
                }
            }
            return HealthDataArea.ok().put("BJDKCount", makeUps).put("Value", days);
        });
        AccountArea.on(3252, p -> list(of(signs, HealthDataArea.guid(p)), p));
        AccountArea.on(3254, p -> {
            List<JSONObject> rows = of(signs, HealthDataArea.guid(p));
            synchronized (rows) {
                for (JSONObject s : rows) {
                    if (String.valueOf(s.getInt("DKID")).equals(p.get("iDKID"))) {
                        rows.remove(s);
                        return HealthDataArea.ok().put("Message", "删除成功");
                    }
                }
            }
            return Backend.fail("记录不存在");
        });
    }

    /** 3253: signs today, or makes up the day dtDKSJ (three make-ups a month); each gives points. */
    private static Object sign(Map<String, String> p) throws Exception {
        String guid = HealthDataArea.guid(p);
        boolean makeUp = p.get("dtDKSJ") != null && !p.get("dtDKSJ").isEmpty();
        String[] d = (makeUp ? p.get("dtDKSJ").trim() : DietArea.today()).split("[- ]");
        String day = String.format("%s-%02d-%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        if (day.compareTo(DietArea.today()) > 0) {
            return Backend.fail("不能为以后的日期签到");
        }
        List<JSONObject> rows = of(signs, guid);
        synchronized (rows) {
            int monthMakeUps = 0;
            for (JSONObject s : rows) {
                if (s.getString("DKSJ").startsWith(day)) {
                    return Backend.fail("当天已签到");
                }
                monthMakeUps += s.getBoolean("BJDK") && s.getString("DKSJ").startsWith(day.substring(0, 8)) ? 1 : 0;
            }
            if (makeUp && monthMakeUps >= 3) {
                return Backend.fail("本月补签次数已用完");
            }
            JSONArray photos = new JSONArray();
            for (String id : p.getOrDefault("asTPList", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    photos.put(id.trim());
                }
            }
            rows.add(0, new JSONObject().put("DKID", id()).put("BJDK", makeUp).put("TPList", photos)
                    .put("DKSJ", makeUp ? day + " 00:00:00" : now()).put("DKFL", Integer.parseInt(p.getOrDefault("iDKFL", "1")))
                    .put("WBNR", p.getOrDefault("sWBNR", "")).put("DKDP", "").put("DPRY", "").put("DPSJ", ""));
        }
        String[] rule = RULES[makeUp ? 1 : 0];
        award(guid, rule[0], Integer.parseInt(rule[1]));
        return HealthDataArea.ok().put("Message", "签到成功");
    }
}
