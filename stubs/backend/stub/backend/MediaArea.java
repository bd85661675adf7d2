// Backend stand-in, media area: the methods SFAccessQueue.setOnSaveMedia / setOnGetMedia and
// util/OtherUtil call. 2016 saves a media file (guid, sMediaType, sCode=base64, aData) and
// 2017 returns it (sMediaId, sMediaType); 2018 saves the user's photo (guid, aData) and 2019
// returns a photo (guid, sPhotoId). Ids are the store's; Value carries the id or the Base64 data.
// The pages public/media.ashx?id= and public/photo.ashx?id= (Constant.Media_URL / Photo_URL, read by
// the image loader) give a stored file's bytes. placeholder() stores a plain one-colour picture
// for seed data (icons, banners, themes).
package stub.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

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
        for (String page : new String[]{"public/media.ashx", "public/photo.ashx"}) {
            Backend.page(page, ex -> {
                String q = ex.getRequestURI().getRawQuery();
                Store.Media media = q == null ? null : Backend.store().media.get(Backend.params(q).getOrDefault("id", ""));
                if (media == null) {
                    Backend.send(ex, 404, "text/plain", new byte[0]);
                } else {
                    Backend.send(ex, 200, "image/png", Base64.getMimeDecoder().decode(media.base64));
                }
            });
        }
    }

    /** Stores a 48x48 picture of one colour (0xRRGGBB) and gives its media id. */
    static String placeholder(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Backend.store().addMedia("", "image", Base64.getEncoder().encodeToString(png.toByteArray()));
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
