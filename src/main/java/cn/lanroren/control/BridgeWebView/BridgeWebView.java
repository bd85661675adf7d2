/*
 * Routes page calls to Java handlers. The injected script keeps each page callback under an id
 * such as "cb_1" and hands name, data and id to JsInterface.send, which posts to the main thread
 * for dispatch. The handler's reply becomes a _handleResponse script that calls the stored
 * callback once and removes it.
 */
package cn.lanroren.control.BridgeWebView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面与本地代码的桥：页面脚本用
 * WebViewJavascriptBridge.callHandler(name, data, function(response){...}) 调用 registerHandler 注册的处理者，
 * 未注册的名称交给 setDefaultHandler 的处理者；处理者的 CallBackFunction 把结果交回页面的回调。
 * 页面加载完成时注入脚本，并派发 WebViewJavascriptBridgeReady 事件。
 */
public class BridgeWebView extends WebView {
    static final String INTERFACE_NAME = "SFBridge";
    /**
     * The guard prevents a second install on the same page. Non-string data is sent as JSON text
     * and null as ""; send uses an empty name, which reaches the default handler unless "" is
     * registered.
     */
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var callbacks={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,callback){var id='';"
            + "if(callback){id='cb_'+(++seq);callbacks[id]=callback;}"
            + "SFBridge.send(name||'',typeof data==='string'?data:(data==null?'':JSON.stringify(data)),id);},"
            + "send:function(data,callback){this.callHandler('',data,callback);},"
            + "init:function(){},registerHandler:function(){},"
            + "_handleResponse:function(id,data){var f=callbacks[id];if(f){delete callbacks[id];f(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Required for both the injected script and the SFBridge interface.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), INTERFACE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Until this runs the page has no bridge object, hence the ready event.
                evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** 在主线程里把页面的调用交给处理者 */
    void dispatch(String name, String data, final String callbackId) {
        // A name registered with null, or a null default handler, drops the call and leaves the
        // page callback unanswered.
        BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String response) {
                // An empty id means the page passed no callback.
                if (callbackId != null && !callbackId.isEmpty()) {
                    // JSONObject.quote escapes quotes and line breaks so both values are valid
                    // script string literals.
                    final String script = "WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId)
                            + "," + JSONObject.quote(response == null ? "" : response) + ");";
                    // evaluateJavascript must run on the main thread, and the handler may reply
                    // from another thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            evaluateJavascript(script, null);
                        }
                    });
                }
            }
        });
    }

    class JsInterface {
        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            // JavascriptInterface methods run on a WebView background thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, data, callbackId);
                }
            });
        }
    }
}
