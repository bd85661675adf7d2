/*
 * Tests SFAccessQueue against a stub backend that is started once for the class. Each request is
 * queued with a Reply listener, and the test then blocks in Backend.await until that listener has
 * recorded a value or an error. The tests cover several cases: a text call that carries two
 * request lines and gets an array back, date-based caching, revalidation with a stored UpdateKey,
 * failure while the backend is stopped, and a media save followed by a fetch. Backend.calls() is
 * the log of request queries, and the tests use it to count how many requests really reached the
 * backend.
 */
package cn.lanroren.base.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import cn.lanroren.base.cache.db.SFStringCache;
import cn.lanroren.base.cache.file.SFFileBitMapCache;
import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFEncryptionUtil;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.Backend;

/**
 * Native graphics mode makes Bitmap compression and decoding produce real pixels, which
 * savedMediaComesBack depends on when it checks a pixel's colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SFAccessQueueTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once for the whole class. noServerReportsFailureAndDropsTheExpiredRow stops the
        // backend and starts it again in its finally block, so the other tests still have it.
        Backend.start();
    }

    /**
     * Captures either the success value or the failure text and then sets done last. Backend.await
     * polls done, so the test reads value or error only after one of the callbacks has finished.
     */
    static class Reply extends SFResonseListener {
        Object value;
        String error;
        boolean done;

        @Override
        protected void onSuccess(Object object) {
            value = object;
            done = true;
        }

        @Override
        protected void onFailure(String error) {
            this.error = error;
            done = true;
        }
    }

    /**
     * Queues a text request under the given field name, query string and cache policy, and waits
     * until the listener has been called. The reply is returned whether the request succeeded or
     * failed, so callers read value or error themselves.
     */
    private Reply text(String field, String url, String policy) {
        Reply reply = new Reply();
        SFAccessQueue.getInstance().setOnTextCall(field, context, url, policy, true, true, reply);
        Backend.await(() -> reply.done);
        return reply;
    }

    @Test
    public void textCallsReachTheBackendAndComeBack() throws Exception {
        String data = Base64.encodeToString("photo".getBytes(), Base64.NO_WRAP);
        // The Base64 text is URL-encoded because it travels inside a query string, where '+', '/'
        // and '=' would otherwise be misread.
        JSONObject saved = (JSONObject) text("save", "method=2018&guid=g1&aData=" + URLEncoder.encode(data, "UTF-8"), "").value;
        assertTrue(saved.getBoolean("Result"));
        // Value holds the new photo id, which the next request uses to read the photo back.
        String id = saved.getString("Value");

        // two lines in one call are answered by an array, in order
        JSONArray both = (JSONArray) text("get", "method=2019&guid=g1&sPhotoId=" + id + "\r\nmethod=2019&guid=g1&sPhotoId=none", "").value;
        // Answers keep the order of the request lines: the first holds the saved data, and the
        // second, for the id "none", has Result false.
        assertEquals(data, both.getJSONObject(0).getString("Value"));
        assertTrue(!both.getJSONObject(1).getBoolean("Result"));
    }

    @Test
    public void datePolicyServesTheCacheUntilExpiry() throws Exception {
        // The media is placed straight into the backend's store, so the first advert request has
        // to fetch it over the network.
        String id = Backend.store().addMedia("g2", "image", "AAAA");
        String url = "method=2017&sMediaId=" + id;
        // The first call fetches the media and caches it under this policy. The identical second
        // call is served from the cache, so the backend logs the query only once.
        assertEquals("AAAA", ((JSONObject) text("advert", url, "20240101CacheAdvert").value).getString("Value"));
        assertEquals("AAAA", ((JSONObject) text("advert", url, "20240101CacheAdvert").value).getString("Value"));
        // frequency counts exact matches, so requests with extra parameters would not be counted
        // here.
        assertEquals(1, Collections.frequency(Backend.calls(), url));

        // an expired row is fetched again
        SFStringCache.addCache(context, SFEncryptionUtil.MD5("advert" + url), "", "{\"Result\":true,\"Value\":\"old\"}", "2000-01-01");
        // The row written just above, keyed by the MD5 of field name plus query, is dated
        // 2000-01-01 and has therefore expired. This call goes to the backend again, which raises
        // the count to 2 and returns AAAA instead of "old".
        assertEquals("AAAA", ((JSONObject) text("advert", url, "20240101CacheAdvert").value).getString("Value"));
        assertEquals(2, Collections.frequency(Backend.calls(), url));
    }

    @Test
    public void updateKeyPolicyRevalidatesWithTheStoredKey() throws Exception {
        String id = Backend.store().addMedia("g3", "image", "BBBB");
        String url = "method=2017&sMediaId=" + id;
        // The first call stores the reply together with its UpdateKey. The second call sends that
        // key back as sUpdateKey, which the assertion below finds in the backend's log.
        JSONObject first = (JSONObject) text("keyed", url, "UpdateKey").value;
        JSONObject second = (JSONObject) text("keyed", url, "UpdateKey").value;
        assertTrue(Backend.calls().contains(url + "&sUpdateKey=" + first.getString("UpdateKey")));
        // the backend answered 4001 (unchanged), so the listener got the stored copy
        assertEquals(first.toString(), second.toString());
    }

    @Test
    public void noServerReportsFailureAndDropsTheExpiredRow() throws Exception {
        // Built the same way the queue names its cache rows: the MD5 of the field name followed by
        // the query.
        String cacheName = SFEncryptionUtil.MD5("down" + "method=2017&sMediaId=x");
        // Seeds an expired row, so the request below has to go to the network.
        SFStringCache.addCache(context, cacheName, "", "{\"Result\":true}", "2000-01-01");
        // With the backend stopped the request cannot connect, so it reaches the failure path.
        Backend.stop();
        try {
            Reply reply = text("down", "method=2017&sMediaId=x", "20240101CacheDown");
            // After the failure the listener receives the queue's timeout message, and the expired
            // row is removed instead of being served.
            assertEquals("网络连接超时，请稍候再试", reply.error);
            assertNull(SFStringCache.getCache(context, cacheName));
        } finally {
            // Restarting in finally keeps the backend up for the other tests even when an
            // assertion above fails.
            Backend.start();
        }
    }

    @Test
    public void savedMediaComesBack() throws Exception {
        // An 8 by 6 red bitmap saved as PNG. PNG is lossless, so the exact colour can be checked
        // after the round trip.
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);

        Reply saved = new Reply();
        SFAccessQueue.getInstance().setOnSaveMedia(".image", "BASE64", context,
                "method=2016&guid=g4&sMediaType=image&sCode=base64", ".png", true, true, png.toByteArray(), saved);
        Backend.await(() -> saved.done);
        String id = ((JSONObject) saved.value).getString("Value");
        // Saving also writes the image into the local image file cache under the returned id plus
        // ".image".
        assertNotNull(SFFileBitMapCache.getInstance(context, Constant.FORMAT_IMAGE).getCache(id + ".image"));

        // fetched under a name no cache holds, so it comes from the backend
        Reply got = new Reply();
        // The cache name "copy" plus the id matches no stored file, so the image has to be
        // downloaded and decoded into a Bitmap.
        SFAccessQueue.getInstance().setOnGetMedia(".image", id, context,
                "method=2017&guid=g4&sMediaId=" + id + "&sMediaType=image&sCode=base64", ".png", "copy" + id, true, true, got);
        Backend.await(() -> got.done);
        Bitmap back = (Bitmap) got.value;
        assertEquals(8, back.getWidth());
        // A width of 8 and a red pixel show that the bytes came back intact.
        assertEquals(Color.RED, back.getPixel(3, 3));
        // Only the start of each logged query is compared, up to the media id.
        assertTrue(Backend.calls().stream().anyMatch(c -> c.startsWith("method=2017&guid=g4&sMediaId=" + id)));
    }
}
