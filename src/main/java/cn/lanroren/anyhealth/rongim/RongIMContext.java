/*
 * Holds the app-wide RongIM setup in one static instance. init stores a Context, and IntitRongIM
 * then creates RongCloudEvent, swaps the private-chat extension inputs for image and camera
 * providers, and connects with the token. It also keeps the last location callback passed in by
 * RongCloudEvent.onStartLocation.
 */
package cn.lanroren.anyhealth.rongim;

import android.content.Context;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 融云初始化、连接及位置回调的管理
 */
public class RongIMContext
{
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
    public Context mContext;
    /**
     * Set by the Context constructor, so getInstance returns null before init.
     */
    private static RongIMContext self;

    private RongIMContext(){

    }
    private RongIMContext(Context context)
    {
        mContext = context;
        self = this;
    }


    public static RongIMContext getInstance(){
        return self;
    }


    public static void init(Context context)
    {
        // Each call replaces the previous instance, which drops any stored location callback.
        self = new RongIMContext(context);
    }


    /**
     * Requires init first, because mContext is passed to RongCloudEvent.init. An exception thrown
     * by connect is caught and printed; other outcomes reach connectCallback.
     */
    public void IntitRongIM(String token, RongIMClient.ConnectCallback connectCallback){
        RongCloudEvent.init(mContext);
        //添加新的 扩展栏图片 和  拍照选择
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),
                new NewCameraInputProvider(RongContext.getInstance())
        };
        // Only PRIVATE conversations get these two extension providers.
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        try {
            RongIM.connect(token, connectCallback);
        } catch (Exception e) {
             e.printStackTrace();
        }

    }

    public void disConnectRongIM(){
        RongIM.getInstance().disconnect();
    }
    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback mLastLocationCallback) {
        this.mLastLocationCallback = mLastLocationCallback;
    }
}
