/*
 * Keeps a foreground service alive that starts and binds the pedometer NotifyService and relays
 * its step events into shared preferences, an ongoing step notification and an optional Handler
 * supplied by a bound client. onCreate loads the stored profile into DataManager, starts and binds
 * the step service, builds the notification and only then calls startForeground. When the
 * connection comes up, NotifyService gets localHandler, so step data flows from NotifyService to
 * localHandler to preferences and notification, then on to the client handler. A receiver for the
 * Constant.APPNAME action resets today's count when its ClearDate extra equals today.
 */
package cn.lanroren.anyhealth.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.modules.walk.WalkDataUpload;
import cn.lanroren.anyhealth.util.AlarmSet;
import cn.lanroren.anyhealth.util.NotificationFactory;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.pedometer.DataManager;
import cn.lanroren.pedometer.NotifyService;
import cn.lanroren.pedometer.PreferenceService;

import java.io.File;
import java.util.Calendar;

public class LocalService extends Service {
	private Context context;
	private Notification notification;
	/**
	 * Returned by onBind; a client in the same process casts it to LocalBinder to get this service
	 * and call setHandler.
	 */
	private final IBinder binder = new LocalBinder();
	NotificationManager notificationManager;
	private ShareUtil shareUtil;
	/**
	 * The same id goes to startForeground and every notify call, so each update replaces the
	 * ongoing step notification instead of adding another.
	 */
	private final int notificationId = 1;
	/**
	 * Null until setHandler is called; every send checks for null first, so events are dropped
	 * when no client is attached.
	 */
	private Handler handler;//需要和Activity关联的的Handler
	private Handler localHandler;//Service定义的Handler
	private Intent notifyIntent;
	private boolean logEnabled = true;
	//Service of Steps App;
	private NotifyService notifyService = null;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		shareUtil = new ShareUtil(this, "SFAnyhealth");
		configureDataManager();
		startStepService();
		// Forced on at each creation; case 0 of localHandler refreshes the notification only while
		// this flag is true.
		shareUtil.setBooleanValue("status_Bar", true);
		// The key is today's date as yyyy-MM-dd plus "Steps"; when nothing is stored yet the
		// notification shows "0" with an empty time.
		showStepNotification(shareUtil.getStringValue(
				SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),
						"yyyy-MM-dd")+"Steps","0"),"");
		// Must follow showStepNotification, because that call is what assigns the notification
		// field.
		startForeground(notificationId, notification);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.APPNAME);
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(clearReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(clearReceiver, intentFilter);
		}

	}

	@Override
	public void onDestroy() {
		myLog(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss")+"LocalService onDestroy");
		if(shareUtil.getBooleanValue("status_Bar",true)) stopForeground(true);
		if (clearReceiver != null)context.unregisterReceiver(clearReceiver);

		//从系统信号监听中取消对步数广播的监听
		if (notifyService != null) context.unbindService(notifyConnection);
		if (notifyIntent != null) context.stopService(notifyIntent);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system recreates this service after killing it, and each start
		// command re-issues startService for the step service.
		notifyIntent = new Intent(context, NotifyService.class);//启动计步服务
		context.startService(notifyIntent);
		return START_STICKY;
	}


	private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String today = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
			// Only a ClearDate equal to today's yyyy-MM-dd resets the stored count; any other date
			// just raises a warning notification.
			if (today.equals(intent.getStringExtra("ClearDate"))) {
				shareUtil.setStringValue(intent.getStringExtra("ClearDate") + "Steps", "0");
				showStepNotification("0", SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yy-MM-dd HH:mm:ss"));
				notificationManager.notify(notificationId, notification);//更新计步通知
				if (handler != null) {
					Message message = Message.obtain();
					// Uses the same code 7 that localHandler forwards, so the client refreshes as
					// it would after a sync.
					message.what = 7;
					handler.sendMessage(message);
				}
				if (notifyService != null) {
					NotificationFactory.createNotification(context, SFStringUtil.GetHashCode(intent.getStringExtra("ClearDate")),
							"系统消息", "警告", "警告:" + intent.getStringExtra("ClearDate") + "数据被非正常修改！",
							true, true);
					//重启计步服务
					LocalService.this.context.unbindService(notifyConnection);
					LocalService.this.context.stopService(notifyIntent);
					LocalService.this.context.startService(notifyIntent);
					LocalService.this.context.bindService(notifyIntent, notifyConnection, Context.BIND_AUTO_CREATE);
				}

			} else {
				NotificationFactory.createNotification(context, SFStringUtil.GetHashCode(intent.getStringExtra("ClearDate")),
						"系统消息", "警告", "警告:" + intent.getStringExtra("ClearDate") + "数据被非正常修改！",
						true, true);
			}
		}
	};

	public void setHandler(Handler h) {
		handler = h;
	}

	public class LocalBinder extends Binder{
		public LocalService getInstance() {
			return LocalService.this;
		}
	}

	/**
	 * Copies stored profile values into DataManager: a khxb of 2 maps to sex 1 and anything else
	 * to 0, the goal defaults to 10000, and the monitor window runs from minute 0 to 1440, the
	 * whole day.
	 */
	private void configureDataManager() {
		final DataManager mgr = DataManager.getInstance(this);
		//判断男女，1是男，2是女
		if(shareUtil.getIntValue("khxb",1)==2) {
			mgr.setSex(1);
		} else {
			mgr.setSex(0);
		}

		//目标步数
		mgr.setGoal(shareUtil.getIntValue("EverydayStep",10000));
		//锁屏时间120分钟
		mgr.setIdleTimer(120);
		//开始监控时间 0点
		mgr.setMonitorStart(0);
		//结束监控时间 24点
		mgr.setMonitorEnd(1440);
		//未达标报警时间
		mgr.setNonAchievedTimer(120);
		//出生日期
		mgr.setAge(SFDateUtil.getAge(shareUtil.getStringValue("birthDay","1985-05-01")));
		//身高，体重等健康参数
		mgr.setHeight(shareUtil.getFloatValue("height",170));
		mgr.setWeight(shareUtil.getFloatValue("weight",70));

		mgr.close();
	}

	//启动步数监听服务
	private void startStepService() {
		// Created with no Looper argument, so it runs on the thread that calls startStepService,
		// the main thread via onCreate.
		localHandler = new Handler() {

			public void handleMessage(Message msg) {
				boolean[] alarmType;
				Calendar calendar;
				alarmType = AlarmSet.getAlarmType(context);
				calendar = Calendar.getInstance();
				switch (msg.what) {
					case 0:
						try {
							Calendar c = Calendar.getInstance();
							// msg.obj is taken as today's running count; it is stored under the
							// dated "Steps" key and the stepevent counter grows by one per event.
							shareUtil.setStringValue(
									SFDateUtil.getStringByFormat(c.getTime(), "yyyy-MM-dd") +
											"Steps", msg.obj.toString());
							shareUtil.setStringValue("laststeptime",
									SFDateUtil.getStringByFormat(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
							int nStepEvent = shareUtil.getIntValue("stepevent", 0) + 1;
							shareUtil.setIntValue("stepevent", nStepEvent);
							if (shareUtil.getBooleanValue("status_Bar", true)) {
								showStepNotification(msg.obj.toString(),
										SFDateUtil.getStringByFormat(c.getTime(),
												"yy-MM-dd HH:mm:ss"));
								notificationManager.notify(notificationId, notification);//更新计步通知
							}

							if (handler != null) {
								Message message = Message.obtain();
								message.what = 0;
								message.obj = msg.obj.toString();
								handler.sendMessage(message);
							}
						} catch (Exception ex) {
							reportLog("处理计步事件通知错误：" + ex.getMessage());
						}
						break;
					case 2://达到目标
						// The dated "_MeetGoal" key limits the goal notification to one per day;
						// for example, a second goal message on the same day finds the key and
						// does nothing.
						String to = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMdd") + "_MeetGoal";
						if (!shareUtil.hasValue(to)) {
							int UNIQUE_ID = SFStringUtil.GetHashCode(String.valueOf(calendar.getTimeInMillis()));
							String TITLE = context.getResources().getText(R.string.app_name).toString();
							String MESSAGE = "恭喜您今天的运动目标已达到，继续保持哦！";
							NotificationFactory.createNotification(context, UNIQUE_ID, TITLE, "达到运动目标", MESSAGE, alarmType[0], alarmType[1]);
							shareUtil.setIntValue(to, 1);
						}
						break;
					// Codes 8 to 12 carry only text, which is uploaded through reportLog.
					case 8:
						reportLog(msg.obj.toString());
						break;
					case 9:
						reportLog(msg.obj.toString());
						break;
					case 10:
						reportLog(msg.obj.toString());
						break;
					case 11:
						reportLog(msg.obj.toString());
						break;
					case 12:
						reportLog(msg.obj.toString());
						break;
					case 7:
						try {
							if (handler != null) {
								Message message = Message.obtain();
								message.what = 7;
								handler.sendMessage(message);
							}
							// Forwards code 7 to the client before the cloud sync, so the client
							// is notified even if the sync throws.
							WalkDataUpload.synchStepData(context, true, false);
						} catch (Exception ex) {
							reportLog("云端数据同步错误：" + ex.getMessage());
						}
						break;
				}
				super.handleMessage(msg);
			}
		};//Handler
		// Falls back to account 1001 when no khbh value is stored.
		String accountId = String.valueOf(shareUtil.getIntValue("khbh", 1001));
		PreferenceService preferenceService = new PreferenceService(context);
		preferenceService.setAppName(Constant.APPNAME);
		preferenceService.setUserID(accountId);

		// Started as well as bound, so the step service keeps running after this service unbinds.
		notifyIntent = new Intent(context, NotifyService.class);
		context.startService(notifyIntent);
		context.bindService(notifyIntent, notifyConnection, Context.BIND_AUTO_CREATE);
	}


	private ServiceConnection notifyConnection = new ServiceConnection() {
		//绑定服务后，利用粘附获取Service的实例
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only because NotifyService runs in this process and returns its
			// LocalBinder.
			notifyService = ((NotifyService.LocalBinder)service).getInstance();
			notifyService.setSensitivity(5.0f);
			notifyService.setHandler(localHandler);
		}

		public void onServiceDisconnected(ComponentName name) {
			notifyService = null;
		}
	};

	public void myLog(String info) {
		String myLogPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "LANROREN" + File.separator + "Log"+File.separator+"anyhealth.txt"
				;
		if (logEnabled) {
		}
	}

	//上传日志
	private void reportLog (String sMsg) {
		try {
			String sLYNR = "method=2151&iLYFL=3&sLYNR=Android("+SFMobileUtil
					.getVersionName(this)+"):";
			String myMsg = sMsg;
			// Keeps at most the first 170 characters; for example, a 200-character message is sent
			// as its first 170.
			if(sMsg.length() >= 170) myMsg = sMsg.substring(0,170);
			sLYNR = sLYNR + myMsg;
			final String finalsLYNR=sLYNR;
			SFResonseListener callback = new SFResonseListener() {
				protected void onSuccess(Object o) {
				}
				protected void onFailure(String s) {
				}
			};
			SFAccessQueue.getInstance().setOnTextCall("2151",getBaseContext(), finalsLYNR, null, true, true, callback);
		} catch(Exception ex) {
			;
		}
	}

	/**
	 * Only builds and stores the notification; callers must pass it to notify or startForeground
	 * themselves.
	 */
	private void showStepNotification(String steps, String time) {
		RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.notification_walk);
		mContentView.setTextViewText(R.id.notify_step, steps);
		mContentView.setTextViewText(R.id.notify_time, time);

		Bitmap bmN = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		Intent it = new Intent(this, MainActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// FLAG_IMMUTABLE is required for PendingIntents on API 31 and above; FLAG_UPDATE_CURRENT
		// refreshes the extras of an existing intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mContentView.setOnClickPendingIntent(R.id.lineNotify_Walk, contentIntent);

		// Channels exist only from API 26; creating one that already exists leaves it unchanged.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			notificationManager.createNotificationChannel(new android.app.NotificationChannel("step", "计步", NotificationManager.IMPORTANCE_LOW));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "step");
		builder.setContent(mContentView).setContentIntent(contentIntent).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(bmN);
		notification = builder.build();
	}

}
