/*
 * Creates and upgrades the lanroren.db SQLite schema used by SFDbCacheHelper.
 */
package cn.lanroren.base.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SFDbCacheOpenHelper extends SQLiteOpenHelper {
	public SFDbCacheOpenHelper(Context context) {
		// 当调用getWritableDatabase()或getReadableDatabase()时才会创建或打开数据库。
		/**
		 * name : 数据库名称 factory : 游标工厂，通常是空 version : 数据库版本号
		 */
		super(context, "lanroren.db", null, 8);
	}

	public String createCache() {
		StringBuffer sb = new StringBuffer();
		sb.append(" CREATE TABLE if not exists " + Constant.TABLE_CACHE
				+ " ( \n");
		// A CacheName primary key allows one row per name, which is why SFStringCache deletes
		// before inserting.
		sb.append(" CacheName varchar(32) PRIMARY KEY,\n");
		sb.append(" UpdateKey varchar(50),\n");
		sb.append(" Result varchar(500),\n");
		sb.append(" ExpTime varchar(10));\n");

		return sb.toString();
	}

	public String createExtUser() {
		StringBuffer sb = new StringBuffer();
		sb.append(" CREATE TABLE if not exists " + Constant.TABLE_EXT_USER
				+ " ( \n");
		sb.append(" UID varchar(15) PRIMARY KEY,\n");
		sb.append(" NiceName varchar(5),\n");
		sb.append(" PHOTO varchar(32));\n");

		return sb.toString();

	}

	public String dropCache() {
		StringBuffer sb = new StringBuffer();
		sb.append(" DROP TABLE IF EXISTS " + Constant.TABLE_CACHE);
		return sb.toString();
	}

	/**
	 * Runs only when the database file does not exist yet, and builds both tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createCache());
		db.execSQL(createExtUser());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from any version below 8 drops and rebuilds Cache, discarding its rows, and
		// leaves ExtUser rows in place. For example, a database at version 7 opened with version 8
		// loses its cache entries.
		if (oldVersion < 8) {
			db.execSQL(dropCache());
			db.execSQL(createCache());
		}
	}
}
