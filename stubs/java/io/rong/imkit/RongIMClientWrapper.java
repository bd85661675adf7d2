/* Stand-in for the RongCloud IM SDK (an IM service no registry serves): called members only. */
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

public class RongIMClientWrapper {
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }
}
