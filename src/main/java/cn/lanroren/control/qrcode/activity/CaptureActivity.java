/*
 * Scans a QR code from the camera preview and returns its text. The camera is opened in onResume,
 * after a runtime permission request when one is needed, and released in onPause. The preview
 * starts once both the camera and the surface exist, whichever comes second. Each frame is
 * requested with a one-shot callback and decoded on a background HandlerThread, and the outcome is
 * handled back on the UI thread: a result finishes the activity with the extra "result", and no
 * result requests the next frame.
 */
package cn.lanroren.control.qrcode.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码：解码摄像头预览帧，得到文字后以 extra "result" 返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code for the camera permission request.
     */
    private static final int REQUEST_CAMERA = 1;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Set while a frame is being decoded, so an extra callback cannot queue a second decode.
     */
    private boolean decoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        layout.addView(surfaceView);
        TextView hint = new TextView(this);
        hint.setText("将二维码放入框内，即可自动扫描");
        hint.setTextColor(0xFFFFFFFF);
        layout.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
        // Surface callbacks drive startPreview, because the camera may be ready before the surface
        // is.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh decode thread is created on each resume, because onPause quits the previous one.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // Runtime permission applies from API 23; below that, the manifest grant is enough.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result when the request is dismissed, closes the scanner.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame is delivered to a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Quitting drops decode tasks that have not started. A decode that is already running
        // still posts its result, which is why the UI callback checks camera for null.
        decodeThread.quit();
        super.onPause();
    }

    private void openCamera() {
        // After a grant, both onRequestPermissionsResult and onResume can reach this; the second
        // call does nothing.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera. It throws when the camera is busy
            // or unavailable and returns null when there is no back camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            finish();
            return;
        }
        if (camera == null) {
            finish();
            return;
        }
        // Rotates the displayed preview 90 degrees for portrait; the frame data handed to decode
        // is not rotated.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        // Continuous-picture focus is used only when the camera lists it; otherwise the default
        // mode stays.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        startPreview();
    }

    private void startPreview() {
        // Called from both openCamera and surfaceCreated, and it returns early until the other one
        // has also happened.
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            finish();
            return;
        }
        camera.startPreview();
        // A one-shot callback delivers a single frame; the next frame is requested after each
        // failed decode.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Restarting the preview waits for a new surfaceCreated.
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Skips frames that arrive while a decode is still running.
        if (decoding) {
            return;
        }
        // The preview size is read on the UI thread and captured for the decode task.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decoding = true;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the UI thread, the same thread that tests it in
                        // onPreviewFrame.
                        decoding = false;
                        if (text != null) {
                            Intent intent = new Intent();
                            intent.putExtra("result", text);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /** 解码一帧预览（YUV，前 width*height 字节为亮度），没有二维码时返回 null */
    public static String decode(byte[] data, int width, int height) {
        // Uses the whole frame as the scan area, with no crop and no mirroring; only the luminance
        // plane is read.
        LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // TRY_HARDER spends more time per frame for better detection, and CHARACTER_SET decodes
        // byte-mode text as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
