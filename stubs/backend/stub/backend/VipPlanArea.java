// Backend stand-in, VIP weight plans (paid: PurchaseArea "VIP12" diet, "VIP22" exercise; unpaid
// users get ErrCode 3002). Diet: a weekly plan made from the food catalogue for the user's
// latest weight (none without a weight: ErrCode 2002); 3716 its seven days, 3717 a day's menu by
// meal, 3715 the plans made. Exercise: a 30-day plan in three stages of ten days from the day it
// is first asked for; 3721 a day's tasks, 3722 marks the day done, 3720 the days by stage.
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class VipPlanArea {

    static class DietPlan {
        final int lsid;
        final String guid;
        final String start;
        final String made;
        final double kcal;

        DietPlan(int lsid, String guid, String start, String made, double kcal) {
            this.lsid = lsid;
            this.guid = guid;
            this.start = start;
            this.made = made;
            this.kcal = kcal;
        }
    }

    static class ExercisePlan {
        final int lsid;
        final String start;
        final Map<Integer, String> done = new ConcurrentHashMap<>();

        ExercisePlan(int lsid, String start) {
            this.lsid = lsid;
            this.start = start;
        }
    }

    static final List<DietPlan> dietPlans = new ArrayList<>();
    static final Map<String, ExercisePlan> exercisePlans = new ConcurrentHashMap<>();
    /** Dishes of each meal (CPIDs of DietArea's foods), taken in turn day by day. */
    private static final int[][] MENU = {{2, 3, 4, 5, 12, 10}, {1, 6, 7, 8, 9}, {1, 7, 8, 6, 11}};
    private static final double[] SHARE = {0.3, 0.4, 0.3};
    /** Exercise tasks per stage: "YDID:amount". */
    private static final String[][] STAGES = {{"1:30", "9:20"}, {"2:30", "6:3"}, {"2:40", "5:10", "7:3"}};

    static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static Calendar at(String date) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        return c;
    }

    static int daysBetween(String from, String to) throws Exception {
        return (int) Math.round((at(to).getTimeInMillis() - at(from).getTimeInMillis()) / 86400000.0);
    }

    private static JSONObject unpaid(String guid, String service) throws Exception {
        return PurchaseArea.balance(guid, service) > 0 ? null
                : Backend.fail("尚未开通VIP服务").put("ErrCode", 3002).put("URL", Backend.root() + "pay.aspx?service=" + service);
    }

    /** The plan of the week holding today, made when first asked for; null without a weight. */
    static synchronized DietPlan currentDiet(String guid) throws Exception {
        String today = DietArea.today();
        for (DietPlan d : dietPlans) {
            if (d.guid.equals(guid) && daysBetween(d.start, today) < 7) {
                return d;
            }
        }
        double kg = DietArea.weight(guid);
        if (kg <= 0) {
            return null;
        }
        DietPlan d = new DietPlan(dietPlans.size() + 1, guid, today,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), kg * 25);
        dietPlans.add(d);
        return d;
    }

    static synchronized DietPlan diet(String guid, String lsid) throws Exception {
        for (DietPlan d : dietPlans) {
            if (d.guid.equals(guid) && String.valueOf(d.lsid).equals(lsid)) {
                return d;
            }
        }
        return lsid == null || lsid.isEmpty() || "0".equals(lsid) ? currentDiet(guid) : null;
    }

    static void install() {
        AccountArea.on(3716, p -> {
            JSONObject no = unpaid(HealthDataArea.guid(p), "VIP12");
            if (no != null) {
                return no;
            }
            DietPlan d = diet(HealthDataArea.guid(p), p.get("iLSID"));
            if (d == null) {
                return Backend.fail("方案尚未生成").put("ErrCode", 2002);
            }
            JSONArray days = new JSONArray();
            Calendar c = at(d.start);
            for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_YEAR, 1)) {
                days.put(day(c));
            }
            return HealthDataArea.ok().put("Value", days).put("GXSJ", d.made).put("LSID", d.lsid);
        });
        AccountArea.on(3715, p -> {
            List<JSONObject> rows = new ArrayList<>();
            synchronized (VipPlanArea.class) {
                for (DietPlan d : dietPlans) {
                    if (d.guid.equals(HealthDataArea.guid(p))) {
                        rows.add(0, new JSONObject().put("CDRQ", d.start).put("LSID", d.lsid));
                    }
                }
            }
            return HealthDataArea.ok().put("RowCount", rows.size()).put("Value", new JSONArray(HealthDataArea.page(rows, p)));
        });
        AccountArea.on(3717, p -> {
            JSONObject no = unpaid(HealthDataArea.guid(p), "VIP12");
            if (no != null) {
                return no;
            }
            DietPlan d = diet(HealthDataArea.guid(p), p.get("iLSID"));
            String date = p.get("dtCDRQ") == null ? DietArea.today() : DietArea.day(p.get("dtCDRQ"));
            int n = d == null ? -1 : daysBetween(d.start, date);
            if (n < 0 || n >= 7) {
                return Backend.fail("当天没有膳食方案").put("ErrCode", 2002);
            }
            JSONObject reply = HealthDataArea.ok();
            for (int meal = 0; meal < 3; meal++) {
                int[] dishes = MENU[meal];
                int[] today = {dishes[n % dishes.length], dishes[(n + 1) % dishes.length]};
                double each = d.kcal * SHARE[meal] / today.length;
                JSONArray items = new JSONArray();
                for (int k = 0; k < today.length; k++) {
                    DietArea.Food f = DietArea.food(today[k]);
                    int amount = (int) Math.max(1, Math.round(each / f.kcal));
                    items.put(new JSONObject().put("CPID", f.id).put("CPMC", f.name).put("SSCB", meal * 2 + 1)
                            .put("SSCB_Text", DietArea.MEALS[meal * 2 + 1]).put("SSXH", k + 1).put("SSSL", amount)
                            .put("CPTP", f.picture).put("SLDW_Text", f.unitText).put("SSRL", f.kcal * amount));
                }
                reply.put("SSCB" + (meal * 2 + 1), items);
            }
            return reply;
        });
        AccountArea.on(3721, p -> {
            String guid = HealthDataArea.guid(p);
            JSONObject no = unpaid(guid, "VIP22");
            if (no != null) {
                return no;
            }
            ExercisePlan plan = exercisePlans.computeIfAbsent(guid, g -> new ExercisePlan(exercisePlans.size() + 1, DietArea.today()));
            String date = p.get("dtYDRQ") == null ? DietArea.today() : DietArea.day(p.get("dtYDRQ"));
            int n = daysBetween(plan.start, date);
            if (n < 0) {
                return Backend.fail("方案尚未开始").put("ErrCode", 2002);
            }
            n = Math.min(n, 29);
            Calendar c = at(plan.start);
            c.add(Calendar.DAY_OF_YEAR, n);
            JSONObject reply = exerciseDay(plan, n + 1).put("Result", true).put("LSID", plan.lsid).put("YDRQ", day(c));
            JSONArray stages = new JSONArray();
            for (int s = 0; s <= n / 10; s++) {
                stages.put(new JSONObject().put("CJJD", s + 1).put("WCTS", count(plan, s)));
            }
            JSONArray tasks = new JSONArray();
            for (String t : STAGES[n / 10]) {
                DietArea.Exercise x = DietArea.exercise(Integer.parseInt(t.split(":")[0]));
                int amount = Integer.parseInt(t.split(":")[1]);
                tasks.put(new JSONObject().put("YDID", x.id).put("YDMC", x.name).put("TJYDL", amount + x.unit).put("DWRL", x.kcal)
                        .put("YDSL", amount).put("ZYSX", "运动前热身5分钟，运动后拉伸").put("AURL", ""));
            }
            return reply.put("JDTJ", stages).put("YDList", tasks);
        });
        AccountArea.on(3722, p -> {
            ExercisePlan plan = exercisePlans.get(HealthDataArea.guid(p));
            int n = Integer.parseInt(p.getOrDefault("iCJSX", "0"));
            if (plan == null || !String.valueOf(plan.lsid).equals(p.get("iLSID")) || n < 1 || n > 30) {
                return Backend.fail("运动方案不存在");
            }
            plan.done.put(n, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return HealthDataArea.ok().put("Message", "任务已完成");
        });
        AccountArea.on(3720, p -> {
            ExercisePlan plan = exercisePlans.get(HealthDataArea.guid(p));
            if (plan == null) {
                return Backend.fail("尚无运动方案");
            }
            int last = Math.min(29, daysBetween(plan.start, DietArea.today()));
            JSONObject reply = HealthDataArea.ok();
            for (int s = 0; s < 3; s++) {
                JSONArray days = new JSONArray();
                for (int n = s * 10; n < s * 10 + 10 && n <= last; n++) {
                    Calendar c = at(plan.start);
                    c.add(Calendar.DAY_OF_YEAR, n);
                    days.put(exerciseDay(plan, n + 1).put("YDRQ", day(c)));
                }
                reply.put("CJJD" + (s + 1), days);
            }
            return reply;
        });
    }

    private static JSONObject exerciseDay(ExercisePlan plan, int cjsx) throws Exception {
        JSONObject o = new JSONObject().put("CJJD", (cjsx - 1) / 10 + 1).put("CJSX", cjsx);
        return plan.done.containsKey(cjsx) ? o.put("WCSJ", plan.done.get(cjsx)) : o;
    }

    private static int count(ExercisePlan plan, int stage) {
        int n = 0;
        for (int day : plan.done.keySet()) {
            n += (day - 1) / 10 == stage ? 1 : 0;
        }
        return n;
    }
}
