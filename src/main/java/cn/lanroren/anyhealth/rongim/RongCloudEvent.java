/*
 * Connects the app to RongIM callbacks for user info, conversation clicks, location, sending,
 * receiving and connection status, through one shared instance. init creates that instance once
 * with a Context, and the constructor registers the user-info, conversation-behavior and location
 * handlers. setOtherListener must be called separately to add the receive, send and connection
 * listeners. Received text messages are rebroadcast locally under ACTION_START_RECEIVE_MESSAGE so
 * ConversationActivity can parse stop commands, while other received types are only logged. User
 * portraits come from a cached file under ImageDir when it exists, and otherwise from
 * Constant.Photo_URL.
 */
package cn.lanroren.anyhealth.rongim;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.base.cache.db.SFDbCacheHelper;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.ProfileNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.HashMap;

public final class RongCloudEvent implements
        RongIM.ConversationBehaviorListener,
        RongIM.LocationProvider,
        RongIM.OnSendMessageListener,
        RongIM.UserInfoProvider,
        RongIMClient.ConnectionStatusListener,
        RongIMClient.OnReceiveMessageListener {

    private static final String TAG = "SFAnyhealth";
    /**
     * Must equal ConversationActivity.ACTION_START_RECEIVE_MESSAGE, which its receiver listens
     * for.
     */
    private static final String ACTION_START_RECEIVE_MESSAGE = "action_start_receive_message";
    /**
     * External-storage folder where cached portraits are stored as "<PHOTO>.image". It is computed
     * once when the class loads.
     */
    private static String ImageDir= Environment.getExternalStorageDirectory()
            .getPath()+ File.separator+"LANROREN"+File.separator+"Image"+File.separator;
    /**
     * Fixed legacy path; getUserInfo both checks for the file and builds its Uri under ImageDir.
     */
    private static final String Scheme = "file:///storage/sdcard0/LANROREN/Image/";
    /**
     * The Context given to init, used for the cache database and LocalBroadcastManager.
     */
    private Context mContext;
    private static RongCloudEvent mRongCloudInstance;
    private RongCloudEvent(Context mContext) {
        this.mContext = mContext;
        initDefaultListener();
    }


    /**
     * Returns null until init has run, so setOtherListener cannot be reached before then.
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }


    /**
     * Only the first call creates the instance; later calls keep the first Context and do not
     * register the listeners again.
     */
    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            if (mRongCloudInstance == null) {
                mRongCloudInstance = new RongCloudEvent(context);
            }
        }
    }

    /**
     * Runs from the constructor, so these three registrations happen exactly when init first
     * creates the instance.
     */
    private void initDefaultListener() {
        RongIM.setUserInfoProvider(this, true);
        RongIM.setConversationBehaviorListener(this);
        RongIM.setLocationProvider(this);
    }
    /**
     * Looks for ImageDir + name + ".image". For example, "42" checks ImageDir + "42.image", and a
     * null name checks "null.image".
     */
    private boolean isExistPhoto(String strFileName){
        String filename=ImageDir+strFileName+".image";
        File file=new File(filename);
        return file.exists();
    }
    @Override
    public UserInfo getUserInfo(String s) {
        UserInfo user=null;
        SFDbCacheHelper cacheHelper=SFDbCacheHelper.getInstance(mContext);
        HashMap<String,String> mUser=cacheHelper.getExt_User(mContext,s);
        if (mUser!=null) {
            if(isExistPhoto(mUser.get("PHOTO"))){
                user = new UserInfo(s, mUser.get("NiceName"),
                        Uri.fromFile(new File(ImageDir + mUser.get("PHOTO") + ".image")));
            }else{
                user = new UserInfo(s, mUser.get("NiceName"),
                        Uri.parse(Constant.Photo_URL + "?id=" + mUser.get("PHOTO")));
            }
        }
        return user;
    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {

    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // Location messages have an empty branch and fall through to return false.
        if (message.getContent() instanceof LocationMessage) {
        } else if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            Intent intent = new Intent(context, PictureActivity.class);
            // Prefers the local copy, using the remote Uri only when no local Uri is set.
            intent.putExtra("photo", imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri());
            if (imageMessage.getThumUri() != null)
                intent.putExtra("thumbnail", imageMessage.getThumUri());
            context.startActivity(intent);
            return true;
        }

        // Only image clicks count as consumed here; every other message returns false.
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {

        return false;
    }

    @Override
    public boolean onReceived(Message message, int left) {
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            Intent intentTxtMsg = new Intent();
            intentTxtMsg.setAction(ACTION_START_RECEIVE_MESSAGE);
            intentTxtMsg.putExtra("Raw_MSG", textMessage.getContent());
            // The broadcast goes through LocalBroadcastManager on mContext, so only receivers
            // registered in this app's process see it, such as the one in ConversationActivity.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentTxtMsg);

        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());
        } else if (messageContent instanceof ContactNotificationMessage) {
            ContactNotificationMessage contactContentMessage = (ContactNotificationMessage) messageContent;
            Log.d(TAG, "onReceived-ContactNotificationMessage:" + contactContentMessage.getMessage());
        } else if (messageContent instanceof ProfileNotificationMessage) {
            ProfileNotificationMessage contactContentMessage = (ProfileNotificationMessage) messageContent;
            Log.d(TAG, "onReceived-ProfileNotificationMessage:" + contactContentMessage.getExtra());
        } else if (messageContent instanceof CommandNotificationMessage) {
            CommandNotificationMessage commandNotificationMessage = (CommandNotificationMessage) messageContent;
            Log.d(TAG, "onReceived-CommandNotificationMessage:" + commandNotificationMessage.getName());
        } else if (messageContent instanceof InformationNotificationMessage) {
            InformationNotificationMessage commandNotificationMessage = (InformationNotificationMessage) messageContent;
            Log.d(TAG, "onReceived-GroupInvitationNotification:" + commandNotificationMessage.getMessage());
        } else {//其他消息
            Log.d(TAG, "onReceived-其他消息，自己来判断处理");
        }

        return false;
    }

    @Override
    public Message onSend(Message message) {
        return message;

    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        if (message.getSentStatus() == Message.SentStatus.FAILED) {
            if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
                //不在聊天室


            } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
                //不在讨论组


            } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
                //不在群组

            } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                //你在他的黑名单中
            }
        }
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());
        } else {
            Log.d(TAG, "onSent-其他消息，自己来判断处理");
        }

        return false;
    }

    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
        // Stores the callback in RongIMContext, where getLastLocationCallback can return it later;
        // nothing here completes it.
        RongIMContext.getInstance().setLastLocationCallback(locationCallback);

    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

        return false;
    }

    /**
     * 设置消息接收、发送状态及连接状态的监听
     */
    public void setOtherListener() {
        RongIM.getInstance().getRongIMClient();
        // After this registration, incoming messages reach onReceived and so reach the local
        // broadcast.
        RongIMClientWrapper.setOnReceiveMessageListener(this);
        //设置更新发送消息的状态
        RongIM.getInstance().setSendMessageListener(this);
        //设置融云连接状态改变的回调：用于监听融云会话连接状态改变
        RongIM.getInstance().getRongIMClient();
        // Routes connection changes to onChanged.
        RongIMClientWrapper.setConnectionStatusListener(this);
    }
}
