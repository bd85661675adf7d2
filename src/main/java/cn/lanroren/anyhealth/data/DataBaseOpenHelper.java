/*
 * Builds and runs the SQL schema for the app's local SQLite database. Each builder method returns
 * one CREATE or DROP statement, made from the table names in Constant. SQLiteOpenHelper calls
 * onCreate on a fresh install, and onCreate runs all seven CREATE statements. On an existing
 * install it calls onUpgrade with the stored version, and onUpgrade chooses its statements by that
 * old version. Because every CREATE uses "if not exists", running one again leaves an existing
 * table and its rows untouched; only the DROP statements discard data.
 */
package cn.lanroren.anyhealth.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseOpenHelper extends SQLiteOpenHelper {

	private final static String DB_NAME = "anyhealth.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. onUpgrade
	 * has one branch for old versions below 10 and one for version 10.
	 */
	private final static int VERSION = 11;

	public DataBaseOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);

	}

	/**
	 * Device declares no primary key, so the table accepts duplicate rows, including rows with the
	 * same Address.
	 */
	public String createDevice() {
		StringBuffer bufferCreate = new StringBuffer();
		bufferCreate.append(" CREATE TABLE if not exists ")
				.append(Constant.TABLE_DEVICE)
				.append(" ( \n nickName varchar(30),\n").append(" standardName varchar(30),\n")
				.append(" Address varchar(30),\n").append(" picName varchar(50),\n").append(" category varchar(10),\n")
				.append(" bindDate varchar(30));\n");

		return bufferCreate.toString();
	}

	public String dropDevice() {
		StringBuffer bufferCreate = new StringBuffer();
		bufferCreate.append(" DROP TABLE IF EXISTS ").append(Constant.TABLE_DEVICE);

		return bufferCreate.toString();
	}

	public String dropModule() {
		StringBuffer bufferCreate = new StringBuffer();
		bufferCreate.append(" DROP TABLE IF EXISTS ").append(Constant.TABLE_MODULE);

		return bufferCreate.toString();
	}

	public String createTheme() {
		StringBuffer bufferCreate = new StringBuffer();
		bufferCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_THEME).append(" ( \n")
				.append(" ZTLX int,\n").append(" KSRQ varchar(19),\n").append(" JSRQ varchar(19),\n")
				.append(" ZTCS varchar(19),\n").append(" MID varchar(32));\n");

		return bufferCreate.toString();

	}

	public String createConversation() {
		StringBuffer bufferCreate = new StringBuffer();
		bufferCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_CONVERSATION).append(" ( \n")
				.append(" UID varchar(14) PRIMARY KEY,\n").append(" KHNC varchar(16),\n")
				.append(" KHXB varchar(1),\n").append(" PHOTO varchar(32),\n").append(" ZHSJ varchar(19),\n")
				.append(" ZHNR varchar(200),\n").append(" WDSL int);\n");

		return bufferCreate.toString();
	}

	public String createChat() {
		StringBuffer bufferCreate = new StringBuffer();
		bufferCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_CHAT).append(" ( \n")
				.append(" UID varchar(14),\n").append(" MSGID int PRIMARY KEY,\n").append(" SFBZ varchar(5),\n")
				.append(" TZLX int,\n").append(" TZNR varchar(200),\n").append(" TZCS varchar(50),\n")
				.append(" TZSJ varchar(19))\n");

		return bufferCreate.toString();
	}

	public String createCircleLogin() {
		StringBuffer bufferCreate = new StringBuffer();
		bufferCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_CIRCLELOGIN).append(" ( \n")
				.append(" JLBID int PRIMARY KEY,\n").append(" LoginTime varchar(19));\n");

		return bufferCreate.toString();
	}

	public String createModule() {
		StringBuffer bufferCreate = new StringBuffer();
		bufferCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_MODULE).append(" ( \n")
				.append(" GNID int PRIMARY KEY,\n").append(" GNFL varchar(10),\n").append(" GKEY varchar(20),\n")
				.append(" GNMC varchar(50),\n").append(" GNMS varchar(200),\n").append(" ICON varchar(20),\n")
				.append(" YLTP varchar(20),\n").append(" GNCS varchar(100),\n").append(" GXCS varchar(100),\n")
				.append(" MRXS int,\n").append(" XYYZ int,\n").append(" SORT int);\n");

		return bufferCreate.toString();
	}

	public String createCJSSCF() {
		StringBuffer bufferCreate = new StringBuffer();
		// AUTOINCREMENT lets SQLite assign ID on insert, so callers leave it out of their INSERT
		// statements.
		bufferCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_CJSSCF).append(" ( \n")
		        .append(" ID INTEGER PRIMARY KEY AUTOINCREMENT,\n")
				.append(" SSID int,\n").append(" SSMC varchar(25),\n").append(" RLXS float,\n")
				.append(" MID varchar(32),\n").append(" SLDW varchar(10));\n");
		
		return bufferCreate.toString();
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each execSQL runs a single statement. If one throws, the statements after it are skipped
		// and the exception propagates out of onCreate.
		db.execSQL(createDevice());
		db.execSQL(createTheme());
		db.execSQL(createConversation());
		db.execSQL(createChat());
		db.execSQL(createCircleLogin());
		db.execSQL(createModule());
		db.execSQL(createCJSSCF());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: oldVersion 9 enters this branch. Device and Module are dropped and rebuilt,
		// which loses their rows. CircleLogin and CJSSCF are created only if absent. The Theme,
		// Conversation and Chat tables are not touched.
		if (oldVersion < 10) {
			db.execSQL(dropDevice());
			db.execSQL(createDevice());

			db.execSQL(createCircleLogin());

			db.execSQL(dropModule());
			db.execSQL(createModule());
			db.execSQL(createCJSSCF());
		} else if (oldVersion < 11) {
			// From version 10 only CJSSCF is added, so no existing table is dropped.
			db.execSQL(createCJSSCF());
		}
	}

}
