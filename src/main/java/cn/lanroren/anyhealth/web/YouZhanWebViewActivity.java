/*
 * Hosts a Youzan store page through YouzanBridge, using the app's own title bar, progress bar and
 * back handling. onCreate runs initViews, then initBridge, which wraps the WebView found in
 * initViews, then registerUser. The "url" extra is loaded only after the asynchronous user
 * registration calls back. Leaving the screen goes through exitActivity, which sends request 3603
 * and finishes only when it succeeds.
 */
package cn.lanroren.anyhealth.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.youzan.sdk.YouzanBridge;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.web.plugin.YouzanChromeClient;
import com.youzan.sdk.web.plugin.YouzanWebClient;

public class YouZhanWebViewActivity extends BaseActivity {
	private ProgressBar progressBar;
	private WebView webView;
	private YouzanBridge bridge;
	private ImageView backButton;
	private TextView titleView;
	private ShareUtil shareUtil;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText(R.string.Loading);

		progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);

		webView = (WebView) findViewById(R.id.webMain);
	}
	private void initBridge(){
		// The bridge wraps webView, so initViews must already have run. The Youzan top bar is
		// hidden because the layout has its own title bar.
		bridge = YouzanBridge.build(this, webView).setWebClient(new PageWebClient())
				.setChromeClient(new ProgressChromeClient()).create();
		bridge.hideTopbar(true);
	}
	private void registerUser(){
		YouzanUser user = new YouzanUser();
		// With a stored khbh of 1024, the user id becomes "sf1024". Gender defaults to 1, and the
		// text fields default to empty strings.
		user.setUserId("sf"+shareUtil.getIntValue("khbh",0));
		user.setGender(shareUtil.getIntValue("khxb",1));
		user.setNickName("sf"+shareUtil.getStringValue("nickName",""));
		user.setUserName(shareUtil.getStringValue("name", ""));
		user.setTelephone(shareUtil.getStringValue("mobile", ""));
		YouzanSDK.asyncRegisterUser(user, new com.youzan.sdk.Callback() {
			@Override
			public void onCallback() {
                // Loading waits for this callback, so the page opens only after registration.
                String url = getIntent().getStringExtra("url");
                webView.loadUrl(url);
			}
		});
	}
	private void exitActivity(){
		// On failure the dialog is removed but the screen stays open; only a successful response
		// finishes it.
		SFAccessQueue.getInstance().setOnTextCall("3603", this, "method=3603&guid=" + getGUID(), null, true, true, new SFResonseListener(){

			@Override
			protected void onFailure(String arg0) {
				super.onFailure(arg0);
				DialogUtil.removeDialog(YouZhanWebViewActivity.this);
			}

            @Override
            protected void onSuccess(Object arg0) {
				DialogUtil.removeDialog(YouZhanWebViewActivity.this);
				finish();
            }
        });
	}
	private void handleBack(){
		String currentUrl = webView.getUrl();
		// Splitting on '?' separates path from query. A null URL or a URL without a query yields
		// one element, which leads to the plain back-or-exit branch.
		String[] split = (currentUrl != null ? currentUrl : "").split("\\?");
		if (split!=null && split.length >1){
			// The store home page has no page to return to here, so Back leaves the screen.
			if(split[0].indexOf("homepage") != -1){
				exitActivity();
			}else{
				String orginUrl = webView.getOriginalUrl();
				if (webView.canGoBack()){
					// When the original URL contains "redirect_uri", Back skips two entries to
					// pass over the redirect. With exactly two history entries it leaves instead,
					// and with three, goBackOrForward(-2) lands on the first entry.
					if (orginUrl.indexOf("redirect_uri") == -1 ) {
						webView.goBack();
					}else {
						int size = webView.copyBackForwardList().getSize();
						if (size == 2){
							exitActivity();
						}else {
							webView.goBackOrForward(-2);
						}
					}
				}else {
					exitActivity();
				}
			}
		}else{
			if (webView.canGoBack()){
				webView.goBack();
			}else{
				exitActivity();
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_webview);
		// 沉浸式
		View view = findViewById(R.id.relTitleLay);
		setImmerseLayout(view);
		shareUtil = new ShareUtil(this, "SFAnyhealth");
		initViews();
		initBridge();
		registerUser();
	}

	// 监控回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	class ProgressChromeClient extends YouzanChromeClient {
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

	class PageWebClient extends YouzanWebClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String s) {
			return super.shouldOverrideUrlLoading(webView, s);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
		}
	}
}
