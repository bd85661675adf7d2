// Backend stand-in: the in-memory data the stand-in server holds (what the app saved, and the
// data a real service would hold, such as the latest release). Each area keeps its tables here.
package stub.backend;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /** A registered user; the service keeps only the hash of the password. */
    public static class User {
        public final String name;
        /** The user's key in every call after login. */
        public final String guid = UUID.randomUUID().toString();
        public final int customerId;
        public String passwordHash;
        public String nickname = "";
        public int sex;
        public String birthdate = "";
        public String mobile = "";

        User(String name, int customerId, String passwordHash) {
            this.name = name;
            this.customerId = customerId;
            this.passwordHash = passwordHash;
        }
    }

    /** A function of the organisation's menu (1202): a module or a home-page card. */
    public static class Module {
        public final int id;
        public final String group;
        public final String key;
        public final String name;
        /** Media id of its icon. */
        public String icon = "";

        public Module(int id, String group, String key, String name) {
            this.id = id;
            this.group = group;
            this.key = key;
            this.name = name;
        }
    }

    /** A dated look of the app (1201): type 1 is the splash picture, a media id. */
    public static class Theme {
        public final int type;
        public final String from;
        public final String to;
        public final String params;
        public final String mediaId;
        /** When it was published, as the GXSJ stamps the app keeps. */
        public final int stamp;

        public Theme(int type, String from, String to, String params, String mediaId, int stamp) {
            this.type = type;
            this.from = from;
            this.to = to;
            this.params = params;
            this.mediaId = mediaId;
            this.stamp = stamp;
        }
    }

    /** The organisation's themes. */
    public final List<Theme> themes = new CopyOnWriteArrayList<>();
    /** Users by user name. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Open login handshakes (1000): authcode by loginid. */
    public final Map<String, String> logins = new ConcurrentHashMap<>();
    /** Signed-in sessions: the user of each guid. */
    public final Map<String, User> sessions = new ConcurrentHashMap<>();
    /** The organisation's functions, in menu order. */
    public final List<Module> modules = new CopyOnWriteArrayList<>();
    /** Home-page banners (1203) as the service lists them. */
    public final List<Map<String, String>> adverts = new CopyOnWriteArrayList<>();

    /**
     * Registers a user; the password is hashed as the app hashes it (SHA-1, upper-case hex,
     * no dashes).
     */
    public User addUser(String name, String password) {
        User user = new User(name, 10000 + users.size() + 1, Backend.sha(password));
        users.put(name, user);
        return user;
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
