/*
 * Helpers for files: resolving an image Uri to a path, reading an extension, creating folders and
 * files, and deleting a folder's files.
 */
package cn.lanroren.base.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class SFFileUtil {

    /** The file path behind a picked or captured image: file:// as is, content:// through MediaStore. */
    public static String getPhotoPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Reads the MediaStore DATA column of the first row; null when there is no cursor or no
        // row.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /** The extension with its dot, lower case (".jpg"); "" when there is none. */
    public static String GetExt(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // Example: "IMG.JPG" gives ".jpg"; a null path or one with no dot gives "".
        return dot < 0 ? "" : path.substring(dot).toLowerCase();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static File creatDir(String path) {
        File dir = new File(path);
        // Also creates missing parents; the File is returned whether or not that succeeded.
        dir.mkdirs();
        return dir;
    }

    public static File creatFile(String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // An existing file is kept as it is.
        file.createNewFile();
        return file;
    }

    /** Deletes the files directly inside dir; the folder stays. */
    public static void DelFileInDIR(String dir) {
        // listFiles is null when dir is not a readable folder; subfolders are left untouched.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }
}
