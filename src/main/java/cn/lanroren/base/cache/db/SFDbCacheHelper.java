/*
 * Holds one process-wide handle to the local SQLite database and runs raw operations on the Cache
 * and ExtUser tables. The cache methods use whatever database the last open call set, so a caller
 * must call open first and close afterwards, as SFStringCache does. The ExtUser methods open and
 * close the database themselves.
 */
package cn.lanroren.base.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class SFDbCacheHelper {
	private static SFDbCacheHelper instance;
	private SFDbCacheOpenHelper openHelper;
	private SQLiteDatabase database;

	private Context context;

	private SFDbCacheHelper(Context context) {
		this.context = context;
	}

	/**
	 * The Context from the first call is kept; contexts passed later are ignored.
	 */
	public static SFDbCacheHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SFDbCacheHelper(context);
		}
		return instance;
	}

	/**
	 * Returns true only when insert yields a row id. A failed insert, such as a second row with an
	 * existing CacheName primary key, or a thrown exception gives false.
	 */
	public boolean addCache(String cacheName, String updateKey, String result,
			String expTime) {
		boolean b = false;
		ContentValues values = new ContentValues();
		values.put("CacheName", cacheName);
		values.put("UpdateKey", updateKey);
		values.put("Result", result);
		values.put("ExpTime", expTime);

		long insertID = -1;
		try {
			insertID = database.insert(Constant.TABLE_CACHE, null, values);
		} catch (Exception e) {
		}

		if (insertID != -1) {
			b = true;
		}

		return b;

	}

	/**
	 * Inserts only when getExt_User finds no row for uid, leaving an existing row unchanged.
	 * getExt_User closes the database, so it is reopened for writing here.
	 */
	public void addExt_User(Context context, String uid, String nicename,
			String sHeadPhotoUrl) {
		// 检查ID是否存在
		HashMap<String, String> hmProvince = getExt_User(context, uid);
		if (null == hmProvince) {// 如果为空插入
			ContentValues values = new ContentValues();
			values.put("UID", uid);
			values.put("NiceName", nicename);
			values.put("PHOTO", sHeadPhotoUrl);

			try {
				open(true);
				database.insert(Constant.TABLE_EXT_USER, null, values);

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close();
			}
		}
	}

	public void close() {
		database.close();
	}

	/**
	 * Returns false only when delete throws; deleting zero rows still returns true.
	 */
	public boolean deleteCacheByKey(String updateKey) {
		boolean b = true;
		String[] conditions = new String[1];
		conditions[0] = updateKey;
		try {
			database.delete(Constant.TABLE_CACHE, "UpdateKey=?", conditions);
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	public boolean deleteCacheByName(String cacheName) {
		boolean b = true;
		String[] conditions = new String[1];
		conditions[0] = cacheName;
		try {
			database.delete(Constant.TABLE_CACHE, "CacheName=?", conditions);
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	/**
	 * The returned cursor must be closed by the caller while the database is still open; it is
	 * null if the query throws.
	 */
	public Cursor getCache(String cacheName) {
		Cursor cu = null;
		String where = "CacheName=?";
		try {
			cu = database.query(Constant.TABLE_CACHE, null, where,
					new String[] { String.valueOf(cacheName) }, null,
					null, null);
		} catch (Exception e) {

		}
		return cu;
	}

	// 获取本地用户信息
	public HashMap<String, String> getExt_User(Context context, String uid) {
		Cursor cu = null;
		HashMap<String, String> user = new HashMap<String, String>();
		String where = "UID=?";
		try {
			open(false);
			cu = database.query(Constant.TABLE_EXT_USER, null, where,
					new String[] { String.valueOf(uid) },
					null, null, null);
			// Columns are read by position, 0 to 2, matching UID, NiceName and PHOTO in the
			// ExtUser table definition.
			if (null != cu && 0 < cu.getCount()) {
				cu.moveToPosition(0);
				user.put("UID", cu.getString(0));
				user.put("NiceName", cu.getString(1));
				user.put("PHOTO", cu.getString(2));
				cu.close();
			} else {
				if (null != cu)
					cu.close();
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs on every path, including the early null return, so the shared database is
			// closed after each lookup.
			close();
		}
		return user;
	}

	public SFDbCacheHelper open(boolean writable) throws SQLException {
		openHelper = new SFDbCacheOpenHelper(context);
		if (writable) {
			database = openHelper.getWritableDatabase();
		} else {
			database = openHelper.getReadableDatabase();
		}

		return this;
	}
}
