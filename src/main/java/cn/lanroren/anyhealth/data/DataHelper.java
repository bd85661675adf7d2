/*
 * Wraps the app's local SQLite store behind static calls. Most methods get the DataBaseHelper via
 * getInstance, open it (true for writes, false for most reads), call one or more helper methods,
 * close any Cursor they got and close the helper before returning. Cursor rows are copied into
 * HashMaps keyed by short column codes, or into model objects, so callers never hold a Cursor.
 * synConversation and syncModule call another method of this class before opening the helper
 * themselves, because that callee opens and closes the helper on its own. Most readers return null
 * when the query yields no rows, but queryModule and getContacts return an empty list.
 */
package cn.lanroren.anyhealth.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.lanroren.anyhealth.model.DeviceDataInfo;
import cn.lanroren.anyhealth.model.DietSearchData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class DataHelper {

	/**
	 * 根据用户ID和消息ID删除消息历史记录 1. 如果删除成功，则查询会话中最后一条本次的消息，更新会话里的显示内容。
	 * 
	 * @param context
	 * @param uid
	 * @param msgId
	 */
	public static boolean deleteChat(Context context, String uid, int msgId) {
		// The helper is opened for writing because both the delete and the later chgZHNR change
		// stored rows.
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		boolean bo = db.deleteChat(uid, msgId);

		if (bo) {

			// Page arguments 0 and 1 ask getChat for a single message. Its columns 4 and 6 are the
			// message text and time (TZNR and TZSJ in getChat's mapping), which chgZHNR writes
			// back to the conversation. When no message is left, the conversation keeps its old
			// content.
			Cursor cur = db.getChat(uid, 0, 1);
			if (cur != null && cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					db.chgZHNR(uid, cur.getString(4), cur.getString(6));
				}
				cur.close();
			} else if (cur != null) {
				cur.close();
			}

		}
		// The helper is closed whether or not the delete succeeded. The return value reports only
		// the delete, not whether the conversation refresh ran.
		db.close();
		return bo;
	}

	/**
	 * 根据UID删除会话
	 * 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static boolean deleteConversation(Context context, String uid) {
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		boolean bo = db.deleteConversation(uid);
		db.close();
		return bo;
	}

	/**
	 * 恢复用户会话中未读消息数为0
	 * 
	 * @param context
	 * @param uid
	 *            用户ID
	 */
	public static void resetWDSL(Context context, String uid) {
		// synConversation adds incoming unread counts to the stored WDSL, so after this reset the
		// next sync starts counting from the incoming value.
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		db.resetWDSL(uid);
		db.close();
	}

	/**
	 * 在有未读消息的会话中查找一条消息
	 * 
	 * @param context
	 * @return
	 */
	public static HashMap<String, String> getLastConversation(Context context) {
		// map stays null unless a matching message is found, so null means no unread conversation
		// holds a flagged message.
		HashMap<String, String> map = null;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.getUnReadConversation();
		if (cur != null && cur.getCount() > 0) {
			Cursor chatCur = null;
			// For each unread conversation (UID in column 0), the message rows are loaded with
			// page arguments 0 and 0 and then walked row by row. The previous conversation's
			// cursor is closed first, so only one chat cursor is open at a time.
			while (cur.moveToNext()) {
				if (chatCur != null)
					chatCur.close();
				chatCur = db.getChat(cur.getString(0), 0, 0);
				while (chatCur.moveToNext()) {
					// Boolean.parseBoolean is true only for the text "true" in any letter case, so
					// a column 2 (SFBZ) value such as "1" or null does not match.
					if (Boolean.parseBoolean(chatCur.getString(2))) {
						map = new HashMap<String, String>();
						map.put("UID", chatCur.getString(0));
						map.put("ZHNR", chatCur.getString(4));
						// Both cursors and the helper are closed here because returning from
						// inside the loops skips the cleanup that follows them.
						chatCur.close();
						cur.close();
						db.close();
						return map;
					}
				}
			}
			chatCur.close();
			cur.close();
		} else if (cur != null) {
			cur.close();
		}
		db.close();
		return map;
	}

	/**
	 * 获取会话中的所有UID，昵称，性别，头像，最后时间，最后内容，未读消息数
	 * 
	 * @param context
	 * @return oneConverstation 单个会话,
	 * 
	 */
	public static HashMap<String, String> getOneConversation(Context context,
			String uid) {
		HashMap<String, String> oneConverstation = null;
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		helper.open(false);
		Cursor cur = helper.getOneConversation(uid);
		if (cur != null && cur.getCount() > 0) {
			// If the query yields several rows, each pass replaces the map, so the last row wins.
			// With no row the method returns null.
			while (cur.moveToNext()) {
				oneConverstation = new HashMap<String, String>();
				// Columns 0 to 6 are UID, nickname, gender, photo, last time, last content and
				// unread count. getSystemConversation and getConversation read the same layout,
				// and the count is stored as decimal text.
				oneConverstation.put("UID", cur.getString(0));
				oneConverstation.put("KHNC", cur.getString(1));
				oneConverstation.put("KHXB", cur.getString(2));
				oneConverstation.put("PHOTO", cur.getString(3));
				oneConverstation.put("ZHSJ", cur.getString(4));
				oneConverstation.put("ZHNR", cur.getString(5));
				oneConverstation.put("WDSL", String.valueOf(cur.getInt(6)));

			}
			cur.close();
		} else if (cur != null) {
			cur.close();
		}
		helper.close();
		return oneConverstation;
	}

	public static HashMap<String, String> getSystemConversation(Context context) {
		HashMap<String, String> oneConverstation = null;
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		helper.open(false);
		Cursor cur = helper.getConversation();
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				// Only conversations whose UID contains the substring "sa" anywhere are
				// considered. The result is null when none matches or the table is empty.
				if (cur.getString(0).indexOf("sa") == -1)
					continue;
				oneConverstation = new HashMap<String, String>();
				oneConverstation.put("UID", cur.getString(0));
				oneConverstation.put("KHNC", cur.getString(1));
				oneConverstation.put("KHXB", cur.getString(2));
				oneConverstation.put("PHOTO", cur.getString(3));
				oneConverstation.put("ZHSJ", cur.getString(4));
				oneConverstation.put("ZHNR", cur.getString(5));
				oneConverstation.put("WDSL", String.valueOf(cur.getInt(6)));
				// break stops at the first match in cursor order, so later matching conversations
				// are ignored.
				break;
			}
			cur.close();
		} else if (cur != null) {
			cur.close();
		}
		helper.close();
		return oneConverstation;
	}

	/**
	 * 依据用户UID进行会话数据同步 1. 如果存在，则更新会话并累加未读消息数 2. 如果不存在，则新增会话
	 * 
	 * @param context
	 * @param map
	 * @return 是否成功
	 * 
	 */
	public static boolean synConversation(Context context,
			HashMap<String, String> map, List<HashMap<String, String>> lstChat) {
		boolean result = false;
		DataBaseHelper helper = DataBaseHelper.getInstance(context);

		// 判断会话表中该用户是否已创建会话
		HashMap<String, String> mapOld = DataHelper.getOneConversation(context,
				map.get("UID"));
		// getOneConversation opens and closes the helper itself, so it runs before this method
		// opens the helper. A non-null result means the UID already has a conversation row.
		if (mapOld != null) {
			helper.open(true);
			// Unread counts accumulate: with a stored WDSL of 3 and an incoming WDSL of 2, the map
			// sent to UpdateConversation carries 5. An empty or zero incoming WDSL leaves the map
			// untouched. Non-numeric text in either value makes Integer.parseInt throw
			// NumberFormatException.
			if (!TextUtils.isEmpty(map.get("WDSL"))
					&& Integer.parseInt(map.get("WDSL")) != 0) {
				int wdsl = Integer.parseInt(mapOld.get("WDSL")) + 0;
				map.put("WDSL", String.valueOf(wdsl
						+ Integer.parseInt(map.get("WDSL"))));
			}
			// The caller's map is changed in place, so after this call its WDSL holds the summed
			// count.
			result = helper.UpdateConversation(map, lstChat);
		} else {
			helper.open(true);
			// With no existing row, the incoming WDSL is stored exactly as given.
			result = helper.AddConversation(map, lstChat);
		}

		helper.close();
		return result;
	}

	/**
	 * 获取会话中的所有UID，昵称，性别，头像，最后时间，最后内容，未读消息数
	 * 
	 * @param context
	 * @return lstConverstation 所有会话,
	 * 
	 */
	public static List<HashMap<String, String>> getConversation(Context context) {
		List<HashMap<String, String>> lstConverstation = null;
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		helper.open(false);
		Cursor cur = helper.getConversation();
		if (cur != null && cur.getCount() > 0) {
			// A list is created only when rows exist, so callers get null rather than an empty
			// list when there are no conversations. Row order is whatever the helper's query
			// returns.
			lstConverstation = new ArrayList<HashMap<String, String>>();
			while (cur.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("UID", cur.getString(0));
				map.put("KHNC", cur.getString(1));
				map.put("KHXB", cur.getString(2));
				map.put("PHOTO", cur.getString(3));
				map.put("ZHSJ", cur.getString(4));
				map.put("ZHNR", cur.getString(5));
				map.put("WDSL", String.valueOf(cur.getInt(6)));
				lstConverstation.add(map);
			}
			cur.close();
		} else if (cur != null) {
			cur.close();
		}
		helper.close();
		return lstConverstation;
	}

	/**
	 * 查询会话下的消息
	 * 
	 * @param context
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static List<HashMap<String, String>> getChat(Context context,
			String uid, int pageIndex, int pageSize) {
		List<HashMap<String, String>> lstChat = null;
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		helper.open(false);
		// pageIndex and pageSize go to the helper unchanged. deleteChat passes 0 and 1 to get a
		// single message, and getLastConversation passes 0 and 0 and then walks every row
		// returned.
		Cursor cur = helper.getChat(uid, pageIndex, pageSize);
		if (cur != null && cur.getCount() > 0) {
			lstChat = new ArrayList<HashMap<String, String>>();
			while (cur.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("UID", cur.getString(0));
				// MSGID (column 1) and TZLX (column 3) are read as ints and stored as decimal
				// text. The other columns are kept as the strings the cursor returns.
				map.put("MSGID", String.valueOf(cur.getInt(1)));
				map.put("SFBZ", cur.getString(2));
				map.put("TZLX", String.valueOf(cur.getInt(3)));
				map.put("TZNR", cur.getString(4));
				map.put("TZCS", cur.getString(5));
				map.put("TZSJ", cur.getString(6));
				lstChat.add(map);
			}
			cur.close();
		} else if (cur != null) {
			cur.close();
		}
		helper.close();
		return lstChat;
	}

	/**
	 * 获取某会话下的消息总数
	 * 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static int getChatCount(Context context, String uid) {
		int count = 0;
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		helper.open(false);
		Cursor cur = helper.getChatCount(uid);
		if (cur != null && cur.getCount() > 0) {
			// The count comes from column 0 of the first row. With no row the method returns 0.
			if (cur.moveToFirst()) {
				count = cur.getInt(0);
			}
			cur.close();
		} else if (cur != null) {
			cur.close();
		}
		helper.close();
		return count;
	}

	/**
	 * 同步皮肤，存在则更新，否则添加
	 * 
	 * @param context
	 * @param map
	 * @return
	 */
	public static boolean syncTheme(Context context,
			Hashtable<String, String> map) {
		boolean result = false;
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		// ZTLX must be numeric text. KSRQ and JSRQ must each hold at least ten characters (a
		// yyyy-MM-dd prefix), or Integer.parseInt or substring throws before anything is written.
		helper.open(true);
		// 通过皮肤类型和开始日期查询皮肤内容
		Cursor cur = helper.getTheme(Integer.parseInt(map.get("ZTLX")),
				map.get("KSRQ").substring(0, 10) + " 00:00:00");
		// The cursor is used only to test whether a row exists, so it is closed before the update
		// or insert runs.
		if (cur != null && cur.getCount() > 0) {
			if (cur != null)
				cur.close();
			// Dates are widened to whole days: KSRQ becomes its day at 00:00:00 and JSRQ its day
			// at 23:59:59, so the stored range covers both end days in full. getTheme later
			// compares the current time against these bounds.
			result = helper.UpdateTheme(Integer.parseInt(map.get("ZTLX")),
					map.get("KSRQ").substring(0, 10) + " 00:00:00",
					map.get("JSRQ").substring(0, 10) + " 23:59:59",
					map.get("ZTCS"), map.get("MID"));
		} else {
			if (cur != null)
				cur.close();
			result = helper.AddTheme(Integer.parseInt(map.get("ZTLX")), map
					.get("KSRQ").substring(0, 10) + " 00:00:00",
					map.get("JSRQ").substring(0, 10) + " 23:59:59",
					map.get("ZTCS"), map.get("MID"));
		}
		helper.close();
		return result;
	}

	/**
	 * 获取皮肤
	 * 
	 * @param context
	 * @param state
	 * @return
	 */
	public static String getTheme(Context context, int state) {
		String ztcs = "";
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		helper.open(false);
		// An empty string is passed where syncTheme passes a start date, so the rows returned
		// depend on how the helper's query treats an empty date.
		Cursor cur = helper.getTheme(state, "");
		if (cur != null && cur.getCount() > 0) {
			// The current time is taken once, so every row is tested against the same instant.
			Date nowTime = Calendar.getInstance().getTime();
			cur.moveToPosition(0);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:m:ss");
			// Rows are tested in cursor order. The first row whose begin (column 1) and end
			// (column 2) bracket now, both ends inclusive, supplies its column 4 as the result.
			// With no match the empty string is returned.
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);

				try {
					Date beginTime = sdf.parse(cur.getString(1));
					Date endTime = sdf.parse(cur.getString(2));

					if (nowTime.compareTo(beginTime) >= 0
							&& nowTime.compareTo(endTime) <= 0) {
						ztcs = cur.getString(4);
						break;
					}

				} catch (ParseException e) {
					// A row whose dates do not parse is logged and skipped, and the loop moves on
					// to the next row.
					e.printStackTrace();
				}
			}
			cur.close();
		} else if (cur != null) {
			cur.close();
		}
		helper.close();
		return ztcs;
	}

	/**
	 * 更换预警推送
	 * 
	 * @param context
	 * @param state
	 * @param result
	 * @return
	 */
	public static Boolean UpdateCircleLogin(Context context, int state,
			String result) {
		boolean bo = false;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		bo = db.UpdateCircleLogin(state, result);
		db.close();

		return bo;
	}

	/**
	 * 获取消息提醒状态
	 * 
	 * @param context
	 * @param state
	 * @return
	 */
	public static HashMap<String, String> GetCircleLogin(Context context,
			int state) {
		HashMap<String, String> map = new HashMap<String, String>();
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.GetCircleLogin(state);
		if (cur != null && cur.getCount() > 0) {
			int count = cur.getCount();

			for (int i = 0; i < count; i++) {
				cur.moveToPosition(i);
				// Column 0 (an int) becomes the key as decimal text and column 1 the value. A
				// repeated key keeps the value from the later row.
				map.put(String.valueOf(cur.getInt(0)), cur.getString(1));
			}
			cur.close();
			db.close();
		} else {
			if (cur != null)
				cur.close();
			db.close();
			// An empty result is reported as null rather than an empty map.
			map = null;
		}
		return map;
	}

	/** 创建心率表 **/
	public static void CreateFitbandHeartRatesTable(Context context) {

		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		db.CreateFitbandHeartRatesTable();
		db.close();

	}

	/** 添加心率 **/
	public static boolean AddFitbandHeartRates(String flag, String time,
			int heartRatesValue, Context context) {

		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		boolean isTure = db.AddFitbandHeartRates(flag, time, heartRatesValue);
		db.close();
		return isTure;
	}

	/** 查询睡眠醒来时间 **/
	public static List<String> QuerySleepWakeTime(Context context) {

		List<String> list = new ArrayList<String>();
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.QuerySleepWakeTime();
		if (cur != null && cur.getCount() > 0) {

			for (int k = 0; k < cur.getCount(); k++) {

				cur.moveToPosition(k);
				// Only column 0 of each row is kept, in cursor order. No rows gives null, not an
				// empty list.
				list.add(cur.getString((0)));

			}

			cur.close();
			db.close();
		} else {
			if (cur != null)
				cur.close();
			db.close();
			list = null;

		}

		return list;

	}

	/** 查询睡眠心率 **/
	public static List<List<HashMap<String, String>>> QuerySleepHeartRates(
			Context context) {

		List<List<HashMap<String, String>>> lstList = null;
		lstList = new ArrayList<List<HashMap<String, String>>>();
		List<HashMap<String, String>> mHashMaplst = null;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.QuerySleepHeartRates();

		if (cur != null && cur.getCount() > 0) {

			for (int k = 0; k < cur.getCount(); k++) {

				cur.moveToPosition(k);

				// Rows form segments: flag (column 1) 0 with value (column 3) 0 opens a new inner
				// list, flag 3 with value 0 appends the current list to the result, and any other
				// row joins the current list. For rows (0,t1,0), (1,t2,62), (1,t3,60), (3,t4,0)
				// the result is one list of two maps. Both columns are parsed from text, so
				// non-numeric text throws NumberFormatException.
				if (Integer.parseInt(cur.getString((1))) == 0
						&& Integer.parseInt(cur.getString((3))) == 0) {

					mHashMaplst = new ArrayList<HashMap<String, String>>();

				} else {

					if (Integer.parseInt(cur.getString((1))) == 3
							&& Integer.parseInt(cur.getString((3))) == 0) {

						lstList.add(mHashMaplst);

					} else {

						// Rows before the first start marker are dropped because no inner list
						// exists yet.
						if (mHashMaplst != null) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("Flag", cur.getString((1)));
							map.put("Time", cur.getString((2)));
							// The value is read again with getInt for the map, while the marker
							// test parsed its text form.
							map.put("HeartRatesValue",
									String.valueOf(cur.getInt(3)));
							mHashMaplst.add(map);
						}
					}
				}
			}

			cur.close();
			db.close();
		} else {

			if (cur != null)
				cur.close();
			db.close();
			// An empty table gives null. A non-empty table with no end marker gives an empty outer
			// list.
			lstList = null;
		}

		return lstList;

	}

	/** 查询总睡眠 **/
	public static List<List<HashMap<String, String>>> QuerySleepActs(
			Context context) {

		List<List<HashMap<String, String>>> lstList = null;
		lstList = new ArrayList<List<HashMap<String, String>>>();
		List<HashMap<String, String>> mHashMaplst = null;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.QuerySleepActs();

		if (cur != null && cur.getCount() > 0) {

			for (int k = 0; k < cur.getCount(); k++) {

				cur.moveToPosition(k);

				// Uses the same segment rules as QuerySleepHeartRates, with 0/0 opening and 3/0
				// closing a segment. Only the value key differs: SleepActsValue instead of
				// HeartRatesValue.
				if (Integer.parseInt(cur.getString((1))) == 0
						&& Integer.parseInt(cur.getString((3))) == 0) {

					mHashMaplst = new ArrayList<HashMap<String, String>>();

				} else {

					if (Integer.parseInt(cur.getString((1))) == 3
							&& Integer.parseInt(cur.getString((3))) == 0) {

						lstList.add(mHashMaplst);

					} else {

						if (mHashMaplst != null) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("Flag", cur.getString((1)));
							map.put("Time", cur.getString((2)));
							map.put("SleepActsValue",
									String.valueOf(cur.getInt(3)));
							mHashMaplst.add(map);
						}
					}
				}
			}

			cur.close();
			db.close();
		} else {

			if (cur != null)
				cur.close();
			db.close();
			lstList = null;
		}

		return lstList;

	}

	/** 添加总睡眠 **/
	public static boolean AddFitbandActs(String flag, String time,
			int heartRatesValue, Context context) {

		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		boolean isTure = db.AddFitbandActs(flag, time, heartRatesValue);
		db.close();
		return isTure;
	}

	/** 创建总睡眠 **/
	public static void CreateFitbandActsTable(Context context) {

		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		db.CreateFitbandActsTable();
		db.close();

	}

	/** 创建运动步数表 **/
	public static void CreateFitbandStepTable(Context context) {

		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		db.CreateFitbandStepTable();
		db.close();

	}

	/** 删除指定日期的运动数据 **/
	public static boolean DeleteStepForDate(Context context, String date) {
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		boolean isTure = db.DeleteStepForDate(date);
		db.close();
		return isTure;

	}

	/** 查询运动日期 **/
	public static List<String> QueryStepDate(Context context) {

		List<String> list = new ArrayList<String>();
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.QueryStepDate();

		if (cur != null && cur.getCount() > 0) {

			for (int k = 0; k < cur.getCount(); k++) {

				cur.moveToPosition(k);
				// Only the first ten characters of column 0 are kept, so a time of the form
				// yyyy-MM-dd HH:mm:ss reduces to its day. Shorter text throws
				// StringIndexOutOfBoundsException.
				String Time = cur.getString(0).substring(0, 10);
				// A day is added only if it differs from the last one added, so only adjacent
				// equal days collapse. With rows ordered by time each day appears once, but a day
				// that recurs after a different day would be listed again.
				if (list.size() > 0) {
					if (!list.get(list.size() - 1).equals(Time)) {

						list.add(Time);
					}

				} else if (list.size() == 0) {

					list.add(Time);
				}

			}
			cur.close();
			db.close();
		} else {

			if (cur != null)
				cur.close();
			db.close();
			list = null;
		}

		return list;

	}

	/** 添加运动信息 **/
	public static boolean AddFitbandStep(String flag, String time,
			int stepValue, Context context) {

		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		boolean isTure = db.AddFitbandStep(flag, time, stepValue);
		db.close();
		return isTure;

	}

	/** 查询步数 **/
	public static int QuerySumStepForDate(String Time, Context context) {
		int stepValue = 0;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.QuerySumStepForDate(Time);

		if (cur != null && cur.getCount() > 0) {

			// Every row overwrites stepValue, so the result is column 0 of the last row. With no
			// row it stays 0.
			for (int k = 0; k < cur.getCount(); k++) {

				cur.moveToPosition(k);
				stepValue = cur.getInt(0);

			}
			cur.close();
			db.close();
		} else {

			if (cur != null)
				cur.close();
			db.close();
		}

		return stepValue;

	}

	/** 查询运动信息 **/
	public static List<HashMap<String, String>> QueryStepInfoForDate(
			String Time, Context context) {

		List<HashMap<String, String>> lstList = null;

		lstList = new ArrayList<HashMap<String, String>>();
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.QueryStepInfoForDate(Time);

		if (cur != null && cur.getCount() > 0) {

			for (int k = 0; k < cur.getCount(); k++) {

				HashMap<String, String> map = new HashMap<String, String>();
				cur.moveToPosition(k);
				// Column 0 is not copied. Flag and Time come from columns 1 and 2 as text, and
				// Step from column 3 as an int.
				map.put("Flag", cur.getString((1)));
				map.put("Time", cur.getString((2)));
				map.put("Step", String.valueOf(cur.getInt(3)));
				lstList.add(map);
			}
			cur.close();
			db.close();
		} else {

			if (cur != null)
				cur.close();
			db.close();
			// No rows gives null, even though the list was created before the query.
			lstList = null;
		}

		return lstList;

	}

	/** 创建表WayPoint **/
	public static void CreateWayPointTable(Context context) {
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		db.CreateWayPoint();
		db.close();

	}

	/** 添加活动 **/
	public static long AddWorkout(Context context, long startTime,
			long endTime, long pauseTime, int cumulativeHeight, int maxPace,
			int minPace, int duration, double calorie, String distance) {
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		long id = db.AddWorkout(startTime, endTime, pauseTime,
				cumulativeHeight, maxPace, minPace, duration, calorie, distance);

		db.close();

		return id;

	}

	/** 创建表运动 **/
	public static void CreateWorkoutTable(Context context) {

		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		db.CreateWorkout();
		db.close();
	}

	/** 更新活动地址 **/
	public static boolean UpdateWorkoutAddress(Context context, int id,
			String position) {

		boolean isTure;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		isTure = db.UpdateWorkoutAddress(id, position);
		db.close();
		return isTure;

	}

	/** 更新活动 **/
	public static boolean UpdateWorkout(Context context, int id,
			long startTime, long endTime, long pauseTime,
			int cumulatitveHeight, int maxPace, int minPace, int duration,
			double calorie, String distance) {

		boolean isTure;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		isTure = db.UpdateWorkout(id, startTime, endTime, pauseTime,
				cumulatitveHeight, maxPace, minPace, duration, calorie,
				distance);

		db.close();
		return isTure;

	}

	/** 根据ID查询一个运动 **/
	public static HashMap<String, String> getWorkout(int id, Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.getWorkout(id);
		if (cur != null && cur.getCount() > 0) {
			int count = cur.getCount();
			// Every row rewrites the same map, so if several rows came back only the last
			// survives. No rows gives null.
			for (int i = 0; i < count; i++) {
				cur.moveToPosition(i);
				// Columns 0 to 9 are id, start, end, cumulative height, calorie, max pace, min
				// pace, duration, position and distance. The pauseTime given to AddWorkout and
				// UpdateWorkout is not among the copied fields.
				map.put("id", String.valueOf(cur.getInt(0)));
				map.put("startTime", String.valueOf(cur.getLong(1)));
				map.put("endTime", String.valueOf(cur.getLong(2)));
				map.put("cumulatitveHeight", String.valueOf(cur.getInt(3)));
				map.put("calorie", String.valueOf(cur.getDouble(4)));
				map.put("maxPace", String.valueOf(cur.getInt(5)));
				map.put("minPace", String.valueOf(cur.getInt(6)));
				map.put("duration", String.valueOf(cur.getInt(7)));
				// String.valueOf on a null position yields the text "null", not a null value.
				map.put("position", String.valueOf(cur.getString(8)));
				// distance is read with getInt, so the map holds whole-number text even though
				// AddWorkout and UpdateWorkout take it as a String.
				map.put("distance", String.valueOf(cur.getInt(9)));
			}
			cur.close();
			db.close();
		} else {

			if (cur != null)
				cur.close();
			db.close();
			map = null;
		}

		return map;

	}

	/** 查询今天最后一个运动 **/
	public static HashMap<String, String> getTodayLastWorkout(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.getTodayLastWorkout();

		if (cur != null && cur.getCount() > 0) {
			int count = cur.getCount();
			// Uses the same column layout as getWorkout. The last row read fills the map, and no
			// row gives null.
			for (int i = 0; i < count; i++) {
				cur.moveToPosition(i);
				map.put("id", String.valueOf(cur.getInt(0)));
				map.put("startTime", String.valueOf(cur.getLong(1)));
				map.put("endTime", String.valueOf(cur.getLong(2)));
				map.put("cumulatitveHeight", String.valueOf(cur.getInt(3)));
				map.put("calorie", String.valueOf(cur.getDouble(4)));
				map.put("maxPace", String.valueOf(cur.getInt(5)));
				map.put("minPace", String.valueOf(cur.getInt(6)));
				map.put("duration", String.valueOf(cur.getInt(7)));
				map.put("position", String.valueOf(cur.getString(8)));
				map.put("distance", String.valueOf(cur.getInt(9)));
			}
			cur.close();
			db.close();
		} else {

			if (cur != null)
				cur.close();
			db.close();
			map = null;
		}

		return map;

	}

	/** 查询所有运动 **/
	public static List<HashMap<String, String>> getAllWorkouts(Context context) {
		List<HashMap<String, String>> lstList = null;
		lstList = new ArrayList<HashMap<String, String>>();
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.getAllWorkouts();
		if (cur != null && cur.getCount() > 0) {
			int count = cur.getCount();
			for (int i = 0; i < count; i++) {
				// A fresh map per row, with the same layout as getWorkout, is appended in cursor
				// order. No rows gives null.
				HashMap<String, String> map = new HashMap<String, String>();
				cur.moveToPosition(i);
				map.put("id", String.valueOf(cur.getInt(0)));
				map.put("startTime", String.valueOf(cur.getLong(1)));
				map.put("endTime", String.valueOf(cur.getLong(2)));
				map.put("cumulatitveHeight", String.valueOf(cur.getInt(3)));
				map.put("calorie", String.valueOf(cur.getDouble(4)));
				map.put("maxPace", String.valueOf(cur.getInt(5)));
				map.put("minPace", String.valueOf(cur.getInt(6)));
				map.put("duration", String.valueOf(cur.getInt(7)));
				map.put("position", String.valueOf(cur.getString(8)));
				map.put("distance", String.valueOf(cur.getInt(9)));
				lstList.add(map);
			}
			cur.close();
			db.close();
		} else {

			if (cur != null)
				cur.close();
			db.close();
			lstList = null;

		}

		return lstList;

	}

	/** 添加轨迹 **/
	public static boolean AddWayPoint(Context context, int workoutId,
			double latitude, double longitude, long time, double altitude,
			int status, int type) {

		boolean isTure;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		isTure = db.AddWayPoint(workoutId, latitude, longitude, time, altitude,
				status, type);

		db.close();

		return isTure;

	}

	/** 根据运动获取所有轨迹 **/
	public static List<HashMap<String, String>> getWayPoints(int workoutId,
			Context context) {
		List<HashMap<String, String>> lstHashMap = null;
		lstHashMap = new ArrayList<HashMap<String, String>>();
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.getWayPoints(workoutId);

		if (cur != null && cur.getCount() > 0) {

			for (int i = 0; i < cur.getCount(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();
				cur.moveToPosition(i);
				// Only latitude (column 2) and longitude (column 3) are copied. The time,
				// altitude, status and type given to AddWayPoint are not returned here.
				map.put("latitude", String.valueOf(cur.getDouble(2)));
				map.put("longitude", String.valueOf(cur.getDouble(3)));
				lstHashMap.add(map);

			}

			cur.close();
			db.close();

		} else {
			if (cur != null)
				cur.close();
			db.close();
			lstHashMap = null;

		}

		return lstHashMap;

	}

	/*** 根据运动ID删除一个运动 ***/
	public static boolean deleteWorkout(Context context, int id) {

		boolean isTure = false;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		isTure = db.deleteWorkout(id);
		db.close();

		return isTure;
	}

	/*** 根据运动ID删除一个运动的轨迹 ***/
	public static boolean deleteWayPoint(Context context, int workoutid) {

		boolean isTure;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		isTure = db.deleteWayPoint(workoutid);
		db.close();
		return isTure;
	}

	/** 同步模块数据 **/
	public static void syncModule(Context context,
			List<HashMap<String, String>> lstModule, boolean isOutGate) {
		// queryModule opens and closes the helper by itself, so the stored modules are read before
		// this method opens the helper. GNID comes back from queryModule as decimal text built
		// from an int, so an incoming GNID must use the same plain form (7, not 07) to match.
		List<HashMap<String, String>> lstOld = queryModule(context, isOutGate);
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		helper.open(true);
		boolean blFlag = true;
		SQLiteDatabase db = helper.getSqliteDatabase();
		// Every delete, insert and update below runs in one transaction, committed by
		// setTransactionSuccessful followed by endTransaction.
		db.beginTransaction();
		// 第一步先同步删除模块，以传入的模块列表为准

		if (lstOld != null && lstOld.size() > 0) {
			// Step one deletes a stored module when no incoming module has its GNID; the inner
			// loop breaks on the first match, leaving blFlag false. For stored GNIDs 1, 2, 3 and
			// incoming 2, 3, 4, only 1 is deleted.
			for (HashMap<String, String> mapOld : lstOld) {
				for (int j = 0; j < lstModule.size(); j++) {
					HashMap<String, String> map = lstModule.get(j);
					if (map.get("GNID").equals(mapOld.get("GNID"))) {
						blFlag = false;
						break;
					} else {
						blFlag = true;
					}
				}
				if (blFlag) {
					helper.deleteModule(mapOld.get("GNID"));
				}
			}
		}

		// 第二步与最新模块对比进行添加和更新。
		for (int i = 0; i < lstModule.size(); i++) {
			HashMap<String, String> map = lstModule.get(i);
			// Step two resets blFlag for each incoming module and sets it false once any stored
			// module shares its GNID. Nothing sets it true again inside the loop, so continue
			// behaves like break here. In the example, 2 and 3 are updated and 4 is added.
			blFlag = true;
			if (lstOld != null) {
				for (int j = 0; j < lstOld.size(); j++) {
					HashMap<String, String> mapOld = lstOld.get(j);

					if (map.get("GNID").equals(mapOld.get("GNID"))) {

						blFlag = false;
						continue;
					}
				}
			}

			if (blFlag) {
				// MRXS, XYYZ and SORT must hold integer text, or Integer.parseInt throws
				// NumberFormatException. The remaining fields pass through as strings, nulls
				// included.
				helper.addModule(map.get("GNID"), map.get("GNFL"),
						map.get("GKEY"), map.get("GNMC"), map.get("GNMS"),
						map.get("ICON"), map.get("YLTP"), map.get("GNCS"),
						map.get("GXCS"), Integer.parseInt(map.get("MRXS")),
						Integer.parseInt(map.get("XYYZ")),
						Integer.parseInt(map.get("SORT")));
			} else {
				helper.updateModule(map.get("GNID"), map.get("GNFL"),
						map.get("GKEY"), map.get("GNMC"), map.get("GNMS"),
						map.get("ICON"), map.get("YLTP"), map.get("GNCS"),
						map.get("GXCS"), Integer.parseInt(map.get("MRXS")),
						Integer.parseInt(map.get("XYYZ")),
						Integer.parseInt(map.get("SORT")));
			}

		}
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
	}

	public static boolean hasOneModule(Context context, String GNID) {
		boolean isHas = true;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		Cursor cur = db.selectOneModule(GNID);
		// The result is true only when selectOneModule yields exactly one row. No cursor, no row,
		// or two or more rows all give false.
		if (cur != null && cur.getCount() > 0) {
			if (cur.getCount() == 1) {

				isHas = true;
				cur.close();
			} else {

				isHas = false;
				cur.close();
			}
		} else if (cur != null) {
			cur.close();
			isHas = false;
		} else {
			isHas = false;
		}
		db.close();
		return isHas;
	}

	public static void clearModule(Context context, boolean isOutGate) {
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		db.clearModule(isOutGate);
		db.close();
	}

	public static boolean addModule(Context context, HashMap<String, String> map) {
		boolean isTrue = false;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		// MRXS, XYYZ and SORT are parsed before the helper call, so a missing or non-numeric value
		// throws before anything is written.
		isTrue = db.addModule(map.get("GNID"), map.get("GNFL"), map.get("GKEY"),
				map.get("GNMC"), map.get("GNMS"), map.get("ICON"),
				map.get("YLTP"), map.get("GNCS"), map.get("GXCS"),
				Integer.parseInt(map.get("MRXS")),
				Integer.parseInt(map.get("XYYZ")),
				Integer.parseInt(map.get("SORT")));
		db.close();
		return isTrue;
	}

	public static List<HashMap<String, String>> queryModule(Context context,
			boolean isOutGate) {
		// Returns an empty list rather than null when nothing is stored, which lets syncModule
		// treat every incoming module as new.
		List<HashMap<String, String>> lstModule = new ArrayList<HashMap<String, String>>();
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		Cursor cur = db.queryModule(isOutGate);

		if (cur != null && cur.getCount() > 0) {

			for (int i = 0; i < cur.getCount(); i++) {

				cur.moveToPosition(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// GNID is read as an int and turned back into decimal text, which is the form
				// syncModule's string comparison relies on. MRXS, XYYZ and SORT are likewise int
				// columns stored as text.
				map.put("GNID", String.valueOf(cur.getInt(0)));
				map.put("GNFL", cur.getString(1));
				map.put("GKEY", cur.getString(2));
				map.put("GNMC", cur.getString(3));
				map.put("GNMS", cur.getString(4));
				map.put("ICON", cur.getString(5));
				map.put("YLTP", cur.getString(6));
				map.put("GNCS", cur.getString(7));
				map.put("GXCS", cur.getString(8));
				map.put("MRXS", String.valueOf(cur.getInt(9)));
				map.put("XYYZ", String.valueOf(cur.getInt(10)));
				map.put("SORT", String.valueOf(cur.getInt(11)));

				lstModule.add(map);
			}
			cur.close();

		} else {
			if (cur != null)
				cur.close();
		}

		db.close();

		return lstModule;

	}

	public static List<HashMap<String, String>> getContacts(Context context) {
		List<HashMap<String, String>> lstContacts = new ArrayList<HashMap<String, String>>();
		// Reads from DataProvider rather than DataBaseHelper, so there is no helper to open or
		// close here.
		Cursor cur = DataProvider.getContacts(context);
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Columns are located by their ContactsContract names: LXXM holds the display name
				// and LXSJ the phone number, one map per cursor row.
				map.put("LXXM",
						cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
				map.put("LXSJ",
						cur.getString(cur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
				lstContacts.add(map);
			}
			cur.close();
		} else if (cur != null) {
			cur.close();
		}

		return lstContacts;
	}

	public static boolean insertCJSSCFInfo(Context context, int CPID,
			String CPMC, float DWRL, String CPTP, String SLDW_Text) {
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		long insertID = db.insertCJSSCFInfo(CPID, CPMC, DWRL, CPTP, SLDW_Text);
		db.close();
		// An insert id of -1 becomes false and any other id true; insertDeviceInfo follows the
		// same rule.
		if (insertID != -1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean insertDeviceInfo(Context context, String nickName,
			String standardName, String Address, String picName, String category, String bindDate) {
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		long insertID = db.insertDeviceInfo(nickName, standardName, Address, picName,  category,  bindDate);
		db.close();
		if (insertID != -1) {
			return true;
		} else {
			return false;
		}
	}

	// 查询CJSSCF 是否有数据
	public static boolean queryCJSSCFData(Context context) {
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.queryCJSSCFInfo();
		boolean isHasData = false;
		// Only the row count matters: any row at all gives true.
		if (cur != null && cur.getCount() > 0) {

			cur.close();
			db.close();
			isHasData = true;
		} else {
			cur.close();
			db.close();
			isHasData = false;
		}

		return isHasData;
	}

	// 查询CJSSCF
	public static List<DietSearchData.DietSearchDataInfo> queryCJSSCFInfos(
			Context context) {
		List<DietSearchData.DietSearchDataInfo> dietSearchDataInfolst = null;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.queryCJSSCFInfos();
		if (cur != null && cur.getCount() > 0) {
			int count = cur.getCount();
			dietSearchDataInfolst = new ArrayList<DietSearchData.DietSearchDataInfo>();
			for (int i = 0; i < count; i++) {
				cur.moveToPosition(i);
				DietSearchData.DietSearchDataInfo dataInfo = new DietSearchData.DietSearchDataInfo();
				// Column 0 is skipped. CPID, CPMC, DWRL, CPTP and SLDW_Text come from columns 1 to
				// 5, the same fields insertCJSSCFInfo takes. No rows gives null.
				dataInfo.CPID = cur.getInt(1);
				dataInfo.CPMC = cur.getString(2);
				dataInfo.DWRL = cur.getFloat(3);
				dataInfo.CPTP = cur.getString(4);
				dataInfo.SLDW_Text = cur.getString(5);
				dietSearchDataInfolst.add(dataInfo);
			}
			cur.close();
			db.close();

		} else {
			if (cur != null) {
				cur.close();
			}
			db.close();
		}

		return dietSearchDataInfolst;
	}

	public static boolean deleteCJSSCFInfo(Context context) {
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		boolean isSuccess = db.deleteCJSSCFInfos();
		db.close();
		return isSuccess;
	}

	public static boolean deleteCJSSCFSSID(Context context, int id) {
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		boolean isSuccess = db.deleteCJSSCFSSIDS(id);
		db.close();
		return isSuccess;
	}
	
	/** 根据Category查询设备信息 **/
    public static DeviceDataInfo.DeviceDataInfos queryDeviceByCategory(Context context, String category){
    	DeviceDataInfo.DeviceDataInfos mDeviceDataInfos = null;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.queryDeviceByCategory(category);
		if (cur != null && cur.getCount() > 0) {
			// An object is built only when exactly one row matches. Zero rows and several rows
			// both give null, so callers cannot tell the two apart.
			if (cur.getCount() == 1) {
				cur.moveToPosition(0);
				mDeviceDataInfos = new DeviceDataInfo.DeviceDataInfos();
				// Columns 0 to 5 are the six fields in the order insertDeviceInfo takes them:
				// nickname, standard name, address, picture name, category and bind date.
				mDeviceDataInfos.nickName = cur.getString(0);
				mDeviceDataInfos.standardName = cur.getString(1);
				mDeviceDataInfos.Address = cur.getString(2);
				mDeviceDataInfos.picName = cur.getString(3);
				mDeviceDataInfos.category = cur.getString(4);
				mDeviceDataInfos.bindDate = cur.getString(5);
			}
			cur.close();
			db.close();
		} else {
			if (cur != null) {
				cur.close();
			}
			db.close();
		}

		return mDeviceDataInfos;

	}
    
    
	/** 查询所有设备信息 **/
	public static List<DeviceDataInfo.DeviceDataInfos> queryDeviceInfos(Context context) {
		List<DeviceDataInfo.DeviceDataInfos> mDeviceDataInfolst = null;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(false);
		Cursor cur = db.queryDeviceInfos();
		if (cur != null && cur.getCount() > 0) {
			int count = cur.getCount();
			mDeviceDataInfolst = new ArrayList<DeviceDataInfo.DeviceDataInfos>();
			for (int i = 0; i < count; i++) {
				cur.moveToPosition(i);
				// Uses the same column layout as queryDeviceByCategory, with one object per row in
				// cursor order. No rows gives null.
				DeviceDataInfo.DeviceDataInfos dataInfo = new DeviceDataInfo.DeviceDataInfos();
				dataInfo.nickName = cur.getString(0);
				dataInfo.standardName = cur.getString(1);
				dataInfo.Address = cur.getString(2);
				dataInfo.picName = cur.getString(3);
				dataInfo.category = cur.getString(4);
				dataInfo.bindDate = cur.getString(5);
				mDeviceDataInfolst.add(dataInfo);
			}
			cur.close();
			db.close();

		} else {
			if (cur != null) {
				cur.close();
			}
			db.close();
		}

		return mDeviceDataInfolst;
	}

	/** 根据Category删除设备信息 **/
	public static boolean deleteDeviceByCateGory(Context context, String category) {
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		db.open(true);
		boolean bl = db.deleteDeviceByCateGory(category);
		db.close();
		return bl;
	}

}
