/*
 * Stores a pedometer user's profile, reminder settings and step history in a local SQLite database
 * and reads them back. The database has three tables: UserInfo holds one row of profile and
 * reminder settings per uid, SportData holds one summary row per uid and day with an MD5 check
 * value, and SpecificData holds any number of interval rows per uid and day. Every setter first
 * calls createUser so that its UPDATE finds a row, and every getter returns a sentinel when the
 * uid is null, empty or has no row. Reading a day whose check value does not match deletes that
 * day from both data tables and broadcasts the date through the shared context. Each public
 * per-user method has a wrapper without a uid that uses the fixed default uid.
 */
package cn.lanroren.pedometer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DataManager extends SQLiteOpenHelper {
    /**
     * Singleton handed out by getInstance; it stays null until the first getInstance call.
     */
    private static DataManager instance;
	private static final AtomicInteger counter = new AtomicInteger();
    /**
     * Static, and overwritten by every constructor call, so it refers to the context given to the
     * most recently built instance; sendClearDateBroadcast sends through it.
     */
    public static Context mContext;
    /**
     * Static and rebuilt by every constructor call; its getUserID value goes into each check
     * value, so rows written while it returns one id fail verification if it later returns
     * another.
     */
    public static PreferenceService serviceSP = null;
    public static final String TAG = "myLogs";

    //构造函数
	public DataManager(Context context) {
		// Opens the database file "pedometer" at schema version 15; onUpgrade only acts for
		// databases older than version 10.
		super(context, "pedometer", null, 15);
        mContext = context;
        serviceSP = new PreferenceService(mContext);
	}

    /**
     * Synchronized so concurrent first calls build a single instance; it is built from the
     * application context, and later calls ignore their context argument.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context.getApplicationContext());
        }
        return instance;
    }
    @Override
	public void close() {
		super.close();	
	}

	//得到缺省用户ID
	private String getDefaultUid() {
		// Fixed uid used by every wrapper method that takes no uid, so all of those wrappers read
		// and write the same UserInfo and data rows.
		return "1001";
	}
   
    /**
     * Inserts a default settings row only when the uid has none, so repeated calls never overwrite
     * values set earlier; it returns true whether or not it inserted.
     */
    public boolean createUser(String uid) {
    	SQLiteDatabase db = getWritableDatabase();
    	String sql = "select if_daily_sport_changed from UserInfo where uid=?";
    	Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
    	// A count of zero means this uid has no row yet, which is the only case that inserts.
    	if (cursor.getCount() == 0) {
    		ContentValues cv = new ContentValues();
    		cv.put("uid", uid);
    		cv.put("sex", 0);
    		cv.put("age", 18);
    		cv.put("height", 170);
    		cv.put("weight", 70);
    		cv.put("goal", 10000);
    		cv.put("idle_timer", 60);
    		cv.put("monitor_start", 0);
    		// With the monitor start at 0 and the end at 1440 minutes, the default monitoring
    		// window spans the whole day.
    		cv.put("monitor_end", 1440);
    		cv.put("non_achieved_timer", 120);
    		cv.put("if_idle_notification", 1);
    		cv.put("if_non_achieved", 1);
    		cv.put("if_achieved", 1);
    		cv.put("if_half_achieved", 1);
    		cv.put("if_sports_state_changed", 1);
    		cv.put("if_daily_sport_changed", 1);
    		db.insert("UserInfo", null, cv);
    	}
    	cursor.close();
    	return true;
    }

    //得到性别
    public int getSex() {
    	// Reads the default uid's row; the result is -1 until createUser or a setter has made that
    	// row.
    	return getSexWithID(getDefaultUid());
    }

    //根据用户ID得到性别
    synchronized public int getSexWithID(String uid) {
    	// -1 is the sentinel returned both for an empty uid and for a uid with no UserInfo row.
    	int Sex = -1;
    	
    	if (uid == null || uid == "")
    		return Sex;
    	
    	String sql = "select sex from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        // moveToFirst is false when no row matches, so the sentinel is returned; the cursor is
        // closed on both branches.
        if(cursor.moveToFirst()){ 
        	Sex = cursor.getInt(0); 
        	cursor.close();
        	return Sex;
        }
        else {
        	cursor.close();
        	return Sex;
        }
    }
    

    //设置性别，返回真表示成功；假表示失败
    public boolean setSex(int sex) {
    	return setSexWithID(sex, getDefaultUid());
    }

    //根据用户ID设置性别，返回真表示成功；假表示失败
    synchronized public boolean setSexWithID(int sex, String uid) {
       
    	if (uid == null || uid == "")
    		return false;

    	// Creating the row first matters because an UPDATE on a uid with no row changes nothing;
    	// with it, a setter called for a new uid leaves every other column at its default value.
    	createUser(uid);
    	// The value is written into the SQL text while the uid is passed as a bound argument, and
    	// the method returns true without checking how many rows changed.
    	getWritableDatabase().execSQL("UPDATE UserInfo SET sex = "+sex+" WHERE uid = ?", new Object[]{uid});
    	return true;
    }
    

    
    //根据用户ID得到年龄
    synchronized public int getAgeWithID(String uid) {
    	// Same lookup pattern as the sex getter, against the age column, with -1 as the result
    	// when the uid is empty or has no row.
    	int Age = -1;
    	
    	if (uid == null || uid == "")
    		return Age;
    	
    	String sql = "select age from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	Age = cursor.getInt(0); 
        	cursor.close();
        	return Age;
        }
        else {
        	cursor.close();
        	return Age;
        }
               
    }
    //得到年龄
    public int getAge() {
    	return getAgeWithID(getDefaultUid());
    }

    //根据用户ID设置年龄，返回真表示成功；假表示失败
    synchronized public boolean setAgeWithID(int age, String uid) {
        
    	if (uid == null || uid == "")
    		return false;
    	
    	createUser(uid);
    	getWritableDatabase().execSQL("UPDATE UserInfo SET age = "+age+" WHERE uid = ?", new Object[]{uid});
    	return true;
    }
    
	//设置年龄，返回真表示成功；假表示失败
    public boolean setAge(int age) {
    	return setAgeWithID(age, getDefaultUid());
    }
    
    //根据用户ID得到身高
    synchronized public float getHeightWithID(String uid) {
    	// Height is stored as REAL, so this getter works in floats, and -1 marks a missing row or
    	// an empty uid.
    	float Height = -1;
    	
    	if (uid == null || uid == "")
    		return Height;
    	        
        String sql = "select height from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	Height = cursor.getFloat(0); 
        	cursor.close();
        	return Height;
        }
        else {
        	cursor.close();
        	return Height;
        }
        
    }
    
    //得到身高
    public float getHeight() {
    	return getHeightWithID(getDefaultUid());
    }
    //根据用户ID设置身高，返回真表示成功；假表示失败
    synchronized public boolean setHeightWithID(float Height, String uid) {
        
    	if (uid == null || uid == "")
    		return false;
    	
    	createUser(uid);
    	// The float is turned into text by string concatenation, so 172.5f is written as 172.5.
    	getWritableDatabase().execSQL("UPDATE UserInfo SET height = "+Height+" WHERE uid = ?", new Object[]{uid});
    	return true;
    }
    //设置身高，返回真表示成功；假表示失败
    public boolean setHeight(float Height) {
    	return setHeightWithID(Height, getDefaultUid());
    }

    
    //根据用户ID得到体重
    synchronized public float getWeightWithID(String uid) {
    	// Same lookup as height, against the REAL weight column; -1 means no value is available.
    	float Weight = -1;
    	
    	if (uid == null || uid == "")
    		return Weight;
    	
        String sql = "select weight from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	Weight = cursor.getFloat(0);    
        	cursor.close();
        	return Weight;
        }
        else {
        	cursor.close();
        	return Weight;
        }
        
    }
    
    //得到体重
    public float getWeight() {
    	return getWeightWithID(getDefaultUid());
    }
    //根据用户ID设置体重，返回真表示成功；假表示失败
    synchronized public boolean setWeightWithID(float Weight, String uid) {
        
    	if (uid == null || uid == "")
    		return false;
    	
    	createUser(uid);
    	getWritableDatabase().execSQL("UPDATE UserInfo SET weight = "+Weight+" WHERE uid = ?", new Object[]{uid});
    	return true;
    }
    //设置体重，返回真表示成功；假表示失败
    public boolean setWeight(float Weight) {
    	return setWeightWithID(Weight, getDefaultUid());
    }
    
    

    
    //根据用户ID得到目标步数
    synchronized public int getGoalWithID(String uid) {
    	// Daily step goal; a new row starts at 10000, and -1 is returned when the uid is empty or
    	// has no row.
    	int Goal = -1;
    	
    	if (uid == null || uid == "")
    		return Goal;
    	
    	String sql = "select goal from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	Goal = cursor.getInt(0);   
        	cursor.close();
        	return Goal;
        }
        else {
        	cursor.close();
        	return Goal;
        }
        
    	
    }
    //得到目标步数
    public int getGoal() {
    	return getGoalWithID(getDefaultUid());
    }

    //根据用户ID设置目标步数，返回真表示成功；假表示失败
    synchronized public boolean setGoalWithID(int Goal, String uid) {
        
    	if (uid == null || uid == "")
    		return false;
    	
    	createUser(uid);
    	// Same create-then-update order as the other setters, so setting a goal for a new uid also
    	// creates its default settings row.
    	getWritableDatabase().execSQL("UPDATE UserInfo SET goal = "+Goal+" WHERE uid = ? ", new Object[]{uid});
    	return true;
    }
    //设置目标步数，返回真表示成功；假表示失败
    public boolean setGoal(int Goal) {
    	return setGoalWithID(Goal, getDefaultUid());
    }

    
    //根据用户ID得到静止计时时间
    synchronized public int getIdleTimerWithID(String uid) {
    	// Reads idle_timer, which starts at 60 in a new row; -1 is the sentinel for a missing row.
    	int IdleTimer = -1;
    	
    	if (uid == null || uid == "")
    		return IdleTimer;
    	
    	String sql = "select idle_timer from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	IdleTimer = cursor.getInt(0); 
        	cursor.close();
        	return IdleTimer;
        }
        else {
        	cursor.close();
        	return IdleTimer;
        }
        
    }
    //得到静止计时时间
    public int getIdleTimer() {
    	return getIdleTimerWithID(getDefaultUid());
    }
    //根据用户ID设置静止计时时间，返回真表示成功；假表示失败
    synchronized public boolean setIdleTimerWithID(int IdleTimer, String uid) {
        
    	if (uid == null || uid == "")
    		return false;
    	
    	createUser(uid);
    	getWritableDatabase().execSQL("UPDATE UserInfo SET idle_timer = "+IdleTimer+" WHERE uid = ?", new Object[]{uid});
    	return true;
    }
    //设置静止时间，返回真表示成功；假表示失败
    public boolean setIdleTimer(int IdleTimer) {
    	return setIdleTimerWithID(IdleTimer, getDefaultUid());
    }
    

    //根据用户ID得到监控开始时间（设置为多少分钟）
    synchronized public int getMonitorStartWithID(String uid) {
    	// Minutes into the day at which monitoring starts; a new row holds 0.
    	int MonStart = -1;
    	
    	if (uid == null || uid == "")
    		return MonStart;

    	String sql = "select monitor_start from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	MonStart = cursor.getInt(0); 
        	cursor.close();
        	return MonStart;
        }
        else {
        	cursor.close();
        	return MonStart;
        }
        
    }
    //得到监控开始时间（设置为多少分钟）
    public int getMonitorStart() {
    	return getMonitorStartWithID(getDefaultUid());
    }
    //根据用户ID设置监控开始时间，返回真表示成功；假表示失败
    synchronized public boolean setMonitorStartWithID(int MonitorStart, String uid) {
        
    	if (uid == null || uid == "")
    		return false;
    	
    	createUser(uid);
    	getWritableDatabase().execSQL("UPDATE UserInfo SET monitor_start = "+MonitorStart+" WHERE uid = ?", new Object[]{uid});
    	return true;
    }
    //设置监控开始时间，返回真表示成功；假表示失败
    public boolean setMonitorStart(int MonitorStart) {
    	return setMonitorStartWithID(MonitorStart, getDefaultUid());
    }
    

    //根据用户ID得到监控结束时间（设置为多少分钟）
    synchronized public int getMonitorEndWithID(String uid) {
    	// Minutes into the day at which monitoring ends; a new row holds 1440.
    	int MonEnd = -1;
    	
    	if (uid == null || uid == "")
    		return MonEnd;
    	
    	String sql = "select monitor_end from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	MonEnd = cursor.getInt(0); 
        	cursor.close();
        	return MonEnd;
        }
        else {
        	cursor.close();
        	return MonEnd;
        }
        
    }
    //得到监控结束时间（设置为多少分钟）
    public int getMonitorEnd() {
    	return getMonitorEndWithID(getDefaultUid());
    }
    //根据用户ID设置监控结束时间，返回真表示成功；假表示失败
    synchronized public boolean setMonitorEndWithID(int MonitorEnd, String uid) {
        
    	if (uid == null || uid == "")
    		return false;
    	
    	createUser(uid);
    	getWritableDatabase().execSQL("UPDATE UserInfo SET monitor_end = "+MonitorEnd+" WHERE uid = ?", new Object[]{uid});
    	
    	return true;
    }
    //设置监控结束时间，返回真表示成功；假表示失败
    public boolean setMonitorEnd(int MonitorEnd) {
    	return setMonitorEndWithID(MonitorEnd, getDefaultUid());
    }
    
    //根据用户ID得到未达标提醒时间（设置为多少分钟）
    synchronized public int getNonAchievedTimerWithID(String uid) {
    	// Minutes for the not-achieved reminder; a new row holds 120.
    	int NonAchieved = -1;
    	
    	if (uid == null || uid == "")
    		return NonAchieved;
  	

    	String sql = "select non_achieved_timer from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	NonAchieved = cursor.getInt(0); 
        	cursor.close();
        	return NonAchieved;
        }
        else {
        	cursor.close();
        	return NonAchieved;
        }
        
    }
    //得到未达标提醒时间（设置为多少分钟）
    public int getNonAchievedTimer() {
    	return getNonAchievedTimerWithID(getDefaultUid());
    }
    //根据用户ID设置未达标提醒时间，返回真表示成功；假表示失败
    synchronized public boolean setNonAchievedTimerWithID(int NonAchieved, String uid) {
        
    	if (uid == null || uid == "")
    		return false;
    	createUser(uid);
    	getWritableDatabase().execSQL("UPDATE UserInfo SET non_achieved_timer = "+NonAchieved+" WHERE uid = ?", new Object[]{uid});
    	return true;
    }
    
    //设置未达标提醒时间，返回真表示成功；假表示失败
    public boolean setNonAchievedTimer(int NonAchieved) {
    	return setNonAchievedTimerWithID(NonAchieved, getDefaultUid());
    }

    
    //布尔值->整形值转换，1表示真，0表示假
    public int boolean2Int(boolean x){
    	// Converts the flag to the integer stored in the INTEGER flag columns: true gives 1, false
    	// gives 0.
    	return x?1:0;
    }
    //整形->布尔值转换，1表示真，其他值表示假
    boolean int2Boolean(int x) {
    	// Only exactly 1 counts as true, so a stored 2 or -1 reads back as false.
    	return x==1;
    }
    
    //根据用户ID得到空闲提醒设置
    synchronized public boolean getIfIdleNotificationWithID(String uid) {

    	if (uid == null || uid == "")
    		return false;    	

    	
    	String sql = "select if_idle_notification from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	// The stored integer goes through int2Boolean, so only the value 1 reads back as
        	// enabled.
        	boolean IdleNotification = int2Boolean(cursor.getInt(0)); 
        	cursor.close();
        	return IdleNotification;
        }
        else {
        	cursor.close();
        	return false;
        }
        
    }
    //得到空闲提醒设置
    public boolean getIfIdleNotification() {
    	return getIfIdleNotificationWithID(getDefaultUid());
    }
    //根据用户ID设置空闲提醒设置，返回真表示成功；假表示失败
    synchronized public boolean setIfIdleNotificationWithID(boolean IfIdleNotification, String uid) {
        
    	if (uid == null || uid == "")
    		return false;

    	createUser(uid);

    	// The boolean is converted with boolean2Int before it goes into the SQL text, which keeps
    	// the column at 0 or 1.
    	getWritableDatabase().execSQL("UPDATE UserInfo SET if_idle_notification = "+boolean2Int(IfIdleNotification)+" WHERE uid = ?", new Object[]{uid});
    	return true;
    }
    //设置空闲提醒设置，返回真表示成功；假表示失败
    public boolean setIfIdleNotification(boolean IfIdleNotification) {
    	return setIfIdleNotificationWithID(IfIdleNotification, getDefaultUid());
    }
    

    //根据用户ID得到未达标提醒设置
    synchronized public boolean getIfNonAchievedNotificationWithID(String uid) {
    	
    	if (uid == null || uid == "")
    		return false;
    	
    	// Same pattern as the idle flag, against the if_non_achieved column.
    	String sql = "select if_non_achieved from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	boolean NonAchievedNotification = int2Boolean(cursor.getInt(0)); 
        	cursor.close();
        	return NonAchievedNotification;
        }
        else {
        	cursor.close();
        	return false;
        }
        
    }
    //得到未达标提醒设置
    public boolean getIfNonAchievedNotification() {
    	return getIfNonAchievedNotificationWithID(getDefaultUid());
    }
    //根据用户ID设置未达标提醒设置，返回真表示成功；假表示失败
    synchronized public boolean setIfNonAchievedNotificationWithID(boolean IfNonAchievedNotification, String uid) {
        
    	if (uid == null || uid == "")
    		return false;

    	createUser(uid);
    	getWritableDatabase().execSQL("UPDATE UserInfo SET if_non_achieved = "+boolean2Int(IfNonAchievedNotification)+" WHERE uid = ?", new Object[]{uid});

    	return true;
    }
    //设置未达标提醒设置，返回真表示成功；假表示失败
    public boolean setIfNonAchievedNotification(boolean IfNonAchievedNotification) {
    	return setIfNonAchievedNotificationWithID(IfNonAchievedNotification, getDefaultUid());
    }

    
    //根据用户ID得到达标提醒设置
    synchronized public boolean getIfAchievedNotificationWithID(String uid) {

    	if (uid == null || uid == "")
    		return false;

    	// Same pattern, against the if_achieved column; a new row starts at 1.
    	String sql = "select if_achieved from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	boolean AchievedNotification = int2Boolean(cursor.getInt(0)); 
        	cursor.close();
        	return AchievedNotification;
        }
        else {
        	cursor.close();
        	return false;
        }
        
    }
    //得到达标提醒设置
    public boolean getIfAchievedNotification() {
    	return getIfAchievedNotificationWithID(getDefaultUid());
    }
    //根据用户ID设置达标提醒设置，返回真表示成功；假表示失败
    synchronized public boolean setIfAchievedNotificationWithID(boolean IfAchievedNotification, String uid) {
    
    	if (uid == null || uid == "")
    		return false;
    	
    	createUser(uid);
    	getWritableDatabase().execSQL("UPDATE UserInfo SET if_achieved = "+boolean2Int(IfAchievedNotification)+" WHERE uid = ?", new Object[]{uid});

    	return true;
    }
    //设置达标提醒设置，返回真表示成功；假表示失败
    public boolean setIfAchievedNotification(boolean IfAchievedNotification) {
    	return setIfAchievedNotificationWithID(IfAchievedNotification, getDefaultUid());
    }

    //根据用户ID得到达标过半提醒设置
    synchronized public boolean getIfHalfAchievedNotificationWithID(String uid) {

    	if (uid == null || uid == "")
    		return false;


    	// Same pattern, against the if_half_achieved column.
    	String sql = "select if_half_achieved from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	boolean HalfAchievedNotification = int2Boolean(cursor.getInt(0)); 
        	cursor.close();
        	return HalfAchievedNotification;
        }
        else {
        	cursor.close();
        	return false;
        }
        
    }
    
    //得到达标过半提醒设置
    public boolean getIfHalfAchievedNotification() {
    	return getIfHalfAchievedNotificationWithID(getDefaultUid());
    }
    //根据用户ID设置达标过半提醒设置，返回真表示成功；假表示失败
    synchronized public boolean setIfHalfAchievedNotificationWithID(boolean IfHalfAchievedNotification, String uid) {
    
    	if (uid == null || uid == "")
    		return false;

    	createUser(uid);
    	getWritableDatabase().execSQL("UPDATE UserInfo SET if_half_achieved = "+boolean2Int(IfHalfAchievedNotification)+" WHERE uid = ?", new Object[]{uid});

    	return true;
    }
    //设置达标过半提醒设置，返回真表示成功；假表示失败
    public boolean setIfHalfAchievedNotification(boolean IfHalfAchievedNotification) {
    	return setIfHalfAchievedNotificationWithID(IfHalfAchievedNotification, getDefaultUid());
    }
    

    
    //根据用户ID得到运动状态变化提醒设置
    synchronized public boolean getIfSportsStateChangedNotificationWithID(String uid) {

    	if (uid == null || uid == "")
    		return false;
    
    	// Same pattern, against the if_sports_state_changed column.
    	String sql = "select if_sports_state_changed from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	boolean SportsStateChangedNotification = int2Boolean(cursor.getInt(0)); 
        	cursor.close();
        	return SportsStateChangedNotification;
        }
        else {
        	cursor.close();
        	return false;
        }
        
    }
    //得到运动状态变化提醒设置
    public boolean getIfSportsStateChangedNotification() {
    	return getIfSportsStateChangedNotificationWithID(getDefaultUid());
    }
    //根据用户ID设置运动状态变化提醒设置，返回真表示成功；假表示失败
    synchronized public boolean setIfSportsStateChangedNotificationWithID(boolean IfSportsStateChangedNotification, String uid) {
      
    	if (uid == null || uid == "")
    		return false;

    	createUser(uid);
    	getWritableDatabase().execSQL("UPDATE UserInfo SET if_sports_state_changed = "+boolean2Int(IfSportsStateChangedNotification)+" WHERE uid = ?", new Object[]{uid});

    	return true;
    }
    //设置运动状态变化提醒设置，返回真表示成功；假表示失败
    public boolean setIfSportsStateChangedNotification(boolean IfSportsStateChangedNotification) {
    	return setIfSportsStateChangedNotificationWithID(IfSportsStateChangedNotification, getDefaultUid());
    }
    

    
    
    
    //根据用户ID得到每日运动量变化提醒设置
    synchronized public boolean getIfDailySportChangedNotificationWithID(String uid) {
                
    	if (uid == null || uid == "")
    		return false;

    	// Same pattern, against the if_daily_sport_changed column, which createUser also uses to
    	// test whether a row exists.
    	String sql = "select if_daily_sport_changed from UserInfo where uid=?";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        if(cursor.moveToFirst()){ 
        	boolean DailySportChangedNotification = int2Boolean(cursor.getInt(0)); 
        	cursor.close();
        	return DailySportChangedNotification;
        }
        else {
        	cursor.close();
        	return false;
        }
        
    }
    //得到每日运动量变化提醒设置
    public boolean getIfDailySportChangedNotification() {
    	return getIfDailySportChangedNotificationWithID(getDefaultUid());
    }
    //根据用户ID设置每日运动量变化提醒设置，返回真表示成功；假表示失败
    synchronized public boolean setIfDailySportChangedNotificationWithID(boolean IfDailySportChangedNotification, String uid) {
    
    	if (uid == null || uid == "")
    		return false;

    	createUser(uid);     	
    	getWritableDatabase().execSQL("UPDATE UserInfo SET if_daily_sport_changed = "+boolean2Int(IfDailySportChangedNotification)+" WHERE uid = ?", new Object[]{uid});
    	return true;
    }
    //设置每日运动量变化提醒设置，返回真表示成功；假表示失败
    public boolean setIfDailySportChangedNotification(boolean IfDailySportChangedNotification) {
    	return setIfDailySportChangedNotificationWithID(IfDailySportChangedNotification, getDefaultUid());
    }
   

    //根据用户ID添加某日的汇总数据，已有记录时仅在步数更多时更新。返回真表示成功；假表示失败
    synchronized public boolean addTodaySpecificDataWithID(String uid, String dateString, int total_step, float total_distance, float total_calories, float metabolic, int total_sport_time, int total_free_time, int longest_sport_time, int longest_free_time, int total_effect_time, int longest_effect_time, float sport_calories, float sport_distance) {
    	// 1 selects an insert and 0 an update of the existing uid-and-date row; the case where
    	// neither applies returns before this is read.
    	int newRecord;
        
    	if (uid == null || uid == "")
    		return false;
    	
    	SQLiteDatabase db = getWritableDatabase();
    	String sql = "select * from SportData where uid=? and date=?";
    	SQLiteDatabase sdb = getReadableDatabase();
        // Finds the existing summary row for this uid and date, if one exists.
        Cursor cursor = sdb.rawQuery(sql, new String[]{uid, String.valueOf(dateString)});
        if (cursor.getCount() == 0) {
        	newRecord = 1; //insert
        }
        else {
        	// When a row exists, column 2 (total_step) is compared with the new count: with 5000
        	// stored, a call with 4800 steps returns false and writes nothing, while a call with
        	// 5200 replaces the whole row. An equal count is also rejected.
        	cursor.moveToFirst();
        	//if exists, select larger number of steps
        	if (cursor.getInt(2) < total_step) {
        		newRecord = 0; //update        		
        	}
        	else {
        		cursor.close();
        		return false;
        	}
        }
        
        cursor.close();	

    	// All columns are rewritten together so the summary and its check value always describe
    	// the same call.
    	ContentValues cv = new ContentValues();

    	cv.put("uid", uid);
        cv.put("date", dateString); 
        cv.put("total_step", total_step); 
        cv.put("total_distance", total_distance); 
        cv.put("total_calories", total_calories); 
        cv.put("metabolic", metabolic); 
        cv.put("total_sport_time", total_sport_time); 
        cv.put("total_free_time", total_free_time); 
        cv.put("longest_sport_time", longest_sport_time); 
        cv.put("longest_free_time", longest_free_time); 
        cv.put("total_effect_time", total_effect_time); 
        cv.put("longest_effect_time", longest_effect_time); 
        cv.put("sport_calories", sport_calories); 
        cv.put("free_calories", sport_distance);
         // The check value is the MD5 of the preference user id, the date, the step count, the
         // effect time and a fixed suffix. querySportDataList and getHistoryDataWithID rebuild the
         // same string from the stored row, so any change to this concatenation must be made in
         // all three places, including addCheckValueColumn.
         cv.put("check_value",Util.MD5(
                serviceSP.getUserID() + dateString + total_step + total_effect_time
                 + "1102"));
        
        // Insert and update use the same ContentValues, and the update is keyed on uid and date
        // like the earlier lookup.
        if (newRecord == 1)
        	db.insert("SportData", null, cv);
        else
        	db.update("SportData", cv, "uid=? and date=?", new String[]{uid, dateString});
        
        // True means a row was written; false means the uid was empty or the stored day already
        // had at least as many steps.
        return true;
    }
        
    
    //添加某日的汇总数据。返回真表示成功；假表示失败
    public boolean addTodaySpecificData(String dateString, int total_step, float total_distance, float total_calories, float metabolic, int total_sport_time, int total_free_time, int longest_sport_time, int longest_free_time, int total_effect_time, int longest_effect_time, float sport_calories, float sport_distance) {
    	return addTodaySpecificDataWithID(getDefaultUid(), dateString, total_step, total_distance, total_calories, metabolic, total_sport_time, total_free_time, longest_sport_time, longest_free_time, total_effect_time, longest_effect_time, sport_calories, sport_distance);
    }
                    

        
    //根据用户ID添加对应时间段的具体数据。返回真表示成功；假表示失败
    synchronized public boolean addTodayDataWithID(String uid, String dateString, int sport_state, int start_time, int end_time, int step_number, float distance, float calories) {
        
    	if (uid == null || uid == "")
    		return false;

    	// Interval rows are only ever inserted, so calling this twice with the same values stores
    	// two rows, and getHistorySpecWithID returns both.
    	SQLiteDatabase db = getWritableDatabase();
    	ContentValues cv = new ContentValues();

    	cv.put("uid", uid);
        cv.put("date", dateString); 
        cv.put("sport_state", sport_state); 
        cv.put("start_time", start_time); 
        cv.put("end_time", end_time); 
        cv.put("step_number", step_number); 
        cv.put("distance", distance); 
        cv.put("calories", calories); 
        
        db.insert("SpecificData", null, cv);
        
        return true;
    }
        
    
    //添加对应时间段的具体数据。返回真表示成功；假表示失败    
    public boolean addTodayData(String dateString, int sport_state, int start_time, int end_time, int step_number, float distance, float calories) {
    	return addTodayDataWithID(getDefaultUid(), dateString, sport_state, start_time, end_time, step_number, distance, calories);
    }


    //根据用户ID得到历史数据(以List形式给出)
    private List<SportData> querySportDataList(String uid) {
    	   
    	   
    	// Returns null only for an empty uid; otherwise it returns a list, which is empty when
    	// there are no rows.
    	if (uid == null || uid == "")
    		return null;
    	   	
    	List<SportData> allSportData = new ArrayList<SportData>();
    	
    	// Any exception is swallowed and the rows collected so far are returned.
    	try 	{
    		SQLiteDatabase db = getReadableDatabase();
    		// Dates are ordered as text, which for yyyy-MM-dd strings puts the newest day first.
    		Cursor cursor = db.rawQuery("select * from SportData where uid=? ORDER BY date desc ", new String[]{uid});
    		while (cursor.moveToNext()) {
    			SportData info = new SportData();
    			// Column indices follow the SportData column order from onCreate, with check_value
    			// at index 14, which is also where addCheckValueColumn appends it on upgraded
    			// databases.
    			info.setDate(cursor.getString(1));
    			info.setTotal_step(cursor.getInt(2));
    			info.setTotal_distance(cursor.getFloat(3));
    			info.setTotal_calories(cursor.getFloat(4));
    			info.setMetabolic(cursor.getFloat(5));
    			info.setTotal_sport_time(cursor.getInt(6));
    			info.setTotal_free_time(cursor.getInt(7));
    			info.setLongest_sport_time(cursor.getInt(8));
    			info.setLongest_free_time(cursor.getInt(9));
    			info.setTotal_effect_time(cursor.getInt(10));
    			info.setLongest_effect_time(cursor.getInt(11));
    			info.setSport_calories(cursor.getFloat(12));
    			info.setFree_calories(cursor.getFloat(13));

                // The stored check value is compared with one rebuilt from the date (column 1),
                // steps (column 2) and effect time (column 10); only matching rows are returned.
                String v = cursor.getString(14);
                String v2 =
                        Util.MD5(
                                serviceSP.getUserID() + cursor.getString(1) + cursor.getInt(2) +
                                        cursor.getInt(10) + "1102");
                //验证校验码的合法性
                if(v.equals(v2)){
                    allSportData.add(info);
                }else {
                    // A row that fails the check is deleted from both SportData and SpecificData
                    // for that day, and the date is broadcast so listeners can drop what they show
                    // for it.
                    DeleteOneDayWithID(uid, cursor.getString(1));
                    sendClearDateBroadcast(cursor.getString(1));
                }
            }

    		cursor.close();
    		
    	} catch(Exception e) {}
    	
    	return allSportData;
    }
    
    //得到缺省用户历史数据(以List形式给出)
    public List<SportData> getHistoryData() {
    	return querySportDataList(getDefaultUid());
    }

    //根据用户ID得到所有数据（适合历史数据）
    synchronized public float[] getHistoryDataWithID(String dateString, String uid) {

    	if (uid == null || uid == "")
    		return null;

    	// Twelve slots, filled in column order from total_step (index 0) to free_calories (index
    	// 11); uid, date and check_value are not included.
    	float[] allSportData = new float[12];
    	
    	try 	{
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cursor = db.rawQuery("select * from SportData where uid=? and date=?", new String[]{uid, dateString});
    	// Only the first matching row is read; no matching row falls through and returns null.
    	if (cursor.moveToFirst()) {
    		// total_step is stored as a float here, so an integer count of 5200 comes back as
    		// 5200.0.
    		allSportData[0] = cursor.getInt(2);
    		allSportData[1] = cursor.getFloat(3);
    		allSportData[2] = cursor.getFloat(4);
    		allSportData[3] = cursor.getFloat(5);
    		allSportData[4] = cursor.getInt(6);
    		allSportData[5] = cursor.getInt(7);
    		allSportData[6] = cursor.getInt(8);
    		allSportData[7] = cursor.getInt(9);
    		allSportData[8] = cursor.getInt(10);
    		allSportData[9] = cursor.getInt(11);
    		allSportData[10] = cursor.getFloat(12);
    		allSportData[11] = cursor.getFloat(13);
            // The check value is verified the same way as in querySportDataList.
            String v = cursor.getString(14);
            String v2 =
                    Util.MD5(serviceSP.getUserID() + cursor.getString(1) + cursor.getInt(2) +
                            cursor.getInt(10) + "1102");
            //验证校验码的合法性
            if(v.equals(v2)) {
                cursor.close();
                return allSportData;
            }else{
                //校验失败：删除该日数据并广播通知，仍返回已读取的数据
                cursor.close();
                // On a failed check the day is deleted and broadcast, but the values already read
                // are still returned to the caller, so the caller cannot tell from the result that
                // the check failed.
                DeleteOneDayWithID(uid,dateString);
                sendClearDateBroadcast(dateString);
                return allSportData;
            }
    	}
    	    		
    	cursor.close();
    	} catch(Exception e) {}
    	// Null is returned both when there is no row for the date and when an exception was
    	// caught.
    	return null;
    }
    
    //得到缺省用户所有数据（适合历史数据）
    public float[] getHistoryData(String dateString) {
    	return getHistoryDataWithID(dateString, getDefaultUid());
    }
    
    
    //得到所有不同日期（适合历史数据），用户ID为空时返回null
    synchronized public String[] getHistoryDayWithID(String uid) {

    	if (uid == null || uid == "")
    		return null;

    	String[] allSportData = null;

    	SQLiteDatabase db = getReadableDatabase();
    	// DISTINCT collapses duplicate dates; the query has no ORDER BY, so the order of the
    	// returned dates is not fixed.
    	Cursor cursor = db.rawQuery("select DISTINCT date from SportData where uid=?", new String[]{uid});
    	List<String> arrayList = new ArrayList<String>();
    	while (cursor.moveToNext()) {
    		String info = cursor.getString(0);
    		arrayList.add(info);
    	}
    	// With no rows this yields an empty array, not null.
    	allSportData = arrayList.toArray(new String[arrayList.size()]); 
    	    	    	
    	cursor.close();

    	return allSportData;
    }
    
    //得到缺省用户所有不同日期（适合历史数据）
    public String[] getHistoryDay() {
    	return getHistoryDayWithID(getDefaultUid());
    }
    
    //根据用户ID和日期得到对应所有详细数据（适合历史数据）
    synchronized public float[][] getHistorySpecWithID(String dateString, String uid) {

    	if (uid == null || uid == "")
    		return null;
    	
    	float[][] allSportData = null;
    	
    	List<float[]> arrayList = new ArrayList<float[]>();

    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cursor = db.rawQuery("select * from SpecificData where uid=? and date=?", new String[]{uid, String.valueOf(dateString)});
    	while (cursor.moveToNext()) {
    		// Six values per interval, in column order: sport_state, start_time, end_time,
    		// step_number, distance and calories, all widened to float.
    		float[] info = new float[] { cursor.getInt(2), cursor.getInt(3),
					cursor.getInt(4), cursor.getInt(5),
					cursor.getFloat(6), cursor.getFloat(7)};
    		arrayList.add(info);
    	}	
    	// Returns an empty outer array when the day has no intervals.
    	allSportData = arrayList.toArray(new float[arrayList.size()][6]);
    	cursor.close();
    	
    	return allSportData;
    }
       
    
    //得到缺省用户所有详细数据（适合历史数据）
    public float[][] getHistorySpec(String dateString) {
    	return getHistorySpecWithID(dateString, getDefaultUid());
    }
    
    //得到缺省用户今日所有数据，用户ID为空时返回null
    public float[] getTodayDataWithID(String uid) {

    	if (uid == null || uid == "")
    		return null;


    	// Today's date is formatted with the default time zone in the same yyyy-MM-dd form used
    	// for lookups, so it only matches rows whose date strings were written in that form.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
        
    	// Delegates to the history lookup, so reading today also runs the check-value verification
    	// and may delete today's rows.
    	return getHistoryDataWithID(date, uid);
    }
    
    //得到缺省用户今日所有数据
    public float[] getTodayData() {
    	return getTodayDataWithID(getDefaultUid());
    }
    
    //得到缺省用户今日详细数据，用户ID为空时返回null
    public float[][] getTodaySpecWithID(String uid) {
    	
    	if (uid == null || uid == "")
    		return null;

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
    	
    	return getHistorySpecWithID(date, uid);
    }

    //得到缺省用户今日数据
    public float[][] getTodaySpec() {
    	return getTodaySpecWithID(getDefaultUid());
    }
    
    
    //根据用户ID删除指定日期数据
    synchronized public void deleteDataWithID(String uid, String dayTime) {

        // Deletes the summary and the interval rows for one uid and day together.
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[] { uid, dayTime };
        
        try{
            // Both deletes share one transaction, so an exception in either rolls both back,
            // because setTransactionSuccessful is then never reached.
            db.beginTransaction();
            db.delete("SportData", "uid=? and date=? ", args);
            db.delete("SpecificData", "uid=? and date=? ", args);
            db.setTransactionSuccessful();
        } catch(Exception e) {
        }
        finally{
            db.endTransaction();
        }
    }    

    //删除缺省用户指定日期数据
    public void deleteData(String dayTime) {
        deleteDataWithID(getDefaultUid(), dayTime);
    }
    
    /**
     * 清除30天之前（含）的历史数据，传入的数据库为空时使用可写数据库
     */
    synchronized public void DeleteHistory(SQLiteDatabase sysDb) {
        // The cutoff is the day 30 days before now; because the comparison is <=, rows dated
        // exactly on the cutoff day are also removed.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        String[] args = new String[] { Util.getStringByFormat(calendar.getTime(), "yyyy-MM-dd") };

        SQLiteDatabase db;
        // onUpgrade passes the database it is upgrading, since that one must be used while the
        // upgrade runs; other callers pass null to use the writable database.
        db = null == sysDb ? getWritableDatabase() : sysDb;
        try {
            db.beginTransaction();
            // Rows of every uid are removed, and the text comparison orders correctly only for
            // zero-padded yyyy-MM-dd dates.
            db.delete("SportData", "date<=? ", args);
            db.delete("SpecificData", "date<=? ", args);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

    }
    
    /**
     * 根据用户ID删除指定日期数据
     */
    synchronized public void DeleteOneDayWithID(String uid, String dayTime) {
        // Same deletes as deleteDataWithID; this is the variant called when a check value fails.
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[] { uid, dayTime };
        
        try {
            db.beginTransaction();
            db.delete("SportData", "uid=? and date=? ", args);
            db.delete("SpecificData", "uid=? and date=? ", args);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }  	
    }
    
    @Override
	public void onCreate(SQLiteDatabase db) {
		// check_value is the only nullable column in SportData, and its position at index 14 is
		// what the read methods expect.
		String sportDataSql = "create table if not exists SportData (uid TEXT not null,date TEXT not null,total_step INTEGER not null,total_distance REAL not null,total_calories REAL not null,metabolic REAL not null,total_sport_time INTEGER not null,total_free_time INTEGER not null,longest_sport_time INTEGER not null,longest_free_time INTEGER not null,total_effect_time INTEGER not null,longest_effect_time INTEGER not null,sport_calories REAL not null,free_calories REAL not null,check_value TEXT)";
		db.execSQL(sportDataSql);
		String specificSql = "create table if not exists SpecificData (uid TEXT not null,date TEXT not null,sport_state INTEGER not null,start_time INTEGER not null,end_time INTEGER not null,step_number INTEGER not null,distance REAL not null,calories REAL not null)";
		db.execSQL(specificSql);
		// uid is unique, so createUser's existence test finds at most one row per user.
		String userInfoSql = "create table if not exists UserInfo (uid TEXT unique,sex INTEGER not null,age INTEGER not null,height REAL not null,weight REAL not null,goal INTEGER not null,idle_timer INTEGER not null,monitor_start INTEGER not null,monitor_end INTEGER not null,non_achieved_timer INTEGER not null,if_idle_notification INTEGER not null,if_non_achieved INTEGER not null,if_achieved INTEGER not null,if_half_achieved INTEGER not null,if_sports_state_changed INTEGER not null,if_daily_sport_changed INTEGER not null)";
		db.execSQL(userInfoSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SportData表新增check_value字段
		// 清空30天之前的数据
		if (oldVersion < 10) {
			// For databases older than version 10, rows past the 30-day cutoff are removed first
			// so the check column is computed only for the rows that remain.
			DeleteHistory(db);
			addCheckValueColumn(db, "check_value");
		}
	}

	private void addCheckValueColumn(SQLiteDatabase db, String columnName) {
		// New rows of an upgraded table get an empty check value by default until the loop below
		// fills it.
		String addSql = "ALTER TABLE SportData ADD COLUMN " + columnName + " text DEFAULT('')";
		db.beginTransaction();
		// The stored CREATE statement of SportData is read to see whether the column already
		// exists, so the ALTER runs at most once.
		Cursor c = db.rawQuery("select sql from sqlite_master " +
				"where tbl_name='SportData' ", null);
		c.moveToFirst();
		String name = c.getString(0);
		c.close();
		// The test is a substring match on the table's SQL text.
		if (!name.contains(columnName)) {
			// 添加字段
			db.execSQL(addSql);
		}
		// 更新历史数据
		c = db.rawQuery("SELECT * FROM SportData", null);
		// Each existing row gets a check value built from the same fields as new rows, so rows
		// that already existed still pass verification afterwards.
		if (c.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put(columnName,
						Util.MD5(
								serviceSP.getUserID() + c.getString(1) + c.getString(2) +
										c.getString(10) + "1102"));
				// Rows are matched by uid plus date.
				db.update("SportData", cv, "uid=? and date=?", new String[] {c.getString(0), c.getString(1)});
			} while (c.moveToNext());
		}
		c.close();
		// The column addition and the check-value backfill commit together in this single
		// transaction.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

    private void sendClearDateBroadcast(String date){
        // The intent carries the cleared date under the extra "ClearDate".
        Intent returnCode = new Intent();
        returnCode.putExtra("ClearDate", date);
        // The action string is the app name from PreferenceService, so only receivers registered
        // for that action get the date.
        returnCode.setAction(new PreferenceService(mContext).getAppName());
        mContext.sendBroadcast(returnCode);
    }

}
