/*
 * Decodes, scales, masks, encodes and saves bitmaps, and renders views or lists of bitmaps into
 * new ones. File and Base64 decodes run twice: first for the size only, then subsampled by
 * sampleFor to stay under a pixel budget. getMaxImage and SaveThumbnail then scale the result with
 * zoomBitmap. The combineBitmap forms size the output with stack, paint a background, then place
 * the inputs with draw.
 */
package cn.lanroren.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class SFBitMapUtil {
    /**
     * Matched against the lower-cased text after the last dot.
     */
    private static final List<String> IMAGE_EXTS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "image");
    /**
     * Longest side of a thumbnail in pixels; SaveThumbnail's decode budget is 200*200*4 = 160000
     * pixels.
     */
    private static final int THUMB_SIZE = 200;

    public static Bitmap zoomBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Factors apply per axis: 0.5 on a 400x300 bitmap gives 200x150.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Half the shorter side rounds the ends fully: a square becomes a circle, and 200x100
        // becomes a pill of radius 50.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // Set only after the mask is drawn, because SRC_IN keeps source pixels just where the mask
        // is already opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }

    /** Null when the asset is missing. */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        // decodeStream also gives null for data it cannot decode.
        try (InputStream in = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Smallest power-of-two sample size that keeps width*height within maxPixels. */
    private static int sampleFor(BitmapFactory.Options bounds, int maxPixels) {
        int sample = 1;
        // Longs keep width*height from overflowing. Example: 4000x3000 with maxPixels 1000000
        // tries 1 (12000000), then 2 (3000000), then 4 (750000), and returns 4.
        while ((long) bounds.outWidth * bounds.outHeight / ((long) sample * sample) > maxPixels) {
            sample *= 2;
        }
        return sample;
    }

    /** Decodes a file with at most maxPixels pixels; null when it is not a readable image. */
    public static Bitmap GetSafeBitmap(String path, int maxPixels) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleFor(opts, maxPixels);
        // Reset before the second pass, which would otherwise again return only the bounds.
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Decodes Base64 image data with at most maxPixels pixels. */
    public static Bitmap GetSafeBitmapBy64(String base64, int maxPixels) {
        // Malformed Base64 throws IllegalArgumentException here instead of yielding null.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = sampleFor(opts, maxPixels);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /** Loads an image with its longer side cut to maxLength, re-encoded as JPEG at quality. */
    public static Bitmap getMaxImage(String path, int maxLength, int quality) {
        // A budget of four times maxLength squared means subsampling alone never brings the longer
        // side below maxLength. Example: with maxLength 1000, a 4000x3000 file decodes at sample 2
        // as 2000x1500, then zooms by 0.5 to 1000x750.
        Bitmap bitmap = GetSafeBitmap(path, maxLength * maxLength * 4);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxLength) {
            float scale = maxLength / (float) longer;
            bitmap = zoomBitmap(bitmap, scale, scale);
        }
        // The JPEG round trip applies the quality loss to the returned bitmap and drops
        // transparency.
        byte[] data = compressPic(bitmap, quality);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap GetLocalPic(String dir, String fileName) {
        File file = new File(dir, fileName);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** Makes the view's height the given share of the screen width. */
    public static void SetImageHeight(View view, double ratio) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Based on screen width: 1080 px at ratio 0.5 gives 540. The view must already have layout
        // params.
        lp.height = (int) (view.getResources().getDisplayMetrics().widthPixels * ratio);
        view.setLayoutParams(lp);
    }

    public static byte[] compressPic(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    /** Saves under Constant.RootDir + subDir. */
    public static void savaCacheBitmap(String fileName, Bitmap.CompressFormat format, Bitmap bitmap, String subDir) {
        // Joined as plain strings, so the separator between RootDir and subDir must be in one of
        // them.
        save(bitmap, new File(Constant.RootDir + subDir, fileName), format);
    }

    /** Saves as PNG for a ".png" name, else as JPEG. */
    public static void savePic(Bitmap bitmap, String dir, String fileName) {
        // Case is ignored, so "A.PNG" is saved as PNG; any other name becomes JPEG.
        save(bitmap, new File(dir, fileName), fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
    }

    private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // False when compress fails or writing throws; the try block closes the stream.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** True for an image suffix or file name (".png", "jpg", "x.image", ...). */
    public static boolean IsImage(String name) {
        if (name == null) {
            return false;
        }
        // With no dot the whole name is tested, so a bare "png" also counts.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return IMAGE_EXTS.contains(ext);
    }

    /** The file name without folder and extension. */
    public static String GetFileName(String path) {
        // Only '/' separates folders: "/a/b/c.tar.gz" gives "c.tar".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** Writes srcDir/name.image as a small dstDir/name.thumb2. */
    public static void SaveThumbnail(String srcDir, String dstDir, String name) {
        // srcDir is joined without a separator, so it must end with one.
        Bitmap bitmap = GetSafeBitmap(srcDir + name + ".image", THUMB_SIZE * THUMB_SIZE * 4);
        if (bitmap != null) {
            // Capped at 1, so the image is never enlarged. Example: 1600x1200 decodes at sample 4
            // as 400x300, then scales by 0.5 to 200x150.
            float scale = Math.min(1f, THUMB_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            savePic(zoomBitmap(bitmap, scale, scale), dstDir, name + "." + Constant.FORMAT_THUMB2);
        }
    }

    /** Renames src to dst, or copies it when keepSource is set. */
    public static boolean MovePIC(String src, String dst, boolean keepSource) {
        File from = new File(src);
        File to = new File(dst);
        if (!keepSource) {
            // Failure, such as a move across file systems, shows up as false rather than as an
            // exception.
            return from.renameTo(to);
        }
        try {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Draws a laid-out view into a bitmap; a ScrollView gives its whole content. */
    public static Bitmap createViewBitmap(View view) {
        // createBitmap rejects zero sizes, so a view that is not yet laid out gives a blank 1x1
        // bitmap.
        int w = Math.max(view.getWidth(), 1);
        // For a ScrollView, the first child's height covers the content beyond the visible area.
        int h = view instanceof ScrollView && ((ScrollView) view).getChildCount() > 0
                ? ((ScrollView) view).getChildAt(0).getHeight() : view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, Math.max(h, 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Stacks the bitmaps top to bottom on a background of the given colour. */
    public static Bitmap combineBitmap(List<Bitmap> bitmaps, Context context, int bgColor) {
        Bitmap out = stack(bitmaps);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(bgColor);
        draw(canvas, bitmaps);
        return out;
    }

    /** Stacks the bitmaps top to bottom over a background image stretched to fit. */
    public static Bitmap combineBitmap(List<Bitmap> bitmaps, Context context, Bitmap background) {
        Bitmap out = stack(bitmaps);
        Canvas canvas = new Canvas(out);
        if (background != null) {
            // A null source rect stretches the whole background to the output size, ignoring its
            // aspect ratio.
            canvas.drawBitmap(background, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        }
        draw(canvas, bitmaps);
        return out;
    }

    private static Bitmap stack(List<Bitmap> bitmaps) {
        // An empty list gives 1x1. Example: 300x100 and 200x50 give 300x150.
        int w = 1, h = 0;
        for (Bitmap b : bitmaps) {
            w = Math.max(w, b.getWidth());
            h += b.getHeight();
        }
        return Bitmap.createBitmap(w, Math.max(h, 1), Bitmap.Config.ARGB_8888);
    }

    private static void draw(Canvas canvas, List<Bitmap> bitmaps) {
        int top = 0;
        for (Bitmap b : bitmaps) {
            // Each bitmap is left-aligned at its natural size; in the example the second starts at
            // top 100, with background showing to its right.
            canvas.drawBitmap(b, 0, top, null);
            top += b.getHeight();
        }
    }
}
