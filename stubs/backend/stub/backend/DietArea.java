// Backend stand-in, diet and exercise area: the food and exercise catalogues it holds, and each
// user's diet records (2093 save, 2092 a day, 2094 the days of a month) and exercise records
// (2103 save, 2102 a day, 2104 the days of a month); 2090 a dish's detail, 2091 food search,
// 2101 exercise list and search, 2095 today's intake and burn, 2096 the nutrition analysis of a
// list of dishes eaten against the user's needs (from their latest weight). Foods are counted in
// g or ml (SLDW_Text "g" or "ml", as the diet screens read it); DWRL is the energy of one unit.
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class DietArea {

    static class Food {
        final int id;
        final String name;
        final int unit;
        /** "g" or "ml". */
        final String unitText;
        /** kcal per unit. */
        final double kcal;
        /** Per unit: protein, fat, carbohydrate, fibre in grams. */
        final double[] nutrients;
        final String method;
        final String effect;
        final String ingredients;
        /** Its picture (a plain placeholder in the media store). */
        String picture = "";

        Food(int id, String name, int unit, String unitText, double kcal, double[] nutrients, String method, String effect,
                String ingredients) {
            this.id = id;
            this.name = name;
            this.unit = unit;
            this.unitText = unitText;
            this.kcal = kcal;
            this.nutrients = nutrients;
            this.method = method;
            this.effect = effect;
            this.ingredients = ingredients;
        }
    }

    static class Exercise {
        final int id;
        final int kind;
        final String name;
        final String unit;
        /** kcal per kg of body weight per unit. */
        final double kcal;
        String picture = "";

        Exercise(int id, int kind, String name, String unit, double kcal) {
            this.id = id;
            this.kind = kind;
            this.name = name;
            this.unit = unit;
            this.kcal = kcal;
        }
    }

    /** A record of a day: a dish eaten at a meal (sscb, item = CPID) or an exercise done (item = YDID). */
    static class Entry {
        final String guid;
        final String date;
        final int sscb;
        final int item;
        int amount;
        double kcal;

        Entry(String guid, String date, int sscb, int item) {
            this.guid = guid;
            this.date = date;
            this.sscb = sscb;
            this.item = item;
        }
    }

    static final List<Food> foods = new ArrayList<>();
    static final List<Exercise> exercises = new ArrayList<>();
    static final List<Entry> meals = new ArrayList<>();
    static final List<Entry> workouts = new ArrayList<>();
    static final String[] MEALS = {"", "早餐", "早加餐", "午餐", "午加餐", "晚餐", "晚加餐"};
    static final String[] NUTRIENTS = {"蛋白质", "脂肪", "碳水化合物", "膳食纤维"};
    /** CFLX codes of the nutrients (2 is energy, 111-113 and 201-203 the shares and scores). */
    static final int[] NUTRIENT_CODES = {1, 3, 4, 5};
    /** The amount (g or ml) a dish's detail (2090) gives its ingredients and nutrients for. */
    static final int PORTION = 100;

    static {
        // energy and nutrients of 100 g or ml (held per unit), the ingredients of 100 g or ml
        String[] seed = {
                "米饭|1|g|116|2.6,0.3,25.9,0.3|大米淘净加水蒸熟|补充能量|大米:34:克",
                "馒头|1|g|223|7,1.1,47,1.3|面粉发酵后蒸熟|补充能量|面粉:62:克",
                "小米粥|1|g|46|1.4,0.7,8.4,0.2|小米加水小火熬煮|养胃|小米:12:克",
                "煮鸡蛋|1|g|144|13.3,8.8,2.8,0|鸡蛋冷水下锅煮8分钟|补充优质蛋白|鸡蛋:100:克",
                "牛奶|2|ml|54|3,3.2,3.4,0|加热即可|补钙|牛奶:100:毫升",
                "西红柿炒鸡蛋|1|g|86|4.3,5.8,4.2,0.5|鸡蛋炒熟盛出，番茄炒软后合炒|补充维生素|鸡蛋:38:克;番茄:58:克;植物油:4:克",
                "清炒西兰花|1|g|51|2,3,4,1.6|西兰花焯水后快炒|补充膳食纤维|西兰花:97:克;植物油:3:克",
                "清蒸鲈鱼|1|g|105|18.6,3.4,0,0|鲈鱼腌制后蒸10分钟|低脂高蛋白|鲈鱼:100:克",
                "红烧肉|1|g|350|9.3,32.7,5.1,0|五花肉焯水后加糖色炖煮|补充能量|五花肉:94:克;冰糖:6:克",
                "苹果|1|g|53|0.2,0.2,13.5,1.2|洗净生食|补充维生素|苹果:100:克",
                "香蕉|1|g|93|1.4,0.2,22,1.2|去皮生食|润肠|香蕉:100:克",
                "全麦面包|1|g|246|12,3.3,41,6.8|切片即食|补充膳食纤维|全麦粉:70:克"};
        for (String s : seed) {
            String[] f = s.split("\\|");
            String[] n = f[4].split(",");
            double[] nutrients = new double[n.length];
            for (int i = 0; i < n.length; i++) {
                nutrients[i] = Double.parseDouble(n[i]) / PORTION;
            }
            foods.add(new Food(foods.size() + 1, f[0], Integer.parseInt(f[1]), f[2], Double.parseDouble(f[3]) / PORTION, nutrients, f[5], f[6], f[7]));
        }
        String[] moves = {"1|快走|分钟|0.07", "1|慢跑|分钟|0.12", "1|骑自行车|分钟|0.1", "1|游泳|分钟|0.15", "1|跳绳|分钟|0.17",
                "2|俯卧撑|组|0.3", "2|仰卧起坐|组|0.25", "2|哑铃|分钟|0.09", "3|太极拳|分钟|0.06", "3|瑜伽|分钟|0.05",
                "3|羽毛球|分钟|0.08", "3|乒乓球|分钟|0.07"};
        for (String s : moves) {
            String[] f = s.split("\\|");
            exercises.add(new Exercise(exercises.size() + 1, Integer.parseInt(f[0]), f[1], f[2], Double.parseDouble(f[3])));
        }
    }

    static Food food(int id) {
        for (Food f : foods) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    static Exercise exercise(int id) {
        for (Exercise e : exercises) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    static String day(String date) {
        return HealthDataArea.time(date).substring(0, 10);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The user's latest weight in kg, or 0. */
    static double weight(String guid) {
        for (HealthDataArea.Reading r : HealthDataArea.readings(HealthDataArea.byGuid(guid), 6)) {
            if (HealthDataArea.num(r.values.get("WEI")) > 0) {
                return HealthDataArea.num(r.values.get("WEI"));
            }
        }
        return 0;
    }

    static synchronized List<Entry> entries(List<Entry> list, String guid, String date) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : list) {
            if (e.guid.equals(guid) && (date == null || e.date.equals(date))) {
                out.add(e);
            }
        }
        return out;
    }

    /** Adds, changes (same day, meal and item) or, with amount 0, deletes a record. */
    static synchronized Entry save(List<Entry> list, String guid, String date, int sscb, int item, int amount) {
        Entry found = null;
        for (Entry e : list) {
            if (e.guid.equals(guid) && e.date.equals(date) && e.sscb == sscb && e.item == item) {
                found = e;
            }
        }
        if (amount <= 0) {
            list.remove(found);
            return null;
        }
        if (found == null) {
            found = new Entry(guid, date, sscb, item);
            list.add(found);
        }
        found.amount = amount;
        return found;
    }

    static void install() {
        try {
            for (Food f : foods) {
                f.picture = MediaArea.placeholder(0xFFB74D - f.id * 0x0A0800);
            }
            for (Exercise e : exercises) {
                e.picture = MediaArea.placeholder(0x4FC3F7 - e.kind * 0x101000);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AccountArea.on(2091, p -> {
            JSONArray value = new JSONArray();
            String q = p.getOrDefault("sQuery", "");
            for (Food f : foods) {
                if (f.name.contains(q)) {
                    value.put(new JSONObject().put("CPID", f.id).put("CPMC", f.name).put("SLDW", f.unit)
                            .put("SLDW_Text", f.unitText).put("DWRL", f.kcal).put("CPTP", f.picture));
                }
            }
            return HealthDataArea.ok().put("Value", value);
        });
        AccountArea.on(2090, p -> {
            Food f = food(Integer.parseInt(p.get("iCPID")));
            if (f == null) {
                return Backend.fail("没有这个菜品");
            }
            JSONArray sc = new JSONArray();
            for (String i : f.ingredients.split(";")) {
                String[] x = i.split(":");
                sc.put(new JSONObject().put("SCMC", x[0]).put("SCSL", Double.parseDouble(x[1])).put("SLDW_Text", x[2]));
            }
            JSONArray cf = new JSONArray().put(new JSONObject().put("CFLX_Text", "能量").put("CFSL", Math.round(f.kcal * PORTION * 10) / 10.0)
                    .put("SLDW_Text", "千卡"));
            for (int i = 0; i < NUTRIENTS.length; i++) {
                cf.put(new JSONObject().put("CFLX_Text", NUTRIENTS[i]).put("CFSL", Math.round(f.nutrients[i] * PORTION * 10) / 10.0)
                        .put("SLDW_Text", "克"));
            }
            return HealthDataArea.ok().put("CPID", f.id).put("CPMC", f.name).put("CPTP", f.picture).put("CPZF", f.method)
                    .put("CPGX", f.effect).put("CPSL", PORTION).put("SLDW", f.unit).put("SLDW_Text", f.unitText).put("SCList", sc)
                    .put("CFList", cf);
        });
        AccountArea.on(2093, p -> {
            Food f = food(Integer.parseInt(p.get("iCPID")));
            if (f == null) {
                return Backend.fail("没有这个菜品");
            }
            int amount = Integer.parseInt(p.getOrDefault("iSSSL", "0"));
            Entry e = save(meals, HealthDataArea.guid(p), day(p.get("dtSSRQ")), Integer.parseInt(p.get("iSSCB")), f.id, amount);
            if (e != null) {
                double sent = HealthDataArea.num(p.get("dblSSRL"));
                e.kcal = sent > 0 ? sent : f.kcal * amount;
            }
            return HealthDataArea.ok().put("Message", e == null ? "删除成功" : "保存成功");
        });
        AccountArea.on(2092, p -> {
            String date = day(p.get("dtSSRQ"));
            Map<Integer, JSONArray> byMeal = new java.util.TreeMap<>();
            for (Entry e : entries(meals, HealthDataArea.guid(p), date)) {
                Food f = food(e.item);
                byMeal.computeIfAbsent(e.sscb, k -> new JSONArray()).put(new JSONObject().put("CPID", f.id).put("CPMC", f.name)
                        .put("CPTP", f.picture).put("SSSL", e.amount).put("SLDW", f.unit).put("SLDW_Text", f.unitText)
                        .put("SSRL", e.kcal).put("DWRL", f.kcal));
            }
            JSONArray value = new JSONArray();
            for (Map.Entry<Integer, JSONArray> m : byMeal.entrySet()) {
                value.put(new JSONObject().put("SSCB", m.getKey()).put("SSCB_Text", MEALS[m.getKey()]).put("Value", m.getValue()));
            }
            return HealthDataArea.ok().put("SSRQ", date).put("Value", value);
        });
        AccountArea.on(2094, p -> days(meals, "SSRQ", p));
        AccountArea.on(2101, p -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Exercise e : exercises) {
                if (p.containsKey("sQuery") ? e.name.contains(p.get("sQuery")) : String.valueOf(e.kind).equals(p.get("iYDZL"))) {
                    rows.add(new JSONObject().put("YDID", e.id).put("YDMC", e.name).put("SLDW", e.unit).put("ICON", e.picture).put("DWRL", e.kcal));
                }
            }
            return HealthDataArea.ok().put("RowCount", rows.size()).put("Value", new JSONArray(HealthDataArea.page(rows, p)));
        });
        AccountArea.on(2103, p -> {
            Exercise x = exercise(Integer.parseInt(p.get("iYDID")));
            if (x == null) {
                return Backend.fail("没有这个运动");
            }
            int amount = Integer.parseInt(p.getOrDefault("iYDSL", "0"));
            Entry e = save(workouts, HealthDataArea.guid(p), day(p.get("dtYDRQ")), 0, x.id, amount);
            if (e != null) {
                double kg = weight(HealthDataArea.guid(p));
                e.kcal = Math.round(x.kcal * (kg > 0 ? kg : 60) * amount * 10) / 10.0;
            }
            return HealthDataArea.ok().put("Message", e == null ? "删除成功" : "保存成功");
        });
        AccountArea.on(2102, p -> {
            String date = day(p.get("dtYDRQ"));
            JSONArray value = new JSONArray();
            for (Entry e : entries(workouts, HealthDataArea.guid(p), date)) {
                Exercise x = exercise(e.item);
                value.put(new JSONObject().put("YDID", x.id).put("YDMC", x.name).put("SLDW", x.unit).put("ICON", x.picture)
                        .put("DWRL", x.kcal).put("YDSL", e.amount).put("YDRL", e.kcal));
            }
            return HealthDataArea.ok().put("YDRQ", date).put("Value", value);
        });
        AccountArea.on(2104, p -> days(workouts, "YDRQ", p));
        AccountArea.on(2095, p -> {
            double in = 0;
            double out = 0;
            for (Entry e : entries(meals, HealthDataArea.guid(p), today())) {
                in += e.kcal;
            }
            for (Entry e : entries(workouts, HealthDataArea.guid(p), today())) {
                out += e.kcal;
            }
            return HealthDataArea.ok().put("SSRL", in).put("YDRL", out);
        });
        AccountArea.on(2096, p -> analyse(HealthDataArea.guid(p), p.getOrDefault("sSSLIST", "")));
    }

    /** The days between dtKSRQ and dtJSRQ with records, each {date name: day}. */
    private static Object days(List<Entry> list, String name, Map<String, String> p) throws Exception {
        String from = day(p.get("dtKSRQ"));
        String to = day(p.get("dtJSRQ"));
        java.util.TreeSet<String> dates = new java.util.TreeSet<>();
        for (Entry e : entries(list, HealthDataArea.guid(p), null)) {
            if (e.date.compareTo(from) >= 0 && e.date.compareTo(to) <= 0) {
                dates.add(e.date);
            }
        }
        JSONArray value = new JSONArray();
        for (String d : dates) {
            value.put(new JSONObject().put(name, d));
        }
        return HealthDataArea.ok().put("Value", value);
    }

    /**
     * 2096: energy (CFLX 2, with the day's need as CFSL_STD), the nutrients against their needs,
     * the shares of breakfast, lunch and dinner (113, 112, 111, per cent of the energy) and three
     * scores in per cent: balance (201, nutrients within 80-120% of need), ratio (202, energy
     * from protein, fat and carbohydrate against 15/25/60) and regularity (203, main meals eaten).
     */
    static JSONObject analyse(String guid, String list) throws Exception {
        double energy = 0;
        double[] eaten = new double[NUTRIENTS.length];
        double[] mealKcal = new double[3];
        boolean[] mainMeal = new boolean[3];
        for (String item : list.split(";")) {
            String[] f = item.split(",");
            if (f.length < 3) {
                continue;
            }
            Food food = food(Integer.parseInt(f[1].trim()));
            if (food == null) {
                continue;
            }
            double amount = HealthDataArea.num(f[2].trim());
            int meal = (Integer.parseInt(f[0].trim()) - 1) / 2;
            energy += food.kcal * amount;
            mealKcal[Math.min(meal, 2)] += food.kcal * amount;
            mainMeal[Math.min(meal, 2)] |= Integer.parseInt(f[0].trim()) % 2 == 1;
            for (int i = 0; i < eaten.length; i++) {
                eaten[i] += food.nutrients[i] * amount;
            }
        }
        AccountArea.User u = HealthDataArea.byGuid(guid);
        double kg = weight(guid);
        double need = kg > 0 ? kg * 30 : u.sex == 2 ? 1800 : 2250;
        double[] needs = {kg > 0 ? kg : 60, need * 0.25 / 9, need * 0.6 / 4, 25};
        JSONArray value = new JSONArray();
        value.put(row(2, "热量", energy, need, "千卡"));
        int balanced = 0;
        for (int i = 0; i < NUTRIENTS.length; i++) {
            value.put(row(NUTRIENT_CODES[i], NUTRIENTS[i], eaten[i], needs[i], "克"));
            balanced += eaten[i] >= needs[i] * 0.8 && eaten[i] <= needs[i] * 1.2 ? 1 : 0;
        }
        String[] mealNames = {"早餐", "午餐", "晚餐"};
        for (int i = 0; i < 3; i++) {
            value.put(row(113 - i, mealNames[i] + "热量比", energy > 0 ? Math.round(mealKcal[i] * 100 / energy) : 0, 0, "%"));
        }
        double ratio = 0;
        if (energy > 0) {
            double[] share = {eaten[0] * 4 / energy, eaten[1] * 9 / energy, eaten[2] * 4 / energy};
            double[] aim = {0.15, 0.25, 0.6};
            double off = 0;
            for (int i = 0; i < 3; i++) {
                off += Math.abs(share[i] - aim[i]);
            }
            ratio = Math.max(0, Math.round(100 - off * 100));
        }
        int meals = (mainMeal[0] ? 1 : 0) + (mainMeal[1] ? 1 : 0) + (mainMeal[2] ? 1 : 0);
        value.put(row(201, "均衡度", balanced * 100 / NUTRIENTS.length, 100, "%"));
        value.put(row(202, "营养比例", ratio, 100, "%"));
        value.put(row(203, "规律度", meals * 100 / 3, 100, "%"));
        return HealthDataArea.ok().put("Value", value);
    }

    private static JSONObject row(int code, String text, double amount, double need, String unit) throws Exception {
        return new JSONObject().put("CFLX", code).put("CFLX_Text", text).put("CFSL", Math.round(amount * 10) / 10.0)
                .put("CFSL_STD", Math.round(need * 10) / 10.0).put("SLDW_Text", unit);
    }
}
