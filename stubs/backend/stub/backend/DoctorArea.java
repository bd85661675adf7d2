// Backend stand-in, doctors and health Q&A. Seed data: the doctors' rooms and their doctors
// (2300 rooms, 2301 a room's doctors with their queue, 2302 a doctor), and the experts by
// category (2024). A user joins a doctor's queue for a chat (2303, with the IM group and token),
// starts it (2304) and leaves (2305). Questions: 2022 asks, 2021 lists the user's own (by state,
// paged by DataKey), 2025 a thread, 2026 a follow-up; an expert's answer comes in through
// answer(), which tests call (no expert answers on this machine). 3603 ends the shop session.
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorArea {

    static class Doctor {
        final int pid;
        final int room;
        final String name;
        final String title;
        final String department;
        final String hospital;
        final String days;
        final String from;
        final String to;
        final String intro;
        String photo = "";
        /** The guids waiting, first first. */
        final List<String> queue = new ArrayList<>();

        Doctor(int pid, int room, String[] f) {
            this.pid = pid;
            this.room = room;
            this.name = f[0];
            this.title = f[1];
            this.department = f[2];
            this.hospital = f[3];
            this.days = f[4];
            this.from = f[5];
            this.to = f[6];
            this.intro = f[7];
        }
    }

    /** An expert answering questions of a category (PDID 1 health, 2 nutrition). */
    static class Expert {
        final String did;
        final int category;
        final String name;
        final String title;
        final String speciality;
        final String department;
        String photo = "";

        Expert(String did, int category, String name, String title, String speciality, String department) {
            this.did = did;
            this.category = category;
            this.name = name;
            this.title = title;
            this.speciality = speciality;
            this.department = department;
        }
    }

    static class Question {
        final int wtid;
        final String guid;
        final int category;
        final String expert;
        final String text;
        final String time;
        int state = 2;
        String stateTime;
        String answeredBy;
        /** Replies: {HFSJ, HFNR, KHZW (true when the user wrote it)}. */
        final List<JSONObject> replies = new ArrayList<>();

        Question(int wtid, String guid, int category, String expert, String text, String time) {
            this.wtid = wtid;
            this.guid = guid;
            this.category = category;
            this.expert = expert;
            this.text = text;
            this.time = time;
            this.stateTime = time;
        }
    }

    static final String[] ROOMS = {"全科诊室", "心血管诊室", "营养诊室"};
    static final List<Doctor> doctors = new ArrayList<>();
    static final List<Expert> experts = new ArrayList<>();
    static final List<Question> questions = new ArrayList<>();
    static final String[] CATEGORIES = {"", "健康咨询", "营养咨询"};
    static final String[] STATES = {"", "已回复", "待回复", "追问", "已关闭"};
    static final Map<String, String> shopClosed = new ConcurrentHashMap<>();
    private static final int PAGE = 10;

    static {
        String[][] seed = {
                {"1", "王建国", "主任医师", "全科", "市第一人民医院", "周一、周二、周三、周四、周五", "08:00", "17:00", "从事全科临床工作二十年，擅长慢病管理。"},
                {"1", "李秀英", "副主任医师", "全科", "市第一人民医院", "周二、周四", "09:00", "16:00", "擅长常见病、多发病的诊治。"},
                {"2", "张明", "主任医师", "心内科", "市中心医院", "周一、周三、周五", "08:30", "12:00", "擅长高血压、冠心病的诊治。"},
                {"1", "赵敏", "主治医师", "全科", "互联网医院", "周日、周一、周二、周三、周四、周五、周六", "00:00", "24:00", "在线值班，全天接诊。"},
                {"3", "陈静", "主管营养师", "营养科", "市妇幼保健院", "周一、周二、周三、周四、周五、周六", "09:00", "18:00", "擅长体重管理和膳食指导。"}};
        for (String[] s : seed) {
            doctors.add(new Doctor(doctors.size() + 1, Integer.parseInt(s[0]), java.util.Arrays.copyOfRange(s, 1, s.length)));
        }
        experts.add(new Expert("D001", 1, "王建国", "主任医师", "慢病管理", "全科"));
        experts.add(new Expert("D002", 1, "张明", "主任医师", "高血压", "心内科"));
        experts.add(new Expert("D003", 2, "陈静", "主管营养师", "体重管理", "营养科"));
    }

    static Doctor doctor(String pid) {
        for (Doctor d : doctors) {
            if (String.valueOf(d.pid).equals(pid)) {
                return d;
            }
        }
        return null;
    }

    static synchronized Question question(String guid, String wtid) {
        for (Question q : questions) {
            if (String.valueOf(q.wtid).equals(wtid) && q.guid.equals(guid)) {
                return q;
            }
        }
        return null;
    }

    /** An expert's answer to a question (tests hand it in): the question becomes answered. */
    public static synchronized void answer(int wtid, String text) throws Exception {
        for (Question q : questions) {
            if (q.wtid == wtid) {
                String now = BodyCheckArea.now();
                q.replies.add(new JSONObject().put("HFSJ", now).put("HFNR", text).put("KHZW", false));
                q.state = 1;
                q.stateTime = now;
                q.answeredBy = q.expert != null ? q.expert : experts.get(q.category == 2 ? 2 : 0).did;
            }
        }
    }

    static Expert expert(String did) {
        for (Expert e : experts) {
            if (e.did.equals(did)) {
                return e;
            }
        }
        return null;
    }

    static void install() {
        try {
            for (Doctor d : doctors) {
                d.photo = MediaArea.placeholder(0x90A4AE - d.pid * 0x080808);
            }
            for (Expert e : experts) {
                e.photo = MediaArea.placeholder(0x80CBC4 - e.category * 0x101010);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AccountArea.on(2300, p -> {
            JSONArray value = new JSONArray();
            for (int i = 0; i < ROOMS.length; i++) {
                value.put(new JSONObject().put("ROOMID", i + 1).put("FJMC", ROOMS[i]));
            }
            return HealthDataArea.ok().put("Value", value);
        });
        AccountArea.on(2301, p -> {
            JSONArray value = new JSONArray();
            for (Doctor d : doctors) {
                if (String.valueOf(d.room).equals(p.get("iROOMID"))) {
                    synchronized (d.queue) {
                        value.put(new JSONObject().put("PID", d.pid).put("YHXM", d.name).put("YHZP", d.photo).put("SXSJ", d.from)
                                .put("XXSJ", d.to).put("QueueCount", d.queue.size()));
                    }
                }
            }
            return HealthDataArea.ok().put("Value", value);
        });
        AccountArea.on(2302, p -> {
            Doctor d = doctor(p.get("iPID"));
            if (d == null) {
                return Backend.fail("医生不存在");
            }
            return HealthDataArea.ok().put("ZXXQ", d.days).put("SXSJ", d.from).put("XXSJ", d.to).put("YHXM", d.name)
                    .put("SSKS", d.department).put("YHZC", d.title).put("SSYY", d.hospital).put("YHJJ", d.intro).put("YHZP", d.photo);
        });
        AccountArea.on(2303, p -> {
            Doctor d = doctor(p.get("iPID"));
            String guid = HealthDataArea.guid(p);
            if (d == null) {
                return Backend.fail("医生不存在");
            }
            synchronized (d.queue) {
                if (!d.queue.contains(guid)) {
                    d.queue.add(guid);
                }
            }
            AccountArea.User u = HealthDataArea.byGuid(guid);
            java.util.Calendar exp = java.util.Calendar.getInstance();
            exp.add(java.util.Calendar.HOUR_OF_DAY, 2);
            return HealthDataArea.ok().put("AID", d.pid + "-" + u.uid).put("GroupID", "doc" + d.pid + "_" + u.uid)
                    .put("Token", "im-" + u.uid + "-" + d.pid).put("ExpTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(exp.getTime()));
        });
        AccountArea.on(2304, p -> {
            Doctor d = doctor(p.get("iPID"));
            if (d == null) {
                return Backend.fail("医生不存在");
            }
            synchronized (d.queue) {
                if (!d.queue.contains(HealthDataArea.guid(p))) {
                    return Backend.fail("您不在该医生的队列中");
                }
                return HealthDataArea.ok();
            }
        });
        AccountArea.on(2305, p -> {
            Doctor d = doctor(p.get("iPID"));
            if (d != null) {
                synchronized (d.queue) {
                    if (d.queue.remove(HealthDataArea.guid(p))) {
                        return HealthDataArea.ok().put("Message", "已退出咨询");
                    }
                }
            }
            return Backend.fail("您不在该医生的队列中");
        });
        AccountArea.on(2024, p -> {
            JSONArray value = new JSONArray();
            for (int c = 1; c < CATEGORIES.length; c++) {
                JSONArray list = new JSONArray();
                for (Expert e : experts) {
                    if (e.category == c) {
                        int answers = 0;
                        synchronized (DoctorArea.class) {
                            for (Question q : questions) {
                                answers += e.did.equals(q.answeredBy) ? 1 : 0;
                            }
                        }
                        list.put(new JSONObject().put("DID", e.did).put("PHOTO", e.photo).put("YHXM", e.name).put("YHZC", e.title)
                                .put("YHSC", e.speciality).put("SSKS", e.department).put("HFSL", answers));
                    }
                }
                value.put(new JSONObject().put("PDID", c).put("PDMC", CATEGORIES[c]).put("YHList", list));
            }
            return HealthDataArea.ok().put("Value", value);
        });
        AccountArea.on(2022, p -> {
            int category = Integer.parseInt(p.getOrDefault("iPDID", "0"));
            String text = p.getOrDefault("sTWNR", "").trim();
            String did = p.get("sDID");
            if (category < 1 || category >= CATEGORIES.length || text.isEmpty() || did != null && expert(did) == null) {
                return Backend.fail(text.isEmpty() ? "请输入问题内容" : "请选择问题类型");
            }
            synchronized (DoctorArea.class) {
                questions.add(new Question(questions.size() + 1, HealthDataArea.guid(p), category, did, text, BodyCheckArea.now()));
            }
            return HealthDataArea.ok().put("Message", "提问成功");
        });
        AccountArea.on(2021, p -> {
            int state = Integer.parseInt(p.getOrDefault("iWTZT", "0"));
            int below = Integer.parseInt(p.getOrDefault("iDataKey", "0"));
            JSONArray value = new JSONArray();
            int min = below;
            synchronized (DoctorArea.class) {
                for (int i = questions.size() - 1; i >= 0 && value.length() < PAGE; i--) {
                    Question q = questions.get(i);
                    boolean shown = state == 0 || (state == 1 ? q.state == 1 : q.state != 1);
                    if (q.guid.equals(HealthDataArea.guid(p)) && shown && (below <= 0 || q.wtid < below)) {
                        value.put(new JSONObject().put("WTID", q.wtid).put("TWNR", q.text).put("WTZT", q.state)
                                .put("PDID", q.category).put("WTZT_Text", STATES[q.state]).put("ZTSJ", q.stateTime));
                        min = q.wtid;
                    }
                }
            }
            return HealthDataArea.ok().put("Min_DataKey", min).put("Value", value);
        });
        AccountArea.on(2025, p -> {
            Question q = question(HealthDataArea.guid(p), p.get("iWTID"));
            if (q == null) {
                return Backend.fail("问题不存在");
            }
            int from = Integer.parseInt(p.getOrDefault("iDataKey", "0"));
            AccountArea.User u = HealthDataArea.byGuid(q.guid);
            Expert e = q.answeredBy == null ? null : expert(q.answeredBy);
            JSONArray value = new JSONArray();
            synchronized (DoctorArea.class) {
                for (int i = from; i < q.replies.size() && value.length() < PAGE; i++) {
                    value.put(q.replies.get(i));
                }
                return HealthDataArea.ok().put("HasNext", from + value.length() < q.replies.size())
                        .put("DataKey", from + value.length()).put("TWNR", q.text).put("TWSJ", q.time).put("KHNC", u.nickname)
                        .put("UPHOTO", u.photo()).put("DID", e == null ? "" : e.did).put("DPHOTO", e == null ? "" : e.photo).put("WTZT", q.state).put("YHXM", e == null ? "" : e.name)
                        .put("Value", value);
            }
        });
        AccountArea.on(2026, p -> {
            Question q = question(HealthDataArea.guid(p), p.get("iWTID"));
            String text = p.getOrDefault("sHFNR", "").trim();
            if (q == null || text.isEmpty()) {
                return Backend.fail(q == null ? "问题不存在" : "请输入内容");
            }
            synchronized (DoctorArea.class) {
                q.replies.add(new JSONObject().put("HFSJ", BodyCheckArea.now()).put("HFNR", text).put("KHZW", true));
                q.state = 3;
                q.stateTime = BodyCheckArea.now();
            }
            return HealthDataArea.ok().put("Message", "发送成功");
        });
        AccountArea.on(3603, p -> {
            shopClosed.put(HealthDataArea.guid(p), BodyCheckArea.now());
            return HealthDataArea.ok();
        });
    }
}
