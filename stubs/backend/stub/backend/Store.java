// Backend stand-in: the in-memory data the stand-in server holds (what the app saved, and the
// data a real service would hold, such as the latest release). Each area keeps its tables here.
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    /** A saved picture or other media file, kept as the Base64 text the app sent. */
    public static class Media {
        public final String owner;
        public final String type;
        public final String base64;

        Media(String owner, String type, String base64) {
            this.owner = owner;
            this.type = type;
            this.base64 = base64;
        }
    }

    /** The newest app package the update check offers. */
    public static class Release {
        public final int versionCode;
        public final String versionName;
        public final String notes;
        public final byte[] apk;

        public Release(int versionCode, String versionName, String notes, byte[] apk) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.notes = notes;
            this.apk = apk;
        }
    }

    /**
     * One saved reading of a user (method 2011 and the health-data areas): its data type
     * (iSJLX: 2 blood pressure, 6 height and weight, 7 body composition, 8 waist and hip, 9 walking,
     * 10 sleep, ...), the device type (iSBLX), the time "yyyy-MM-dd HH:mm:ss" and the values by key.
     */
    public static class Reading {
        public final String guid;
        public final int sjlx;
        public final int sblx;
        public final String time;
        public final Map<String, String> values;

        Reading(String guid, int sjlx, int sblx, String time, Map<String, String> values) {
            this.guid = guid;
            this.sjlx = sjlx;
            this.sblx = sblx;
            this.time = time;
            this.values = values;
        }
    }

    /**
     * A user as the other users see them: what login, registration and the profile methods
     * keep (uid is the id other users know them by; sex 1 male, 2 female; birthdate yyyy-MM-dd).
     */
    public static class User {
        public final String guid;
        public final String uid;
        public volatile String loginId = "";
        /** As registration sends it (plain); family binding checks it. */
        public volatile String password = "";
        public volatile String mobile = "";
        /** The organisation (DWBH) the user chose as default. */
        public volatile String defaultOrg = "";
        public volatile String name = "";
        public volatile String nickname = "";
        public volatile int sex = 1;
        public volatile String birthdate = "";
        public volatile String area1 = "";
        public volatile String area2 = "";
        public volatile String photo = "";
        public volatile double height;
        public volatile double weight;

        User(String guid, String uid) {
            this.guid = guid;
            this.uid = uid;
        }
    }

    /**
     * A message from one user to another (guids): type TZLX (1 system, 2 from a user), its
     * parameters TZCS, text TZNR and time TZSJ.
     */
    public static class Message {
        public final int id;
        public final String from;
        public final String to;
        public final int type;
        public final String params;
        public final String text;
        public final String time;

        Message(int id, String from, String to, int type, String params, String text, String time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.params = params;
            this.text = text;
            this.time = time;
        }
    }

    /** One user following another: the follower's remark (KHBZ) for them and the time (TJSJ). */
    public static class Follow {
        public volatile String remark;
        public final String time;

        Follow(String remark, String time) {
            this.remark = remark;
            this.time = time;
        }
    }

    /** Follows by "follower guid|followed guid". */
    public final Map<String, Follow> follows = new ConcurrentHashMap<>();

    /** Follows (or, when already following, renames) another user. */
    public Follow follow(String from, String to, String remark) {
        Follow f = follows.computeIfAbsent(from + "|" + to, k -> new Follow("", time(null)));
        if (remark != null) {
            f.remark = remark;
        }
        return f;
    }

    /** How a sees b (GZBZ): 0 none, 1 friends (both follow), 2 a follows b, 3 b follows a. */
    public int relation(String a, String b) {
        boolean ab = follows.containsKey(a + "|" + b);
        boolean ba = follows.containsKey(b + "|" + a);
        return ab && ba ? 1 : ab ? 2 : ba ? 3 : 0;
    }

    /** Every message sent, oldest first (MSGID is its place + 1). */
    public final List<Message> messages = new ArrayList<>();

    public Message send(String from, String to, int type, String params, String text) {
        synchronized (messages) {
            Message m = new Message(messages.size() + 1, from, to, type, params, text, time(null));
            messages.add(m);
            return m;
        }
    }

    /** Every reading saved, oldest first. */
    public final List<Reading> readings = new ArrayList<>();
    /** Users by guid. */
    public final Map<String, User> users = new ConcurrentHashMap<>();

    /** The user of a guid, made on first use. */
    public synchronized User user(String guid) {
        String key = guid == null ? "" : guid;
        return users.computeIfAbsent(key, k -> new User(k, String.valueOf(10001 + users.size())));
    }

    /** The user with a uid, or null. */
    public User byUid(String uid) {
        for (User u : users.values()) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Saves a reading from a request's parameters as method 2011 sends them: guid, iSJLX, iSBLX,
     * iXM, dtTime (now when absent) and the values under their own keys.
     */
    public Reading saveReading(Map<String, String> p) {
        Map<String, String> values = new TreeMap<>(p);
        for (String k : new String[] {"method", "guid", "iSJLX", "iSBLX", "iXM", "dtTime", "sType", "sSubject", "sUpdateKey"}) {
            values.remove(k);
        }
        String sblx = p.get("iSBLX");
        Reading r = new Reading(p.get("guid") == null ? "" : p.get("guid"), Integer.parseInt(p.get("iSJLX")),
                sblx == null || sblx.isEmpty() ? 0 : Integer.parseInt(sblx), time(p.get("dtTime")), values);
        synchronized (readings) {
            readings.add(r);
        }
        return r;
    }

    /** A user's readings of one data type, newest first. */
    public List<Reading> readings(String guid, int sjlx) {
        List<Reading> out = new ArrayList<>();
        synchronized (readings) {
            for (Reading r : readings) {
                if (r.sjlx == sjlx && r.guid.equals(guid == null ? "" : guid)) {
                    out.add(r);
                }
            }
        }
        out.sort((a, b) -> b.time.compareTo(a.time));
        return out;
    }

    /** A date or time as sent ("yyyy-MM-dd", "yyyy-MM-dd HH:mm" or full) made "yyyy-MM-dd HH:mm:ss"; now when empty. */
    public static String time(String t) {
        if (t == null || t.trim().isEmpty()) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
        t = t.trim().replace('/', '-');
        return t.length() >= 19 ? t.substring(0, 19) : t + "2000-01-01 00:00:00".substring(Math.min(t.length(), 19));
    }

    /** Media and photos by id. */
    public final Map<String, Media> media = new ConcurrentHashMap<>();
    /** The photo id of each user (guid), set by a photo upload. */
    public final Map<String, String> userPhoto = new ConcurrentHashMap<>();
    /** Until something newer is published, the release is the app's own version. */
    public volatile Release release = new Release(145, "4.3.19", "", new byte[0]);

    public String addMedia(String owner, String type, String base64) {
        String id = UUID.randomUUID().toString().replace("-", "");
        media.put(id, new Media(owner, type, base64.replaceAll("\\s", "")));
        return id;
    }
}
