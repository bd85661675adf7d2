/*
 * Checks that BridgeWebView passes a page's call to the handler registered under that name, or to
 * the default handler when no name matches. The handler's answer must come back as a JavaScript
 * call to _handleResponse that carries the page's callback id. pageCalls calls the registered
 * JavaScript interface directly, as the injected script would, and then drains the main looper.
 */
package cn.lanroren.control.BridgeWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

    /**
     * Collects what each handler received across both calls, so the second call's output is
     * checked as a suffix.
     */
    private final StringBuilder received = new StringBuilder();

    /** What the injected script does for WebViewJavascriptBridge.callHandler(name, data, callback). */
    private void pageCalls(BridgeWebView webView, String name, String data, String callbackId) {
        ((BridgeWebView.JsInterface) shadowOf(webView).getJavascriptInterface(BridgeWebView.INTERFACE_NAME))
                .send(name, data, callbackId);
        // Runs any work posted to the main looper, so the handler and the evaluated JavaScript are
        // in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageCallReachesItsHandlerAndTheAnswerReturns() {
        BridgeWebView webView = new BridgeWebView(RuntimeEnvironment.getApplication());
        webView.registerHandler("getGUID", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                received.append("getGUID:").append(data);
                // The answer contains quotes, and the expected script shows them escaped as \"
                // inside a quoted string literal.
                function.onCallBack("guid-\"1\"");
            }
        });
        webView.setDefaultHandler(new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                received.append("|default:").append(data);
                function.onCallBack("none");
            }
        });

        pageCalls(webView, "getGUID", "{\"a\":1}", "cb_1");
        assertEquals("getGUID:{\"a\":1}", received.toString());
        assertEquals("WebViewJavascriptBridge._handleResponse(\"cb_1\",\"guid-\\\"1\\\"\");",
                shadowOf(webView).getLastEvaluatedJavascript());

        // No handler is registered as "unknown", so the default handler receives "x" and answers
        // "none" to cb_2.
        pageCalls(webView, "unknown", "x", "cb_2");
        assertTrue(received.toString().endsWith("|default:x"));
        assertEquals("WebViewJavascriptBridge._handleResponse(\"cb_2\",\"none\");",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
