/* Stand-in for the RongCloud IM SDK (an IM service no registry serves): called members only. */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The connection: keeps each conversation's messages and hands received ones to the listener. */
public class RongIMClient {
    public enum ErrorCode { RC_NET_UNAVAILABLE, RC_CONN_USER_OR_PASSWD_ERROR }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onTokenIncorrect();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, DISCONNECTED }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    static OnReceiveMessageListener receiveListener;
    static ConnectionStatusListener statusListener;
    /**
     * Messages live only in this in-memory list and are lost with the instance, whereas the
     * RongCloud client keeps them in its local message store.
     */
    private final List<Message> messages = new ArrayList<>();

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) statusListener.onChanged(status);
    }

    /** A message arriving from the server; tests hand one in here. */
    public boolean receive(Message message) {
        messages.add(message);
        return receiveListener != null && receiveListener.onReceived(message, 0);
    }

    public void keep(Message message) {
        messages.add(message);
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
            Message message = it.next();
            if (message.getConversationType() == type && String.valueOf(targetId).equals(message.getTargetId())) it.remove();
        }
        return true;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
