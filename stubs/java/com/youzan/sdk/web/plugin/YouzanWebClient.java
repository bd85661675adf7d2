/* Stand-in for the Youzan shop SDK (a sign-in and shop service no registry serves): called members only. */
package com.youzan.sdk.web.plugin;

import android.webkit.WebViewClient;

public class YouzanWebClient extends WebViewClient {
}
