package cn.lanroren.anyhealth.web;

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
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

public class DREWebViewActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backButton;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * opeLayout contains the history and repeat-assessment buttons and is shown only while a
     * report page is loaded; the other two are those buttons.
     */
    private LinearLayout opeLayout, historyLayout, repeatAssessmentLayout;

    /**
     * 把url查询分解成表结构
     * @param url
     * @return
     */
    private Hashtable<String, String> parseQuery(String url) {
        Hashtable<String, String> rs = null;

        int p = url.indexOf('?');
        if(p >= 0) {
            rs = SFStringUtil.parseQueryString(url.substring(p + 1));
        } else {
            rs = new Hashtable<String, String>();
        }

        return rs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView because the layout takes its theme when it is
        // inflated.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_drewebview);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a click before any page has loaded. A list page ("DREList"
                // in the URL) closes the screen instead of stepping back. webView is only read on
                // click, after onCreate has assigned it below.
                if (webView.getUrl() == null || webView.getUrl().indexOf("DREList") != -1){
                    finish();
                }else{
                    webView.goBack();
                }
            }
        });

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Loading);

        webView = (WebView) findViewById(R.id.webMain);

        WebSettings webSettings = webView.getSettings();
        // JavaScript must stay enabled, because the bottom buttons run javascript: URLs and the
        // page's alert and confirm calls go through MyWebChromeClient.
        webSettings.setJavaScriptEnabled(true);  //支持js
        webSettings.setUseWideViewPort(true);  	//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(false);  //不支持缩放
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(new MyWebViewClient());    //设置WebViewClient
        webView.setWebChromeClient(new MyWebChromeClient());

        // Callers must put the start page in the "url" extra; no other source is used.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);

        opeLayout = (LinearLayout) findViewById(R.id.lineOpe);
        historyLayout = (LinearLayout) findViewById(R.id.lineHistory);
        repeatAssessmentLayout = (LinearLayout) findViewById(R.id.lineRepeatAssessment);

        // Both buttons share one listener that dispatches on view id.
        historyLayout.setOnClickListener(lineClickListener);
        repeatAssessmentLayout.setOnClickListener(lineClickListener);
    }

    /**
     * Runs functions defined by the loaded page, so these buttons rely on the report page
     * providing go_AssessmentHistory and repeat_Assessment.
     */
    View.OnClickListener lineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lineHistory) {
                webView.loadUrl("javascript:go_AssessmentHistory()");
            }else if (v.getId() == R.id.lineRepeatAssessment) {
                webView.loadUrl("javascript:repeat_Assessment()");
            }
        }
    };


    public class MyWebViewClient extends WebViewClient {
        @Override
        //当page完全加载后使用
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Recomputed on every finished load, so the bar hides again as soon as navigation
            // leaves a report URL.
            if(url.indexOf("DREReport") != -1){
                opeLayout.setVisibility(View.VISIBLE);
            }else{
                opeLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ( url.startsWith("sfmt://")){
                Hashtable<String, String> p = parseQuery(url);
                String cmd = p.get("cmd");
                // Fallback text that stays in use if decoding the page's description fails.
                String errInfo = "\u53d1\u751f\u9519\u8bef";
                if ("error".equals(cmd)) {
                    try {
                        // The page sends "desc" URL-encoded as UTF-8, so it is decoded before
                        // being shown.
                        errInfo = URLDecoder.decode(p.get("desc"), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Confirming the error dialog closes the activity; the negative action leaves
                    // the page as it is.
                    DialogUtil.showAlertDialog(DREWebViewActivity.this, R.mipmap.ic_launcher, "\u9519\u8bef", errInfo,
                            true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                } else if ("exit".equals(cmd)) {
                    // Lets the page close the native screen without showing a dialog.
                    finish();
                }
            } else {
                // Ordinary links stay inside this WebView instead of leaving for an external
                // browser.
                view.loadUrl(url);
            }
            // Returning true tells the WebView the URL was handled here, so in both branches
            // navigation happens only through the explicit loadUrl above.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error shows the WebView's own description, and confirming closes the
            // activity.
            DialogUtil.showAlertDialog(DREWebViewActivity.this, R.mipmap.ic_launcher, "\u9519\u8bef", description,
                    true, true, false, new AlertDialogFragment.DialogOnClickListener() {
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

    // 在WebChromeClient中实现网页对话框功能
    public class MyWebChromeClient extends WebChromeClient {
        // 支持javascript的alert函数
        @Override
        public boolean onJsAlert(WebView view, String url, final String message,
                                 final JsResult result) {
            // Returning true means the app owns the dialog; result.confirm must run so the page's
            // blocked alert call can return.
            DialogUtil.showAlertDialog(DREWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message,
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
        public boolean onJsConfirm(WebView view, String url,
                                   final String message, final JsResult result) {
            // The positive button makes the page's confirm() return true through result.confirm,
            // and the negative button returns false through result.cancel.
            DialogUtil.showAlertDialog(DREWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message,
                    false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    result.confirm();
                }

                @Override
                public void onNegativeClick() {
                    result.cancel();
                }

                ;
            });
            return true;
        }

        //webView加载时显示进度条
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any value below 100 shows the bar again, so a new navigation after a finished load
            // brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }

        //webView加载后显示title
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Replaces the "Loading" text set in onCreate once the page reports its title.
            titleView.setText(title);
        }
    }

    /**
     * 点击返回上一页面而不是退出浏览器
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first and closes only when there is none. Returning true
        // consumes the key, and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

}
