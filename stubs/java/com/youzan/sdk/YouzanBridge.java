/* Stand-in for the Youzan shop SDK (a sign-in and shop service no registry serves): called members only. */
package com.youzan.sdk;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Installs the page clients on the shop's WebView. */
public class YouzanBridge {
    private final WebView webView;
    private WebViewClient webClient;
    private WebChromeClient chromeClient;

    private YouzanBridge(WebView webView) {
        this.webView = webView;
    }

    public static YouzanBridge build(Activity activity, WebView webView) {
        return new YouzanBridge(webView);
    }

    public YouzanBridge setWebClient(WebViewClient client) {
        webClient = client;
        return this;
    }

    public YouzanBridge setChromeClient(WebChromeClient client) {
        chromeClient = client;
        return this;
    }

    public YouzanBridge create() {
        webView.getSettings().setJavaScriptEnabled(true);
        if (webClient != null) webView.setWebViewClient(webClient);
        if (chromeClient != null) webView.setWebChromeClient(chromeClient);
        return this;
    }

    public void hideTopbar(boolean hide) {
    }
}
