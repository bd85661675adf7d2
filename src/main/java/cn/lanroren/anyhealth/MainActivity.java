/*
 * Hosts the app's main screen. onCreate applies the theme, creates the preference store and shows
 * the first tab; a bottom radio group then swaps three tab fragments into one container. Each
 * onResume checks for an app update at most once per day, using a date-stamped preference key. For
 * logged-in users it also syncs theme data from the server, binds push notifications and may start
 * the step-counting service. Pressing Back twice within two seconds exits, and onDestroy cancels
 * the exit timer and saves the application cache.
 */
package cn.lanroren.anyhealth;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.base.LocalService;
import cn.lanroren.anyhealth.conver.FirstFragment;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.doctor.DocFragment;
import cn.lanroren.anyhealth.me.MeFragment;
import cn.lanroren.anyhealth.model.DeviceDataInfo;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.update.SFUpdateCallback;
import cn.lanroren.base.update.SFUpdateManager;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.notification.NotificationUtils;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{
	public MainActivity(){}

	/**
	 * Date-stamped key set by checkAppUpdate; once the key is present, later resumes on the same
	 * day skip the check.
	 */
	private String updateCheckKey;
	/**
	 * Created only when the user accepts an update; the progress and completion callbacks check it
	 * for null.
	 */
	private ProgressDialog downloadDialog;
	private RadioGroup bottomGroup;
	/**
	 * True from the first Back press until the timer task resets it.
	 */
	private Boolean exitPrompted = false;
	private Boolean exitTimerFired = false;
	private FirstFragment firstFragment;
	private DocFragment docFragment;
	private MeFragment meFragment;
	private FragmentManager fragmentManager;
	/**
	 * Created in onCreate; the update callbacks and the onResume paths all read it.
	 */
	ShareUtil preferences = null;

	//检查更新
	private SFUpdateManager updateManager;
	SFUpdateCallback updateCallback = new SFUpdateCallback() {
		@Override
		public void checkUpdateCompleted(Boolean isNew,
				final String versionName, String notes) {
			// A new version shows notes, a blank line, then the standard message. Accepting marks
			// today's key "1" and declining marks it "0"; when there is no update the key is also
			// marked "0". Any marked key stops further checks that day.
			if (isNew) {
				StringBuilder sb = new StringBuilder();
				if (!TextUtils.isEmpty(notes)) {
					sb.append(notes).append("\n\n");
				}
				sb.append(getText(R.string.dialog_update_msg2).toString());
				DialogUtil.showAlertDialog(MainActivity.this,
						R.mipmap.ic_launcher,
						getText(R.string.dialog_update_msg) + versionName,
						sb.toString(),
						true, true, true, new AlertDialogFragment.DialogOnClickListener() {

							@Override
							public void onPositiveClick() {
								downloadDialog = new ProgressDialog(
										MainActivity.this,R.style.DefaultDialog_style);
								downloadDialog
										.setMessage(getText(R.string.dialog_downloading_msg));
								downloadDialog
										.setIndeterminate(false);
								downloadDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								// Progress values from downloadProgressChanged are drawn against
								// this maximum of 100.
								downloadDialog.setMax(100);
								downloadDialog.setProgress(0);
								// Not cancelable, so it stays on screen until downloadCompleted
								// dismisses it.
								downloadDialog
										.setCancelable(false);
								downloadDialog.show();
								updateManager
										.downloadPackage();
								preferences.setStringValue(updateCheckKey, "1");
								preferences.setStringValue("updateVersionName", versionName);
							}

							@Override
							public void onNegativeClick() {
								preferences.setStringValue(updateCheckKey, "0");
							}
						});
			} else {
				preferences.setStringValue(updateCheckKey, "0");
			}
		}

		// No key is written here, so a later resume on the same day checks again.
		@Override
		public void checkUpdateError() {
		}

		@Override
		public void downloadProgressChanged(int progress) {
			if (downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errMsg) {
			if (downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
			// Success hands over to update(); failure offers a retry that calls downloadPackage
			// again.
			if (sucess) {
				updateManager.update();
			} else {
				// 提示错误信息，是否重试
				DialogUtil.showAlertDialog(
						MainActivity.this,
						R.mipmap.ic_launcher,
						(String) getText(R.string.dialog_error_title),
						(String) getText(R.string.dialog_downfailed_msg),
						true,
						true,
						true, new AlertDialogFragment.DialogOnClickListener() {

							@Override
							public void onNegativeClick() {
							}

							@Override
							public void onPositiveClick() {
								updateManager.downloadPackage();
							}
						});
			}
		}

		@Override
		public void downloadCanceled() {
		}

		@Override
		public void noInternet() {
			toast(R.string.Net_message);
		}
	};
	
	/**
	 * The key is today's date in yyyyMMdd form plus "CheckNew". The check runs only when that key
	 * is absent and the device is connected, and it creates a fresh update manager each time.
	 */
	private void checkAppUpdate() {
		updateCheckKey = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),
				"yyyyMMdd") + "CheckNew";
		if (!preferences.hasValue(updateCheckKey)
				&& SFMobileUtil.isConn(this)) {
			updateManager = new SFUpdateManager(this, updateCallback,"SFAnyhealth.apk");
			updateManager.checkUpdate("1");
		}
	}

	/**
	 * 同步后台的主题信息
	 */
	private void syncThemeData(){
		// 0 means no sync time is stored, and the request then omits iGXSJ. With a stored value of
		// 5, sParam becomes "method=1201&guid=<guid>&iGXSJ=5".
		final int lastGxsj = preferences.getIntValue("ThemeGXSJ", 0);
		String sParam = "method=1201&guid=" + getGUID();
		if (lastGxsj != 0) {
			sParam += "&iGXSJ=" + lastGxsj;
		}
		SFAccessQueue.getInstance().setOnTextCall("1201", this, sParam, null, true, true,
				new SFResonseListener() {

					@Override
					protected void onSuccess(Object obj) {
						if (obj != null) {
							JSONObject jsonObj = (JSONObject) obj;
							try {
								// Needs Result true, a non-empty Value array and a GXSJ field. A
								// missing key throws JSONException, which is caught below, so the
								// stored time stays unchanged.
								if (jsonObj.getBoolean("Result")) {
									JSONArray jArray = jsonObj.getJSONArray("Value");
									if (jArray != null && jArray.length() > 0) {
										final int oldGxsj = preferences.getIntValue("ThemeGXSJ", 0) ;
										final int newGxsj = jsonObj.getInt("GXSJ");
										// A one-element array lets the anonymous image listeners
										// share and change one flag, since captured locals must be
										// effectively final.
										final boolean[] mediaFailed = new boolean[]{false};
										for (int i = 0; i < jArray.length(); i++) {
											// Each theme's fields are copied as strings, and the
											// integer ZTLX is converted to text.
											final Hashtable item = new Hashtable();
											JSONObject jo = jArray.getJSONObject(i);
											item.put("ZTLX",String.valueOf(jo.getInt("ZTLX")));
											item.put("KSRQ", jo.getString("KSRQ"));
											item.put("JSRQ", jo.getString("JSRQ"));
											item.put("ZTCS", jo.getString("ZTCS"));
											item.put("MID", jo.getString("MID"));
											// Only entries with a non-blank MID fetch an image.
											// syncTheme is called only from that image's success
											// callback, so entries with a blank MID are not saved
											// here.
											if (!TextUtils.isEmpty(jo.getString("MID").trim())) {
												SFAccessQueue.getInstance().setOnGetMedia(".image",
														jo.getString("MID"), MainActivity.this,
														"method=2017&guid="
																+ getGUID()
																+ "&sMediaId="
																+ jo.getString("MID")
																+ "&sMediaType=image"
																+ "&sCode=base64", ".png",
														jo.getString("MID") + ".image", true,
														false, new SFResonseListener() {
															@Override
															protected void onSuccess(Object obj) {

																// The stored update time moves forward only when the
																// image arrived, the theme was saved and no image of
																// this sync failed.
																if(DataHelper.syncTheme(MainActivity.this,item) && !mediaFailed[0]){
																	preferences.setIntValue("ThemeGXSJ",newGxsj);
																}
															}

															@Override
															protected void onFailure(String ex) {
																// Setting the flag blocks later successes in this
																// sync from advancing the time. Restoring oldGxsj
																// undoes any advance an earlier success already
																// wrote.
																mediaFailed[0] = true;
																preferences.setIntValue("ThemeGXSJ",oldGxsj);
															}
														});
											}
										}
									}
								}
							} catch (JSONException e) {
								// Parse errors are only printed.
								e.printStackTrace();
							}
						}

					}
				});
	}
	
	/**
	 * Each tab fragment is created on first selection and kept in its field, so switching back
	 * reuses the same instance. replace removes whatever the container currently shows.
	 */
	private void setupBottomNav()
	{
		bottomGroup = (RadioGroup) findViewById(R.id.bottomRg);
		bottomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// An unmatched id commits an empty transaction.
				if (checkedId == R.id.rb_First) {
					if (firstFragment == null) {
						firstFragment = new FirstFragment();
					}
					transaction.replace(R.id.fragment_layout, firstFragment);
				}
				else if (checkedId == R.id.rb_Doctor) {
					if (docFragment == null) {
						docFragment = new DocFragment();
					}
					transaction.replace(R.id.fragment_layout, docFragment);
				}
				else if(checkedId == R.id.rb_Me){
					if (meFragment == null) {
						meFragment = new MeFragment();
					}
					transaction.replace(R.id.fragment_layout, meFragment);
				}
				transaction.commit();
			}
		});
	}

	private void startPedometerService() {
		DeviceDataInfo.DeviceDataInfos deviceDataInfo = DataHelper.queryDeviceByCategory(MainActivity.this, "sport");
		// The service starts only when the stored sport device's standardName equals "手机计步"; a
		// null device or any other name skips it.
		if(deviceDataInfo != null && deviceDataInfo.standardName.equals("手机计步")){
			startService(new Intent(this, LocalService.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主题各窗口样式
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_main);

		preferences = new ShareUtil(this,"SFAnyhealth");
		fragmentManager = getFragmentManager();
		// Kept in the field so a later rb_First selection reuses this instance instead of creating
		// another.
		firstFragment = new FirstFragment();
		fragmentManager.beginTransaction().replace(R.id.fragment_layout,firstFragment).commit();
		setupBottomNav();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel discards any pending exit task. The timer cannot schedule tasks after this call.
		exitTimer.cancel();
		HealthApp healthApp = (HealthApp) getApplication();

		healthApp.anyhealthCache.saveCacheData();
	}

	/**
	 * One timer for the activity's lifetime; scheduling after onDestroy's cancel throws
	 * IllegalStateException.
	 */
	Timer exitTimer = new Timer();
	TimerTask exitTask(){ return new TimerTask(){
		@Override
		public void run() {
			exitPrompted = false;
			exitTimerFired = true;
		}
	};}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press prompts and arms a 2000 ms reset, and a second press before the
			// reset calls exit(false). After the reset, the next press prompts again.
			if(!exitPrompted){
				exitPrompted = true;
				toast(R.string.Info_Exit_Confirm);
				// A TimerTask can be scheduled only once, so each prompt schedules a fresh copy.
				exitTimer.schedule(exitTask(),2000);
			}else{
				exit(false);
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, but the daily key in checkAppUpdate limits real checks to one per
		// day.
		checkAppUpdate();

		if (isLogin()){
			syncThemeData();

			//绑定百度云推送
			NotificationUtils.bindBDNotify(this);

			//开启计步服务
			startPedometerService();
		}
	}
}
