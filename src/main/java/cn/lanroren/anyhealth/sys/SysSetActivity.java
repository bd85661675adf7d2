/*
 * Settings screen that routes taps to the notification, account security, feedback and about
 * screens, runs an update check, and logs the user out. The update check builds an SFUpdateManager
 * whose callback shows the prompt, download progress and retry dialogs. Each result is stored in
 * shared preferences under a per-day key that refreshUpdateState reads to show or hide the "new"
 * badge. Logout sends a request and, on success, clears stored profile values, caches and tables,
 * stops LocalService, signs out of the SDKs and opens MainActivity. onCreate sets up shareUtil and
 * views, and onResume must build dailyCheckKey before anything reads it.
 */
package cn.lanroren.anyhealth.sys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.base.LocalService;
import cn.lanroren.anyhealth.data.DataHelper;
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

import com.umeng.analytics.MobclickAgent;
import com.youzan.sdk.YouzanSDK;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SysSetActivity extends BaseActivity {
	private ImageView backImage;
	private TextView titleText;
	private RelativeLayout notifyLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout aboutLayout;
	
	private RelativeLayout checkNewLayout;
	private TextView checkNewText;
	private TextView newFlagText;
	private TextView versionText;
	
	private RelativeLayout accountSecurityLayout;
	
	private View cutLine;
	private Button exitButton;
	private ShareUtil shareUtil;
	/**
	 * Date-stamped preference key ("yyyyMMdd" plus "CheckNew"), rebuilt in every onResume; the
	 * stored value is "1" when an update was found that day and "0" when none was, so the record
	 * is kept per calendar day.
	 */
	private String dailyCheckKey;
	
	protected void synchStepDataBase() {}
	
	// 升级管理器
    SFUpdateManager updateManager;
    ProgressDialog downloadDialog;
    /**
     * Shared by every SFUpdateManager made in the click handler; it sets downloadDialog and reads
     * the updateManager field, so it always acts on the most recently created manager.
     */
    SFUpdateCallback updateCallback = new SFUpdateCallback() {
        @Override
        public void checkUpdateCompleted(Boolean hasUpdate, final String updateVerson, String updateInfo) {
            if (hasUpdate) {
            	// Message body is the server's update info plus a blank line, then the fixed
            	// prompt; with empty or null info only the prompt is shown.
            	StringBuilder strBld = new StringBuilder();
            	if(!TextUtils.isEmpty(updateInfo)) {
            		strBld.append(updateInfo).append("\n\n");
            	}
            	strBld.append(getText(R.string.dialog_update_msg2).toString());
            	DialogUtil.showAlertDialog(SysSetActivity.this, R.mipmap.ic_launcher, (String) getText(R.string.dialog_update_msg) + updateVerson, strBld.toString(), true, true, true,
                        new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // The dialog is shown before downloadPackage starts so
                                // downloadProgressChanged has something to update; a max of 100
                                // means progress values are treated as percentages, and it cannot
                                // be cancelled by the user.
                                downloadDialog = new ProgressDialog(SysSetActivity.this, R.style.DefaultDialog_style);
                                downloadDialog.setMessage(getText(R.string.dialog_downloading_msg));
                                downloadDialog.setIndeterminate(false);
                                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                downloadDialog.setMax(100);
                                downloadDialog.setProgress(0);
                                downloadDialog.setCancelable(false);
                                downloadDialog.show();
                                updateManager.downloadPackage();

                                // Accepting and declining both store "1" and the offered version,
                                // so refreshUpdateState shows the badge and version name for the
                                // rest of the day.
                                shareUtil.setStringValue(dailyCheckKey,"1");
                                shareUtil.setStringValue("updateVersionName", updateVerson);
                            }

                            @Override
                            public void onNegativeClick() {
                            	shareUtil.setStringValue(dailyCheckKey,"1");
                                shareUtil.setStringValue("updateVersionName", updateVerson);
                                //更新管理主页面数据
                                refreshUpdateState();
                            }
                        });
            } else {
            	// "0" records that today's check found nothing, which clears the badge on refresh.
            	shareUtil.setStringValue(dailyCheckKey,"0");
            	toast(R.string.LastVersion);
            	//更新管理主页面数据
                refreshUpdateState();
            }
        }
        
        @Override
        public void downloadProgressChanged(int prg) {
            // Progress reports that arrive before the dialog exists or after it has closed are
            // ignored.
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.setProgress(prg);
            }
        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence error) {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            // A good download goes to updateManager.update; a failed one offers a retry that calls
            // downloadPackage on the same manager.
            if (sucess) {
                updateManager.update();
            } else {
                DialogUtil.showAlertDialog(SysSetActivity.this, R.mipmap.ic_launcher, (String) getText(R.string.dialog_error_title), (String) getText(R.string.dialog_downfailed_msg), true, true, true, new AlertDialogFragment.DialogOnClickListener() {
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
        public void checkUpdateError() {
        }

        @Override
        public void downloadCanceled() {
        }

		@Override
		public void noInternet() {
			toast(cn.lanroren.anyhealth.R.string.Net_message);
		}
    };
	
    /**
     * With today's flag at "1" it shows the update text, the badge and the saved version (default
     * "1.0.0"); any other value, including a missing key, resets all three. It needs initViews and
     * dailyCheckKey to be done first.
     */
    private void refreshUpdateState() {
		if(shareUtil.getStringValue(dailyCheckKey, "0").equals("1")){
			checkNewText.setText(R.string.UpdateNew);
			newFlagText.setVisibility(View.VISIBLE);
			versionText.setText(shareUtil.getStringValue("updateVersionName", "1.0.0"));
		}else{
			checkNewText.setText(R.string.CheckNew);
			newFlagText.setVisibility(View.GONE);
			versionText.setText("");
		}
	}
    
	/**
	 * Every clickable view shares clickListener; the exit button and its divider are shown only
	 * while isLogin() is true.
	 */
	private void initViews(){
		backImage = (ImageView)this.findViewById(R.id.imgBack);
		backImage.setOnClickListener(clickListener);
		titleText = (TextView)this.findViewById(R.id.txtTitle);
		titleText.setText(R.string.Sysset);
		notifyLayout = (RelativeLayout)this.findViewById(R.id.relNotify);
		notifyLayout.setOnClickListener(clickListener);
		accountSecurityLayout = (RelativeLayout)this.findViewById(R.id.relAccountSecurity);
		accountSecurityLayout.setOnClickListener(clickListener);
		feedbackLayout = (RelativeLayout)this.findViewById(R.id.relFeedback);
		feedbackLayout.setOnClickListener(clickListener);
		aboutLayout = (RelativeLayout)this.findViewById(R.id.relAbout);
		aboutLayout.setOnClickListener(clickListener);
		
		checkNewLayout = (RelativeLayout)this.findViewById(R.id.relChkNew);
		checkNewLayout.setOnClickListener(clickListener);
		checkNewText = (TextView)this.findViewById(R.id.txtChkNew);
		newFlagText = (TextView)this.findViewById(R.id.txtNewFlag);
		versionText = (TextView)this.findViewById(R.id.txtVersion);
		cutLine = (View)this.findViewById(R.id.vCutLine);
		exitButton = (Button)this.findViewById(R.id.btnExit);
		exitButton.setOnClickListener(clickListener);
		
		if(isLogin()){
			cutLine.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.VISIBLE);
		}else {
			cutLine.setVisibility(View.GONE);
			exitButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Dispatches by view id; account security and feedback go through gotoActivityWithAuth, while
	 * notify and about open directly with gotoActivity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgBack) {
				finish();
			}
			else if (v.getId() == R.id.relNotify) {
				gotoActivity(NotifySetActivity.class);
			}else if (v.getId() == R.id.relAccountSecurity) {
				gotoActivityWithAuth(AccountSecurityActivity.class,null);
			}else if (v.getId() == R.id.relFeedback) {
				gotoActivityWithAuth(FeedBackActivity.class,null);
			}else if (v.getId() == R.id.relAbout) {
				gotoActivity(AboutActivity.class);
			}else if (v.getId() == R.id.relChkNew) {
				// When isConn returns false the tap does nothing, so the callback's noInternet
				// path is not reached from here.
				if(SFMobileUtil.isConn(SysSetActivity.this)){
					//升级
		            updateManager = new SFUpdateManager(SysSetActivity.this, updateCallback, "SFAnyhealth3.apk");
		            updateManager.checkUpdate("1");
				}
				
			}else if (v.getId() == R.id.btnExit) {

				// The logout request carries the method number and the current guid.
				String parameters = "method=2009&guid=" + getGUID();
				SFAccessQueue.getInstance().setOnTextCall("2009", SysSetActivity.this,
						parameters, null, true, true, new SFResonseListener() {
							@Override
							protected void onFailure(String error){
								super.onFailure(error);
								toast(error);
							}
							
							@Override
							protected void onSuccess(Object obj) {
								JSONObject jObject = (JSONObject) obj;
								try {
									// A null response or Result false leaves all local state
									// unchanged; a missing "Result" key throws JSONException,
									// which is only printed.
									if (jObject != null) {
										boolean bol = jObject.getBoolean("Result");
										if (bol) {
											// Profile values are reset to empty strings, khbh to 0
											// and birthDay to a fixed default date rather than
											// being removed.
											shareUtil.setStringValue("guid", "");
											shareUtil.setStringValue("name", "");
											shareUtil.setStringValue("nickName", "");
											shareUtil.setStringValue("photo", "");
											shareUtil.setIntValue("khbh", 0);
											shareUtil.setStringValue("birthDay", "1985-05-05");
											shareUtil.setStringValue("mobile", "");

                                            // The EverydayStep entry is removed as well.
                                            shareUtil.clearShareAtKey("EverydayStep");

											//解除绑定百度推送
											NotificationUtils.unBindBDNotify(getBaseContext());

											//清除朋友、数据库
											((HealthApp)getApplication()).anyhealthCache.clearCacheData();
											DataHelper.clearModule(SysSetActivity.this, true); //清模块表
											DataHelper.deleteConversation(SysSetActivity.this, null); //清会话表

											//停止本地服务
											Intent intent = new Intent(SysSetActivity.this,LocalService.class);
											stopService(intent);

                                            //注销有赞会员
                                            YouzanSDK.userLogout(SysSetActivity.this);

                                            //友盟统计登出
                                            MobclickAgent.onProfileSignOff();

											// exit(true) runs before MainActivity is started.
											exit(true);
                                            gotoActivity(MainActivity.class);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
	};
	
	/**
	 * Sends the given params under request code "3171"; when Result is true it shows a dialog with
	 * the points from "Value", and both dialog buttons do nothing.
	 */
	protected void inviteSuccess(String params){
		SFAccessQueue.getInstance().setOnTextCall("3171", SysSetActivity.this,
				params, null, true, true, new SFResonseListener() {
					@Override
					protected void onFailure(String error){
						super.onFailure(error);
						toast(error);
					}
					@Override
					protected void onSuccess(Object obj) {
						JSONObject jObject = (JSONObject) obj;
						try {
							if (jObject != null) {
								boolean bol = jObject.getBoolean("Result");
								if (bol) {
									String info = "";
									// optString gives an empty string when "Value" is absent, so
									// the message still builds.
									info = "邀请好友成功，获得"+ jObject.optString("Value", "") + "积分";
									DialogUtil.showAlertDialog(SysSetActivity.this, 
											R.mipmap.ic_launcher, 
											"提示", 
											info, 
											true, true, false, new AlertDialogFragment.DialogOnClickListener() {
			                            @Override
			                            public void onPositiveClick() {
			                            }
			                            @Override
			                            public void onNegativeClick() {
			                            }
			                        });
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so any theme it applies is in place when the layout is
		// inflated.
		ThemeUtil.onActivityCreateSetTheme(this);
		// Created before onResume and the update callbacks run, since both read and write through
		// it.
		shareUtil = new ShareUtil(SysSetActivity.this, "SFAnyhealth");
		setContentView(R.layout.activity_sysset);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding the key on each resume means a new day starts with no stored record, which
		// reads as "0" and hides the badge.
		dailyCheckKey=SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),"yyyyMMdd")+"CheckNew";
		refreshUpdateState();
	}
}
