/*
 * Shows one group's home page. On create it reads the group id and an org flag from the launching
 * intent, then requests the group details (method 3213) through the shared request queue. The JSON
 * reply fills the avatar, name, leader, member count, description and a QR code, and its Member
 * and Admin flags decide which buttons are visible. Join (3228) and exit (3227) requests change
 * the shown count locally and set dataChanged. When the invite screen or another child screen
 * reports an update, the details are reloaded. onSetResult reports dataChanged to this screen's
 * caller under result code 1.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.qrcode.encoding.EncodingHandler;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>团主页</p>
 *
 */
public class RGameHomePageActivity extends BaseActivity {
    //头部的控件
    private ImageView backButton;
    /**
     * manageView is the title bar's right-hand text (txtContent), reused as the "Manage" link; it
     * stays hidden until a reply marks the user as admin.
     */
    private TextView titleView, manageView;
    private Button inviteButton, commentButton, joinButton, exitButton;

    //运动团的控件
    private SFCircleImageView groupAvatar;
    private ImageView qrCodeView;
    private TextView codeView, nameView, infoView, descView;
    private String groupName, leaderName, iconUrl, groupDesc, requestUrl;
    /**
     * The two request codes go to startActivityForResult, but onActivityResult branches on the
     * result code, not on these.
     */
    private int groupType, userCount, groupId, initialMemberCount, requestCodeManage = 1, requestCodeInvite = 2;

    //其他变量成员
    private boolean isAdmin = false, isMember = false, isOrgFlag = false, dataChanged = false;
    /**
     * Holds the most recent JSON reply; every request's success callback overwrites it.
     */
    private JSONObject response = null;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传入参数的主题id并在setContentView()方法执行之前设置
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_rgamehomepage);
        /*
        * 设置沉浸布局的主题栏，用沉浸式替换以前的狭义上状态栏
        */
        setImmerseLayout(findViewById(R.id.relTitleLay));
        imageLoader = ImageLoader.getInstance();
        // Defaults to 0 when the extra is missing, and that value is then sent as iGPID in every
        // request.
        groupId = getIntent().getIntExtra("iGPID", 0);
        initialMemberCount = getIntent().getIntExtra("iCYSL", 1);
        isOrgFlag = getIntent().getBooleanExtra("bOrgFlag", false);
        initView();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        groupAvatar = (SFCircleImageView) findViewById(R.id.imgMID);
        qrCodeView = (ImageView) findViewById(R.id.imgCode);
        titleView = (TextView) findViewById(R.id.txtTitle);
        codeView = (TextView) findViewById(R.id.tvCode);
        nameView = (TextView) findViewById(R.id.tvGNAME);
        infoView = (TextView) findViewById(R.id.tvInfo);
        descView = (TextView) findViewById(R.id.tvGDESC);
        inviteButton = (Button) findViewById(R.id.btnInvite);
        commentButton = (Button) findViewById(R.id.btnComment);
        exitButton = (Button) findViewById(R.id.btnExit);
        joinButton = (Button) findViewById(R.id.btnJion);

        titleView.setText(R.string.Run_Group_Home_Page);
        manageView = (TextView) findViewById(R.id.txtContent);
        manageView.setText(R.string.Manage);
        // Hidden here so that non-admins never see it; loadGroupInfo shows it only when the
        // reply's Admin flag is true.
        manageView.setVisibility(View.GONE);

        //按钮点击事件
        inviteButton.setOnClickListener(clickListener);
        commentButton.setOnClickListener(clickListener);
        joinButton.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        manageView.setOnClickListener(clickListener);

        // The query has the form method=3213&guid=<session guid>&iGPID=<group id>; the same string
        // is rebuilt in onActivityResult for reloads.
        requestUrl = "method=3213&guid=" + getGUID() + "&iGPID=" + groupId ;
        loadGroupInfo("3213", requestUrl);
    }

    private void loadGroupInfo(String method, String requestUrl) {
        // The progress dialog is removed in both the failure and the success callback, so every
        // completed request clears it.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, requestUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                toast(error);
            }

            @Override
            protected void onSuccess(Object object) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                // A null reply only clears the dialog; the views keep their earlier state.
                if(object!=null) {
                    response = (JSONObject) object;
                    try {
                        // getBoolean throws JSONException when Result is missing or not boolean,
                        // which lands in the catch and shows Load_Error.
                        if (response.getBoolean("Result")) {
                            isAdmin = response.optBoolean("Admin", false);
                            isMember = response.optBoolean("Member", false);
                            groupName = response.optString("GNAME", "");
                            userCount = response.optInt("USER_COUNT", 1);
                            groupType = response.optInt("SLXZ", 0);
                            leaderName = response.optString("KHNC", "");
                            iconUrl = response.optString("ICON", "");
                            groupDesc = response.optString("GDESC", "");

                            // Membership is applied first and admin status second, so the admin
                            // branch can override it. Example: a member who is also admin ends
                            // with comment, invite and manage visible, and with exit and join
                            // hidden.
                            if (isMember) {
                                commentButton.setVisibility(View.VISIBLE);
                                exitButton.setVisibility(View.VISIBLE);
                                joinButton.setVisibility(View.GONE);
                            } else {
                                commentButton.setVisibility(View.GONE);
                                exitButton.setVisibility(View.GONE);
                                joinButton.setVisibility(View.VISIBLE);
                            }
                            if (isAdmin) {
                                manageView.setVisibility(View.VISIBLE);
                                inviteButton.setVisibility(View.VISIBLE);
                                exitButton.setVisibility(View.GONE);
                            } else {
                                manageView.setVisibility(View.GONE);
                                inviteButton.setVisibility(View.GONE);
                            }
                            // The avatar address is Constant.Media_URL followed by "?id=" and the
                            // ICON value from the reply.
                            imageLoader.displayImage(Constant.Media_URL + "?id=" + iconUrl, groupAvatar);
                            nameView.setText(groupName);
                            // The info line is rebuilt the same way after a join or exit, so those
                            // methods need leaderName from this reply.
                            infoView.setText("团长：" + leaderName + "    人数：" + userCount);
                            descView.setText("团介绍：\n" + groupDesc);
                            //添加二维码
                            createQrCode();
                        } else {
                            toast(response.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    /**
     * Encodes a link built from Constant.WebRoot, "QR/", Constant.IFID, act=PTXQ and the group id,
     * at size 1350, and sets it as the background of the QR image. If encoding throws
     * WriterException, the error is only printed and codeView's visibility is left unchanged.
     */
    private void createQrCode() {
        String content = Constant.WebRoot + "QR/" + Constant.IFID
                + "?act=PTXQ&ptid=" + groupId;
        try {
            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(content, 1350);
            qrCodeView.setBackgroundDrawable(new BitmapDrawable(getResources(), qrCodeBitmap));
            codeView.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches every button of the screen by view id; the manage link is the txtContent title
     * view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                // The result is set before finish() so that the caller receives the current
                // isUpdateData flag.
                onSetResult();
                finish();
            } else if (v.getId() == R.id.btnInvite) {// 新增邀请人员
                Intent openInviteActivity = new Intent(RGameHomePageActivity.this, RGameInviteActivity.class);
                openInviteActivity.putExtra("bOrgFlag", isOrgFlag);
                openInviteActivity.putExtra("iGPID", groupId);
                // Started for a result; the invite screen replies with result code 2, which
                // onActivityResult handles.
                startActivityForResult(openInviteActivity, requestCodeInvite);
            } else if (v.getId() == R.id.btnComment) {
                Intent openCommentActivity = new Intent(RGameHomePageActivity.this, RGameCommentActivity.class);
                openCommentActivity.putExtra("iGPID", groupId);
                startActivity(openCommentActivity);
            } else if (v.getId() == R.id.txtContent) {
                Intent openManageTeamActivity = new Intent(RGameHomePageActivity.this, RGameManageActivity.class);
                // Passes the values from the last 3213 reply, so the manage screen starts from
                // what this page shows.
                Bundle bundle = new Bundle();
                bundle.putInt("iGPID", groupId);
                bundle.putInt("iSLXZ", groupType);
                bundle.putString("sGNAME", groupName);
                bundle.putString("sICON", iconUrl);
                bundle.putString("sGDESC", groupDesc);
                openManageTeamActivity.putExtras(bundle);
                startActivityForResult(openManageTeamActivity, requestCodeManage);
            } else if (v.getId() == R.id.btnJion) {
                // Overwrites the shared requestUrl field; join and exit build the same query form
                // as the load, each with its own method number.
                requestUrl = "method=3228&guid=" + getGUID() + "&iGPID=" + groupId;
                joinGroup("3228", requestUrl);
            } else if (v.getId() == R.id.btnExit) {
                requestUrl = "method=3227&guid=" + getGUID() + "&iGPID=" + groupId;
                exitGroup("3227", requestUrl);
            }
        }
    };

    //加入团的请求
    private void joinGroup(String method, String requestUrl) {
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, requestUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                toast(error);
            }

            @Override
            protected void onSuccess(Object object) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                if(object!=null) {
                    response = (JSONObject) object;
                    try{
                        if (response.getBoolean("Result")) {
                            // Value true means the user joined at once. False means the request
                            // waits for an admin, so the buttons and the count stay as they are.
                            Boolean Value = response.getBoolean("Value");
                            if (Value) {
                                toast("您已成功加入该团");
                                commentButton.setVisibility(View.VISIBLE);
                                exitButton.setVisibility(View.VISIBLE);
                                joinButton.setVisibility(View.GONE);
                                // The count is raised locally instead of being reloaded from the
                                // server; for example, 5 becomes 6 in the info line.
                                userCount = userCount + 1;
                                infoView.setText("团长：" + leaderName + "    人数：" + userCount);
                                dataChanged = true;
                            } else {
                                toast("请求成功，等待管理员验证");
                            }
                        } else {
                            toast(response.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    //退出团的请求
    private void exitGroup(String method, String requestUrl) {
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, requestUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                toast(error);
            }

            @Override
            protected void onSuccess(Object object) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                if(object!=null) {
                    response = (JSONObject) object;
                    try{
                        if (response.getBoolean("Result")) {
                            // Reverses the join layout and lowers the local count by one, for
                            // example 6 becomes 5.
                            commentButton.setVisibility(View.GONE);
                            exitButton.setVisibility(View.GONE);
                            joinButton.setVisibility(View.VISIBLE);
                            toast("您已成功退出该团");
                            userCount = userCount - 1;
                            infoView.setText("团长：" + leaderName + "    人数：" + userCount);
                            dataChanged = true;
                        } else {
                            toast(response.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches behave the same way: if the child reports isUpdateData, they reload the
        // details, mark this screen as changed and refresh its own result for the caller. The data
        // extras are read without a null check.
        if (resultCode == 1) {
            if (data.getExtras().getBoolean("isUpdateData")) {
                requestUrl = "method=3213&guid=" + getGUID() + "&iGPID=" + groupId ;
                loadGroupInfo("3213", requestUrl);
                dataChanged = true;
                onSetResult();
            }
        } else if (resultCode ==2){ // 邀请界面返回
            if (data.getExtras().getBoolean("isUpdateData")) {
                requestUrl = "method=3213&guid=" + getGUID() + "&iGPID=" + groupId ;
                loadGroupInfo("3213", requestUrl);
                dataChanged = true;
                onSetResult();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for any key press, not only Back, so the result is already set by the time the
        // default handling finishes the screen.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always replies with result code 1; isUpdateData equals dataChanged at the moment of the
     * call.
     */
    public void onSetResult() {
        Intent intent = new Intent();
        if (dataChanged) {
            intent.putExtra("isUpdateData", true);
        } else {
            intent.putExtra("isUpdateData", false);
        }
        setResult(1, intent);
    }
}
