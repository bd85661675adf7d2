// Backend stand-in, walk area: each user's uploaded pedometer days (3122, one row a day, a later
// upload of the same day replaces it) and GPS runs (3072). From them: walk and run honours with
// their titles and levels by total distance (3125, 3075), the points claim of one point a
// kilometre not yet claimed, from 100 km on (3127, 3077), today's and all-time ranks among all
// users, followed users or a run group (unpaged: the first ten and one's own row), with likes
// (3124, 3129), and the weekly report (3141).
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalkArea {

    /** One uploaded day: steps, metres, kcal, active and effective seconds. */
    static class Day {
        int steps, metres, active, effective;
        double kcal;
    }

    /** One uploaded GPS run. */
    static class Run {
        String start, end, place, points;
        int seconds, metres;
        double kcal;
    }

    private static final Map<Integer, TreeMap<String, Day>> days = new HashMap<>();
    private static final Map<Integer, List<Run>> runs = new HashMap<>();
    private static final Map<String, Integer> claimed = new HashMap<>();
    private static final Set<String> likes = new HashSet<>();
    private static final Object[][] WALK = {{0, "健走之星", "新手"}, {50, "健走之星", "熟手"}, {150, "健走之星", "高手"},
            {300, "健走达人", "新手"}, {450, "健走达人", "熟手"}, {650, "健走达人", "高手"},
            {1000, "神行太保", "新手"}, {1500, "神行太保", "熟手"}, {2500, "神行太保", "高手"}};
    private static final Object[][] RUN = {{0, "小旋风", "新手"}, {20, "小旋风", "熟手"}, {60, "小旋风", "高手"},
            {100, "闪电侠", "新手"}, {200, "闪电侠", "熟手"}, {350, "闪电侠", "高手"},
            {500, "飞毛腿", "新手"}, {800, "飞毛腿", "熟手"}, {1200, "飞毛腿", "高手"}};

    static void install() {
        AccountArea.on(3122, p -> {
            AccountArea.User u = AccountArea.user(p.get("guid"));
            if (u == null || p.getOrDefault("dtCLSJ", "").length() < 10) {
                return Backend.fail("上传失败");
            }
            Day d = new Day();
            d.steps = AccountArea.number(p, "iSJBS", 0);
            d.metres = AccountArea.number(p, "iBXJL", 0);
            d.active = AccountArea.number(p, "iHDSJ", 0);
            d.effective = AccountArea.number(p, "iYXSJ", 0);
            d.kcal = Double.parseDouble(p.getOrDefault("dblRLXH", "0"));
            days.computeIfAbsent(u.uid, k -> new TreeMap<>()).put(p.get("dtCLSJ").substring(0, 10), d);
            return AccountArea.ok();
        });
        AccountArea.on(3072, p -> {
            AccountArea.User u = AccountArea.user(p.get("guid"));
            if (u == null || p.getOrDefault("dtCLSJ", "").length() < 10) {
                return Backend.fail("上传失败");
            }
            Run r = new Run();
            r.start = p.get("dtCLSJ");
            r.end = p.get("dtJSSJ");
            r.place = p.getOrDefault("sYDDZ", "");
            r.points = p.getOrDefault("asDATA", "");
            r.seconds = AccountArea.number(p, "iYDSJ", 0);
            r.metres = AccountArea.number(p, "iYDJL", 0);
            r.kcal = Double.parseDouble(p.getOrDefault("dblRLXH", "0"));
            runs.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(r);
            return AccountArea.ok();
        });
        AccountArea.on(3125, p -> {
            AccountArea.User u = AccountArea.user(p.get("guid"));
            if (u == null) {
                return Backend.fail("请先登录");
            }
            Day total = total(u, null, null);
            return honour(WALK, total.metres).put("BXJL", total.metres).put("SJBS", total.steps).put("HDSJ", total.active)
                    .put("RLXH", (long) total.kcal);
        });
        AccountArea.on(3075, p -> {
            AccountArea.User u = AccountArea.user(p.get("guid"));
            if (u == null) {
                return Backend.fail("请先登录");
            }
            int metres = 0, seconds = 0;
            double kcal = 0;
            for (Run r : runs.getOrDefault(u.uid, new ArrayList<>())) {
                metres += r.metres;
                seconds += r.seconds;
                kcal += r.kcal;
            }
            return honour(RUN, metres).put("YDJL", metres).put("YDSJ", seconds).put("RLXH", kcal);
        });
        AccountArea.on(3127, p -> claim(AccountArea.user(p.get("guid")), false));
        AccountArea.on(3077, p -> claim(AccountArea.user(p.get("guid")), true));
        AccountArea.on(3124, WalkArea::rank);
        AccountArea.on(3129, p -> {
            AccountArea.User u = AccountArea.user(p.get("guid"));
            if (u == null || AccountArea.empty(p.get("sUID"))) {
                return Backend.fail("点赞失败");
            }
            String key = like(u.uid, Integer.parseInt(p.get("sUID")), AccountArea.number(p, "iGGLX", 0));
            boolean now = likes.add(key) || !likes.remove(key);
            return AccountArea.ok().put("Value", now);
        });
        AccountArea.on(3141, p -> {
            AccountArea.User u = AccountArea.user(p.get("guid"));
            if (u == null) {
                return Backend.fail("请先登录");
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            if (AccountArea.empty(p.get("dtTime"))) {
                c.add(Calendar.DATE, -7);
            } else {
                c.setTime(f.parse(p.get("dtTime")));
            }
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            String from = f.format(c.getTime());
            String name = new SimpleDateFormat("yyyy年").format(c.getTime()) + "第" + c.get(Calendar.WEEK_OF_YEAR) + "周健走报告";
            c.add(Calendar.DATE, 6);
            String to = f.format(c.getTime());
            double stepGoal = AccountArea.goal(u, 9, 1, 10000), minuteGoal = AccountArea.goal(u, 9, 2, 30);
            int goalDays = 0;
            for (Day d : days.getOrDefault(u.uid, new TreeMap<>()).subMap(from, true, to, true).values()) {
                goalDays += d.steps >= stepGoal ? 1 : 0;
            }
            Day t = total(u, from, to);
            int avgSteps = t.steps / 7, avgMinutes = t.effective / 60 / 7;
            int amount = (int) Math.min(100, avgSteps * 100 / stepGoal), effect = (int) Math.min(100, avgMinutes * 100 / minuteGoal);
            String advice = amount >= 100 && effect >= 100 ? "本周运动量和运动效果都达到了目标，请继续保持。"
                    : amount >= 100 ? "本周步数达标，但有效运动时间不足，建议每次连续快走10分钟以上。"
                    : "本周运动量不足，建议每天多走一些，逐步达到每日目标。";
            return AccountArea.ok().put("BGRQ", to).put("BGMC", name).put("YDJY", advice)
                    .put("YDSJ", "ZSJBS=" + t.steps + ";ZYXSJ=" + t.effective / 60 + ";ZHDSJ=" + t.active / 60 + ";RJBS=" + avgSteps
                            + ";RJYX=" + avgMinutes + ";DBTS=" + goalDays + ";YDPG=" + amount + ";XGPG=" + effect);
        });
    }

    private static JSONObject honour(Object[][] ladder, int metres) throws Exception {
        int km = metres / 1000, level = 0;
        while (level + 1 < ladder.length && km >= (Integer) ladder[level + 1][0]) {
            level++;
        }
        int next = level + 1 < ladder.length ? (Integer) ladder[level + 1][0] - km : 0;
        return AccountArea.ok().put("HonorTitle", ladder[level][1]).put("HonorClass", ladder[level][2]).put("HonorNext", String.valueOf(next));
    }

    private static JSONObject claim(AccountArea.User u, boolean run) throws Exception {
        if (u == null) {
            return Backend.fail("请先登录");
        }
        int metres = 0;
        if (run) {
            for (Run r : runs.getOrDefault(u.uid, new ArrayList<>())) {
                metres += r.metres;
            }
        } else {
            metres = total(u, null, null).metres;
        }
        int km = (metres + 500) / 1000, points = km - claimed.getOrDefault(u.uid + "/" + run, 0);
        if (km < 100) {
            return Backend.fail("累计里程不足100公里");
        }
        if (points <= 0) {
            return Backend.fail("暂无可领取的积分");
        }
        claimed.put(u.uid + "/" + run, km);
        u.points += points;
        return AccountArea.ok().put("Value", points);
    }

    private static Object rank(Map<String, String> p) throws Exception {
        AccountArea.User me = AccountArea.user(p.get("guid"));
        if (me == null) {
            return Backend.fail("请先登录");
        }
        int item = AccountArea.number(p, "iTJXM", 1), group = AccountArea.number(p, "iGPID", 0);
        boolean today = Boolean.parseBoolean(p.get("bOnlyToday"));
        int kind = today ? (item == 1 ? 2 : 3) : item == 3 ? 21 : item == 1 ? 22 : item == 4 ? 23 : item == 2 ? 24 : 31;
        String from = today ? AccountArea.now("yyyy-MM-dd") : null;
        List<Object[]> rows = new ArrayList<>();
        for (AccountArea.User u : AccountArea.all()) {
            boolean self = u.uid == me.uid;
            if ((self && "false".equals(p.get("bIncludeMe")))
                    || (!self && Boolean.parseBoolean(p.get("bOnlyGZKH")) && !me.follows.contains(u.uid))
                    || (group > 0 && !GameArea.members(group).contains(u.uid))) {
                continue;
            }
            int score;
            if (item == 13) {
                score = 0;
                for (Run r : runs.getOrDefault(u.uid, new ArrayList<>())) {
                    score += from == null || r.start.startsWith(from) ? r.metres : 0;
                }
            } else {
                Day d = total(u, from, from);
                score = item == 1 ? d.steps : item == 2 ? d.active : item == 3 ? d.metres : d.effective;
            }
            rows.add(new Object[]{u, score});
        }
        rows.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        int start = AccountArea.number(p, "startRowIndex", 0), max = AccountArea.number(p, "maximumRows", 0);
        JSONArray value = new JSONArray();
        for (int i = start; i < rows.size() && (max == 0 || i < start + max); i++) {
            AccountArea.User u = (AccountArea.User) rows.get(i)[0];
            if (max == 0 && i >= 10 && u.uid != me.uid) {
                continue; // unpaged: the first ten and one's own row
            }
            int count = 0;
            for (AccountArea.User liker : AccountArea.all()) {
                count += likes.contains(like(liker.uid, u.uid, kind)) ? 1 : 0;
            }
            value.put(new JSONObject().put("PM", i + 1).put("UID", String.valueOf(u.uid)).put("PHOTO", u.photo()).put("KHNC", u.nickname)
                    .put("PMSJ", rows.get(i)[1]).put("SELF", u.uid == me.uid).put("GOOD_COUNT", count)
                    .put("GOOD_SELF", likes.contains(like(me.uid, u.uid, kind))));
        }
        return AccountArea.ok().put("Value", value);
    }

    /** A like of one kind; the kinds of today's ranks (below 10) hold for the day only. */
    private static String like(int from, int to, int kind) {
        return from + ">" + to + "/" + kind + (kind < 10 ? "/" + AccountArea.now("yyyy-MM-dd") : "");
    }

    /** The sum of a user's uploaded days from..to (yyyy-MM-dd, inclusive; null for no bound). */
    static Day total(AccountArea.User u, String from, String to) {
        Day sum = new Day();
        for (Map.Entry<String, Day> e : days.getOrDefault(u.uid, new TreeMap<>()).entrySet()) {
            if ((from == null || e.getKey().compareTo(from) >= 0) && (to == null || e.getKey().compareTo(to) <= 0)) {
                sum.steps += e.getValue().steps;
                sum.metres += e.getValue().metres;
                sum.active += e.getValue().active;
                sum.effective += e.getValue().effective;
                sum.kcal += e.getValue().kcal;
            }
        }
        return sum;
    }
}
