/*
 * Shows one doctor's profile and lets the patient join that doctor's consultation queue over
 * RongIM. onCreate reads PID, sends request 2302 to fill the profile and the online hours, and
 * registers a local receiver for raw IM messages. Tapping the question row checks the clock and
 * weekday against those hours, then sends 2303; its reply stores the IM credentials in prefs,
 * connects RongIM and, once connected, sends 2304. A waiting dialog shows queue position from
 * "queue" messages, and a matching "beginchat" message caches both users and opens
 * ConversationActivity. The dialog's button sends 2305 and disconnects.
 */
package cn.lanroren.anyhealth.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.rongim.ConversationActivity;
import cn.lanroren.anyhealth.rongim.RongCloudEvent;
import cn.lanroren.anyhealth.rongim.RongIMContext;
import cn.lanroren.anyhealth.util.OtherUtil;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.cache.db.SFDbCacheHelper;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocViewActivity extends BaseActivity {
    /**
     * Action the receiver registered in onCreate listens for; the JSON text must travel in the
     * "Raw_MSG" extra.
     */
    public static final String ACTION_START_RECEIVE_MESSAGE = "action_start_receive_message";

    //标题
    private ImageView backButton;
    private TextView titleView;
    //医生信息
    private ImageView photoView;
    private TextView nameView, departmentView, professionalTitleView, totalNumberView, numberView;
    private TextView timeView, hospitalView, introView;
    /**
     * Seed values written into the waiting dialog's counters when it is built, before the first
     * queue message updates them.
     */
    private int totalCount, queueNo;
    /**
     * Online window as "HH:mm" strings from the 2302 reply; null until that reply succeeds, which
     * makes a tap on the question row do nothing.
     */
    private String mStartTime, mEndTime;
    /**
     * wName is today's day name from SFDateUtil, set in initViews; wDays is the doctor's day text
     * from 2302, and the check is a substring match of wName in it.
     */
    private String wName, wDays;
    /**
     * Doctor id from the "PID" intent extra (0 when absent), sent as iPID with every request here.
     */
    private int PID;

    //进入对话
    private LinearLayout questionLayout;

    //对话排队部分
    private LinearLayout connectLayout, queueLayout;
    private Button operateButton;

    private ShareUtil prefs;
    /**
     * Becomes true only in the connect success callback, so the back button disconnects only a
     * session that was actually opened.
     */
    private boolean bConnect = false;
    private SFDbCacheHelper mDbCacheHelper = null;
    private MessageReceiver mMessageReceiver;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                if (bConnect) {
                    RongIMContext.getInstance().disConnectRongIM();
                }
                DocViewActivity.this.finish();
            } else if (v.getId() == R.id.lineQuestion) {
                // Formats the current time and keeps the part after the space, e.g. "2024-01-01
                // 14:05" gives "14:05".
                String curTimes = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date()).split(" ")[1];
                long hour = Integer.parseInt(curTimes.split(":")[0]);
                long minute = Integer.parseInt(curTimes.split(":")[1]);
                // Seconds since midnight: 14:05 gives 14*3600 + 5*60 = 50700; start and end are
                // converted the same way below so the three compare directly.
                long nowtm = hour * 3600 + minute * 60;

                if (mStartTime == null || mEndTime == null || wDays == null) {
                    return;
                }
                long shour = Integer.parseInt(mStartTime.split(":")[0]);
                long sminute = Integer.parseInt(mStartTime.split(":")[1]);
                long rtmasec1 = shour * 3600 + sminute * 60;

                long ehour = Integer.parseInt(mEndTime.split(":")[0]);
                long eminute = Integer.parseInt(mEndTime.split(":")[1]);
                long rtmasec2 = ehour * 3600 + eminute * 60;

                // Both bounds are exclusive: with hours 08:00-17:00, a tap at exactly 08:00 (28800
                // equals rtmasec1) or at 17:00 is refused, as is any day whose name is not
                // contained in wDays.
                if (!wDays.contains(wName) || nowtm <= rtmasec1 || nowtm >= rtmasec2) {
                    toast("医生在线时间已过");
                    return;
                }

                // The dialog is built before 2303 answers, so its views exist when queue
                // broadcasts start arriving.
                showWaitingDialog();
                SFAccessQueue.getInstance().setOnTextCall("2303", DocViewActivity.this, "method=2303&guid=" + getGUID() + "&iPID=" + PID, null, true, true, new SFResonseListener() {
                    @Override
                    protected void onSuccess(Object output) {
                        try {
                            JSONObject object = (JSONObject) output;
                            // The four values are stored first because later steps read them back
                            // from prefs: the token for connecting, the group id for clearing
                            // messages, and the AID for matching queue and beginchat messages.
                            if (object != null && object.getBoolean("Result")) {
                                prefs.setStringValue("RongIM_AID", object.getString("AID"));
                                prefs.setStringValue("RongIM_GroupID", object.getString("GroupID"));
                                prefs.setStringValue("RongIM_Token", object.getString("Token"));
                                prefs.setStringValue("RongIM_ExpTime", object.getString("ExpTime"));

                                // init must come before the getInstance call on the next line.
                                RongIMContext.init(DocViewActivity.this);
                                RongIMContext.getInstance().IntitRongIM(prefs.getStringValue("RongIM_Token", ""), new RongIMClient.ConnectCallback() {
                                    /**
                                     * 连接服务器成功
                                     * @param userId    当前 token 对应的用户id
                                     */
                                    @Override
                                    public void onSuccess(String userId) {
                                        bConnect=true;
                                        //设置会话监听
                                        RongCloudEvent.getInstance().setOtherListener();
                                        //清空本地群组会话消息
                                        RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.GROUP,prefs.getStringValue("RongIM_GroupID",""));

                                        // 2304 is sent only after the RongIM connection succeeds.
                                        // When its Result is false the dialog is removed and
                                        // RongIM is disconnected. A missing field is only logged.
                                        SFAccessQueue.getInstance().setOnTextCall("2304", DocViewActivity.this, "method=2304&guid=" + getGUID() + "&iPID=" + PID, null, true, true, new SFResonseListener() {
                                            @Override
                                            protected void onSuccess(Object output) {
                                                try {
                                                    JSONObject object = (JSONObject) output;
                                                    if (object != null && !object.getBoolean("Result")) {
                                                        DialogUtil.removeDialog(DocViewActivity.this);
                                                        RongIMContext.getInstance().disConnectRongIM();
                                                        toast("咨询出现异常，请取消后再试！");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                    /**
                                     * 连接 token 错误
                                     */
                                    @Override
                                    public void onTokenIncorrect() {
                                        toast("融云令牌不正确");
                                    }

                                    /**
                                     * 连接服务器失败
                                     * @param errorCode 错误码
                                     */
                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        toast("咨询出现异常，请取消后再试！");
                                    }
                                });
                            } else {
                                // Result was false: the server's Message text is shown instead.
                                toast(object.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFailure(String s) {
                        toast(s);
                    }
                });
            }
        }
    };

    /**
     * 显示等待医生对话框
     */
    private void showWaitingDialog() {
        // Each call inflates a new dialog and reassigns the shared view fields, so updateQueue
        // always writes into the newest dialog.
        View viewDialog = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_waitdoc, null);
        connectLayout = (LinearLayout) viewDialog.findViewById(R.id.lineConnect);
        // The dialog opens in the connecting state; updateQueue swaps to the queue state on the
        // first queue message.
        connectLayout.setVisibility(View.VISIBLE);
        queueLayout = (LinearLayout) viewDialog.findViewById(R.id.lineQueue);
        queueLayout.setVisibility(View.GONE);
        totalNumberView = (TextView) viewDialog.findViewById(R.id.txtTotalNumber);
        totalNumberView.setText(String.valueOf(totalCount));
        numberView = (TextView) viewDialog.findViewById(R.id.txtNo);
        numberView.setText(String.valueOf(queueNo));
        operateButton = (Button) viewDialog.findViewById(R.id.btnOpe);
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 2305 with the same PID; both callbacks close the dialog and disconnect
                // the IM client.
                SFAccessQueue.getInstance().setOnTextCall("2305", DocViewActivity.this, "method=2305&guid=" + getGUID() + "&iPID=" + PID, null, true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String strResult) {
                        DialogUtil.removeDialog(DocViewActivity.this);
                        RongIMContext.getInstance().disConnectRongIM();
                        toast(strResult);
                        DialogUtil.removeDialog(DocViewActivity.this);
                    }

                    @Override
                    protected void onSuccess(Object output) {
                        DialogUtil.removeDialog(DocViewActivity.this);
                        if (RongIMContext.getInstance() != null) {
                            RongIMContext.getInstance().disConnectRongIM();
                        }
                        DialogUtil.removeDialog(DocViewActivity.this);
                    }
                });
            }
        });
        DialogUtil.showDialog(viewDialog);
    }

    /**
     * 处理收到的原始消息：queue 更新排队信息，beginchat 保存双方资料并进入对话界面
     *
     * @param rawMsg
     */
    private void handleRawMessage(String rawMsg) {
        String doctUid = "", doctName = "", doctPhoto = "";
        String custUid = "", custName = "", custPhoto = "";
        try {
            // A message without "cmd" or with non-JSON text throws JSONException and is only
            // logged.
            JSONObject msgObj = new JSONObject(rawMsg);
            String cmd = msgObj.getString("cmd");
            if ("queue".equals(cmd)) {
                // Queue lists are applied only when addressed to "all"; any queue message returns
                // here either way.
                if (msgObj.has("toCust") && "all".equals(msgObj.getString("toCust")))
                    updateQueue(msgObj.getJSONArray("queue"));
                return;
            }

            if ("beginchat".equals(cmd)) {
                // A beginchat is acted on only when its toCust equals the AID saved from 2303, so
                // chats started for other patients are ignored.
                if (prefs.getStringValue("RongIM_AID", "").equals(msgObj.getString("toCust"))) {
                    doctUid = msgObj.getString("doct_uid");
                    doctName = msgObj.getString("doct_nicename");
                    doctPhoto = msgObj.getString("doct_photo");
                    custUid = msgObj.getString("cust_uid");
                    custName = msgObj.getString("cust_nicename");
                    custPhoto = msgObj.getString("cust_photo");

                    // Caches both parties' names and photos under their uids before the
                    // conversation screen opens.
                    mDbCacheHelper.addExt_User(this, doctUid, doctName, doctPhoto);
                    mDbCacheHelper.addExt_User(this, custUid, custName, custPhoto);

                    // Closes the waiting dialog first, then opens the chat with the doctor's uid
                    // as target and name as title.
                    DialogUtil.removeDialog(this);
                    Intent intent = new Intent(this, ConversationActivity.class);
                    intent.putExtra("pid", PID);
                    intent.putExtra("targetId", doctUid);
                    intent.putExtra("title", doctName);
                    startActivity(intent);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 更新排队人数及名次
     *
     * @param object
     */
    private void updateQueue(JSONArray object) {
        // queueLayout is null until showWaitingDialog has run, so queue messages arriving earlier
        // are dropped.
        if (queueLayout != null) {
            if (queueLayout.getVisibility() == View.GONE) {
                connectLayout.setVisibility(View.GONE);
                queueLayout.setVisibility(View.VISIBLE);
            }
            totalNumberView.setText(String.valueOf(object.length()));
            int i = 0;
            // Linear search for this patient's AID; entries that fail to parse are logged and
            // skipped. Example: AID at index 2 of a 5-entry array shows position 3 of 5.
            for (; i < object.length(); i++) {
                try {
                    if (prefs.getStringValue("RongIM_AID", "").equals(object.getJSONObject(i).getString("aid"))) {
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //未在队列中找到时显示为第一位
            if (i >= object.length()) {
                i = 0;
            }
            // Position is 1-based; an empty array shows total 0 and position 1.
            numberView.setText(String.valueOf(i + 1));
        }
    }

    /**
     * 加载医生资料及在线时间
     */
    private void loadDoctorInfo() {
        // The progress dialog is removed in both callbacks; on success removal follows the try
        // block, so it also runs after a parse error.
        DialogUtil.showProgressDialog(DocViewActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall("2302", DocViewActivity.this, "method=2302&guid=" + getGUID() + "&iPID=" + PID, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object output) {
                try {
                    JSONObject object = (JSONObject) output;
                    if (object != null) {
                        if (object.getBoolean("Result")) {
                            // These three values gate the question row; they stay null if Result
                            // is false or a key is missing, since the exception stops the
                            // assignments.
                            wDays = object.getString("ZXXQ");
                            mStartTime = object.getString("SXSJ");
                            mEndTime = object.getString("XXSJ");

                            nameView.setText(object.getString("YHXM"));
                            departmentView.setText(object.getString("SSKS"));
                            professionalTitleView.setText(object.getString("YHZC"));
                            timeView.setText(object.getString("ZXXQ")+"（"+object.getString("SXSJ") + "-" + object.getString("XXSJ")+"）");
                            hospitalView.setText(object.getString("SSYY"));
                            introView.setText(object.getString("YHJJ"));

                            OtherUtil.setCirclePhoto(DocViewActivity.this, photoView, getGUID(), object.getString("YHZP"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DialogUtil.removeDialog(DocViewActivity.this);
            }

            @Override
            protected void onFailure(String error) {
                DialogUtil.removeDialog(DocViewActivity.this);
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Doc_View);

        photoView = (ImageView) findViewById(R.id.imgPhoto);
        nameView = (TextView) findViewById(R.id.txtYHXM);
        departmentView = (TextView) findViewById(R.id.txtSSKS);
        professionalTitleView = (TextView) findViewById(R.id.txtYHZC);
        timeView = (TextView) findViewById(R.id.txtYHTime);
        hospitalView = (TextView) findViewById(R.id.txtSSYY);
        introView = (TextView) findViewById(R.id.txtYHJJ);

        questionLayout = (LinearLayout) findViewById(R.id.lineQuestion);
        questionLayout.setOnClickListener(clickListener);

        // Clears any dialog still shown for this activity before the profile load starts.
        DialogUtil.removeDialog(this);
        // Computed once at creation; each tap compares this same value with wDays.
        wName=SFDateUtil.getDateName(Calendar.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_docview);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // Preferences file that holds the RongIM_* values written after 2303.
        prefs = new ShareUtil(this,"SFAnyhealth");
        mDbCacheHelper = SFDbCacheHelper.getInstance(this);
        PID=getIntent().getIntExtra("PID",0);

        initViews();
        // Views must exist before this call, since its callback writes into them.
        loadDoctorInfo();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_START_RECEIVE_MESSAGE);
        // Registered here and unregistered in onDestroy, so messages reach this activity only
        // while it exists.
        if (mMessageReceiver == null)
            mMessageReceiver = new MessageReceiver();
        // RongCloudEvent hands the IM text messages on as local broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
    }

    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; the raw string is passed on unchanged.
            if (intent.getAction().equals(ACTION_START_RECEIVE_MESSAGE)) {
                handleRawMessage(intent.getStringExtra("Raw_MSG"));
            }
        }
    }
}
