/*
 * BridgeWebView sends a null argument to the page as an empty string.
 */
package cn.lanroren.control.BridgeWebView;

/**
 * 把处理结果交回页面脚本的回调
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
