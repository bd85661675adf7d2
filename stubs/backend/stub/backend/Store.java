// Backend stand-in: the in-memory data the stand-in server holds (what the app saved, and the
// data a real service would hold, such as the latest release). Each area keeps its tables here.
package stub.backend;

import java.util.Map;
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

    /** Media and photos by id. */
    public final Map<String, Media> media = new ConcurrentHashMap<>();
    /** The photo id of each user (guid), set by a photo upload. */
    public final Map<String, String> userPhoto = new ConcurrentHashMap<>();
    /** Until something newer is published, the release is the app's own version. */
    public volatile Release release = new Release(145, "4.3.19", "", new byte[0]);

    public String addMedia(String owner, String type, String base64) {
        return addMedia(owner, type, base64, "");
    }

    /** An uploaded file's id keeps the extension of its name, such as ".jpg" or ".pdf". */
    public String addMedia(String owner, String type, String base64, String fileName) {
        int dot = fileName.lastIndexOf('.');
        String id = UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : fileName.substring(dot));
        media.put(id, new Media(owner, type, base64.replaceAll("\\s", "")));
        return id;
    }
}
