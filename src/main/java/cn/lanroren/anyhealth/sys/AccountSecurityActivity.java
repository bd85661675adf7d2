/*
 * Shows the customer number and lets the user bind, rebind or unbind a mobile number and change
 * the password. Each server call goes through SFAccessQueue as a query string with a method code
 * and GUID (2071 reads the bound number, 2004 sends a code or unbinds, 2005 binds, 2001 changes
 * the password) and answers through an SFResonseListener. loadBindState fills boundMobile on each
 * onResume and after a successful bind or unbind, and that field decides what tapping the phone
 * row does. The bind dialog's widgets are re-created on each opening and shared by the click
 * listener, the text watcher and the SmsCountDownTimer.
 */
package cn.lanroren.anyhealth.sys;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号信息界面
 */
public class AccountSecurityActivity extends BaseActivity {
    private ImageView backButton;// 返回按钮
    private TextView titleView;// 标题
    private ImageView arrowImage;// 向下的箭头图片
    private ImageView phoneBindCloseButton;// 手机绑定界面关闭按钮
    private ImageView changePwdCloseButton;// 修改密码界面关闭按钮
    private TextView customerNumberView;// 客户编号
    private TextView bindStateView;// 绑定状态
    private TextView unbindView;// 解绑
    private TextView bindView;// 绑定
    private LinearLayout bindChooseLayout;// 第二行整个View
    private RelativeLayout phoneBindLayout;// 手机绑定
    private RelativeLayout editPasswordLayout;// 修改密码
    private View phoneBindDialogView;// 绑定手机Dialog视图
    private View changePwdDialogView;// 修改密码Dialog视图
    private EditText mobileEdit;// 手机输入框
    private EditText codeEdit;// 验证码输入框
    private EditText oldPasswordEdit;// 手机修改密码界面旧密码输入框
    private EditText newPasswordEdit;// 手机修改密码界面新密码输入框
    private Button getCodeButton;// 获取验证码按钮
    private Button bindButton;// 绑定按钮
    private Button changePwdButton;// 修改密码按钮
    /**
     * A null or empty value means no number is bound; the phone row's click handler tests it with
     * TextUtils.isEmpty to choose between the bind dialog and the unbind/rebind row.
     */
    private String boundMobile;// 当前绑定的手机号码
    /**
     * Created only after the server confirms a code was sent, so it stays null until then; it is
     * cancelled after a successful bind and in onDestroy, which is why both places check for null
     * first.
     */
    private SmsCountDownTimer smsTimer;
    /**
     * Preferences store named SFAnyhealth, created in onCreate; this screen reads the int khbh and
     * the string guid from it and writes the string mobile after a bind or unbind.
     */
    private  ShareUtil prefs;
    // ----------以下为生命周期的回调函数和普通函数及基础类------------

    /**
     * 初始化界面
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Account_Security);
        customerNumberView = (TextView) findViewById(R.id.txtKHBH);
        // When no customer number is stored, the default 0 passed to getIntValue is shown.
        customerNumberView.setText(String.valueOf(prefs.getIntValue("khbh", 0)));
        bindChooseLayout = (LinearLayout) findViewById(R.id.lineBindChoose);
        bindStateView = (TextView) findViewById(R.id.txtBindState);
        unbindView = (TextView) findViewById(R.id.txtUnbind);
        unbindView.setOnClickListener(clickListener);
        bindView = (TextView) findViewById(R.id.txtBind);
        bindView.setOnClickListener(clickListener);
        arrowImage = (ImageView) findViewById(R.id.imgArrowFlag);
        phoneBindLayout = (RelativeLayout) findViewById(R.id.relPhoneBind);
        phoneBindLayout.setOnClickListener(clickListener);
        editPasswordLayout = (RelativeLayout) findViewById(R.id.relEditPassWord);
        editPasswordLayout.setOnClickListener(clickListener);
    }

    /**
     * 获取当前绑定的手机号码
     */
    private void loadBindState() {
        // A progress dialog covers the request, and both callbacks remove it before handling the
        // result.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
                getResources().getString(R.string.Loading));
        // 查询绑定的号码
        String parameters = "method=2071&guid=" + getGUID();
        // Method 2071 takes only the session GUID and answers with the bound number in the sms
        // field.
        SFAccessQueue.getInstance().setOnTextCall("2071", AccountSecurityActivity.this, parameters, null,
                true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String sErrorInfo) {
                        super.onFailure(sErrorInfo);
                        DialogUtil.removeDialog(AccountSecurityActivity.this);
                        toast(sErrorInfo);
                    }

                    @Override
                    protected void onSuccess(Object oResult) {
                        DialogUtil.removeDialog(AccountSecurityActivity.this);
                        // 读取绑定的手机号码
                        try {
                            JSONObject jo = (JSONObject) oResult;
                            // The reply must be a JSON object whose boolean Result marks success;
                            // getBoolean throws JSONException when Result is missing, which ends
                            // in the catch and shows Load_Error.
                            if (jo != null && jo.getBoolean("Result")) {
                                // optString returns an empty string instead of null when sms is
                                // absent, so a missing key counts as no binding.
                                boundMobile = jo.optString("sms");
                                if (!TextUtils.isEmpty(boundMobile)) {
                                    bindStateView.setText(boundMobile);
                                } else {
                                    // 没有绑定手机，就隐藏第二行
                                    bindChooseLayout.setVisibility(View.GONE);
                                    bindStateView.setText(R.string.Nobind);
                                    // An empty value is reset to null; the click handler's
                                    // TextUtils.isEmpty treats null and empty alike.
                                    boundMobile = null;
                                }
                            } else {
                                // 请求失败
                                toast(R.string.Load_Error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(R.string.Load_Error);
                        }
                    }
                });
    }

    /**
     * 解绑手机
     */
    private void unbindPhone() {
        // Unbinding sends method 2004 with the literal text null as sNewMobileNo and the GUID from
        // preferences, defaulting to an empty string.
        String parameters = "method=2004&guid=" + prefs.getStringValue("guid", "")
                + "&sNewMobileNo=null";
        SFAccessQueue.getInstance().setOnTextCall("2004", getBaseContext(), parameters, null, true,
                true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String sErrorInfo) {
                        super.onFailure(sErrorInfo);
                        toast(sErrorInfo);
                    }

                    @Override
                    protected void onSuccess(Object oResult) {
                        try {
                            JSONObject jo = (JSONObject) oResult;
                            if (jo != null && jo.getBoolean("Result")) {
                                // 解绑成功
                                prefs.setStringValue("mobile",
                                        "");
                                // loadBindState then queries the server again; if no number comes
                                // back it hides the choice row and shows Nobind.
                                toast(R.string.Unbind_Success);
                                loadBindState();
                            } else {
                                // The server's Message field is appended only when a reply object
                                // exists, giving text of the form Unbind_Error:reason.
                                if (jo != null) {
                                    toast(getResources().getString(
                                            R.string.Unbind_Error) + ":" + jo.optString("Message"));
                                } else {
                                    toast(getResources().getString(
                                            R.string.Unbind_Error));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(getResources()
                                    .getString(R.string.Unbind_Error));
                        }
                    }
                });
    }

    /**
     * 显示绑定手机对话框
     */
    private void showPhoneBindDialog() {
        // The dialog is inflated fresh on each opening, and its widgets are stored in the
        // activity's fields, so the text watcher and the timer act on the most recently opened
        // dialog.
        phoneBindDialogView = LayoutInflater.from(AccountSecurityActivity.this).inflate(
                R.layout.dialog_phonebind, null);
        phoneBindCloseButton = (ImageView) phoneBindDialogView.findViewById(R.id.imgPhoneBindClose);
        phoneBindCloseButton.setOnClickListener(clickListener);
        bindButton = (Button) phoneBindDialogView.findViewById(R.id.btnBind);
        // Bind starts disabled, and mobileTextWatcher enables it only once the number has 11
        // characters and the code is not blank.
        bindButton.setEnabled(false);
        bindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Method 2005 sends the typed number as sNewMobileNo and the typed code as
                // sCheckCode, along with the GUID.
                String parameters = "method=2005&guid=" + getGUID()
                        + "&sNewMobileNo="
                        + mobileEdit.getText().toString() + "&sCheckCode="
                        + codeEdit.getText().toString();
                SFAccessQueue.getInstance().setOnTextCall(
                        "2005", getBaseContext(), parameters, null, true,
                        true, new SFResonseListener() {
                            @Override
                            protected void onFailure(String sErrorInfo) {
                                super.onFailure(sErrorInfo);
                                toast(sErrorInfo);
                            }

                            @Override
                            protected void onSuccess(Object oResult) {
                                try {
                                    JSONObject jo = (JSONObject) oResult;
                                    if (jo != null
                                            && jo.getBoolean("Result")) {
                                        // 绑定、修改成功，把新的手机号码保存到Preferences里面
                                        prefs.setStringValue(
                                                "mobile",
                                                mobileEdit.getText()
                                                        .toString());
                                        // 绑定成功之后，取消倒计时
                                        if (smsTimer != null) {
                                            // A cancelled timer no longer calls onTick or
                                            // onFinish, so the code button stops changing once the
                                            // bind has succeeded.
                                            smsTimer.cancel();
                                        }
                                        // The server is queried again so the row shows the new
                                        // number, then the dialog is closed; on failure the dialog
                                        // stays open so the user can retry.
                                        loadBindState();
                                        DialogUtil.removeDialog(AccountSecurityActivity.this);
                                    } else {
                                        if (jo != null) {
                                            toast(getResources()
                                                    .getString(
                                                            R.string.Bind_Error)
                                                    + ":"
                                                    + jo.optString("Message"));
                                        } else {
                                            toast(getResources()
                                                    .getString(
                                                            R.string.Bind_Error));
                                        }
                                    }
                                } catch (JSONException e) {
                                    toast(getResources()
                                            .getString(R.string.Bind_Error));
                                }
                            }
                        });
            }
        });
        mobileEdit = (EditText) phoneBindDialogView.findViewById(R.id.etMobile);
        mobileEdit.addTextChangedListener(mobileTextWatcher);
        getCodeButton = (Button) phoneBindDialogView.findViewById(R.id.btnGetYZM);
        getCodeButton.setOnClickListener(clickListener);
        codeEdit = (EditText) phoneBindDialogView.findViewById(R.id.etYZM);
        // The same watcher listens to both fields, because whether Bind is enabled depends on both
        // the number and the code.
        codeEdit.addTextChangedListener(mobileTextWatcher);
        DialogUtil.showDialog(phoneBindDialogView);
        // The soft keyboard is opened right away so the user can start typing in the dialog.
        SFMobileUtil.openKeyboard(this);
    }

    /**
     * 显示修改密码对话框
     */
    private void showChangePasswordDialog() {
        changePwdDialogView = LayoutInflater.from(AccountSecurityActivity.this).inflate(
                R.layout.dialog_changepwd, null);
        changePwdCloseButton = (ImageView) changePwdDialogView.findViewById(R.id.imgChgPWDClose);
        changePwdCloseButton.setOnClickListener(clickListener);
        oldPasswordEdit = (EditText) changePwdDialogView.findViewById(R.id.edtoldpassword);
        newPasswordEdit = (EditText) changePwdDialogView.findViewById(R.id.edtnewpassword);
        changePwdButton = (Button) changePwdDialogView.findViewById(R.id.btnChgPWD);
        changePwdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks run in order: the old password is present, the new password is present,
                // and the new password's length is between 6 and 16 inclusive. The first failed
                // check shows its tip and returns before any request is sent; for example, a
                // 5-character new password stops at Passwordtip1.
                if (TextUtils.isEmpty(oldPasswordEdit.getText().toString())) {
                    toast(R.string.Passwordtip3);
                    return;
                } else if (TextUtils.isEmpty(newPasswordEdit.getText()
                        .toString())) {
                    toast(R.string.Passwordtip4);
                    return;
                } else if (newPasswordEdit.getText().toString().length() < 6
                        || newPasswordEdit.getText().toString().length() > 16) {
                    toast(R.string.Passwordtip1);
                    return;
                }
                // 参数：sOldPassword=123456&sNewPassword=123456
                String parameters = "method=2001&guid=" + getGUID()
                        + "&sOldPassword="
                        + Uri.encode(oldPasswordEdit.getText().toString())
                        + "&sNewPassword=" + Uri.encode(newPasswordEdit.getText().toString());
                // Both passwords were passed through Uri.encode, so characters such as & or = in
                // them cannot break the query string; method 2001 carries them as sOldPassword and
                // sNewPassword.
                SFAccessQueue.getInstance().setOnTextCall("2001", AccountSecurityActivity.this
                        .getBaseContext(), parameters, null, true, true,
                        new SFResonseListener() {
                            @Override
                            protected void onFailure(String sErrorInfo) {
                                super.onFailure(sErrorInfo);
                                toast(sErrorInfo);
                            }

                            @Override
                            protected void onSuccess(Object oResult) {
                                try {
                                    JSONObject jo = (JSONObject) oResult;
                                    if (jo != null && jo.getBoolean("Result")) {
                                        toast(R.string.Save_Success);
                                        // The dialog closes only on success; on any failure it
                                        // stays open with the typed values kept.
                                        DialogUtil.removeDialog(AccountSecurityActivity.this);
                                    } else {
                                        // The :Message suffix is added only when a reply object
                                        // came back; a null reply shows Save_Error alone.
                                        toast(getResources().getString(
                                                R.string.Save_Error)
                                                + (jo != null ? ":" + jo.optString("Message") : ""));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    toast(getResources().getString(R.string.Save_Error));
                                }

                            }

                        });
            }
        });

        DialogUtil.showDialog(changePwdDialogView);
        SFMobileUtil.openKeyboard(this);
    }

    /**
     * 需要更新账号信息界面
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        ThemeUtil.onActivityCreateSetTheme(this);
        // prefs must be created before initViews, which reads the customer number from it.
        prefs = new ShareUtil(this,"SFAnyhealth");
        setContentView(R.layout.activity_accountsecurity);
        // 设置沉浸模式的布局，参数就是需要填充状态栏的布局
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();

    }

    /**
     * 界面重新显示时，更新绑定状态栏
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Because onResume also runs right after onCreate, this is the first load of the bind
        // state as well as a refresh each time the screen comes back to the front.
        loadBindState();
    }

    @Override
    protected void onDestroy() {
        // A countdown still running is stopped so its callbacks do not update the dialog's views
        // after the activity is destroyed.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }

    // -----------------以下为事件处理函数-----------------------

    private View.OnClickListener clickListener = new View.OnClickListener() {

        // This handler serves the activity's views as well as the close and get-code buttons
        // inside both dialogs, which are registered when the dialogs are built.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                AccountSecurityActivity.this.finish();
            } else if(v.getId() == R.id.relPhoneBind){
                // 如果没有绑定手机，显示绑定手机框，否则显示解绑和绑定新手机对话框
                if(TextUtils.isEmpty(boundMobile)){
                    showPhoneBindDialog();
                }else{
                    // 根据第二行是否显示，修改箭头的方向
                    if(bindChooseLayout.getVisibility() == View.GONE){
                        arrowImage.setImageResource(R.mipmap.icon_mr_down);
                        bindChooseLayout.setVisibility(View.VISIBLE);
                    }else{
                        arrowImage.setImageResource(R.mipmap.icon_enter);
                        bindChooseLayout.setVisibility(View.GONE);
                    }
                }
            }else if(v.getId() == R.id.txtUnbind){
                // Unbinding needs confirmation: only the positive button calls unbindPhone, and
                // the negative button does nothing.
                DialogUtil.showAlertDialog(AccountSecurityActivity.this,
                        R.mipmap.ic_launcher,
                        "\u63d0\u793a",
                        getString(R.string.Unbind_Info),
                        false,true,true,
                        getString(R.string.Unbind),
                        getString(R.string.No_Unbind),
                        new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                unbindPhone();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }else if(v.getId() == R.id.txtBind){
                showPhoneBindDialog();
            }else if (v.getId() == R.id.relEditPassWord) {
                // 修改密码
                showChangePasswordDialog();
            }else if(v.getId() == R.id.btnGetYZM){
                // 获取验证码
                if (SFCheckUtil.CheckMobile(String.valueOf(mobileEdit.getText()))) {
                    // The code is requested only if SFCheckUtil.CheckMobile accepts the number;
                    // otherwise Message_Mobile is shown. Method 2004 with the new number asks the
                    // server to send a verification code to it.
                    String parameters = "method=2004&guid=" + getGUID()
                            + "&sNewMobileNo="
                            + mobileEdit.getText().toString();
                    SFAccessQueue.getInstance().setOnTextCall("2004", getBaseContext(),
                            parameters, null, true, true,
                            new SFResonseListener() {

                                @Override
                                protected void onFailure(String sErrorInfo) {
                                    super.onFailure(sErrorInfo);
                                    toast(sErrorInfo);
                                }

                                @Override
                                protected void onSuccess(Object oResult) {
                                    try {
                                        JSONObject jo = (JSONObject) oResult;
                                        if (jo != null && jo.getBoolean("Result")) {
                                            // 发送验证码成功
                                            getCodeButton.setEnabled(false);
                                            // The number field is locked while counting down, so
                                            // the number cannot change after the code has been
                                            // sent to it.
                                            mobileEdit.setEnabled(false);
                                            // 60000 ms in total with 1000 ms ticks gives a
                                            // 60-second lockout; onTick shows the seconds
                                            // remaining, and onFinish unlocks the button and the
                                            // number field.
                                            smsTimer = new SmsCountDownTimer(60000, 1000);
                                            smsTimer.start();
                                        } else {
                                            if(jo!=null) {
                                                toast(getResources().getString(
                                                        R.string.Obtain_Error)
                                                        + ":"
                                                        + jo.optString("Message"));
                                            }else{
                                                toast(getResources().getString(
                                                        R.string.Obtain_Error));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        toast(getResources().getString(
                                                R.string.Obtain_Error));
                                    }
                                }
                            });
                } else {
                    toast(R.string.Message_Mobile);
                }
            }else if(v.getId() == R.id.imgPhoneBindClose || v.getId() == R.id.imgChgPWDClose) {
                // 关闭Dialog
            	DialogUtil.removeDialog(AccountSecurityActivity.this);
            }
        }
    };
    // 获取验证码的倒计时
    class SmsCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         * to (会在调用 start() 方法后 millisInFuture 毫秒结束)
         *                          {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            // Both values are in milliseconds; the only caller passes 60000 and 1000.
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the button label and re-enables the code button and the number field; these
         * fields point at the most recently opened bind dialog.
         */
        @Override
        public void onFinish() {
            // Timer完成时，把获取验证码按钮恢复
            getCodeButton.setText(R.string.Send_YZM);
            getCodeButton.setEnabled(true);
            mobileEdit.setEnabled(true);
        }

        /**
         * Integer division truncates, so 45500 ms remaining appends 45 to the Send_YZM label.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Timer进行中，把获取验证码按钮显示信息
            getCodeButton.setText(getBaseContext().getResources().getString(R.string.Send_YZM) +
                                String.valueOf(millisUntilFinished / 1000));
        }
    }

    // 定义一个手机输入文本改变事件，判断电话号码格式是否正确
    TextWatcher mobileTextWatcher = new TextWatcher() {

        // Runs after either field changes. A number that is blank or not exactly 11 characters
        // long disables both buttons; for example, 10 digits leaves both off.
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())
                    || mobileEdit.getText().toString().length() != 11) {
                bindButton.setEnabled(false);
                getCodeButton.setEnabled(false);
            } else {
                // 修改获取验证码按钮状态
                if(getCodeButton.getText().toString().length() == 5) {// 正常的获取验证码
                    // The code button is re-enabled only when its label has exactly five
                    // characters, and during a countdown onTick adds the remaining seconds to the
                    // label.
                    getCodeButton.setEnabled(true);
                }
                // 判断验证码是否为空
                if(!TextUtils.isEmpty(codeEdit.getText().toString().trim())){
                    // Bind also needs a non-blank code on top of a number of valid length.
                    bindButton.setEnabled(true);
                } else {
                    bindButton.setEnabled(false);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    };
}
