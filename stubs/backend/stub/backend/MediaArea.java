// Backend stand-in, media area: the methods SFAccessQueue.setOnSaveMedia / setOnGetMedia and
// util/OtherUtil call. 2016 saves a media file (guid, sMediaType, sCode=base64, aData) and
// 2017 returns it (sMediaId, sMediaType); 2018 saves the user's photo (guid, aData) and 2019
// returns a photo (guid, sPhotoId). Ids are the store's; Value carries the id or the Base64 data.
// The pages public/media.ashx?id= and public/photo.ashx?id= (Constant.Media_URL / Photo_URL, read by
// the image loader) answer the same files as bytes.
package stub.backend;

import java.util.Map;

import org.json.JSONObject;

class MediaArea {

    static void install() {
        Backend.method(2016, p -> save(p, p.get("sMediaType")));
        Backend.method(2017, p -> get(p.get("sMediaId")));
        Backend.method(2018, p -> {
            JSONObject reply = save(p, "photo");
            if (reply.getBoolean("Result")) {
                Backend.store().userPhoto.put(p.get("guid"), reply.getString("Value"));
            }
            return reply;
        });
        Backend.method(2019, p -> get(p.get("sPhotoId")));
        for (String page : new String[] {"public/media.ashx", "public/photo.ashx"}) {
            Backend.page(page, ex -> {
                String query = ex.getRequestURI().getRawQuery();
                String id = query == null ? null : Backend.params(query).get("id");
                Store.Media media = id == null ? null : Backend.store().media.get(id);
                if (media == null) {
                    Backend.send(ex, 404, "text/plain", new byte[0]);
                } else {
                    Backend.send(ex, 200, "application/octet-stream", java.util.Base64.getMimeDecoder().decode(media.base64));
                }
            });
        }
    }

    private static JSONObject save(Map<String, String> p, String type) throws Exception {
        String data = p.get("aData");
        if (data == null || data.isEmpty()) {
            return Backend.fail("没有上传数据");
        }
        String id = Backend.store().addMedia(p.get("guid"), type, data);
        return new JSONObject().put("Result", true).put("Value", id).put("Message", "上传成功");
    }

    private static JSONObject get(String id) throws Exception {
        Store.Media media = id == null ? null : Backend.store().media.get(id);
        if (media == null) {
            return Backend.fail("文件不存在");
        }
        return new JSONObject().put("Result", true).put("Value", media.base64);
    }
}
