/*
 * Links an existing account on the service to an external login whose token and user-info JSON
 * arrive in the launching intent. Tapping bind runs a chain of three SFAccessQueue calls. Method
 * 1000 yields an authcode and loginid, 1101 logs in with a hashed password, and 2002 attaches the
 * external token to the guid that 1101 returned. Each step starts the next only from its success
 * callback, and each failure path removes the progress dialog shown at the start. On final success
 * the login result is written to the "SFAnyhealth" store and MainActivity opens.
 */
package cn.lanroren.anyhealth.sys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the intent extras YZLB, TokenJson and UserInfoJson, which GetExtUserInfoActivity puts in
 * before starting this screen.
 */
public class ExtBindActivity extends BaseActivity {
	private ImageView backButton;
	private TextView titleView;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private Button bindButton;
	/**
	 * Parsed from the intent in onCreate. Both stay null if parsing fails, and finishBinding reads
	 * them when it builds the 2002 request.
	 */
	private JSONObject userInfoJson;
	private JSONObject tokenJson;
	/**
	 * Picks the parameter layout in finishBinding. It is 0 when the YZLB extra is missing, and 0
	 * matches neither case there.
	 */
	private int loginType;

	private Intent intent;
	/**
	 * The same watcher is attached to both fields, so the bind button is enabled only while both
	 * hold text.
	 */
	TextWatcher inputWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		}

		// Reads both fields rather than the edited text s, because one watcher serves both inputs.
		public void afterTextChanged(Editable s) {
			if (userNameEdit.getText().toString().length() > 0
					&& passwordEdit.getText().length() > 0) {
				bindButton.setEnabled(true);
			} else {
				bindButton.setEnabled(false);
			}
		}

	};

	/**
	 * Shared by the back image and the bind button, which it tells apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.btnBind) {
				String userName = userNameEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				// Both fields must be non-empty; otherwise the user gets only a toast and no
				// request is sent.
				if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
					bindAccount();
				} else {
					toast(R.string.Empty_Username);
				}
			} else if (v.getId() == R.id.imgBack) {
				finish();
			}

		}
	};

	/**
	 * 绑定已有账号 1000 1101 2002
	 */
	private void bindAccount() {
		// The dialog stays up across all three calls until a callback in the chain removes it.
		DialogUtil.showProgressDialog(this, R.drawable.progress_circular, "正在绑定。。。");
		// Step one of the chain. Its reply supplies the authcode and loginid used to build the
		// 1101 request.
		String param = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
		SFAccessQueue.getInstance().setOnTextCall("1000", ExtBindActivity.this,
				param, null, true, true, new SFResonseListener() {

					@Override
					protected void onFailure(String reason) {
						DialogUtil.removeDialog(ExtBindActivity.this);
						toast(reason);
					}

					@Override
					protected void onSuccess(Object result) {
						// A null reply ends the chain without a message; only the dialog is
						// closed.
						if (result == null) {
							DialogUtil.removeDialog(ExtBindActivity.this);
							return;
						} else {
							try {
								JSONObject object = (JSONObject) result;
								// If 1000 returns Result false, the chain stops here with the
								// service's message.
								if (object.getBoolean("Result")) {
									String authCode = object.getString("authcode");
									String lognID = object.getString("loginid");

									// The password is hashed, the dashes are stripped, and the
									// result is appended to authCode and YZSN and hashed again. So
									// the value sent depends on the authcode returned by this
									// particular 1000 call.
									String json = SFEncryptionUtil.SHA(passwordEdit.getText().toString());
									json = SFEncryptionUtil.SHA(
											authCode + Authorize.YZSN + json.replace("-", "")).replace(
											"-", "");

									String SBCS = SFMobileUtil.getDeiviceModel();
									// The device id is sent only as its hash, while the device
									// model from the line above is sent as returned.
									String guid = SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(ExtBindActivity.this));
									String param = "method=1101&sLoginID="
											+ lognID
											+ "&iVer=2&sSBXH="
											+ SBCS
											+ "&sSBTZ="
											+ guid
											+ "&sUserName=" + Uri.encode(userNameEdit.getText().toString())
											+ "&sPassword=" + json
											+ "&format=" + Constant.ReturnFormat;
									// The user name is escaped; the device model goes into the
									// query string as it is.
									sendBindRequest(param);


								} else {
									DialogUtil.removeDialog(ExtBindActivity.this);
									toast(object.optString("Message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.removeDialog(ExtBindActivity.this);
								toast(e.getMessage());
							}
						}
					}
				});
	}

	/**
	 * Step two of the chain. On Result true it passes the whole 1101 reply to finishBinding, which
	 * later reads guid, name, nickname, customerid, sex, photo and exptime from it.
	 */
	private void sendBindRequest(String param) {



		SFAccessQueue.getInstance().setOnTextCall("1101", this, param, null,
				true, true, new SFResonseListener() {

					@Override
					protected void onFailure(String reason) {
						DialogUtil.removeDialog(ExtBindActivity.this);
						toast(reason);
					}

					@Override
					protected void onSuccess(Object result) {
						if (result == null) {
							DialogUtil.removeDialog(ExtBindActivity.this);
							return;
						} else {
							try {
								JSONObject object = (JSONObject) result;
								if (object.getBoolean("Result")) {
									finishBinding(object);
								} else {
									DialogUtil.removeDialog(ExtBindActivity.this);
									// getString throws if Message is missing; the catch below then
									// closes the dialog and toasts the exception text instead.
									toast(object.getString("Message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.removeDialog(ExtBindActivity.this);
								toast(e.getMessage());
							}
						}
					}
				});
	}

	/**
	 * Builds the 2002 request from the 1101 guid and the intent JSON. Type 9 sends openid,
	 * access_token and expires_in, and type 8 adds scope, refresh_token and unionid. A missing key
	 * throws JSONException out to the catch in sendBindRequest, which closes the dialog and toasts
	 * the error.
	 */
	private void finishBinding(final JSONObject loginResult) throws JSONException {
		String param = "";
		switch (loginType) {
			case 9:
				param = "guid=" + loginResult.getString("guid") + "&method=2002&iYZLB=" + loginType
						+ "&nickname=" + Uri.encode(userInfoJson.getString("nickname"))
						+ "&openid=" + tokenJson.getString("openid")
						+ "&access_token=" + tokenJson.getString("access_token")
						+ "&expires_in=" + tokenJson.getString("expires_in");
				break;
			case 8:
				param = "guid=" + loginResult.getString("guid") + "&method=2002&iYZLB=" + loginType
						+ "&nickname=" + Uri.encode(userInfoJson.getString("nickname"))
						+ "&openid=" + tokenJson.getString("openid")
						+ "&access_token=" + tokenJson.getString("access_token")
						+ "&scope=" + tokenJson.getString("scope")
						+ "&expires_in=" + tokenJson.getString("expires_in")
						+ "&refresh_token=" + tokenJson.getString("refresh_token")
						+ "&unionid=" + userInfoJson.getString("unionid");
				break;
		}
		SFAccessQueue.getInstance().setOnTextCall("2002", this, param, null,
				true, true, new SFResonseListener() {

					@Override
					protected void onFailure(String reason) {
						DialogUtil.removeDialog(ExtBindActivity.this);
						toast(reason);
					}

					@Override
					protected void onSuccess(Object result) {
						// The dialog is removed before the reply is examined, so every outcome of
						// this last step closes it.
						DialogUtil.removeDialog(ExtBindActivity.this);
						if (result == null) {
							return;
						} else {
							try {
								JSONObject object = (JSONObject) result;
								if (object.getBoolean("Result")) {
									ShareUtil shareUtil = new ShareUtil(
											ExtBindActivity.this, "SFAnyhealth");
									shareUtil.setStringValue("guid",
											loginResult.getString("guid"));
									shareUtil.setStringValue("name",
											loginResult.getString("name"));
									shareUtil.setStringValue("nickName",
											loginResult.getString("nickname"));
									shareUtil.setIntValue("khbh",
											loginResult.getInt("customerid"));
									shareUtil.setIntValue("khxb",
											loginResult.getInt("sex"));
									shareUtil.setStringValue("photo",
											loginResult.getString("photo"));
									// exptime is a count of seconds from now that is stored as an
									// absolute time in milliseconds. For example, 7200 received at
									// 10:00 stores the milliseconds for 12:00.
									Calendar calendar = Calendar.getInstance();
									calendar.add(Calendar.SECOND,
											loginResult.getInt("exptime"));
									shareUtil.setLongValue("exptime",
											calendar.getTimeInMillis());
									// finish() follows so that pressing back from MainActivity
									// does not return to this binding screen.
									gotoActivity(MainActivity.class);
									finish();
								} else {
									toast(object.getString("Message"));
								}
							} catch (JSONException e) {
								// A JSONException at this point is only logged: the dialog is
								// already closed and no toast is shown.
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the layout inflates with it.
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_extbind);
		intent = getIntent();
		if (intent != null) {
			// The default of 0 makes finishBinding build an empty parameter string.
			loginType = intent.getIntExtra("YZLB", 0);
			try {
				// If either string fails to parse, the exception is logged and the JSON fields it
				// did not reach stay null.
				tokenJson = new JSONObject(intent.getStringExtra("TokenJson"));
				userInfoJson = new JSONObject(intent.getStringExtra("UserInfoJson"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		backButton = findViewById(R.id.imgBack);
		backButton.setOnClickListener(clickListener);
		titleView = findViewById(R.id.txtTitle);
		titleView.setText("绑定爱你健康网");
		bindButton = findViewById(R.id.btnBind);
		bindButton.setOnClickListener(clickListener);
		userNameEdit = findViewById(R.id.etUserName);
		userNameEdit.addTextChangedListener(inputWatcher);
		passwordEdit = findViewById(R.id.etPWD);
		passwordEdit.addTextChangedListener(inputWatcher);
	}

}
