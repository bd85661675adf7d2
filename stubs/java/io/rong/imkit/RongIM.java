/* Stand-in for the RongCloud IM SDK (an IM service no registry serves): called members only. */
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/** The IM kit: no IM server is here, so a connection with a token succeeds on this machine. */
public class RongIM {
    public enum SentMessageErrorCode { NOT_IN_CHATROOM, NOT_IN_DISCUSSION, NOT_IN_GROUP, REJECTED_BY_BLACKLIST }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface LocationProvider {
        interface LocationCallback {
        }

        void onStartLocation(Context context, LocationCallback callback);
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    private static RongIM instance;
    static UserInfoProvider userInfoProvider;
    static ConversationBehaviorListener behaviorListener;
    static LocationProvider locationProvider;
    static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders = new HashMap<>();
    private final RongIMClient client = new RongIMClient();
    private OnSendMessageListener sendListener;

    public static void init(Context context) {
        RongContext.init(context);
        instance = new RongIM();
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
        userInfoProvider = provider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        extendProviders.put(type, providers);
    }

    /**
     * Unlike RongCloud, which checks the token with its server, this stub answers later on the
     * main thread: a null or empty token gets onTokenIncorrect, and any other token succeeds and
     * marks the client CONNECTED.
     */
    public static RongIMClient connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    instance.client.setStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    callback.onSuccess(token);
                }
            }
        });
        return instance.client;
    }

    public void disconnect() {
        client.setStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    /** Sends a message: the send listener may change it, then it is kept and reported sent. */
    public void sendMessage(Message message) {
        if (sendListener != null) message = sendListener.onSend(message);
        if (message == null) return;
        // Unlike RongCloud, no message reaches a server here: it is only kept by the local client
        // and reported as sent, with a null error code.
        message.setSentStatus(Message.SentStatus.SENT);
        client.keep(message);
        if (sendListener != null) sendListener.onSent(message, null);
    }
}
