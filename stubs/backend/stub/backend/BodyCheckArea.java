// Backend stand-in, body-check area: photos of a paper report uploaded at report/PExamUp.ashx
// (act=up, multipart part "img", the id keeping the file's extension; act=down gives a file back),
// the reports made of them (3332 save, 3331 list, 3335 one, 3334 delete), the archive of reports
// archived through 3337 (2086), the reading requests 3337 makes (2087) and the schemes the
// service's doctors write from readings (2088; no doctor writes here, so tests hand one in through
// scheme()). A PDF page the service adds to a report is handed in by tests through pdf().
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BodyCheckArea {

    static class Report {
        final int scid;
        final String guid;
        final String scsj;
        String bgmc;
        List<String> photos;
        int cljg = 1;
        String clsj;

        Report(int scid, String guid, String scsj) {
            this.scid = scid;
            this.guid = guid;
            this.scsj = scsj;
        }
    }

    /** A reading request: its id, owner, name and time. */
    static class Reading {
        final int jdid;
        final String guid;
        final String srsj;

        Reading(int jdid, String guid, String srsj) {
            this.jdid = jdid;
            this.guid = guid;
            this.srsj = srsj;
        }
    }

    static final List<Report> reports = new ArrayList<>();
    static final List<Reading> readings = new ArrayList<>();
    /** Schemes written for a user: {FAID, FAMC, FASJ} with the owner's guid under "guid". */
    static final List<JSONObject> schemes = new ArrayList<>();
    private static final String[] CLJG_TEXT = {"", "已上传", "处理中", "处理中", "处理失败", "已归档"};

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static synchronized Report report(String guid, String scid) {
        for (Report r : reports) {
            if (String.valueOf(r.scid).equals(scid) && r.guid.equals(guid)) {
                return r;
            }
        }
        return null;
    }

    static synchronized void archive(Report r) {
        r.cljg = 5;
        r.clsj = now();
    }

    static synchronized void askReading(String guid) {
        readings.add(new Reading(readings.size() + 1, guid, now()));
    }

    /** A scheme a doctor of the service writes for a user (tests hand it in). */
    public static synchronized void scheme(String guid, String name) throws Exception {
        schemes.add(new JSONObject().put("FAID", String.valueOf(schemes.size() + 1)).put("FAMC", name).put("FASJ", now()).put("guid", guid));
    }

    /** A PDF page the service adds to a user's report (tests hand it in); gives its media id. */
    public static synchronized String pdf(String guid, int scid, byte[] pdf) {
        String id = Backend.store().addMedia(guid, "pdf", Base64.getEncoder().encodeToString(pdf), "report.pdf");
        report(guid, String.valueOf(scid)).photos.add(id);
        return id;
    }

    static synchronized List<Report> reports(String guid, String cljg) {
        List<Report> out = new ArrayList<>();
        for (Report r : reports) {
            if (r.guid.equals(guid) && (cljg == null || Arrays.asList(cljg.split(",")).contains(String.valueOf(r.cljg)))) {
                out.add(0, r);
            }
        }
        return out;
    }

    static void install() {
        AccountArea.on(3332, p -> {
            String guid = HealthDataArea.guid(p);
            List<String> photos = new ArrayList<>();
            for (String id : p.getOrDefault("sZPLIST", "").split(";")) {
                if (!id.isEmpty()) {
                    photos.add(id);
                }
            }
            if (photos.isEmpty()) {
                return Backend.fail("请拍完体检报告后再添加");
            }
            Report r;
            synchronized (BodyCheckArea.class) {
                r = p.containsKey("iSCID") ? report(guid, p.get("iSCID")) : new Report(reports.size() + 1, guid, now());
                if (r == null) {
                    return Backend.fail("体检报告不存在");
                }
                if (!reports.contains(r)) {
                    reports.add(r);
                }
            }
            r.bgmc = p.getOrDefault("sBGMC", "");
            r.photos = photos;
            return HealthDataArea.ok().put("Value", r.scid).put("Message", "保存成功");
        });
        AccountArea.on(3331, p -> {
            List<Report> list = reports(HealthDataArea.guid(p), p.get("iCLJG"));
            JSONArray value = new JSONArray();
            for (Report r : HealthDataArea.page(list, p)) {
                JSONObject o = new JSONObject().put("SCID", r.scid).put("BGMC", r.bgmc).put("CLJG", r.cljg)
                        .put("CLJG_Text", CLJG_TEXT[r.cljg]).put("SCSJ", r.scsj).put("ZPLIST", new JSONArray(r.photos));
                value.put(r.clsj == null ? o : o.put("CLSJ", r.clsj));
            }
            return HealthDataArea.ok().put("RowCount", list.size()).put("Value", value);
        });
        AccountArea.on(3335, p -> {
            Report r = report(HealthDataArea.guid(p), p.get("iSCID"));
            if (r == null) {
                return Backend.fail("体检报告不存在");
            }
            JSONObject o = HealthDataArea.ok().put("SCID", r.scid).put("BGMC", r.bgmc).put("SCSJ", r.scsj)
                    .put("ZPLIST", new JSONArray(r.photos));
            return r.clsj == null ? o : o.put("CLSJ", r.clsj);
        });
        AccountArea.on(3334, p -> {
            Report r = report(HealthDataArea.guid(p), p.get("iSCID"));
            if (r == null || r.cljg == 5) {
                return Backend.fail(r == null ? "体检报告不存在" : "已归档的体检报告不能删除");
            }
            synchronized (BodyCheckArea.class) {
                reports.remove(r);
            }
            return HealthDataArea.ok().put("Message", "删除成功");
        });
        AccountArea.on(2086, p -> {
            List<Report> list = reports(HealthDataArea.guid(p), "5");
            JSONArray value = new JSONArray();
            for (Report r : HealthDataArea.page(list, p)) {
                value.put(new JSONObject().put("TJID", String.valueOf(r.scid)).put("BGMC", r.bgmc)
                        .put("BGRQ", r.scsj.substring(0, 10)).put("BGLY", "用户上传"));
            }
            return HealthDataArea.ok().put("RowCount", list.size()).put("Value", value);
        });
        AccountArea.on(2087, p -> {
            List<JSONObject> list = new ArrayList<>();
            synchronized (BodyCheckArea.class) {
                for (Reading r : readings) {
                    if (r.guid.equals(HealthDataArea.guid(p))) {
                        list.add(0, new JSONObject().put("JDID", String.valueOf(r.jdid)).put("JDMC", "体检报告解读")
                                .put("SRSJ", r.srsj));
                    }
                }
            }
            return HealthDataArea.ok().put("RowCount", list.size()).put("Value", new JSONArray(HealthDataArea.page(list, p)));
        });
        AccountArea.on(2088, p -> {
            List<JSONObject> list = new ArrayList<>();
            synchronized (BodyCheckArea.class) {
                for (JSONObject o : schemes) {
                    if (o.getString("guid").equals(HealthDataArea.guid(p))) {
                        list.add(0, new JSONObject(o, new String[] {"FAID", "FAMC", "FASJ"}));
                    }
                }
            }
            if ("false".equals(p.get("bProc"))) {
                // being written: the user's readings asked for that have no scheme yet
                int asked = 0;
                synchronized (BodyCheckArea.class) {
                    for (Reading r : readings) {
                        asked += r.guid.equals(HealthDataArea.guid(p)) ? 1 : 0;
                    }
                }
                return HealthDataArea.ok().put("RowCount", Math.max(0, asked - list.size())).put("Value", new JSONArray());
            }
            return HealthDataArea.ok().put("RowCount", list.size()).put("Value", new JSONArray(HealthDataArea.page(list, p)));
        });
        Backend.page("report/PExamUp.ashx", ex -> {
            Map<String, String> q = Backend.params(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
            String reply;
            try {
                if ("up".equals(q.get("act"))) {
                    byte[] body = ex.getRequestBody().readAllBytes();
                    byte[] file = part(body, ex.getRequestHeaders().getFirst("Content-Type"));
                    Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, StandardCharsets.ISO_8859_1));
                    String id = Backend.store().addMedia(q.get("guid"), "image", Base64.getEncoder().encodeToString(file),
                            name.find() ? name.group(1) : "");
                    reply = HealthDataArea.ok().put("Value", new JSONArray().put(id)).toString();
                } else {
                    Store.Media m = Backend.store().media.get(q.getOrDefault("sFile", ""));
                    if (m == null) {
                        Backend.send(ex, 404, "text/plain", new byte[0]);
                    } else {
                        Backend.send(ex, 200, q.get("sFile").endsWith(".pdf") ? "application/pdf" : "image/jpeg",
                                Base64.getDecoder().decode(m.base64));
                    }
                    return;
                }
            } catch (Exception e) {
                reply = "{\"Result\":false,\"Message\":\"" + e.getMessage() + "\"}";
            }
            Backend.send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The content of the first part of a multipart/form-data body. */
    static byte[] part(byte[] body, String type) {
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(new String(boundary, StandardCharsets.ISO_8859_1))) + 4;
        int end = text.indexOf("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1), start);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(body, start, end - start);
        return out.toByteArray();
    }
}
