// Backend stand-in, update area: the document at Constant.UPDATE_CHECKURL that
// cn.lanroren.base.update.SFUpdateManager reads ({"VersionCode","VersionName","Notes","Url"}),
// describing the store's release, and that release's package at DOWN/app.apk.
package stub.backend;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

class UpdateArea {

    static void install() {
        Backend.page("DOWN/CheckNew.aspx", ex -> {
            Store.Release r = Backend.store().release;
            String doc;
            try {
                doc = new JSONObject().put("VersionCode", r.versionCode).put("VersionName", r.versionName)
                        .put("Notes", r.notes).put("Url", Backend.root() + "DOWN/app.apk").toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Backend.send(ex, 200, "application/json; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
        });
        Backend.page("DOWN/app.apk", ex -> Backend.send(ex, 200, "application/vnd.android.package-archive",
                Backend.store().release.apk));
    }
}
