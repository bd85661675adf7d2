/*
 * Shows the nickname, gender and avatar received from an external login and offers two ways on:
 * register a new account, or open ExtBindActivity to bind an existing one. Registration chains
 * 1000, 1102 and 2002, then uploads the avatar through 2018 when one was downloaded, with each
 * step started from the previous step's success callback. The session fields go to the
 * "SFAnyhealth" store, and PersonalInfoActivity opens last. The avatar download completes
 * asynchronously through imageHandler, which fills the photo field that bindExtAccount checks
 * later.
 */
package cn.lanroren.anyhealth.sys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.me.PersonalInfoActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.http.HttpClient;
import cn.lanroren.base.http.HttpImageCallback;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GetExtUserInfoActivity extends BaseActivity {
	private ImageView backButton;
	private TextView titleView;
	private ImageView photoView;

	private TextView nicknameView;
	private TextView genderView;
	private Button nextButton;
	private Button bindExtButton;
	/**
	 * Stays null until the avatar download delivers a bitmap; while it is null the upload step is
	 * skipped.
	 */
	private Bitmap photo = null;
	/**
	 * Sent as iSex in the 1102 request. The default of 1 is kept when the external gender is
	 * missing or unrecognised.
	 */
	private int sex = 1;

	private JSONObject userInfoJson;
	private JSONObject tokenJson;
	private int loginType;
	private String userName;
	private String nickname;
	private String password;

	private Intent intent;
	private ShareUtil shareUtil;
	/**
	 * Created with the no-argument constructor, so it runs on the thread that created the
	 * activity. Messages with what 1 store the bitmap and show it; other values are ignored.
	 */
	Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				Bitmap bitmap = (Bitmap) msg.obj;
				photo = bitmap;
				photoView.setImageBitmap(bitmap);
			}

		}

	};

	/**
	 * Built in bindExtAccount and used either straight away or after uploadPhoto succeeds, so
	 * uploadPhoto must run only after bindExtAccount has set it.
	 */
	private Intent personalInfoIntent;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.imgBack) {
				finish();
			} else if (v.getId() == R.id.btnNext) {
				registerUser();
			} else if (v.getId() == R.id.btnBindExt) {
				// Forwards the same login type and JSON strings, so ExtBindActivity can build the
				// same 2002 request for an existing account.
				intent = new Intent(GetExtUserInfoActivity.this, ExtBindActivity.class);
				intent.putExtra("YZLB", loginType);
				intent.putExtra("TokenJson", tokenJson.toString());
				intent.putExtra("UserInfoJson", userInfoJson.toString());
				startActivity(intent);
			}
		}
	};

	private void initViews() {
		backButton = findViewById(R.id.imgBack);
		backButton.setOnClickListener(clickListener);
		titleView = findViewById(R.id.txtTitle);
		titleView.setText(R.string.PersonInfo);
		photoView = findViewById(R.id.imgPhoto);
		nicknameView = findViewById(R.id.txtKHNC);
		genderView = findViewById(R.id.txtKHXB);
		bindExtButton = findViewById(R.id.btnBindExt);
		bindExtButton.setOnClickListener(clickListener);
		nextButton = findViewById(R.id.btnNext);
		nextButton.setOnClickListener(clickListener);
	}


	/**
	 * 发送个人信息 1102
	 */
	private void sendUserInfoRequest(String param) {

		// Step two of registration. A true Result hands the reply, which contains guid, name,
		// nickname, customerid, sex and exptime, to bindExtAccount.
		SFAccessQueue.getInstance().setOnTextCall("1102", this, param, null,
				true, true, new SFResonseListener() {

			@Override
			protected void onFailure(String reason) {
				DialogUtil.removeDialog(GetExtUserInfoActivity.this);
				toast(reason);
			}

			@Override
			protected void onSuccess(Object result) {
				if (result == null) {
					DialogUtil.removeDialog(GetExtUserInfoActivity.this);
					return;
				} else {
					JSONObject object = (JSONObject) result;
					try {
						if (!object.getBoolean("Result")) {
							DialogUtil.removeDialog(GetExtUserInfoActivity.this);
							toast(object.getString("Message"));
						} else {
							bindExtAccount(object);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.removeDialog(GetExtUserInfoActivity.this);
					}
				}
			}
		});
	}

	/**
	 * 显示第三方平台返回的昵称、性别和头像
	 */
	private void fillUserInfo(JSONObject userInfo) {
		// Type 8 reads a numeric sex, where 1 and 2 set the text and the field and any other value
		// changes neither. Type 9 reads a gender string and shows it as received, changing the
		// field only for the two literal values. Other types show nothing.
		switch (loginType) {
			case 8:
				nicknameView.setText(userInfo.optString("nickname", ""));
				// optInt with a default of 1 means a missing sex key is handled like 1.
				if (userInfo.optInt("sex", 1) == 1) {
					genderView.setText("男");
					sex = 1;
				} else if (userInfo.optInt("sex", 1) == 2) {
					genderView.setText("女");
					sex = 2;
				}

				try {
					HttpClient.getPic(
							new HttpImageCallback() {

								@Override
								public void setImageBitmap(Bitmap bitmap) {

									Message message = imageHandler
											.obtainMessage();
									message.what = 1;
									message.obj = bitmap;
									imageHandler.sendMessage(message);
								}
							}, "", userInfo.getString("headimgurl"));
				} catch (Exception e) {

				}
				break;
			case 9:
				nicknameView.setText(userInfo.optString("nickname", ""));
				genderView.setText(userInfo.optString("gender", ""));
				if (userInfo.optString("gender").equals("男")) {
					sex = 1;
				} else if (userInfo.optString("gender").equals("女")) {
					sex = 2;
				}

				try {
					HttpClient.getPic(
							new HttpImageCallback() {

								@Override
								public void setImageBitmap(Bitmap bitmap) {

									Message message = imageHandler
											.obtainMessage();
									message.what = 1;
									message.obj = bitmap;
									imageHandler.sendMessage(message);
								}
							}, "", userInfo.getString("figureurl_qq_2"));
				} catch (Exception e) {

				}
				break;

		}
	}


	/**
	 * 上传个人头像 2018
	 */
	private void uploadPhoto(byte[] imgData) {
		// Sends the JPEG bytes as BASE64 media with the session guid. On success it stores the
		// returned Value as "photo" and opens the personal info screen; a null reply only closes
		// the dialog.
		String param = "method=2018&guid=" + getGUID();
		SFAccessQueue.getInstance().setOnSaveMedia(".image",
			"BASE64", GetExtUserInfoActivity.this, param,
			".jpg", true, true, imgData, new SFResonseListener() {

				@Override
				protected void onSuccess(Object result) {
					DialogUtil.removeDialog(GetExtUserInfoActivity.this);
					try {
						JSONObject object = (JSONObject) result;
						if (object != null
								&& object.getBoolean("Result")) {
							shareUtil.setStringValue(
									"photo",
									object.getString("Value"));
							startActivity(personalInfoIntent);
							finish();

						} else if (object != null) {
							toast(object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}


				}

				@Override
				protected void onFailure(String reason) {
					DialogUtil.removeDialog(GetExtUserInfoActivity.this);
					toast(reason);
				}
			});
	}


	/**
	 * 通过第三方平台注册新用户 1000 1102 2002
	 */
	private void registerUser() {
		// The dialog stays open across the whole registration chain until a callback removes it.
		DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
				getResources().getString(R.string.Loading));
		String param = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
		SFAccessQueue.getInstance().setOnTextCall("1000", this,
			param, null, true, true, new SFResonseListener() {

			@Override
			protected void onFailure(String reason) {
				DialogUtil.removeDialog(GetExtUserInfoActivity.this);
				toast(reason);
			}

			@Override
			protected void onSuccess(Object result) {
				if (result == null) {
					DialogUtil.removeDialog(GetExtUserInfoActivity.this);
					return;
				} else {
					JSONObject object = (JSONObject) result;
					try {
						if (object.getBoolean("Result")) {
							String loginID = object.getString("loginid");

							// The random password has 80 bits, written in base 32 (at most 16
							// characters), so it cannot be guessed.
							password = new BigInteger(80, new SecureRandom()).toString(32);
							// Both values are cut from the displayed nickname, with the name
							// limited to 5 characters and the nickname to 16. For "abcdefgh",
							// userName becomes "abcde" and nickname stays "abcdefgh".
							if (nicknameView.getText().toString().length() > 5) {
								userName = nicknameView.getText().toString()
										.substring(0, 5);
							} else {
								userName = nicknameView.getText().toString();
							}

							if (nicknameView.getText().toString().length() > 16) {
								nickname = nicknameView.getText().toString()
										.substring(0, 16);
							} else {
								nickname = nicknameView.getText().toString();
							}


							// The name and nickname are escaped. The device id is sent
							// only as its SHA hash.
							String param = "method=1102&sLoginID=" + loginID + "&sName=" + Uri.encode(userName) + "&sNickname=" + Uri.encode(nickname) + "&iSex=" + sex
									+ "&sPassword=" + password + "&sSBXH=" + SFMobileUtil.getDeiviceModel()
									+ "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(GetExtUserInfoActivity.this));
							sendUserInfoRequest(param);
						} else {
							DialogUtil.removeDialog(GetExtUserInfoActivity.this);
							toast(object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.removeDialog(GetExtUserInfoActivity.this);
					}
				}
			}
		});
	}

	/**
	 * 绑定第三方账号 2002，成功后上传头像
	 */
	private void bindExtAccount(final JSONObject loginResult) throws JSONException {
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
				DialogUtil.removeDialog(GetExtUserInfoActivity.this);
				toast(reason);
			}

			@Override
			protected void onSuccess(Object result) {
				if (result == null) {
					DialogUtil.removeDialog(GetExtUserInfoActivity.this);
					return;
				} else {
					try {
						JSONObject object = (JSONObject) result;
						if (object.getBoolean("Result")) {
							ShareUtil shareUtil = new ShareUtil(GetExtUserInfoActivity.this, "SFAnyhealth");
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
							// exptime is a count of seconds from now, saved as absolute
							// milliseconds; for example, 3600 received at 10:00 is saved as 11:00.
							Calendar calendar = Calendar.getInstance();
							calendar.add(Calendar.SECOND,
									loginResult.getInt("exptime"));
							shareUtil.setLongValue("exptime",
									calendar.getTimeInMillis());
							personalInfoIntent = new Intent(GetExtUserInfoActivity.this, PersonalInfoActivity.class);
							// Passes "from" along with the registered name and nickname to the
							// next screen.
							personalInfoIntent.putExtra("from", "RegNewUserAty");
							personalInfoIntent.putExtra("name",loginResult.getString("name"));
							personalInfoIntent.putExtra("nickname",loginResult.getString("nickname"));
							// Without a downloaded avatar there is nothing to upload: go on at once.
							if (photo == null) {
								DialogUtil.removeDialog(GetExtUserInfoActivity.this);
								startActivity(personalInfoIntent);
								finish();
								return;
							}
							// The scale factors are 160/width and 200/height; for a 640×400 avatar
							// they are 0.25 and 0.5.
							Bitmap bitmap = SFBitMapUtil
									.zoomBitmap(photo, 160f / photo.getWidth(), 200f / photo.getHeight());
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// The bitmap is compressed to JPEG at quality 100 into memory, and the
							// bytes are then handed to uploadPhoto.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							uploadPhoto(baos.toByteArray());
						} else {
							DialogUtil.removeDialog(GetExtUserInfoActivity.this);
							toast(object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.removeDialog(GetExtUserInfoActivity.this);
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_getextuserinfo);

		setImmerseLayout(findViewById(R.id.relTitleLay));
		// This store instance is the one uploadPhoto writes "photo" to.
		shareUtil = new ShareUtil(this, "SFAnyhealth");

		intent = getIntent();
		if (intent != null) {
			// A missing YZLB extra gives 0, which matches no case in fillUserInfo or
			// bindExtAccount.
			loginType = intent.getIntExtra("YZLB", 0);
			try {
				tokenJson = new JSONObject(intent.getStringExtra("TokenJson"));
				userInfoJson = new JSONObject(intent
						.getStringExtra("UserInfoJson"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initViews();
		// The views are filled only when the user-info JSON parsed; otherwise they keep their
		// layout defaults.
		if (userInfoJson != null) {
			fillUserInfo(userInfoJson);

		}
	}

}
