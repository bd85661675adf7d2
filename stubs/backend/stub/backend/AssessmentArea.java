// Backend stand-in, assessment area: 3315 runs an assessment (iPGLB 1 weight, 2 central
// obesity, 4 blood pressure, 7 metabolic syndrome, 61 bio-age, others kept as sent) on the values
// sent and keeps it; 3312 finds the latest per kind, 3313 lists the history, 3314 gives a report,
// 3318 the parameters of a kind with the user's latest values, 3324 the advice of the latest
// reports. The result and guide pages and the bio-age PDF are served at MT/report.aspx.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps every assessment run in one shared list, read and appended under its lock, and answers the
 * method numbers that install() registers with AccountArea from that list. assess fills each key
 * named by the kind's groups from the sent value or the user's latest reading. It marks the run
 * complete (CLBZ 3) only when every key but BMI has a value, and only then lets judge compute the
 * report, summary, result flag and advice by fixed thresholds. list returns matches newest first,
 * so callers take element 0 as the latest. The report page finds a run by id and sends its summary
 * or advice as HTML, or a PDF built by pdf().
 */
class AssessmentArea {

    /** One assessment run. */
    static class Run {
        final int lsid;
        final String guid;
        final int pglb;
        final String time;
        final Map<String, String> values;
        int clbz;
        int jgbz;
        String pggy = "";
        String advice = "";
        JSONObject report = new JSONObject();

        Run(int lsid, String guid, int pglb, String time, Map<String, String> values) {
            this.lsid = lsid;
            this.guid = guid;
            this.pglb = pglb;
            this.time = time;
            this.values = values;
        }
    }

    static final List<Run> runs = new ArrayList<>();

    /** The parameter groups of the kinds 3318 describes and 3315 needs: "type/subject:KEY KEY". */
    static final Map<Integer, String[]> kinds = new LinkedHashMap<>();

    static {
        kinds.put(1, new String[] {"物理检查/体成分:HEI WEI"});
        kinds.put(2, new String[] {"物理检查/体成分:HEI", "物理检查/腰臀比:WAI HIP"});
        kinds.put(4, new String[] {"一般检查/血压:SYS DIA"});
        kinds.put(7, new String[] {"物理检查/腰臀比:WAI", "一般检查/血压:SYS DIA", "一般检查/空腹血糖:GLU", "生化检查/血脂:TG HDL"});
        kinds.put(61, new String[] {"一般检查/血压:SYS DIA", "物理检查/体成分:WEI BMI", "一般检查/空腹血糖:GLU", "生化检查/血脂:TC TG"});
    }

    static void install() {
        AccountArea.on(3315, AssessmentArea::assess);
        AccountArea.on(3312, AssessmentArea::latest);
        AccountArea.on(3313, p -> {
            List<Run> list = list(HealthDataArea.guid(p), Integer.parseInt(p.get("iPGLB")), false);
            JSONArray value = new JSONArray();
            for (Run r : HealthDataArea.page(list, p)) {
                value.put(new JSONObject().put("LSID", String.valueOf(r.lsid)).put("PGSJ", r.time).put("PGGY", r.pggy)
                        .put("JGBZ", String.valueOf(r.jgbz)).put("XCSJ", next(r.time)).put("CLBZ", r.clbz));
            }
            return HealthDataArea.ok().put("RowCount", list.size()).put("Value", value);
        });
        AccountArea.on(3314, AssessmentArea::report);
        AccountArea.on(3318, AssessmentArea::parameters);
        AccountArea.on(3324, p -> {
            StringBuilder advice = new StringBuilder();
            for (String kind : p.get("aiPGLB").split(",")) {
                List<Run> list = list(HealthDataArea.guid(p), Integer.parseInt(kind.trim()), true);
                if (!list.isEmpty() && !list.get(0).advice.isEmpty()) {
                    advice.append(advice.length() > 0 ? "\r\n" : "").append(list.get(0).advice);
                }
            }
            return HealthDataArea.ok().put("Value", new JSONObject().put("YJNR", advice.toString()));
        });
        Backend.page("MT/report.aspx", ex -> {
            Map<String, String> q = Backend.params(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
            Run r = find(q.get("id"));
            if (r == null) {
                Backend.send(ex, 404, "text/plain", new byte[0]);
            } else if ("pdf".equals(q.get("part"))) {
                Backend.send(ex, 200, "application/pdf", pdf("Bio-age assessment " + r.lsid, "Date: " + r.time,
                        "Age: " + r.report.optInt("AGE"), "Bio-age: " + r.report.optInt("BIO_AGE")));
            } else {
                String body = "guide".equals(q.get("part")) ? r.advice : r.pggy;
                Backend.send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>" + body.replace("\r\n", "</p><p>")
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    static Run find(String lsid) {
        synchronized (runs) {
            for (Run r : runs) {
                if (String.valueOf(r.lsid).equals(lsid)) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A user's runs of one kind, newest first (only complete ones when asked). */
    static List<Run> list(String guid, int pglb, boolean complete) {
        List<Run> out = new ArrayList<>();
        synchronized (runs) {
            for (Run r : runs) {
                if (r.guid.equals(guid) && r.pglb == pglb && (!complete || r.clbz == 3)) {
                    out.add(0, r);
                }
            }
        }
        return out;
    }

    private static String next(String time) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time));
        c.add(Calendar.MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** 3312: the latest run of the kind (complete ones with iCLBZ=3); without one, the kind alone. */
    private static Object latest(Map<String, String> p) throws Exception {
        int pglb = Integer.parseInt(p.get("iPGLB"));
        List<Run> list = list(HealthDataArea.guid(p), pglb, "3".equals(p.get("iCLBZ")));
        JSONObject row = new JSONObject().put("PGLB", pglb);
        if (!list.isEmpty()) {
            row.put("LSID", list.get(0).lsid);
        }
        return HealthDataArea.ok().put("Value", new JSONArray().put(row));
    }

    private static Object report(Map<String, String> p) throws Exception {
        Run r = find(p.get("iLSID"));
        if (r == null || !r.guid.equals(HealthDataArea.guid(p))) {
            return Backend.fail("评估记录不存在");
        }
        JSONObject reply = HealthDataArea.ok().put("REPORT", r.report);
        String page = Backend.root() + "MT/report.aspx?id=" + r.lsid;
        if (r.pglb == 61) {
            reply.put("PDF_FILE", page + "&part=pdf");
        }
        if (r.pglb == 7) {
            reply.put("RESULT_URL", page + "&part=result").put("GUIDE_URL", page + "&part=guide");
        }
        return reply;
    }

    /** The value of a key: the one sent, else the user's latest reading of it. */
    private static String value(Map<String, String> sent, String guid, String key) {
        AccountArea.User u = HealthDataArea.byGuid(guid);
        if (sent.get(key) != null && !sent.get(key).isEmpty() && HealthDataArea.num(sent.get(key)) != 0) {
            return sent.get(key);
        }
        for (HealthDataArea.Subject s : HealthDataArea.subjects) {
            for (HealthDataArea.Item i : s.items) {
                if (i.key.equals(key)) {
                    String[] v = HealthDataArea.latestValue(u, i);
                    if (v != null) {
                        return v[0];
                    }
                }
            }
        }
        return null;
    }

    /** 3318: the kind's parameter groups with the user's latest values; IsWhole when all are there. */
    private static Object parameters(Map<String, String> p) throws Exception {
        String[] groups = kinds.get(Integer.parseInt(p.get("iPGLB")));
        if (groups == null) {
            return Backend.fail("没有这个评估");
        }
        boolean whole = true;
        JSONArray out = new JSONArray();
        for (String g : groups) {
            String[] f = g.split("[/:]");
            HealthDataArea.Subject s = HealthDataArea.subject(f[0], f[1]);
            JSONArray params = new JSONArray();
            for (HealthDataArea.Item i : s.items) {
                if ((" " + f[2] + " ").contains(" " + i.key + " ")) {
                    String[] v = HealthDataArea.latestValue(HealthDataArea.me(p), i);
                    whole &= v != null;
                    params.put(new JSONObject().put("Name", i.name).put("Unit", i.unit).put("Key", i.key).put("NotNull", true)
                            .put("Value", v == null ? "" : v[0]).put("Time", v == null ? "" : v[1].substring(0, 10)));
                }
            }
            out.put(new JSONObject().put("SJLX", s.sjlx).put("Params", params));
        }
        return HealthDataArea.ok().put("CSRQ", HealthDataArea.me(p).birthdate).put("IsWhole", whole)
                .put("ParamGroups", out);
    }

    /** 3315: runs the assessment; the changed keys (aBCZD) are also saved as readings. */
    private static Object assess(Map<String, String> p) throws Exception {
        int pglb = Integer.parseInt(p.get("iPGLB"));
        String guid = HealthDataArea.guid(p);
        if (pglb == 61 && !PurchaseArea.use(guid, "PG61")) {
            return Backend.fail("尚未开通综合生理年龄评估").put("ErrCode", 3002);
        }
        if (p.get("aBCZD") != null) {
            Map<Integer, Map<String, String>> byType = new LinkedHashMap<>();
            for (String key : p.get("aBCZD").split(",")) {
                for (HealthDataArea.Subject s : HealthDataArea.subjects) {
                    for (HealthDataArea.Item i : s.items) {
                        if (i.key.equals(key) && p.get(key) != null && !p.get(key).isEmpty()) {
                            byType.computeIfAbsent(i.sjlx, k -> new LinkedHashMap<>()).put(key, p.get(key));
                        }
                    }
                }
            }
            for (Map.Entry<Integer, Map<String, String>> e : byType.entrySet()) {
                HealthDataArea.save(HealthDataArea.me(p), e.getKey(), e.getValue());
            }
        }
        Map<String, String> values = new LinkedHashMap<>(p);
        int age = (int) (double) HealthDataArea.num(p.get("AGE"));
        if (age <= 0 && p.get("CSRQ") != null && p.get("CSRQ").length() >= 4) {
            age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(p.get("CSRQ").substring(0, 4));
        }
        boolean male = !"2".equals(p.get("KHXB"));
        Run r;
        synchronized (runs) {
            r = new Run(runs.size() + 1, guid, pglb, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), values);
            runs.add(r);
        }
        String[] groups = kinds.get(pglb);
        Map<String, Double> v = new LinkedHashMap<>();
        boolean complete = true;
        for (String g : groups == null ? new String[0] : groups) {
            for (String key : g.substring(g.indexOf(':') + 1).split(" ")) {
                String s = value(p, guid, key);
                complete &= s != null || key.equals("BMI");
                v.put(key, s == null ? 0 : HealthDataArea.num(s));
            }
        }
        r.clbz = complete ? 3 : 1;
        r.report.put("KHXB", male ? 1 : 2).put("AGE", age);
        if (complete) {
            judge(r, v, male, age);
        }
        return HealthDataArea.ok().put("CLBZ", r.clbz).put("Value", r.lsid).put("Message", complete ? "评估完成" : "评估数据不完整");
    }

    private static void judge(Run r, Map<String, Double> v, boolean male, int age) throws Exception {
        JSONObject report = r.report;
        for (Map.Entry<String, Double> e : v.entrySet()) {
            report.put(e.getKey(), e.getValue());
        }
        switch (r.pglb) {
            case 1: {
                double bmi = v.get("WEI") / Math.pow(v.get("HEI") / 100, 2);
                int pgjl = bmi < 18.5 ? 1 : bmi < 24 ? 2 : bmi < 28 ? 3 : 4;
                String[] text = {"", "偏瘦", "正常", "超重", "肥胖"};
                report.put("BMI", Math.round(bmi * 10) / 10.0).put("PGJL", pgjl).put("PGJL_Text", text[pgjl]);
                r.jgbz = pgjl == 2 ? 1 : pgjl == 4 || pgjl == 1 ? 3 : 2;
                r.pggy = String.format("BMI %.1f，体重%s", bmi, text[pgjl]);
                r.advice = pgjl == 2 ? "保持现有饮食和运动习惯" : pgjl == 1 ? "适当增加营养摄入和力量训练"
                        : "控制每日总热量摄入\r\n每周至少150分钟中等强度运动";
                break;
            }
            case 2: {
                double whr = v.get("WAI") / v.get("HIP");
                double limit = male ? 0.9 : 0.85;
                String fg = whr >= limit ? "苹果型" : whr < limit - 0.1 ? "梨型" : "匀称型";
                boolean obese = whr >= limit || v.get("WAI") >= (male ? 90 : 85);
                report.put("WHR", Math.round(whr * 100) / 100.0).put("FG", fg).put("PGJL", obese ? 2 : 1)
                        .put("PGJL_Text", obese ? "中心性肥胖" : "无中心性肥胖");
                r.jgbz = obese ? 3 : 1;
                r.pggy = String.format("腰臀比 %.2f，%s身材", whr, fg);
                r.advice = obese ? "减少腰腹脂肪：控制精制碳水和油脂，增加有氧运动" : "保持腰围在" + (male ? 90 : 85) + "厘米以下";
                break;
            }
            case 4: {
                double sys = v.get("SYS");
                double dia = v.get("DIA");
                int grade = sys < 120 && dia < 80 ? 1 : sys < 140 && dia < 90 ? 2 : sys < 160 && dia < 100 ? 3
                        : sys < 180 && dia < 110 ? 4 : 5;
                String[] text = {"", "理想血压", "正常高值", "1级高血压", "2级高血压", "3级高血压"};
                report.put("PGJL", grade).put("PGJL_Text", text[grade]).put("BP_GOOD", age >= 65 ? "<150/90mmHg" : "<140/90mmHg");
                r.jgbz = grade <= 1 ? 1 : grade == 2 ? 2 : 3;
                r.pggy = String.format("血压 %.0f/%.0fmmHg，%s", sys, dia, text[grade]);
                r.advice = grade <= 2 ? "限盐，每日食盐不超过6克" : "限盐，每日食盐不超过6克\r\n按医嘱服药，每日定时测量血压";
                break;
            }
            case 7: {
                int risks = 0;
                StringBuilder advice = new StringBuilder();
                if (v.get("WAI") >= (male ? 90 : 85)) {
                    risks++;
                    advice.append("减少腰围\r\n");
                }
                if (v.get("SYS") >= 130 || v.get("DIA") >= 85) {
                    risks++;
                    advice.append("控制血压\r\n");
                }
                if (v.get("GLU") >= 6.1) {
                    risks++;
                    advice.append("控制血糖\r\n");
                }
                if (v.get("TG") >= 1.7) {
                    risks++;
                    advice.append("降低甘油三酯\r\n");
                }
                if (v.get("HDL") < (male ? 1.04 : 1.3)) {
                    risks++;
                    advice.append("提高高密度脂蛋白\r\n");
                }
                report.put("RISK_COUNT", risks).put("PGJL", risks >= 3 ? 2 : 1).put("PGJL_Text", risks >= 3 ? "代谢综合征" : "未达代谢综合征");
                r.jgbz = risks == 0 ? 1 : risks < 3 ? 2 : 3;
                r.pggy = "代谢异常指标 " + risks + " 项" + (risks >= 3 ? "，符合代谢综合征" : "");
                r.advice = advice.length() == 0 ? "各项代谢指标正常，保持健康生活方式" : advice.toString().trim();
                break;
            }
            case 61: {
                double wei = v.get("WEI");
                double bmi = v.get("BMI") > 0 ? v.get("BMI") : wei > 0 ? wei / Math.pow(HealthDataArea.num(value(r.values, r.guid, "HEI")) / 100, 2) : 22;
                double shift = (v.get("SYS") - 120) / 10 + Math.abs(bmi - 22) / 2 + (v.get("GLU") - 5.0) + (v.get("TC") - 5.2)
                        + (v.get("TG") - 1.7);
                int bio = (int) Math.round(age + shift);
                report.put("BIO_AGE", bio).put("PGJL", bio <= age ? 1 : 2).put("PGJL_Text", bio <= age ? "生理年龄不高于实际年龄" : "生理年龄高于实际年龄");
                r.jgbz = bio <= age ? 1 : bio <= age + 5 ? 2 : 3;
                r.pggy = "生理年龄 " + bio + " 岁，实际年龄 " + age + " 岁";
                r.advice = bio <= age ? "保持现有生活方式" : "控制血压、体重、血糖和血脂，可降低生理年龄";
                break;
            }
            default:
                r.jgbz = 1;
                r.pggy = "已记录 " + v.size() + " 项指标";
        }
    }

    /** A one-page PDF with the lines given (ASCII text, Helvetica). */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 20 TL");
        for (String l : lines) {
            text.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            at[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) {
            out.append(String.format("%010d 00000 n \n", a));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
