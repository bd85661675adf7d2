package cn.lanroren.base.cache.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.lanroren.base.cache.memory.SFBitMapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Pictures kept as files in the app's cache folder, one folder per format. Each picture read or
 * added also goes into the memory cache SFBitMapCache under the same key.
 */
public class SFFileBitMapCache {
	private static final HashMap<String, SFFileBitMapCache> instances = new HashMap<String, SFFileBitMapCache>();
	private final File dir;

	private SFFileBitMapCache(Context context, String format) {
		dir = new File(context.getApplicationContext().getCacheDir(), format);
	}

	public static synchronized SFFileBitMapCache getInstance(Context context, String format) {
		SFFileBitMapCache cache = instances.get(format);
		if (cache == null) {
			cache = new SFFileBitMapCache(context, format);
			instances.put(format, cache);
		}
		return cache;
	}

	/** Null when nothing is stored under key. */
	public Bitmap getCache(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			SFBitMapCache.getInstance().addCache(key, bitmap);
		}
		return bitmap;
	}

	/** Stores the picture given as Base64 text under key; suffix is the picture type (".png"). */
	public void addCache(String key, String suffix, String base64) {
		byte[] data = Base64.decode(base64, Base64.DEFAULT);
		// the system may clear the cache folder at any time
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			SFBitMapCache.getInstance().addCache(key, bitmap);
		}
	}
}
