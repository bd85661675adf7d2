/*
 * Wraps a single SQLiteDatabase in a process-wide singleton and offers insert, update, delete and
 * query methods for conversation and chat rows, contacts, circle logins, band step, acts and
 * heart-rate samples, workouts and waypoints, devices, CJSSCF rows, modules and themes. Callers
 * get the instance with getInstance, then call open(boolean) to build a DataBaseOpenHelper and
 * fetch the handle that every method here shares. close releases that handle. Methods that return
 * a Cursor hand it to the caller, who must close it. Many of them return null when the query
 * throws. Most writes print exceptions and report failure as false or a -1 id, while conversation
 * writes put the parent row and its chat rows in one transaction.
 */
package cn.lanroren.anyhealth.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DataBaseHelper {
	/**
	 * 单例对象
	 */
	private static DataBaseHelper instance;

	/**
	 * 数据库对象
	 */
	private SQLiteDatabase database;

	/**
	 * Database open/upgrade helper
	 */
	private DataBaseOpenHelper openHelper;
	/**
	 * Kept from the first getInstance call and used by open to build the DataBaseOpenHelper; a
	 * Context passed to later getInstance calls is ignored.
	 */
	private Context context;

	private DataBaseHelper(Context context) {
		this.context = context;
	}

	/**
	 * 得到数据库操作助手的实例
	 */
	public static DataBaseHelper getInstance(Context context) {
		// 判断是否存在实例
		if (instance == null) {
			// Only the first call constructs the helper, so its Context is the one every later
			// open uses.
			instance = new DataBaseHelper(context);
		}
		return instance;
	}

	/***
	 * 检查联系人是否存在
	 * 
	 * @param name
	 * @param openId
	 * @return
	 */
	public boolean existContact(String name, String openId) {
		// Stays null if query throws, in which case the method answers false instead of
		// propagating the error.
		Cursor cursor = null;
		String whereClause = "Name=? AND PhoneCode=?";
		// "" + name turns a null argument into the text "null", the same way AddContact stores
		// values, so lookups and inserts stay consistent for null input.
		String whereArgs[] = { "" + name, "" + openId };
		try {
			cursor = database.query(Constant.TABLE_CONTACTS, null, whereClause,
					whereArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return exists;
	}

	/***
	 * 关闭数据库连接
	 */
	public void close() {
		// Closes the handle obtained by open; the singleton and openHelper survive, so any further
		// call needs another open(boolean) first.
		database.close();
	}

	/***
	 * 创建新的会话
	 * 
	 * @param conversation
	 * @return
	 */

	public boolean AddConversation(HashMap<String, String> conversation,
			List<HashMap<String, String>> chats) {
		// The conversation row and its chat rows share one transaction; only a thrown exception
		// skips setTransactionSuccessful and rolls all of them back.
		database.beginTransaction();
		boolean flag = true;
		// 插入会话信息
		try {
			ContentValues values = new ContentValues();
			// "" + value stores the text "null" for any missing key: a map without PHOTO yields
			// PHOTO = "null".
			values.put("UID", "" + conversation.get("UID"));
			values.put("KHNC", "" + conversation.get("KHNC"));
			values.put("KHXB", "" + conversation.get("KHXB"));
			values.put("PHOTO", "" + conversation.get("PHOTO"));
			values.put("ZHSJ", "" + conversation.get("ZHSJ"));
			values.put("ZHNR", "" + conversation.get("ZHNR"));
			values.put("WDSL", "" + conversation.get("WDSL"));
			long in_conversation = database.insert(Constant.TABLE_CONVERSATION,
					null, values);
			// insert returns the new row id or -1, so any positive value counts as success.
			if (in_conversation > 0) {
				flag = true;
			} else {
				flag = false;
			}
			// 插入会话信息之后插入聊天记录，一旦失败则不再插入
			for (int i = 0; i < chats.size(); i++) {
				values = new ContentValues();
				values.put("UID", "" + chats.get(i).get("UID"));
				values.put("MSGID", "" + chats.get(i).get("MSGID"));
				values.put("SFBZ", "" + chats.get(i).get("SFBZ"));
				values.put("TZLX", "" + chats.get(i).get("TZLX"));
				values.put("TZNR", "" + chats.get(i).get("TZNR"));
				values.put("TZCS", "" + chats.get(i).get("TZCS"));
				values.put("TZSJ", "" + chats.get(i).get("TZSJ"));

				// Once flag is false the && short-circuits, so later chats are not inserted. With
				// three chats where the second insert returns -1, the third is skipped and false
				// is returned, while the first chat and the conversation row still commit.
				if (flag && database.insert(Constant.TABLE_CHAT, null,
						values) > 0) {
					flag = true;
				} else {
					flag = false;
				}

			}
			database.setTransactionSuccessful();// 事务成功
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			database.endTransaction();
		}
		return flag;
	}

	/**
	 * 更新会话信息
	 * 
	 * @param conversation
	 * @return
	 */
	public boolean UpdateConversation(HashMap<String, String> conversation,
			List<HashMap<String, String>> chats) {
		// Same transaction pattern as AddConversation, except the conversation row is updated by
		// UID; a UID with no row makes flag false, so no chats get inserted.
		database.beginTransaction();// 开启事务机制
		boolean flag = true;
		try {
			ContentValues values = new ContentValues();
			values.put("KHNC", "" + conversation.get("KHNC"));
			values.put("KHXB", "" + conversation.get("KHXB"));
			values.put("PHOTO", "" + conversation.get("PHOTO"));
			// ZHSJ and ZHNR are written only when non-empty, so null or "" keeps the stored value.
			if (!TextUtils.isEmpty(conversation.get("ZHSJ"))) {
				values.put("ZHSJ", "" + conversation.get("ZHSJ"));
			}
			if (!TextUtils.isEmpty(conversation.get("ZHNR"))) {
				values.put("ZHNR", "" + conversation.get("ZHNR"));
			}
			// WDSL is written only when it parses to a non-zero number. "0" or an empty value
			// leaves the column unchanged. Non-numeric text throws NumberFormatException, which
			// the catch turns into false and a rolled-back transaction.
			if (!TextUtils.isEmpty(conversation.get("WDSL"))
					&& Integer.parseInt(conversation.get("WDSL")) != 0) {
				values.put("WDSL", "" + conversation.get("WDSL"));
			}
			String whereClauses = "UID=?";
			String whereArgs[] = { conversation.get("UID") };
			// 更新会话信息
			int flag1 = database.update(Constant.TABLE_CONVERSATION, values,
					whereClauses, whereArgs);
			if (flag1 > 0) {
				flag = true;
			} else {
				flag = false;
			}
			// 更新会话信息之后插入聊天记录，一旦失败则不再插入
			for (int i = 0; i < chats.size(); i++) {
				values = new ContentValues();
				values.put("UID", "" + chats.get(i).get("UID"));
				values.put("MSGID", "" + chats.get(i).get("MSGID"));
				values.put("SFBZ", "" + chats.get(i).get("SFBZ"));
				values.put("TZLX", "" + chats.get(i).get("TZLX"));
				values.put("TZNR", "" + chats.get(i).get("TZNR"));
				values.put("TZCS", "" + chats.get(i).get("TZCS"));
				values.put("TZSJ", "" + chats.get(i).get("TZSJ"));

				if (flag && database.insert(Constant.TABLE_CHAT, null,
						values) > 0) {
					flag = true;
				} else {
					flag = false;
				}

			}
			database.setTransactionSuccessful();// 事务成功
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			database.endTransaction();
		}
		return flag;
	}

	/**
	 * 删除某个会话,也可以清空所有会话
	 * 
	 * @param uid 会话对象的ID，为null时清空所有会话
	 * @return
	 */
	public boolean deleteConversation(String uid) {
		// A null uid leaves whereClause and whereArgs null, which makes both deletes clear their
		// whole tables.
		String whereClause = null;
		String whereArgs[] = null;
		boolean flag = true;
		database.beginTransaction();
		if (uid != null) {
			whereClause = " UID=? ";
			whereArgs = new String[] { uid };
		}
		try {
			// 删除会话表信息
			database.delete(Constant.TABLE_CHAT, whereClause, whereArgs); // 删除聊天记录
			database.delete(Constant.TABLE_CONVERSATION, whereClause,
					whereArgs); // 删除会话
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			database.endTransaction();
		}
		return flag;
	}

	/**
	 * 删除某个会话下的一条聊天记录
	 * 
	 * @param uid 聊天对象的ID
	 * @param msgId 消息ID
	 * @return 是否删除了该条记录
	 */
	public boolean deleteChat(String uid, int msgId) {
		boolean flag = false;
		try {
			// msgId is bound as its decimal string; the result is true only when a row matched
			// both UID and MSGID.
			flag = database.delete(Constant.TABLE_CHAT, "UID=? AND MSGID=?",
					new String[] { uid, String.valueOf(msgId) }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 获取指定条数的聊天记录
	 * 
	 * @param uid 聊天对象的ID
	 * @param offset 从哪一条开始
	 * @param limit 限制返回的数量，为0时不限制
	 * @return
	 */
	public Cursor getChat(String uid, int offset, int limit) {
		Cursor cursor = null;
		String selection = "UID=?";
		String selectionArgs[] = { "" + uid };
		String orderBy = " MSGID DESC";
		// Passed as SQLite's LIMIT clause, where "offset,count" skips offset rows and then returns
		// count rows. Offset 20 with limit 10 yields the 21st to 30th rows, newest MSGID first.
		String _limit = offset + "," + limit;// offset 从第几条开始limit 限制查询的条数
		try {
			// limit 0 drops the LIMIT clause entirely, so offset is ignored as well and every chat
			// row for the uid comes back.
			if(limit == 0)
			cursor = database.query(Constant.TABLE_CHAT, null, selection, selectionArgs,
					null, null, orderBy);
			else
				cursor = database.query(Constant.TABLE_CHAT, null, selection, selectionArgs,
						null, null, orderBy,_limit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 获取聊天记录数量
	 * 
	 * @return
	 */
	public Cursor getChatCount(String uid) {

		// Yields one row with one column, read after moveToFirst; it has no try/catch, so SQL
		// errors reach the caller.
		return database.rawQuery("SELECT COUNT(*) FROM " + Constant.TABLE_CHAT
				+ " WHERE UID=?", new String[] { uid });
	}

	/**
	 * 获得有未读消息的会话
	 * 
	 * @return
	 */
	public Cursor getUnReadConversation() {
		Cursor cursor = null;
		String orderBy = "ZHSJ DESC";
		// Only conversations whose WDSL compares greater than zero are returned, ordered by ZHSJ
		// descending as stored.
		String whereClause = "WDSL>0"; // 未读大于0的
		try {
			cursor = database.query(Constant.TABLE_CONVERSATION, null,
					whereClause, null, null, null, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 返回所有的会话
	 * 
	 * @return
	 */
	public Cursor getConversation() {

		Cursor cursor = null;
		String orderBy = "ZHSJ DESC";
		try {
			cursor = database.query(Constant.TABLE_CONVERSATION, null, null,
					null, null, null, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Returns the conversation rows for uid, or null if the query throws; a null uid is matched as
	 * the text "null".
	 */
	public Cursor getOneConversation(String uid) {
		Cursor cursor = null;
		String whereClause = "";
		whereClause += "UID = ?";
		String whereArgs[] = { "" + uid };
		try {
			cursor = database.query(Constant.TABLE_CONVERSATION, null,
					whereClause, whereArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 把会话的未读数量设置为0
	 * 
	 * @param uid
	 */
	public void resetWDSL(String uid) {
		// Failures are only printed; the caller learns neither of errors nor of whether a row was
		// updated.
		try {
			ContentValues values = new ContentValues();
			values.put("WDSL", " 0");
			String whereClauses = "UID=?";
			String whereArgs[] = { uid };
			// 更新会话信息
			database.update(Constant.TABLE_CONVERSATION, values, whereClauses,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据聊天信息的UID修改最后消息，时间
	 * 
	 * @param uid
	 * @param zhnr
	 * @param zhsj
	 */
	public void chgZHNR(String uid, String zhnr, String zhsj) {
		// Has no try/catch, so an SQLiteException from update propagates; an unknown uid silently
		// updates nothing.
		ContentValues values = new ContentValues();
		values.put("ZHSJ", "" + zhsj);
		values.put("ZHNR", "" + zhnr);
		String whereClauses = "UID=?";
		String whereArgs[] = { uid };
		// 更新会话信息
		database.update(Constant.TABLE_CONVERSATION, values, whereClauses,
				whereArgs);
	}

	/**
	 * Must run before any other method, because database stays null until then. Each call builds a
	 * new DataBaseOpenHelper and replaces database without closing the previous handle. For
	 * writable=false, getReadableDatabase normally still returns a writable handle and falls back
	 * to read-only only when writing cannot be opened.
	 */
	public DataBaseHelper open(boolean writable) throws SQLException {
		openHelper = new DataBaseOpenHelper(context);
		if (writable) {
			database = openHelper.getWritableDatabase();
		} else {
			database = openHelper.getReadableDatabase();
		}
		return this;
	}

	public boolean UpdateCircleLogin(int jlbid, String loginTime) {
		boolean success = true;
		// This lookup has no try/catch, so a missing table or other SQL error propagates out of
		// the method.
		Cursor c = database.query(Constant.TABLE_CIRCLELOGIN, null, "JLBID=?",
				new String[] { String.valueOf(jlbid) }, null, null, null);
		// Insert-or-update keyed on JLBID. The lookup matches only this jlbid, 0 included.
		boolean exists = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		if (exists) {
			ContentValues values = new ContentValues();
			String whereClauses = "JLBID=?";
			String whereArgs[] = { String.valueOf(jlbid) };
			values.put("LoginTime", "" + loginTime);
			int res = database.update(Constant.TABLE_CIRCLELOGIN, values,
					whereClauses, whereArgs);
			// Zero changed rows is reported as failure.
			if (res <= 0) {
				success = false;
			}
		} else {
			ContentValues values = new ContentValues();
			values.put("JLBID", "" + jlbid);
			values.put("LoginTime", "" + loginTime);
			long result = database.insert(Constant.TABLE_CIRCLELOGIN, null,
					values);
			if (result <= 0) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * jlbid 0 means "all rows", and any other value filters by JLBID. A row saved under JLBID 0 by
	 * UpdateCircleLogin is therefore only reachable through the full listing. jlbid is an int, so
	 * the quoted concatenation only ever inserts digits and a minus sign.
	 */
	public Cursor GetCircleLogin(int jlbid) {
		Cursor cs = null;
		if (jlbid != 0) {
			String whereClause = "JLBID='" + jlbid + "'";
			try {
				cs = database.query(Constant.TABLE_CIRCLELOGIN, null,
						whereClause, null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				cs = database.query(Constant.TABLE_CIRCLELOGIN, null, null,
						null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cs;
	}

	/**
	 * "if not exists" makes repeat calls leave an existing table and its rows untouched; all five
	 * Create methods here behave the same way.
	 */
	public void CreateFitbandStepTable() {
		String sql = "CREATE TABLE if not exists "
				+ Constant.TABLE_FITBANDSTEP
				+ "(ID integer primary key autoincrement,Flag varchar(1),Time varchar(20),Step integer)";
		database.execSQL(sql);
	}

	/**
	 * Both an insert returning -1 and a thrown exception leave result at -1, and the method then
	 * returns false.
	 */
	public boolean AddFitbandStep(String flag, String time, int step) {
		boolean flag1;
		ContentValues values = new ContentValues();
		values.put("Flag", flag);
		values.put("Time", time);
		values.put("Step", step);
		long result = -1;
		try {
			result = database.insert(Constant.TABLE_FITBANDSTEP, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == -1) {
			flag1 = false;
		} else
			flag1 = true;
		return flag1;
	}

	public void CreateFitbandActsTable() {
		String sql = "CREATE TABLE if not exists "
				+ Constant.TABLE_FITBANDACTS
				+ "(ID integer primary key autoincrement,Flag varchar(1),Time varchar(20),SleepActsValue integer)";
		database.execSQL(sql);
	}

	/**
	 * Same pattern as AddFitbandStep, writing SleepActsValue into the acts table.
	 */
	public boolean AddFitbandActs(String flag, String time, int sleepActsValue) {
		boolean flag1;
		ContentValues values = new ContentValues();
		values.put("Flag", flag);
		values.put("Time", time);
		values.put("SleepActsValue", sleepActsValue);
		long result = -1;
		try {
			result = database.insert(Constant.TABLE_FITBANDACTS, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == -1) {
			flag1 = false;
		} else
			flag1 = true;
		return flag1;
	}
	

	public void CreateFitbandHeartRatesTable() {
		String sql = "CREATE TABLE if not exists "
				+ Constant.TABLE_FITBANDHEARTRATES
				+ "(ID integer primary key autoincrement,Flag varchar(1),Time varchar(20),HeartRatesValue integer)";
		database.execSQL(sql);
	}

	/**
	 * Same pattern as AddFitbandStep, writing HeartRatesValue into the heart-rate table.
	 */
	public boolean AddFitbandHeartRates(String flag, String time,
			int heartRatesValue) {
		boolean flag1;
		ContentValues values = new ContentValues();
		values.put("Flag", flag);
		values.put("Time", time);
		values.put("HeartRatesValue", heartRatesValue);
		long result = -1;
		try {
			result = database.insert(Constant.TABLE_FITBANDHEARTRATES, null,
					values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == -1) {
			flag1 = false;
		} else
			flag1 = true;
		return flag1;
	}

	public Cursor QueryStepDate()
	{
		// Returns only the Time column of every step row, unfiltered and in no declared order.
		String sql="select Time from "+Constant.TABLE_FITBANDSTEP;
		Cursor c = database.rawQuery(sql, null);
		return c;
	}
	
	public Cursor QueryStepInfoForDate(String date) {
		String sql = "select * from "+Constant.TABLE_FITBANDSTEP+" where Time like ?";
		// The trailing % makes LIKE a prefix match on Time, so prefix P selects every row whose
		// Time starts with P. An empty string selects all rows with a non-null Time, and any _ or
		// % inside date also acts as a wildcard.
		String[] values = { date + "%" };
		Cursor c = database.rawQuery(sql, values);
		return c;
	}

	public Cursor QuerySumStepForDate(String date) {
		// An aggregate without GROUP BY always yields exactly one row, and its value is NULL when
		// no Time matches.
		String sql = "select sum(Step) from "+Constant.TABLE_FITBANDSTEP+" where Time like ?";
		String[] values = { date + "%" };
		Cursor c = database.rawQuery(sql, values);
		return c;
	}

	/**
	 * Uses the same prefix match as QueryStepInfoForDate; it returns true even when nothing
	 * matched and false only when delete throws.
	 */
	public boolean DeleteStepForDate(String date) {
		boolean flag = true;
		String[] values = { date + "%" };
		try {
			database.delete(Constant.TABLE_FITBANDSTEP, "Time like ?", values);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public Cursor QuerySleepActs() {
		String sql = "select * from "+Constant.TABLE_FITBANDACTS;
		Cursor c = database.rawQuery(sql, null);
		return c;
	}

	public Cursor QuerySleepHeartRates() {
		String sql = "select * from "+Constant.TABLE_FITBANDHEARTRATES;
		Cursor c = database.rawQuery(sql, null);
		return c;
	}
		
	public Cursor QuerySleepWakeTime() {
		// Flag is declared varchar(1), so SQLite gives it text affinity and compares the literal 3
		// as '3'; rows stored with Flag "3" match.
		String sql = "select Time from "+Constant.TABLE_FITBANDACTS+" where Flag=3";
		Cursor c = database.rawQuery(sql, null);
		return c;
	}
	
	/**
	 * startTime and endTime are integer columns; getTodayLastWorkout compares endTime against
	 * epoch seconds.
	 */
	public void CreateWorkout() {
		String sql = "CREATE TABLE if not exists "
				+ Constant.TABLE_WORKOUT
				+ "(ID integer primary key autoincrement,startTime integer,"
				+ "endTime integer,cumulatitveHeight integer,calorie real,"
				+ "maxPace integer,minPace integer,duration integer,"
				+ "position varchar(200),distance integer)";
		database.execSQL(sql);
	}

	public void CreateWayPoint() {
		String sql = "CREATE TABLE if not exists "
				+ Constant.TABLE_WAYPOINT
				+ "(ID integer primary key autoincrement,workoutid integer,latitude real,"
				+ "longitude real,duration integer,distance real,altitude integer,"
				+ "status integer)";
		database.execSQL(sql);
	}

	/**
	 * Newest first by the autoincrement id.
	 */
	public Cursor getAllWorkouts() {
		return database.rawQuery("SELECT * FROM " + Constant.TABLE_WORKOUT
				+ " order by id desc", null);
	}

	public Cursor getWorkout(int id) {
		// id 0 means the latest workout: the row with the highest id, or an empty cursor when the
		// table is empty.
		if (id == 0) {
			return database.rawQuery("SELECT * FROM " + Constant.TABLE_WORKOUT
					+ " order by id desc limit 1", null);
		}
		return database.rawQuery("SELECT * FROM " + Constant.TABLE_WORKOUT
				+ " WHERE id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Returns the new row id, which equals ID because an INTEGER PRIMARY KEY aliases the rowid; -1
	 * when insert fails or throws.
	 */
	public long AddWorkout(long startTime, long endTime, long duration,
			int distance, int maxPace, int minPace, int cumulatitveHeight,
			double calorie, String position) {
		ContentValues values = new ContentValues();
		values.put("startTime", startTime);
		values.put("endTime", endTime);
		values.put("duration", duration);
		values.put("distance", distance);
		values.put("maxPace", maxPace);
		values.put("minPace", minPace);
		values.put("position", position);
		values.put("cumulatitveHeight", cumulatitveHeight);
		values.put("calorie", calorie);
		long result = -1;
		try {
			result = database.insert(Constant.TABLE_WORKOUT, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Rewrites every column except ID for wokoutId and returns true only when that ID existed;
	 * there is no try/catch, so SQL errors propagate.
	 */
	public boolean UpdateWorkout(int wokoutId, long startTime, long endTime,
			long duration, int distance, int maxPace, int minPace,
			int cumulatitveHeight, double calorie, String position) {
		ContentValues values = new ContentValues();
		String whereClauses = "ID=?";
		String whereArgs[] = { "" + wokoutId };
		values.put("startTime", startTime);
		values.put("endTime", endTime);
		values.put("duration", duration);
		values.put("distance", distance);
		values.put("maxPace", maxPace);
		values.put("minPace", minPace);
		values.put("position", position);
		values.put("cumulatitveHeight", cumulatitveHeight);
		values.put("calorie", calorie);

		int flag1 = database.update(Constant.TABLE_WORKOUT, values,
				whereClauses, whereArgs);
		if (flag1 > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Changes only the position column of the given ID; the result is true when a row matched.
	 */
	public boolean UpdateWorkoutAddress(int id, String address) {
		ContentValues values = new ContentValues();
		String whereClauses = "ID=?";
		String whereArgs[] = { "" + id };
		values.put("position", address);

		int flag1 = database.update(Constant.TABLE_WORKOUT, values,
				whereClauses, whereArgs);
		if (flag1 > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes only the workout row, while its waypoints, keyed by workoutid, are removed through
	 * deleteWayPoint; true even when no row had that id.
	 */
	public boolean deleteWorkout(int workoutId) {
		String _id = String.valueOf(workoutId);
		boolean isDeleted = true;
		try {
			database.delete(Constant.TABLE_WORKOUT, "id=?", new String[] { _id });
		} catch (Exception e) {
			e.printStackTrace();
			isDeleted = false;
		}
		return isDeleted;
	}

	/**
	 * Builds the DROP statement without running it; the caller must pass the string to execSQL.
	 */
	public String dropWayPoint() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(" DROP TABLE IF EXISTS ").append(Constant.TABLE_WAYPOINT);
		return buffer.toString();
	}

	public String dropWorkOut() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(" DROP TABLE IF EXISTS ").append(Constant.TABLE_WORKOUT);
		return buffer.toString();
	}
	/**
	 * Returns true when insert yields a row id, and false when it returns -1 or throws.
	 */
	public boolean AddWayPoint(int workOutId, double latitude, double longitude,
			long duration, double distance, int altitude, int status) {
		ContentValues values = new ContentValues();
		values.put("workoutid", workOutId);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("duration", duration);
		values.put("distance", distance);
		values.put("altitude", altitude);
		values.put("status", status);
		long result = -1;
		try {
			result = database.insert(Constant.TABLE_WAYPOINT, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != -1)
			return true;
		return false;
	}

	public Cursor getWayPoints(int workoutId) {
		// workoutId 0 returns the waypoints of every workout, in table order.
		if (workoutId == 0) {
			return database.rawQuery("SELECT * FROM "
					+ Constant.TABLE_WAYPOINT, null);
		}
		return database.rawQuery("SELECT * FROM " + Constant.TABLE_WAYPOINT
				+ " WHERE workoutid=?",
				new String[] { String.valueOf(workoutId) });
	}

	/**
	 * Deletes every waypoint with this workoutid; true unless delete throws.
	 */
	public boolean deleteWayPoint(int workoutId) {
		String _id = String.valueOf(workoutId);
		boolean isDeleted = true;
		try {
			database.delete(Constant.TABLE_WAYPOINT, "workoutid=?",
					new String[] { _id });
		} catch (Exception e) {
			e.printStackTrace();
			isDeleted = false;
		}
		return isDeleted;
	}
	
	//添加联系人
	public boolean AddContact(String name,String openid){
		// openid goes into PhoneCode, the column existContact matches, so existContact(name,
		// openid) finds this row; duplicates are not checked here.
		long result = -1;
		ContentValues values = new ContentValues();
		values.put("Name",""+name);
		values.put("PhoneCode",""+openid );
		try {
			result=database.insert(Constant.TABLE_CONTACTS, null, values);
		}catch(Exception e){
			e.printStackTrace();
		}
		if (result != -1) {
			return true;
		}else{
			return false;
		}
	}
	//将设备信息添加到Device表
	public long insertDeviceInfo(String name,String standardName,String address,String picName,String category,String bindDate){
		// Returns the new row id, or -1 when insert fails or throws; name is stored in nickName.
		long result=-1;
		ContentValues values = new ContentValues();		
		values.put("nickName", name);
		values.put("standardName", standardName);
		values.put("Address", address);
		values.put("picName", picName);
		values.put("category", category);
		values.put("bindDate", bindDate);
		try{
			result=database.insert(Constant.TABLE_DEVICE, null, values);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	//插入一条CJSSCF记录
	public long insertCJSSCFInfo(int ssid,String ssmc,float rlxs,String mid,String sldw){
		// Returns the new row id, or -1 on failure.
		long result=-1;
		ContentValues values =new ContentValues();
		values.put("SSID", ssid);
		values.put("SSMC", ssmc);
		values.put("RLXS", rlxs);
		values.put("MID", mid);
		values.put("SLDW", sldw);
		try{
			result=database.insert(Constant.TABLE_CJSSCF, null, values);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	//查询CJSSCF表的全部记录
	public Cursor queryCJSSCFInfo(){
		// Null when the query throws.
		Cursor cursor=null;
		try{
			cursor=database.query(Constant.TABLE_CJSSCF, null, null, null, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(cursor!=null){
			return cursor;
		}else{
			return null;
		}
	}
	//按ID倒序查询CJSSCF表的记录
	public Cursor queryCJSSCFInfos(){
		Cursor cursor=null;
		try{
			// ORDER BY travels inside the selection, so the generated SQL ends in WHERE ID>0 order
			// by ID desc; also passing an orderBy argument would add a second ORDER BY.
			cursor=database.query(Constant.TABLE_CJSSCF, null, "ID>0 order by ID desc", null, null, null,null);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(cursor!=null){
			return cursor;
		}else{
			return null;
		}
	}
	//清空CJSSCF表
	public boolean deleteCJSSCFInfos(){	
		// A null whereClause removes every row. Only SQLException is caught, so other runtime
		// exceptions propagate, and true is returned whatever the row count.
		boolean result=false;
		try{
			database.delete(Constant.TABLE_CJSSCF, null, null);
		}catch(SQLException e){
			result=false;
			return result;
		}
		result=true;
		return result;
	}
	//按SSID删除CJSSCF表中的记录
	public boolean deleteCJSSCFSSIDS(int ssid){
		// True whenever delete does not throw SQLException, including when no row had this SSID.
		boolean result=true;
		String ssids[]={String.valueOf(ssid)};
		String whereClause="SSID=?";
		try{
			database.delete(Constant.TABLE_CJSSCF, whereClause, ssids);
		}catch(SQLException e){
			result=false;
			return result;
		}
		return result;
	}
	//获取存入在数据库的设备信息
	public Cursor queryDeviceInfos(){
		Cursor cursor=null;
		try{
			cursor=database.query(Constant.TABLE_DEVICE, null, null, null, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}
	//根据类别查找出设备表中的数据信息
	public Cursor queryDeviceByCategory(String category){
		Cursor cursor=null;
		String whereClauses = "category= ?";
		// A null category is matched as the text "null".
		String whereArgs[] = { "" + category };
		try{
			cursor=database.query(Constant.TABLE_DEVICE, null, whereClauses, whereArgs, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}
	//根据类别删除Device表中的设备信息
	public boolean deleteDeviceByCateGory(String category){
		boolean result=true;
		// Unlike queryDeviceByCategory, category is bound as given, without "" + conversion.
		String categorys[]={category};
		String whereClause="category=?";
		try{
			database.delete(Constant.TABLE_DEVICE, whereClause, categorys);
		}catch(SQLException e){
			result=false;
		}
		return result;
	}
	/******************************
	 * Module 表相关操作方法
	 *******************************/
	public boolean addModule(String GNID, String GNFL, String GKEY, String GNMC,
			String GNMS, String ICON, String YLTP, String GNCS, String GXCS,
			int MRXS, int XYYZ, int SORT) {

		// Inserts one module row and returns false when insert yields -1 or throws; GNID is not
		// checked for duplicates, while updateModule and deleteModule address rows by GNID.
		long result = -1;
		ContentValues values = new ContentValues();
		values.put("GNID", GNID);
		values.put("GNFL", GNFL);
		values.put("GKEY", GKEY);
		values.put("GNMC", GNMC);
		values.put("GNMS", GNMS);
		values.put("ICON", ICON);
		values.put("YLTP", YLTP);
		values.put("GNCS", GNCS);
		values.put("GXCS", GXCS);
		values.put("MRXS", MRXS);
		values.put("XYYZ", XYYZ);
		values.put("SORT", SORT);
		try {
			result = database.insert(Constant.TABLE_MODULE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != -1) {
			return true;
		} else {
			return false;
		}
	}

	public void clearModule(boolean isForce) {
		String _whereClause = null;
		String[] _whereArgs = null;
		// isForce true deletes every module row, and false deletes only rows whose MRXS equals
		// "0".
		if (!isForce) {
			_whereClause = "MRXS=? ";
			_whereArgs = new String[] { "0" };
		}
		try {
			database.delete(Constant.TABLE_MODULE, _whereClause, _whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Cursor queryModule(boolean isCard) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from " + Constant.TABLE_MODULE);
		// isCard picks rows whose GKEY equals 'card' or differs from it. Rows with a NULL GKEY
		// satisfy neither comparison in SQL, so neither call returns them. Both variants sort
		// ascending by SORT.
		if (isCard) {
			sb.append(" where GKEY = 'card'");
		} else {
			sb.append(" where GKEY != 'card'");
		}
		sb.append(" ORDER BY SORT");
		return database.rawQuery(sb.toString(), null);
	}

	public boolean deleteModule(String id) {
		boolean result = false;
		String whereClause = "GNID = ?";
		String whereArgs[] = { id };
		try {
			database.delete(Constant.TABLE_MODULE, whereClause, whereArgs);
			// Reached whenever delete does not throw, so true also covers a GNID with no row.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * GNID is the lookup key and is not rewritten; the result is true only when at least one row
	 * matched.
	 */
	public boolean updateModule(String GNID, String GNFL, String GKEY,
			String GNMC, String GNMS, String ICON, String YLTP, String GNCS,
			String GXCS, int MRXS, int XYYZ, int SORT) {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("GNFL", GNFL);
		values.put("GKEY", GKEY);
		values.put("GNMC", GNMC);
		values.put("GNMS", GNMS);
		values.put("ICON", ICON);
		values.put("YLTP", YLTP);
		values.put("GNCS", GNCS);
		values.put("GXCS", GXCS);
		values.put("MRXS", MRXS);
		values.put("XYYZ", XYYZ);
		values.put("SORT", SORT);
		String whereClauses = "GNID=?";
		String whereArgs[] = { GNID };
		try {
			int rows = database.update(Constant.TABLE_MODULE, values,
					whereClauses, whereArgs);
			result = (rows > 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public Cursor selectOneModule(String GNID) {
		Cursor cursor = null;
		String whereClause = "";
		whereClause += "GNID=?";
		String whereArgs[] = { GNID };
		try {
			cursor = database.query(Constant.TABLE_MODULE, null, whereClause,
					whereArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Exposes the shared handle, which is null before open and closed after close.
	 */
	public SQLiteDatabase getSqliteDatabase() {
		return this.database;
	}
	
	public Cursor getTodayLastWorkout() {
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(Calendar.HOUR_OF_DAY, 0);
		startCalendar.set(Calendar.MINUTE, 0);
		startCalendar.set(Calendar.SECOND, 0);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.set(Calendar.HOUR_OF_DAY, 23);
		endCalendar.set(Calendar.MINUTE, 59);
		endCalendar.set(Calendar.SECOND, 59);
		// The bounds are today's 00:00:00 and 23:59:59 in the default time zone, in epoch seconds,
		// so only workouts whose endTime was stored in seconds are found. MILLISECOND is never
		// reset, but integer division drops it: midnight plus 437 ms becomes exactly midnight's
		// second.
		long startTime = startCalendar.getTimeInMillis()/1000;
		long endTime = endCalendar.getTimeInMillis()/1000;
		// Among the matches, the highest id wins, which is the most recently inserted workout
		// ending today.
		String sql = "SELECT * FROM " + Constant.TABLE_WORKOUT
				+ " WHERE endTime between ? and ? order by id desc limit 1";
		return database.rawQuery(sql, new String[] {String.valueOf(startTime),String.valueOf(endTime)});
	}
	
	public Cursor getTheme(int themeType, String startDate) {
		Calendar c = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		String whereClause = "";
		String[] whereArgs = null;
		// themeType is an int, so concatenating it cannot inject text; only startDate is bound as
		// an argument.
		sb.append("ZTLX=" + themeType);
		// A null or empty startDate drops the KSRQ filter and returns every theme of that type,
		// latest KSRQ first.
		if (!TextUtils.isEmpty(startDate)) {
			sb.append(" AND KSRQ=?");
			whereArgs = new String[] { startDate };
		}
		whereClause = sb.toString();
		Cursor cursor = null;
		String orderBy = "KSRQ DESC";
		try {
			cursor = database.query(Constant.TABLE_THEME, null, whereClause,
					whereArgs, null, null, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public boolean AddTheme(int themeType, String startDate, String endDate,
			String content, String mid) {
		ContentValues values = new ContentValues();
		// Values are stored as text through "" +, so a null startDate or mid becomes "null";
		// UpdateTheme binds themeType the same way when matching.
		values.put("ZTLX", "" + themeType);
		values.put("KSRQ", "" + startDate);
		values.put("JSRQ", "" + endDate);
		values.put("ZTCS", "" + content);
		values.put("MID", "" + mid);
		long result = -1;
		try {
			result = database.insert(Constant.TABLE_THEME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when a row with this ZTLX and KSRQ existed; no row is inserted when none
	 * matches.
	 */
	public boolean UpdateTheme(int themeType, String startDate, String endDate,
			String content, String mid) {
		boolean flag = true;
		ContentValues values = new ContentValues();
		// ZTLX 与 KSRQ 作为查询条件，不修改
		values.put("JSRQ", "" + endDate);
		values.put("ZTCS", "" + content);
		values.put("MID", "" + mid);
		String whereClauses = "ZTLX=? AND KSRQ=?";
		String whereArgs[] = { "" + themeType, startDate };
		try {
			int flag1 = database.update(Constant.TABLE_THEME, values,
					whereClauses, whereArgs);
			if (flag1 > 0) {
				flag = true;
			} else {
				flag = false;
			}

		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

}
