/*
 * Runs a one-to-one RongIM chat screen and ends the consultation when the user leaves or when a
 * stop command arrives. onCreate reads the "pid", "title" and "targetId" extras, points the
 * embedded ConversationFragment at a private conversation Uri, and registers a local receiver for
 * ACTION_START_RECEIVE_MESSAGE. RongCloudEvent rebroadcasts each received text message under that
 * action, and the receiver hands the raw text to DealExitCmd, which may disconnect and clear
 * isDocOn. Leaving by the back image or the back key asks for confirmation while isDocOn is true.
 * exitQuestion then sends request 2305 and finishes.
 */
package cn.lanroren.anyhealth.rongim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends BaseActivity{

    /**
     * RongCloudEvent declares the same string privately for its broadcasts; the two values must
     * stay equal or text messages never reach DealExitCmd.
     */
    public static final String ACTION_START_RECEIVE_MESSAGE = "action_start_receive_message";
    private ReceiveMessageBroadcastReciver mBroadcastReciver;
    private ImageView imgBack;
    private TextView txtTitle;
    /**
     * Reset to true in onCreate and cleared only by a matching stop command; while it is true,
     * leaving goes through a confirmation dialog first.
     */
    private boolean isDocOn = true;
    private ShareUtil mShareUtil;
    /**
     * Read from the "pid" extra with 0 as the default, then sent as iPID in the 2305 request.
     */
    private int pid;
    /**
     * Back-image handler. It uses the same confirm-or-exit branch as onKeyDown, so keep the two in
     * step.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDocOn) {
                DialogUtil.showAlertDialog(ConversationActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.Exit_Doctor_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {

                            @Override
                            public void onPositiveClick() {
                                exitQuestion();
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
            }else{
                exitQuestion();
            }
        }
    };

    /**
     * Acts only when msg parses as a JSON object whose "cmd" is "stopchat" and whose "toCust"
     * equals the stored RongIM_AID or is "all". For example, {"cmd":"stopchat","toCust":"all"}
     * disconnects RongIM, closes this activity by name, shows a toast and clears isDocOn. Text
     * that is not JSON, or lacks either key, throws JSONException, which is caught and printed, so
     * such messages change nothing.
     */
    private void DealExitCmd(String msg){
        try {
            JSONObject jmsg=new JSONObject(msg);
            String cmd=jmsg.getString("cmd");
            if("stopchat".equals(cmd))
            {
                String toCust=jmsg.getString("toCust");
                if (mShareUtil.getStringValue("RongIM_AID","").equals(toCust) || "all".equals(toCust)) {
                    RongIMContext.getInstance().disConnectRongIM();
                    ((HealthApp) getApplication()).closeActivity("ConversationActivity");
                    toast(R.string.Question_Finish);
                    // Once this is false, any later back action calls exitQuestion directly,
                    // without the dialog.
                    isDocOn = false;
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Queues request "2305" with the GUID and pid through SFAccessQueue, then finishes at once
     * without waiting. The success and failure callbacks do not affect closing.
     */
    private void exitQuestion(){
        SFAccessQueue.getInstance().setOnTextCall("2305",ConversationActivity.this, "method=2305&guid=" + getGUID()+"&iPID="+pid, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object object) {
            }

            @Override
            protected void onFailure(String result) {
                super.onFailure(result);
            }
        });
        this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        // DealExitCmd reads RongIM_AID from this "SFAnyhealth" store.
        mShareUtil=new ShareUtil(ConversationActivity.this, "SFAnyhealth");
        isDocOn=true;
        setContentView(R.layout.activity_rong_conversation);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        Intent intent = getIntent();
        pid = intent.getIntExtra("pid",0);
        imgBack=(ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(mOnClickListener);
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        String title = intent.getStringExtra("title");
        txtTitle.setText(title);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_START_RECEIVE_MESSAGE);
        // Creates the receiver only when none exists yet, then registers it for the single action.
        if (mBroadcastReciver == null) {
            mBroadcastReciver = new ReceiveMessageBroadcastReciver();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReciver, intentFilter);

        String sbDesignId=intent.getStringExtra("targetId");
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("targetId", sbDesignId).appendQueryParameter("title", title)
                .build();

        ((ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation)).setUri(uri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops DealExitCmd from running for a destroyed activity.
        if(mBroadcastReciver!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReciver);
        }
    }

    private class ReceiveMessageBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action before reading "Raw_MSG", the extra RongCloudEvent.onReceived
            // fills with the text content.
            if (intent.getAction().equals(ACTION_START_RECEIVE_MESSAGE)) {
                String msg=intent.getStringExtra("Raw_MSG");
                DealExitCmd(msg);
            }
        }
    }

    /**
     * Returns true for the back key, so its default handling never runs; other keys get default
     * handling. Back only ever goes through the dialog or exitQuestion.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Same branch as mOnClickListener. Returning true below keeps default back handling
            // from closing the screen without request 2305.
            if (isDocOn) {
                DialogUtil.showAlertDialog(ConversationActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.Exit_Doctor_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {

                            @Override
                            public void onPositiveClick() {
                                exitQuestion();
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
            } else {
                exitQuestion();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
