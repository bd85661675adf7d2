/*
 * Static facade that stores, reads and deletes named string cache entries. Each call opens the
 * shared SFDbCacheHelper database, does its work and closes it again.
 */
package cn.lanroren.base.cache.db;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

/**
 * 字符串缓存
 **/
public class SFStringCache {

    /**
     * 缓存字符串
     */
    public static void addCache(Context context, String cacheName, String updateKey, String result, String expTime) {
        SFDbCacheHelper dbCacheHelper = SFDbCacheHelper.getInstance(context);
        dbCacheHelper.open(true);
        // Deleting any existing row first turns the insert into a replace, since CacheName is the
        // primary key and a duplicate insert would fail.
        Cursor cursor = dbCacheHelper.getCache(cacheName);
        if (cursor != null && cursor.getCount() > 0) {
            dbCacheHelper.deleteCacheByName(cacheName);
        }
        if (cursor != null) {
            cursor.close();
        }
        // ExpTime is stored as given; nothing in this class checks expiry.
        dbCacheHelper.addCache(cacheName, updateKey, result, expTime);
        dbCacheHelper.close();

    }

    /**
     * 删除指定UpdateKey的缓存
     */
    public static void deleteCacheByKey(Context context, String updateKey) {
        SFDbCacheHelper dbCacheHelper = SFDbCacheHelper.getInstance(context);
        dbCacheHelper.open(true);
        dbCacheHelper.deleteCacheByKey(updateKey);
        dbCacheHelper.close();
    }

    /**
     * 删除某条字符串缓存
     */
    public static void deleteCacheByID(Context context, String cacheName) {
        SFDbCacheHelper dbCacheHelper = SFDbCacheHelper.getInstance(context);
        dbCacheHelper.open(true);
        dbCacheHelper.deleteCacheByName(cacheName);
        dbCacheHelper.close();
    }

    /**
     * 获取指定字符串缓存
     */
    public static HashMap<String, String> getCache(Context context, String cacheName) {
        HashMap<String, String> item = new HashMap<String, String>();
        SFDbCacheHelper dbCacheHelper = SFDbCacheHelper.getInstance(context);
        dbCacheHelper.open(false);
        Cursor cursor = dbCacheHelper.getCache(cacheName);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            // Columns 1 to 3 are UpdateKey, Result and ExpTime; column 0, CacheName, is already
            // known to the caller.
            item.put("UpdateKey", cursor.getString(1));
            item.put("Result", cursor.getString(2));
            item.put("ExpTime", cursor.getString(3));
            cursor.close();
            dbCacheHelper.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }

            dbCacheHelper.close();
            return null;
        }
        return item;
    }

}
