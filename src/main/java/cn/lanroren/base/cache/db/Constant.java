/*
 * Names of the two SQLite tables used by the cache helpers.
 */
package cn.lanroren.base.cache.db;

public class Constant {
	public static String TABLE_CACHE = "Cache";
	public static String TABLE_EXT_USER = "ExtUser";
}
