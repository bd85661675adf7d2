package cn.lanroren.anyhealth.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.base.util.SFUrlUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

public class TCMWebViewActivity extends BaseActivity {
	private ProgressBar progressBar;
	private WebView webView;
	private ImageView backButton;
	private TextView titleView;

	/**
	 * Both addresses change only in shouldOverrideUrlLoading, so they stay null after the first
	 * load from onCreate until the page follows a link.
	 */
	private String previousUrl;//上一个网址
	private String currentUrl;//当前网址
	private ShareUtil shareUtil;
	private LinearLayout operationLayout;//底部操作层
	private LinearLayout historyLayout;//评测历史层
	private LinearLayout repeatLayout;//重新评测层
	/**
	 * Assigned in onCreate and used there once, for the first load.
	 */
	private String startUrl;//初始网址

	//参数解析
	private Hashtable<String,String> parseQuery(String query){
		Hashtable<String,String> hashtable;
		int index  = query.indexOf('?');
		if (index >= 0){
			hashtable = SFStringUtil.parseQueryString(query.substring(index + 1));
		}else{
			hashtable = new Hashtable<String,String>();
		}
		return hashtable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		// Created before the URL is built, because the fallback address reads "khbh" from it.
		shareUtil = new ShareUtil(this, "SFAnyhealth");
		setContentView(R.layout.activity_drewebview);
		// 沉浸式
		View view = findViewById(R.id.relTitleLay);
		setImmerseLayout(view);
		progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 根据页面状态判断页面跳转
				if (webView.getUrl() == null || webView.getUrl().indexOf("TCMHistory") != -1) {
					finish();
				} else if(webView.getUrl().indexOf("TCMReport") != -1) {
					if(previousUrl == null){
						finish();
					}else if(previousUrl.indexOf("TCMHistory") != -1){
						webView.goBack();
						currentUrl = previousUrl;
					}else{
						finish();
					}
				} else {
					finish();
				}
			}
		});
		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText(R.string.Loading);

		// 初始化mWebView，加载url
		webView = (WebView) findViewById(R.id.webMain);
		WebSettings ws = webView.getSettings();
		// JavaScript is required because the bottom buttons drive the page through javascript:
		// URLs.
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSupportZoom(false);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());

		Intent mintent = getIntent();
		// A supplied "url" extra takes precedence over building an address from "PGID".
		if (mintent.hasExtra("url")) {
			startUrl = mintent.getStringExtra("url");
		} else {
			// With PGID "12" and a stored khbh of 5, the string becomes
			// "url=~/MT/HE/TCMReport.aspx&param=CSID=12&KHBH=5". A missing khbh counts as 0.
			// DisposeURLParam then combines that string with the GUID to make the address that is
			// loaded.
			String url = "url=~/MT/HE/TCMReport.aspx&param=CSID=" + mintent.getStringExtra("PGID") + "&KHBH=" + shareUtil.getIntValue("khbh",0);

			String sfurl = SFUrlUtil.DisposeURLParam(url, getGUID());
			startUrl = sfurl;
		}
		webView.loadUrl(startUrl);

		//底部按钮
		operationLayout = (LinearLayout) findViewById(R.id.lineOpe);
		historyLayout = (LinearLayout) findViewById(R.id.lineHistory);
		repeatLayout = (LinearLayout) findViewById(R.id.lineRepeatAssessment);
		// Both buttons share one listener, which tells them apart by view id.
		historyLayout.setOnClickListener(menuClickListener);
		repeatLayout.setOnClickListener(menuClickListener);
	}
	// 底部按钮点击事件
	View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Each button calls a function defined by the loaded page, so the click has its effect
			// only once a page that defines it is loaded.
			if (arg0.getId() == R.id.lineHistory) {
				webView.loadUrl("javascript:go_AssessmentHistory()");
			} else if (arg0.getId() == R.id.lineRepeatAssessment) {
				webView.loadUrl("javascript:repeat_Assessment()");
			}
		}
	};
	// 监控回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history before closing. Other keys return what super reports.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		// Returning true consumes Back, so the activity's default back handling does not also run.
		return true;
	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Returning true means the page's script waits until the JsResult is answered. The
			// alert is confirmed from either button.
			DialogUtil.showAlertDialog(TCMWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message,
					false, true, false, new AlertDialogFragment.DialogOnClickListener() {

						@Override
						public void onPositiveClick() {
							result.confirm();
						}

						@Override
						public void onNegativeClick() {
							result.confirm();
						}
					});
			// 返回true,自定义弹出。返回false,系统弹出
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// The positive button confirms and the negative button cancels, so the page's
			// confirm() call receives true or false.
			DialogUtil.showAlertDialog(TCMWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message,
					false, true, true, new AlertDialogFragment.DialogOnClickListener() {

						@Override
						public void onPositiveClick() {
							result.confirm();
						}

						@Override
						public void onNegativeClick() {
							result.cancel();
						}
					});
			// 返回true,自定义弹出。返回false,系统弹出
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides. Any other value, for example 40, makes the bar visible again
			// if it was hidden and sets it to 40.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);//加载完网页进度条消失
			} else {
				if(progressBar.getVisibility() == View.GONE)//开始加载网页时显示进度条
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);//设置进度值
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			titleView.setText(title);

		}

	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("sfmt://")) {
				Hashtable<String, String> params = parseQuery(url);
				String cmd = params.get("cmd");
				String msg = "发生错误";
				// If decoding fails, the message stays as the default text. Confirming the error
				// dialog closes the screen, and the negative button leaves it open.
				if (cmd.equals("error")) {//发生错误
					try {
						msg = URLDecoder.decode(params.get("desc"), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					DialogUtil.showAlertDialog(TCMWebViewActivity.this, R.mipmap.ic_launcher, "错误", msg, true, true, false,
							new AlertDialogFragment.DialogOnClickListener() {

								@Override
								public void onPositiveClick() {
									finish();
								}

								@Override
								public void onNegativeClick() {
								}
							});
				} else if (cmd.equals("exit")) {//退出
					finish();
				}
			} else {
				// The addresses are recorded before loading so that the back button sees where the
				// page came from.
				previousUrl = currentUrl;
				currentUrl = url;
				view.loadUrl(url);
			}
			// Returning true for every URL means the WebView never navigates by itself; ordinary
			// links are loaded explicitly above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The bottom bar with the history and reassess buttons is visible only for report
			// pages.
			if(url.indexOf("TCMReport") != -1){
				operationLayout.setVisibility(View.VISIBLE);
			}else{
				operationLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A load error shows its description, and confirming the dialog closes the screen.
			DialogUtil.showAlertDialog(TCMWebViewActivity.this, R.mipmap.ic_launcher, "错误", description, true, true, false,
					new AlertDialogFragment.DialogOnClickListener() {

						@Override
						public void onPositiveClick() {
							finish();
						}

						@Override
						public void onNegativeClick() {
						}
					});
		}

	}
}
