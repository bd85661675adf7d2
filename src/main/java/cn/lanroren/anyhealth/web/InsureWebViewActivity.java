/*
 * Shows the page from the intent's "url" extra in a BridgeWebView and answers three named calls
 * from page script: "getGUID", "getORGSN" and "finish". The native title bar and progress bar
 * appear only when the intent has a "PageTitle" extra, and the chrome client updates them only
 * while the bar is visible. getGUID answers from the stored "guid" preference. When no guid is
 * stored and the page asks for login, it opens a dialog that chains two requests: method 1000
 * fetches an auth code, then method 1101 logs in. A successful login saves the returned profile
 * and hands the new guid to the page through the same callback.
 */
package cn.lanroren.anyhealth.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import cn.lanroren.control.BridgeWebView.BridgeHandler;
import cn.lanroren.control.BridgeWebView.BridgeWebView;
import cn.lanroren.control.BridgeWebView.CallBackFunction;
import cn.lanroren.control.BridgeWebView.DefaultHandler;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class InsureWebViewActivity extends BaseActivity {

	private TextView titleView;
	private ImageView backButton;
	private BridgeWebView webView;
	private ShareUtil shareUtil;
	private RelativeLayout titleLayout;
	private ProgressBar progressBar;

	/**
	 * Used by the title bar's back button, which exists only in titled mode.
	 */
	private void closeActivity(){
		finish();
	}

	class InsureWebChromeClient extends WebChromeClient {
		// 支持javascript的alert函数
		@Override
    	public boolean onJsAlert(WebView view, String url, final String message, final JsResult result){
    		DialogUtil.showAlertDialog(InsureWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message,
    				false, true, false, new AlertDialogFragment.DialogOnClickListener() {
    			@Override
    			public void onPositiveClick() {
    				result.confirm();
    			}

    			@Override
    			public void onNegativeClick() {

    			}
    		});
    		return true;
    	}

    	// 支持javascript的confirm函数
		@Override
    	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
    		DialogUtil.showAlertDialog(InsureWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message,
    				false, true, true, new AlertDialogFragment.DialogOnClickListener() {
    			@Override
    			public void onPositiveClick() {
    				result.confirm();
    			}

    			@Override
    			public void onNegativeClick() {
    				result.cancel();
    			};
    		});
    		return true;
    	}

    	//webView加载时显示进度条
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		// In untitled mode the bar is hidden and progress is ignored. The same visibility
    		// check in onReceivedTitle matters more: titleView is only assigned when the bar is
    		// shown, so without it a title would be written to a null field.
    		if(titleLayout.getVisibility() == View.VISIBLE){
    			if (newProgress == 100) {
    				progressBar.setVisibility(View.GONE);//加载完网页进度条消失
    			} else {
    				if (progressBar.getVisibility() == View.GONE) {
    					progressBar.setVisibility(View.VISIBLE);
    				}
    				progressBar.setProgress(newProgress);//设置进度值
    			}
    		}

    		super.onProgressChanged(view, newProgress);
    	}

    	//webView加载后显示title
    	@Override
    	public void onReceivedTitle(WebView view, String title) {
    		if(titleLayout.getVisibility() == View.VISIBLE){
    			titleView.setText(title);
    		}
    	}
	}

	/**
	 * callBack is invoked only after a fully successful login, with the new guid. Closing the
	 * dialog, empty fields, a server refusal or a parse error all end without calling it.
	 */
	private void showLoginDialog(final CallBackFunction callBack){
		View child = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
		ImageView closeButton = (ImageView) child.findViewById(R.id.imgLoginClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtil.removeDialog(InsureWebViewActivity.this);
			}
		});

		final EditText userNameEdit = (EditText) child.findViewById(R.id.etUserName);
		final EditText pwdEdit = (EditText) child.findViewById(R.id.etPWD);

		Button loginButton = (Button) child.findViewById(R.id.btnLogin);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String username = userNameEdit.getText().toString();
				final String userpwd = pwdEdit.getText().toString();

				// Both fields must be non-empty before any request is sent; otherwise only a toast
				// is shown.
				if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpwd)) {
					// The first request sends the organisation serial and returns the authcode and
					// loginid used to build the login request.
					SFAccessQueue.getInstance().setOnTextCall("1000", InsureWebViewActivity.this,
							"method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat,
							null, true, true, new SFResonseListener() {
								@Override
								protected void onSuccess(Object response) {
									try {

										if(null != response){
											JSONObject jsonObject = (JSONObject) response;
											if(jsonObject.getBoolean("Result")){
												String authcode = jsonObject.getString("authcode");
												String loginid = jsonObject.getString("loginid");
												// 验证
												String sMM = SFEncryptionUtil.SHA(userpwd);
												String jm = SFEncryptionUtil.SHA(authcode + Authorize.YZSN + sMM.replace("-",""))
														.replace("-","");
												// The login request sends the loginid, device model,
												// a SHA hash of the device id, the username and jm.
												String param = "method=1101&sLoginID=" + loginid + "&iVer=2&sSBXH="
														+ SFMobileUtil.getDeiviceModel() + "&sSBTZ="
														+ SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(InsureWebViewActivity.this))
														+ "&sUserName=" + username + "&sPassword=" + jm + "&format="
														+ Constant.ReturnFormat;

												SFAccessQueue.getInstance().setOnTextCall("1101", InsureWebViewActivity.this, param, null,
														true, true, new SFResonseListener() {
															@Override
															protected void onSuccess(Object response) {
																// The dialog is removed as soon as the login reply
																// arrives, whether or not the login succeeded.
																DialogUtil.removeDialog(InsureWebViewActivity.this);
																try {
																	if(null != response){
																		JSONObject jsonObject = (JSONObject) response;
																		if(jsonObject.getBoolean("Result")){
																			// Every profile field except birthdate uses
																			// getString or getInt, so a missing one throws
																			// JSONException. That shows the Deal_Error toast,
																			// and the page receives no guid even if some fields
																			// were already stored.
																			shareUtil.setStringValue("guid", jsonObject.getString("guid"));
																			shareUtil.setStringValue("name", jsonObject.getString("name"));
																			shareUtil.setStringValue("nickName", jsonObject.getString("nickname"));
																			shareUtil.setIntValue("khbh", jsonObject.getInt("customerid"));
																			shareUtil.setIntValue("khxb", jsonObject.getInt("sex"));
																			shareUtil.setStringValue("birthDay", jsonObject.optString("birthdate", "1985-05-05"));
																			shareUtil.setStringValue("mobile", jsonObject.getString("mobileno"));
																			shareUtil.setStringValue("photo", jsonObject.getString("photo"));

																			// exptime is a duration in seconds from now, stored
																			// as an absolute millisecond time; for example 3600
																			// becomes the current time plus one hour.
																			Calendar cal = Calendar.getInstance();
																			cal.add(Calendar.SECOND, jsonObject.getInt("exptime"));
																			shareUtil.setLongValue("exptime", cal.getTimeInMillis());

																			// The guid goes back to the page only after the
																			// profile is stored, so native code reading "guid"
																			// afterwards sees the same value.
																			callBack.onCallBack(jsonObject.getString("guid"));
																		}else{
																			toast(jsonObject.getString("Message"));
																		}
																	}else{
																		toast(R.string.Deal_Error);
																	}
																} catch (JSONException e) {
																	toast(R.string.Deal_Error);
																}
															}

															@Override
															protected void onFailure(String errorInfo) {
																DialogUtil.removeDialog(InsureWebViewActivity.this);
																toast(errorInfo);
															}
														});
											}else{
												// A refused first step leaves the dialog open, so
												// the user can correct the input and retry.
												toast(jsonObject.getString("Message"));
											}
										}else{
											toast(R.string.Deal_Error);
										}
									} catch (JSONException e) {
										toast(R.string.Deal_Error);
									}
								}

								@Override
								protected void onFailure(String errorInfo) {
									// A transport failure in the first step closes the dialog and
									// toasts the error.
									DialogUtil.removeDialog(InsureWebViewActivity.this);
									toast(errorInfo);
								}
							});
				}else{
					toast(R.string.Empty_Username);
				}
			}
		});

		DialogUtil.showDialog(child);
		// The keyboard is opened after the dialog is shown so the input fields can receive it.
		SFMobileUtil.openKeyboard(InsureWebViewActivity.this);
	}

	/**
	 * A stored non-empty guid answers at once. Without one, isLogin decides whether to show the
	 * login dialog. When isLogin is false, the callback is never called.
	 */
	public void getGuid(boolean isLogin, final CallBackFunction callBack){
		String guid = shareUtil.getStringValue("guid", "");
		if(!TextUtils.isEmpty(guid)){
			callBack.onCallBack(guid);
		}else{
			if(isLogin){
				showLoginDialog(callBack);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_insurewebview);

        // The "SFAnyhealth" store is shared: TCMWebModule reads the same "guid" key that a login
        // here writes.
        shareUtil = new ShareUtil(this, "SFAnyhealth");
		titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
		progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
		// Only the presence of "PageTitle" is checked; its value is never read, and the shown
		// title comes from the page.
		if(getIntent().hasExtra("PageTitle")){
			titleLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			setImmerseLayout(findViewById(R.id.relTitleLay));
			backButton = (ImageView) findViewById(R.id.imgBack);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});

			titleView = (TextView) findViewById(R.id.txtTitle);
			titleView.setText(R.string.Loading);
		}else{
			titleLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}

		webView = (BridgeWebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);  //支持js
		webSettings.setUseWideViewPort(true);  	//将图片调整到适合webview的大小
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSettings.setSupportZoom(false);  //不支持缩放
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// DOM storage is enabled so the page can use localStorage and sessionStorage.
		webSettings.setDomStorageEnabled(true);

	    webView.setDefaultHandler(new DefaultHandler());
		webView.setWebChromeClient(new InsureWebChromeClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		webView.registerHandler("getGUID", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// The page passes "true" to allow a login prompt. Any other text, or none, parses
				// to false, which only returns an already stored guid.
				getGuid(Boolean.parseBoolean(data), function);
			}
		});

		webView.registerHandler("getORGSN", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Returns the same organisation serial that the login flow sends as sOrgSN.
				function.onCallBack(Authorize.FWSN);
			}
		});

		webView.registerHandler("finish", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Closes the screen on the page's request; the data is ignored and no callback is
				// returned.
				finish();
			}
		});
	}
}
