/*
 * Encodes text containing non-ASCII characters into a QR bitmap and turns it into a thresholded
 * camera-style frame. The test then requires CaptureActivity.decode to return exactly the original
 * text.
 */
package cn.lanroren.control.qrcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lanroren.control.qrcode.activity.CaptureActivity;
import cn.lanroren.control.qrcode.encoding.EncodingHandler;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    @Test
    public void encodedQrCodeDecodesBackToItsText() throws Exception {
        String text = "https://www.portal.example/QR/1?act=BSXQ&bsid=12&gpbz=1&isorg=0 比赛";
        Bitmap bitmap = EncodingHandler.createQRCode(text, 350);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // a camera preview frame: the luminance plane first
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            // The low byte of each pixel is its blue channel. Thresholding it at 127 turns each
            // pixel into luminance 0 or 255.
            frame[i] = (byte) ((pixels[i] & 0xff) > 127 ? 255 : 0);
        }
        assertEquals(text, CaptureActivity.decode(frame, width, height));
    }
}
