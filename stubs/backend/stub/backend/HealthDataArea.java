// Backend stand-in, health-data area: the readings of DataArea (method 2011) and those saved here
// (3328, assessment data) read back as the latest reading (2012), history pages (2013), chart
// series (3325), a subject's latest values (3327) and a day's walking (3121; walking days are
// WalkArea's pedometer uploads), plus the health-data
// catalogue (check types > subjects > items) that 3327, 3328 and the assessments use.
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class HealthDataArea {

    /** One item of a subject: its key, name, unit, whether it must be filled, and its data type. */
    static class Item {
        final String key;
        final String name;
        final String unit;
        final boolean notNull;
        final int sjlx;

        Item(String key, String name, String unit, boolean notNull, int sjlx) {
            this.key = key;
            this.name = name;
            this.unit = unit;
            this.notNull = notNull;
            this.sjlx = sjlx;
        }
    }

    /** A subject of a check type (一般检查/血压 ...) with its items; sjlx is its first data type. */
    static class Subject {
        final String type;
        final String name;
        final int sjlx;
        final List<Item> items = new ArrayList<>();

        Subject(String type, String name, int sjlx) {
            this.type = type;
            this.name = name;
            this.sjlx = sjlx;
        }
    }

    /** The catalogue: "type|subject|sjlx|KEY:name:unit:notNull[:sjlx],...". */
    static final List<Subject> subjects = new ArrayList<>();

    static {
        for (String line : new String[] {
                "一般检查|血压|2|SYS:收缩压:mmHg:1,DIA:舒张压:mmHg:1,PR:脉搏:次/分:0",
                "一般检查|空腹血糖|3|GLU:空腹血糖:mmol/L:1",
                "一般检查|餐后2小时血糖|5|PBG:餐后2小时血糖:mmol/L:1",
                "一般检查|体温|12|TEMP:体温:℃:1",
                "物理检查|体成分|6|HEI:身高:cm:0,WEI:体重:kg:1,BMI:体质指数::0,BMR:基础代谢:kcal:0:7,PBF:体脂率:%:0:7,"
                        + "PBW:标准体重:kg:0:7,TBW:体水分:kg:0:7,SLM:肌肉量:kg:0:7,BONE:骨量:kg:0:7,SCF:皮下脂肪:%:0:7,"
                        + "VL:内脏脂肪等级::0:7,BFM:脂肪量:kg:0:7,PROT:蛋白质:kg:0:7",
                "物理检查|腰臀比|8|WAI:腰围:cm:1,HIP:臀围:cm:1",
                "常规检查|血常规|13|WBC:白细胞:10^9/L:0,RBC:红细胞:10^12/L:0,HGB:血红蛋白:g/L:0,PLT:血小板:10^9/L:0",
                "生化检查|血脂|4|TC:总胆固醇:mmol/L:1,TG:甘油三酯:mmol/L:1,HDL:高密度脂蛋白:mmol/L:0,LDL:低密度脂蛋白:mmol/L:0",
                "生化检查|血糖|3|GLU:空腹血糖:mmol/L:0,PBG:餐后2小时血糖:mmol/L:0:5",
                "运动|健走|9|SJBS:步数:步:0,BXJL:距离:米:0,RLXH:消耗:千卡:0",
                "运动|跑步|14|YDJL:距离:米:0,YDSJ:时长:秒:0,RLXH:消耗:千卡:0"}) {
            String[] f = line.split("\\|");
            Subject s = new Subject(f[0], f[1], Integer.parseInt(f[2]));
            for (String item : f[3].split(",")) {
                String[] i = item.split(":", -1);
                s.items.add(new Item(i[0], i[1], i[2], "1".equals(i[3]), i.length > 4 ? Integer.parseInt(i[4]) : s.sjlx));
            }
            subjects.add(s);
        }
    }

    /** One reading: its data type, time "yyyy-MM-dd HH:mm:ss" and values by key. */
    static class Reading {
        final int sjlx;
        final String time;
        final Map<String, String> values;

        Reading(int sjlx, String time, Map<String, String> values) {
            this.sjlx = sjlx;
            this.time = time;
            this.values = values;
        }
    }

    /** Readings saved here (3328, assessment data), by uid; those of method 2011 are DataArea's. */
    static final Map<Integer, List<Reading>> saved = new HashMap<>();

    /** The signed-in user of the request. */
    static AccountArea.User me(Map<String, String> p) {
        AccountArea.User u = AccountArea.user(p.get("guid"));
        if (u == null) {
            throw new AccountArea.Refusal("请先登录");
        }
        return u;
    }

    /** The guid of the request's signed-in user (the key of the per-user tables). */
    static String guid(Map<String, String> p) {
        return me(p).guid;
    }

    /** The user of a guid, signed in or not. */
    static AccountArea.User byGuid(String guid) {
        for (AccountArea.User u : AccountArea.all()) {
            if (u.guid.equals(guid)) {
                return u;
            }
        }
        throw new AccountArea.Refusal("用户不存在");
    }

    /** A user's readings of one data type (DataArea's and those saved here), newest first. */
    static List<Reading> readings(AccountArea.User u, int sjlx) {
        List<Reading> out = new ArrayList<>();
        for (Map<String, String> r : DataArea.readings(u, sjlx)) {
            Map<String, String> v = new TreeMap<>(r);
            v.keySet().removeAll(Arrays.asList("iSJLX", "iSBLX", "iXM", "dtTime", "sUpdateKey"));
            out.add(new Reading(sjlx, time(r.get("dtTime")), v));
        }
        if (sjlx == 9) {
            Calendar c = Calendar.getInstance();
            c.set(2010, Calendar.JANUARY, 1);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            for (String end = f.format(new Date()); f.format(c.getTime()).compareTo(end) <= 0; c.add(Calendar.DAY_OF_YEAR, 1)) {
                String day = f.format(c.getTime());
                WalkArea.Day d = WalkArea.total(u, day, day);
                if (d.steps > 0 || d.metres > 0) {
                    Map<String, String> v = new TreeMap<>();
                    v.put("SJBS", String.valueOf(d.steps));
                    v.put("BXJL", String.valueOf(d.metres));
                    v.put("HDSJ", String.valueOf(d.active));
                    v.put("YXSJ", String.valueOf(d.effective));
                    v.put("RLXH", String.valueOf(d.kcal));
                    v.put("MBBS", String.valueOf((long) AccountArea.goal(u, 9, 1, 10000)));
                    out.add(new Reading(9, day + " 00:00:00", v));
                }
            }
        }
        for (Reading r : saved.getOrDefault(u.uid, new ArrayList<>())) {
            if (r.sjlx == sjlx) {
                out.add(r);
            }
        }
        out.sort((a, b) -> b.time.compareTo(a.time));
        return out;
    }

    static void save(AccountArea.User u, int sjlx, Map<String, String> values) {
        saved.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(new Reading(sjlx, time(null), new TreeMap<>(values)));
    }

    /** A date or time as sent ("yyyy-MM-dd", "yyyy-MM-dd HH:mm" or full) made "yyyy-MM-dd HH:mm:ss"; now when empty. */
    static String time(String t) {
        if (t == null || t.trim().isEmpty()) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
        t = t.trim().replace('/', '-');
        return t.length() >= 19 ? t.substring(0, 19) : t + "2000-01-01 00:00:00".substring(Math.min(t.length(), 19));
    }

    static void install() {
        AccountArea.on(2012, HealthDataArea::latest);
        AccountArea.on(2013, HealthDataArea::history);
        AccountArea.on(3325, HealthDataArea::series);
        AccountArea.on(3327, HealthDataArea::subjectValues);
        AccountArea.on(3328, HealthDataArea::saveSubject);
        AccountArea.on(3121, p -> {
            String day = time(p.get("dtCLSJ")).substring(0, 10);
            WalkArea.Day d = WalkArea.total(me(p), day, day);
            return ok().put("BXJL", d.metres).put("RLXH", d.kcal);
        });
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("Result", true);
    }

    static Double num(String s) {
        try {
            return s == null || s.isEmpty() ? 0.0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /** A reading's values, with BMI from height and weight when the reading has both and no BMI. */
    static Map<String, String> values(Reading r) {
        Map<String, String> v = new LinkedHashMap<>(r.values);
        if (!v.containsKey("BMI") && num(v.get("HEI")) > 0 && num(v.get("WEI")) > 0) {
            double m = num(v.get("HEI")) / 100;
            v.put("BMI", String.format("%.1f", num(v.get("WEI")) / (m * m)));
        }
        return v;
    }

    static JSONObject json(Reading r) throws Exception {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : values(r).entrySet()) {
            o.put(e.getKey(), number(e.getValue()));
        }
        o.put("CLSJ", r.time);
        if (r.sjlx == 6 && o.has("BMI")) {
            double bmi = o.getDouble("BMI");
            o.put("J_BMI_Text", bmi < 18.5 ? "偏瘦" : bmi < 24 ? "正常" : bmi < 28 ? "超重" : "肥胖");
        }
        if (r.sjlx == 7 && o.has("PBF")) {
            double pbf = o.getDouble("PBF");
            o.put("J_PBF_Text", pbf < 0.1 ? "偏低" : pbf < 0.25 ? "标准" : "偏高");
        }
        return o;
    }

    /** A value sent as text goes back as a number when it is one. */
    static Object number(String s) {
        try {
            double d = Double.parseDouble(s);
            return d == Math.rint(d) && !s.contains(".") ? (Object) (long) d : (Object) d;
        } catch (NumberFormatException | NullPointerException e) {
            return s;
        }
    }

    static List<Reading> onDay(AccountArea.User guid, int sjlx, String date) {
        List<Reading> out = new ArrayList<>();
        String day = time(date).substring(0, 10);
        for (Reading r : readings(guid, sjlx)) {
            if (r.time.startsWith(day)) {
                out.add(r);
            }
        }
        return out;
    }

    /** 2012: iGetType 6 the latest (on or before dtTime's day when given), 1 the next newer, 2 the next older than dtTime. */
    private static Object latest(Map<String, String> p) throws Exception {
        List<Reading> list = readings(me(p), Integer.parseInt(p.get("iSJLX")));
        String at = p.get("dtTime") == null || p.get("dtTime").isEmpty() ? null : time(p.get("dtTime"));
        int type = p.containsKey("iGetType") ? Integer.parseInt(p.get("iGetType")) : 6;
        Reading found = null;
        for (Reading r : list) {
            if (type == 1 && at != null) {
                if (r.time.compareTo(at) <= 0) {
                    break;
                }
                found = r;
            } else if (at == null || (type == 2 ? r.time.compareTo(at) < 0
                    : r.time.compareTo(at.substring(0, 10) + " 23:59:59") <= 0)) {
                found = r;
                break;
            }
        }
        if (found == null) {
            return Backend.fail("没有数据");
        }
        return ok().put("Value", json(found));
    }

    /** 2013: a user's readings of one type between dtKSSJ and dtJSSJ, newest first, one page. */
    private static Object history(Map<String, String> p) throws Exception {
        String from = p.get("dtKSSJ") == null ? "" : time(p.get("dtKSSJ"));
        String to = p.get("dtJSSJ") == null ? "9999" : time(p.get("dtJSSJ"));
        if (to.endsWith(" 00:00:00")) {
            to = to.substring(0, 10) + " 23:59:59";
        }
        List<Reading> rows = new ArrayList<>();
        for (Reading r : readings(me(p), Integer.parseInt(p.get("iSJLX")))) {
            if (r.time.compareTo(from) >= 0 && r.time.compareTo(to) <= 0) {
                rows.add(r);
            }
        }
        JSONArray value = new JSONArray();
        for (Reading r : page(rows, p)) {
            value.put(json(r));
        }
        return ok().put("RowCount", rows.size()).put("Value", value);
    }

    /** The rows of startRowIndex / maximumRows (all when maximumRows is absent or 0). */
    static <T> List<T> page(List<T> rows, Map<String, String> p) {
        int start = p.containsKey("startRowIndex") ? Integer.parseInt(p.get("startRowIndex")) : 0;
        int max = p.containsKey("maximumRows") ? Integer.parseInt(p.get("maximumRows")) : 0;
        int end = max <= 0 ? rows.size() : Math.min(rows.size(), start + max);
        return start >= end ? new ArrayList<T>() : rows.subList(start, end);
    }

    static Subject subject(String type, String name) {
        for (Subject s : subjects) {
            if (s.name.equals(name) && s.type.equals(type)) {
                return s;
            }
        }
        for (Subject s : subjects) {
            if (s.name.equals(name)) {
                return s;
            }
        }
        return null;
    }

    /** The user a request reads: sUID (a family member or friend) or the guid's own. */
    static AccountArea.User owner(Map<String, String> p) {
        AccountArea.User me = me(p);
        String uid = p.get("sUID");
        AccountArea.User u = uid == null || !uid.trim().matches("\\d+") ? null : AccountArea.byUid(Integer.parseInt(uid.trim()));
        return u != null ? u : me;
    }

    /** The newest reading of a user holding an item: {value, time}, or null. */
    static String[] latestValue(AccountArea.User guid, Item item) {
        for (Reading r : readings(guid, item.sjlx)) {
            String v = values(r).get(item.key);
            if (v != null && !v.isEmpty()) {
                return new String[] {v, r.time};
            }
        }
        return null;
    }

    /** The items of a subject with a user's latest values: Name, Unit, Key, NotNull, Value, Time. */
    static JSONArray items(Subject s, AccountArea.User guid) throws Exception {
        JSONArray out = new JSONArray();
        for (Item i : s.items) {
            String[] v = latestValue(guid, i);
            JSONObject o = new JSONObject().put("Name", i.name).put("Unit", i.unit).put("Key", i.key).put("NotNull", i.notNull);
            // An item without a value has no Value and Time (the family view reads Value as a number).
            out.put(v == null ? o : o.put("Value", number(v[0])).put("Time", v[1].substring(0, 16)));
        }
        return out;
    }

    /** 3327: the catalogue (bAllSubjects) or one subject's items with the user's latest values. */
    private static Object subjectValues(Map<String, String> p) throws Exception {
        if ("true".equalsIgnoreCase(p.get("bAllSubjects"))) {
            JSONObject all = new JSONObject();
            for (Subject s : subjects) {
                if (!all.has(s.type)) {
                    all.put(s.type, new JSONArray());
                }
                all.getJSONArray(s.type).put(s.name);
            }
            return ok().put("Value", all);
        }
        Subject s = subject(p.get("sType"), p.get("sSubject"));
        if (s == null) {
            return Backend.fail("没有这个检查项目");
        }
        return ok().put("SJLX", s.sjlx).put("Value", items(s, owner(p)));
    }

    /** 3328: saves the values sent for a subject's items, one reading per data type. */
    private static Object saveSubject(Map<String, String> p) throws Exception {
        Subject s = subject(p.get("sType"), p.get("sSubject"));
        if (s == null) {
            return Backend.fail("没有这个检查项目");
        }
        Map<Integer, Map<String, String>> byType = new LinkedHashMap<>();
        for (Item i : s.items) {
            String v = p.get(i.key);
            if (v != null && !v.isEmpty()) {
                byType.computeIfAbsent(i.sjlx, k -> new LinkedHashMap<>()).put(i.key, v);
            } else if (i.notNull) {
                return Backend.fail(i.name + "不能为空");
            }
        }
        if (byType.isEmpty()) {
            return Backend.fail("没有录入数据");
        }
        for (Map.Entry<Integer, Map<String, String>> e : byType.entrySet()) {
            save(me(p), e.getKey(), e.getValue());
        }
        return ok().put("Message", "保存成功");
    }

    /**
     * 3325: chart series over a range (iSJFW 11 a week, 21 a month, 23 three months, 31 a
     * year): X is days after KSSJ, Y the value. With iSJLX, one {X, Y} per item of the data
     * type's subject (empty object when it has no point); with sType/sSubject/sKey, Value is the
     * series of that item.
     */
    private static Object series(Map<String, String> p) throws Exception {
        int range = p.containsKey("iSJFW") ? Integer.parseInt(p.get("iSJFW")) : 11;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String end = day.format(c.getTime());
        c.add(range == 11 ? Calendar.DAY_OF_YEAR : range == 31 ? Calendar.YEAR : Calendar.MONTH,
                range == 11 ? -6 : range == 23 ? -3 : -1);
        String start = day.format(c.getTime());
        JSONObject reply = ok().put("KSSJ", start).put("JSSJ", end);
        AccountArea.User guid = owner(p);
        if (p.containsKey("iSJLX")) {
            int sjlx = Integer.parseInt(p.get("iSJLX"));
            for (Subject s : subjects) {
                if (s.sjlx == sjlx) {
                    for (Item i : s.items) {
                        reply.put(i.key, points(guid, i, start, day));
                    }
                    return reply;
                }
            }
            return Backend.fail("没有这个数据类型");
        }
        Subject s = subject(p.get("sType"), p.get("sSubject"));
        for (Item i : s == null ? new ArrayList<Item>() : s.items) {
            if (i.key.equalsIgnoreCase(p.get("sKey"))) {
                return reply.put("Value", points(guid, i, start, day));
            }
        }
        return Backend.fail("没有这个检查项目");
    }

    private static JSONObject points(AccountArea.User guid, Item item, String start, SimpleDateFormat day) throws Exception {
        JSONArray x = new JSONArray();
        JSONArray y = new JSONArray();
        List<Reading> list = readings(guid, item.sjlx);
        Date from = day.parse(start);
        for (int n = list.size() - 1; n >= 0; n--) {
            Reading r = list.get(n);
            String v = values(r).get(item.key);
            if (v == null || r.time.compareTo(start) < 0) {
                continue;
            }
            Date t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.time);
            x.put(Math.round((t.getTime() - from.getTime()) / 864000.0) / 100.0);
            y.put(num(v));
        }
        return x.length() == 0 ? new JSONObject() : new JSONObject().put("X", x).put("Y", y);
    }
}
