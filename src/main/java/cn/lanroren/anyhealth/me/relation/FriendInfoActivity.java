/*
 * Shows one contact's profile, reached with a UID extra, and lets the user follow, unfollow, set a
 * remark or send a message to that contact. onCreate sets the theme, window mode and layout, wires
 * the views through initViews, then calls loadFriendInfo; its callback hands the response to
 * bindInfo, which fills the views and stores relationState. relationState picks which of the add
 * and delete buttons is visible and decides whether an edited remark is sent to the server.
 * Successful follow, unfollow and remark calls set refreshFlag to 1, and finishWithResult hands
 * that flag back to the caller as the IsRefresh extra.
 */
package cn.lanroren.anyhealth.me.relation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.OtherUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 好友个人信息页面
 */
public class FriendInfoActivity extends BaseActivity {
    /**
     * Holds the launching intent; finishWithResult reuses it as the result intent, so the caller
     * gets back the original extras plus IsRefresh.
     */
    private Intent intent;

    private TextView titleView;//标题
    private ImageView backButton;//返回按钮

    private ImageView photoView;//头像
    private ImageView genderView;//性别
    private TextView displayNameView;//显示名称
    private TextView nicknameView;//昵称
    private TextView remarkView;//备注
    private TextView relationView;//关注备注
    private TextView area1View;//区域1
    private TextView area2View;//区域2
    private TextView addTimeView;//添加时间
    private EditText sendContentEdit;//发送内容
    private Button addFriendButton;//添加好友
    private Button deleteFriendButton;//删除好友
    private Button sendButton;//发送按钮
    private RelativeLayout remarkLayout;//修改备注

    private String uid;//连接的uid
    /**
     * Set only from the GZBZ field in bindInfo; it stays 0 until the profile loads, so a remark
     * edited before then is shown on screen but not sent.
     */
    private int relationState = 0;//关系状态 0无关系,1相互关注,2仅我关注,3仅好友关注
    /**
     * Returned as IsRefresh; once a successful follow, unfollow or remark sync sets it to 1,
     * nothing in this class sets it back to 0.
     */
    private int refreshFlag = 0;//刷新标志,0不刷新,1刷新

    //弹框
    private View dialogView;//视图
    /**
     * These dialog fields are replaced each time the remark row is tapped; the OK and Cancel
     * handlers read dialogView when clicked, so they act on the most recently inflated dialog.
     */
    private TextView dialogTitleView;//标题
    private EditText dialogInputEdit;//输入框
    private Button dialogOkButton;//确定按钮
    private Button dialogCancelButton;//取消按钮

    /**
     * One listener serves the back icon, the remark row and the three buttons, branching on the
     * clicked view id; an id that matches no branch does nothing.
     */
    private View.OnClickListener clickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finishWithResult();
            }
            else if (view.getId() == R.id.relKHBZ) {
                //弹框修改备注
                dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
                dialogTitleView = (TextView) dialogView.findViewById(R.id.txtDialogTitle);
                dialogTitleView.setText(R.string.Edt_BZ);
                dialogInputEdit = (EditText) dialogView.findViewById(R.id.edtString);
                dialogInputEdit.setText(displayNameView.getText());
                // Caps typed input at 16 characters; the prefilled text comes from
                // displayNameView, which holds the nickname when no remark exists.
                dialogInputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                dialogOkButton = (Button) dialogView.findViewById(R.id.btnOK);
                dialogOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both labels take the new text before the server call, because syncRemark
                        // reads remarkView and so sends the edited value.
                        displayNameView.setText(dialogInputEdit.getText());
                        remarkView.setText(dialogInputEdit.getText());
                        // For states 0 and 3 the edit changes only the screen; the remark reaches
                        // the server later through addFriend, which also sends remarkView's text.
                        if (relationState == 1 || relationState == 2) {
                            //如果是相互关注或仅我关注，添加好友以刷新备注
                            syncRemark();
                        }
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                dialogCancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
                dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                DialogUtil.showDialog(dialogView);
                //弹出键盘
                SFMobileUtil.openKeyboard(getBaseContext());
            }
            else if (view.getId() == R.id.btnAddFriend) {
                //添加好友
                addFriend();
            }
            else if (view.getId() == R.id.btnDelFriend) {
                //删除好友
                deleteFriend();
            }
            else if (view.getId() == R.id.btnSend && !TextUtils.isEmpty(sendContentEdit.getText())) {
                //发送消息
                sendMessage();
                //隐藏键盘
                InputMethodManager inputMethodManager = (InputMethodManager) sendButton.getContext().getSystemService(INPUT_METHOD_SERVICE);
                // Reached only when the input is not empty; an empty send tap falls through every
                // branch and does nothing.
                inputMethodManager.hideSoftInputFromWindow(sendButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Cleared only after sendMessage has already copied the text into its query
                // string, so the queued request keeps the typed content.
                sendContentEdit.setText("");
            }
        }
    };

    /**
     * Looks up the views of activity_friendinfo and attaches clickListener to the back icon, three
     * buttons and remark row; it must run after setContentView and before bindInfo, which writes
     * into these fields.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Friend_Info);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        photoView = (ImageView) findViewById(R.id.imgPhoto);
        genderView = (ImageView) findViewById(R.id.imgKHXB);
        displayNameView = (TextView) findViewById(R.id.txtKHNC);
        nicknameView = (TextView) findViewById(R.id.txtNC);
        remarkView = (TextView) findViewById(R.id.txtBZ);
        relationView = (TextView) findViewById(R.id.txtGZBZ);
        addTimeView = (TextView) findViewById(R.id.txtTJSJ);
        sendContentEdit = (EditText) findViewById(R.id.edtNR);
        addFriendButton = (Button) findViewById(R.id.btnAddFriend);
        addFriendButton.setOnClickListener(clickListener);
        deleteFriendButton = (Button) findViewById(R.id.btnDelFriend);
        deleteFriendButton.setOnClickListener(clickListener);
        sendButton = (Button) findViewById(R.id.btnSend);
        sendButton.setOnClickListener(clickListener);
        remarkLayout = (RelativeLayout) findViewById(R.id.relKHBZ);
        remarkLayout.setOnClickListener(clickListener);

        area1View = (TextView) findViewById(R.id.txtQY1);
        area2View = (TextView) findViewById(R.id.txtQY2);
    }

    /**
     * Fills the profile views from one response object, turning absent text fields into empty
     * strings. Example: KHBZ "" with KHNC "Tom" shows Tom as the display name and an empty remark,
     * while KHBZ "Dad" shows Dad as the display name.
     */
    private void bindInfo(JSONObject ret) {
        //优先显示备注
        if (TextUtils.isEmpty(ret.optString("KHBZ", "")))
            displayNameView.setText(ret.optString("KHNC", ""));
        else
            displayNameView.setText(ret.optString("KHBZ", ""));
        nicknameView.setText(ret.optString("KHNC", ""));
        remarkView.setText(ret.optString("KHBZ", ""));
        // A KHXB of 1, or no KHXB at all, shows the male icon; any other value shows the female
        // icon.
        if (ret.optInt("KHXB", 1) == 1)
            //男
            genderView.setImageResource(R.mipmap.icon_male);
        else
            //女
            genderView.setImageResource(R.mipmap.icon_female);
        // GZBZ drives the buttons: 0 and 3 show Add and hide Delete, 1 and 2 do the reverse. A
        // value outside 0 to 3 is still stored but leaves the label and button visibility
        // unchanged.
        relationState = ret.optInt("GZBZ", 0);
        switch (relationState) {
            case 0:
                relationView.setText("");
                addFriendButton.setVisibility(View.VISIBLE);
                deleteFriendButton.setVisibility(View.GONE);
                break;
            case 1:
                relationView.setText(R.string.Friend);
                addFriendButton.setVisibility(View.GONE);
                deleteFriendButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                relationView.setText(R.string.Already_Attention);
                addFriendButton.setVisibility(View.GONE);
                deleteFriendButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                relationView.setText(R.string.Fans);
                addFriendButton.setVisibility(View.VISIBLE);
                deleteFriendButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        area1View.setText(ret.optString("QY1", ""));
        area2View.setText(ret.optString("QY2", ""));
        addTimeView.setText(ret.optString("TJSJ", ""));
    }

    /**
     * @Description 加载好友信息
     */
    private void loadFriendInfo() {
        // The method number here is repeated as the queue key in the next call; uid is appended as
        // is, while remark and message text in the other requests are URI-encoded.
        String params = "method=3135&guid=" + super.getGUID() + "&sUID=" + this.uid;
        // The progress dialog is removed on every outcome below: failure, null response and
        // non-null response.
        DialogUtil.showProgressDialog(FriendInfoActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall("3135", this, params, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                DialogUtil.removeDialog(FriendInfoActivity.this);
                toast(error);
            }

            @Override
            protected void onSuccess(Object ret) {
                // A non-null response is cast to JSONObject; a false Result shows the server
                // Message, and a missing or non-boolean Result throws into the JSONException
                // branch.
                if (ret != null) {
                    DialogUtil.removeDialog(FriendInfoActivity.this);
                    JSONObject jsonRet = (JSONObject) ret;
                    try {
                        if (jsonRet.getBoolean("Result")) {
                            bindInfo(jsonRet);
                            // The photo is requested only after a successful bind, using the
                            // session GUID and the PHOTO field, which is empty when absent.
                            OtherUtil.setCirclePhoto(FriendInfoActivity.this,
                                    photoView, FriendInfoActivity.this.getGUID(), jsonRet.optString("PHOTO", ""));
                        } else {
                            toast(jsonRet.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Load_Error);
                    }
                } else {
                    DialogUtil.removeDialog(FriendInfoActivity.this);
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * @Description 添加好友
     */
    private void addFriend() {
        // Sends the current remark with the follow request, so a remark typed before following is
        // stored with it; syncRemark builds the same method and parameters.
        String params = "method=3133&guid=" + super.getGUID() + "&sUID=" + this.uid + "&sKHBZ=" + Uri.encode(remarkView.getText().toString());
        SFAccessQueue.getInstance().setOnTextCall("3133", this, params, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                toast(error);
            }

            @Override
            protected void onSuccess(Object ret) {
                if (ret != null) {
                    JSONObject jsonRet = (JSONObject) ret;
                    try {
                        if (jsonRet.getBoolean("Result")) {
                            toast(R.string.Attention_Success);
                            // The flag must be set before finishWithResult so the caller receives
                            // IsRefresh 1; the page closes right after a successful follow.
                            refreshFlag = 1;
                            finishWithResult();
                        } else {
                            toast(jsonRet.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Attention_Error);
                    }
                } else {
                    toast(R.string.Attention_Error);
                }
            }
        });
    }

    /**
     * @Description 删除好友
     */
    private void deleteFriend() {
        // Carries only the session GUID and uid; no remark is sent when unfollowing.
        String params = "method=3134&guid=" + super.getGUID() + "&sUID=" + this.uid;
        SFAccessQueue.getInstance().setOnTextCall("3134", this, params, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                toast(error);
            }

            @Override
            protected void onSuccess(Object ret) {
                if (ret != null) {
                    JSONObject jsonRet = (JSONObject) ret;
                    try {
                        if (jsonRet.getBoolean("Result")) {
                            toast(R.string.Cancel_Attention_Success);
                            // As after a follow, success closes the page and returns IsRefresh 1.
                            refreshFlag = 1;
                            finishWithResult();
                        } else {
                            toast(jsonRet.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Cancel_Attention_Error);
                    }
                } else {
                    toast(R.string.Cancel_Attention_Error);
                }
            }
        });
    }

    /**
     * @Description 发送消息
     */
    private void sendMessage() {
        // The message text is URI-encoded so characters such as & or spaces cannot split the query
        // string; the page stays open whatever the result.
        String params = "method=2143&guid=" + super.getGUID() + "&sUID=" + this.uid + "&sTZNR=" + Uri.encode(sendContentEdit.getText().toString());
        SFAccessQueue.getInstance().setOnTextCall("2143", this, params, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                toast(error);
            }

            @Override
            protected void onSuccess(Object ret) {
                if (ret != null) {
                    JSONObject jsonRet = (JSONObject) ret;
                    try {
                        if (jsonRet.getBoolean("Result")) {
                            toast(R.string.Send_Success);
                        } else {
                            toast(jsonRet.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Send_Error);
                    }
                } else {
                    toast(R.string.Send_Error);
                }
            }
        });
    }

    /**
     * @Description 修改备注
     */
    private void syncRemark() {
        // Reuses the follow request with the edited remark; clickListener calls it only when
        // relationState is 1 or 2, so the contact is already being followed.
        String params = "method=3133&guid=" + super.getGUID() + "&sUID=" + this.uid + "&sKHBZ=" + Uri.encode(remarkView.getText().toString());
        SFAccessQueue.getInstance().setOnTextCall("3133", this, params, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                toast(error);
            }

            @Override
            protected void onSuccess(Object ret) {
                // Here a null response shows nothing, and success shows no toast either; only
                // refreshFlag changes, so the caller reloads when this page later closes.
                JSONObject jsonRet = (JSONObject) ret;
                try {
                    if (jsonRet != null && jsonRet.getBoolean("Result")) {
                        refreshFlag = 1;
                    } else if(jsonRet != null)
                        toast(jsonRet.optString("Message"));
                } catch (JSONException e) {
                    // A missing or non-boolean Result is only printed to the log, with no toast
                    // for the user.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @Description 返回携带刷新标志的Intent
     */
    private void finishWithResult() {
        // Called by the back icon and by successful follow or unfollow; the back path returns
        // IsRefresh 0 unless an earlier remark sync set the flag.
        intent = getIntent();
        intent.putExtra("IsRefresh", this.refreshFlag);
        // RESULT_OK is returned on every path, so the caller can tell a change only from
        // IsRefresh.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeUtil.onActivityCreateSetTheme(this);
        //初始隐藏键盘，弹出键盘时调整布局大小以完全显示输入框
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_friendinfo);
        //设置沉浸式状态栏
        setImmerseLayout(findViewById(R.id.relTitleLay));

        intent = getIntent();
        // A missing UID extra leaves uid null, and string concatenation then writes the text null
        // into every request.
        this.uid = intent.getStringExtra("UID");

        // Views must exist before loadFriendInfo, whose callback binds the response into them.
        initViews();
        loadFriendInfo();
    }
}
