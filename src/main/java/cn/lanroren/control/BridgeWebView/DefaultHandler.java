/*
 * BridgeWebView starts with this handler until setDefaultHandler replaces it. A null function gets
 * no reply.
 */
package cn.lanroren.control.BridgeWebView;

/**
 * 未注册名称的调用由它处理：回复空字符串，页面的回调不会一直等待
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
