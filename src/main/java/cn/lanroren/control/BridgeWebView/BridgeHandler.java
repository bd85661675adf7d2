/*
 * Implementations get the page's data string and answer by calling the function.
 */
package cn.lanroren.control.BridgeWebView;

/**
 * 页面脚本调用的本地处理者
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
