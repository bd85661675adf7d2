package cn.lanroren.anyhealth.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {
	private ProgressBar progressBar;
	private WebView webView;
	private ImageView backButton;
	private TextView titleView;
	/**
	 * Built only inside finishWithResult.
	 */
	private Intent resultIntent;

	// 参数解析
	private Hashtable<String, String> parseQuery(String query) {
		Hashtable<String, String> hashtable;
		int index = query.indexOf('?');
		if (index >= 0) {
			hashtable = SFStringUtil.parseQueryString(query.substring(index + 1));
		} else {
			hashtable = new Hashtable<String, String>();
		}
		return hashtable;
	}
	/**
	 * Shared by the title-bar button and the Back key, so both behave the same.
	 */
	private void goBackOrExit(){
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
	/**
	 * The result reaches the caller only if this screen was started for a result; pRet is passed
	 * through as the "IsRefresh" extra.
	 */
	private void finishWithResult(int pRet){
		resultIntent = new Intent(this, MainActivity.class);
		resultIntent.putExtra("IsRefresh", pRet);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_webview);
		// 沉浸式
		View view = findViewById(R.id.relTitleLay);
		setImmerseLayout(view);
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBackOrExit();
			}
		});
		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText(R.string.Loading);

		progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);

		// 初始化mWebView，加载url
		webView = (WebView) findViewById(R.id.webMain);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSupportZoom(false);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());

		// The address comes only from the "url" extra, which is the extra WebModule fills in.
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);

	}

	// 监控回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; other keys return what super returns.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackOrExit();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The negative button cancels the alert, and the positive button confirms it.
			DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, false,
					new AlertDialogFragment.DialogOnClickListener() {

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
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, true,
					new AlertDialogFragment.DialogOnClickListener() {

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
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
			} else {
				if (progressBar.getVisibility() == View.GONE)// 开始加载网页时显示进度条
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);// 设置进度值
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
				// If decoding fails, the dialog shows the default text. Confirming closes the
				// screen with IsRefresh 1, and the negative button keeps it open.
				if (cmd.equals("error")) {
					try {
						msg = URLDecoder.decode(params.get("desc"), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, "错误", msg, true, true, false,
							new AlertDialogFragment.DialogOnClickListener() {

								@Override
								public void onPositiveClick() {
									finishWithResult(1);
								}

								@Override
								public void onNegativeClick() {
								}
							});
				} else if (cmd.equals("show")) {
					// The information dialog's buttons both just dismiss it, so the screen stays
					// open.
					try {
						msg = URLDecoder.decode(params.get("desc"), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, "信息", msg, true, true, false,
							new AlertDialogFragment.DialogOnClickListener() {

								@Override
								public void onPositiveClick() {
								}

								@Override
								public void onNegativeClick() {
								}
							});
				} else if (cmd.equals("exit")) {
					// Closes the screen without calling setResult.
					finish();
				} else if(cmd.equals("complete")) {
					try {
						msg = URLDecoder.decode(params.get("desc"), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, "提示", msg, true, true, false,
							new AlertDialogFragment.DialogOnClickListener() {

								@Override
								public void onPositiveClick() {
									finishWithResult(1);
								}

								@Override
								public void onNegativeClick() {
								}
							});
				}
			}else{
				// Returning true below means every ordinary link is loaded here explicitly, in
				// this same WebView.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Only failures of the main page raise the dialog; a failing image or script inside
			// the page is ignored.
			if (!request.isForMainFrame()) return;
    		DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, "错误", error.getDescription().toString(), true, true, false, new AlertDialogFragment.DialogOnClickListener() {
				
				@Override
				public void onPositiveClick() {
					finishWithResult(1);
				}
				
				@Override
				public void onNegativeClick() {
				}
			});
		}


	}
}
