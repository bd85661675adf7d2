/*
 * Keeps one process-wide LRU cache of bitmaps keyed by string. Entries are sized by their byte
 * count, so Constant.MemoCacheSize acts as a byte budget.
 */
package cn.lanroren.base.cache.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

import cn.lanroren.base.util.Constant;

public class SFBitMapCache {
	private static SFBitMapCache instance;
	private LruCache<String,Bitmap> cache;
	private SFBitMapCache(){
		cache=new LruCache<String, Bitmap>(Constant.MemoCacheSize){

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return 	bitmapSize(key,value);
			}
			
			protected int bitmapSize(String key, Bitmap value){
				return value.getByteCount();
		    }
			
		};
	}
	public static SFBitMapCache getInstance(){
		if(instance==null){
			instance=new SFBitMapCache();
		}
		return instance;
	}
	public void addCache(String key,Bitmap bitmap){
		// The lookup also marks an existing entry as recently used. A second add for the same key
		// is ignored and keeps the first bitmap.
		if(getCache(key)==null){
			cache.put(key, bitmap);
		}
	}
	public Bitmap getCache(String key){
	    return 	cache.get(key);
	}
}
