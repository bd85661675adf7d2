/*
 * Drives sign-in, third-party sign-in and a two-page password reset for one screen, all through
 * request codes queued on SFAccessQueue. Password sign-in chains three steps: method 1000 returns
 * an authcode and loginid, method 1101 checks the hashed password and returns the profile that is
 * written to shareUtil, and two method 1205 requests then load modules and cards before the screen
 * is left. The reset dialogs share the loginId, mobileNo and yzmCode fields, so page one must be
 * completed before page two can submit method 1104. syncModules and syncCards filter server lists
 * against preset lists before saving them through DataHelper.
 */
package cn.lanroren.anyhealth.sys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.modules.ModuleDefine;
import cn.lanroren.anyhealth.util.ExtAnyhealthAuth;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.ext.login.QQLogin;
import cn.lanroren.ext.login.WXLogin;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps view references for the login form and for both reset dialogs as fields, because the
 * dialog views are rebuilt on every open and the watchers and timer read whichever views were
 * inflated last.
 */
public class LoginFragment extends Fragment {
    /**
     * Set in onCreateView from getActivity(); every callback below uses it for dialogs, toasts and
     * navigation, so it must not be read before the view is created.
     */
    private BaseActivity activity;
    private ShareUtil shareUtil;
    private EditText userNameEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private ImageView wxImage;
    private ImageView qqImage;
    private TextView findPwdText;

    //找回密码
    private EditText mobileEdit;
    private EditText yzmEdit;
    private EditText newPwdEdit;
    private ImageView find1CloseImage;
    private ImageView find1NextImage;
    private ImageView find2CloseImage;
    private ImageView find2NextImage;
    private ImageView find2PrevImage;
    private TextView find1TitleText;
    private TextView find2TitleText;
    private TextView find1CommandText;
    private TextView find2CommandText;
    private Button getYzmButton;
    private View find1View;
    private View find2View;
    /**
     * Filled by the get-code step of the reset flow and sent again by the submit step, so a reset
     * can only succeed after a code was requested in the same fragment instance.
     */
    private String loginId;
    /**
     * Copied from the mobile field when page one's Next is tapped, then used to prefill page one
     * if the user steps back, and sent as sUserName on submit.
     */
    private String mobileNo;
    /**
     * Holds the six-digit code typed on page one; it is sent as sDynamicPassword by the reset
     * request and also restores the code field when page one is shown again.
     */
    private String yzmCode;

    private WXLogin wxLogin;
    private QQLogin qqLogin;
    /**
     * Created afresh on each QQ button tap; the same instance supplies the QQLogin helper and
     * later receives the returned user info.
     */
    private ExtAnyhealthAuth anyhealthAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the login layout and wires all four clickable controls to one shared listener that
     * branches on the view id. The password watcher is attached only to the password field, so the
     * login button state is re-evaluated whenever the password text changes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();

        // Opens the preference store named "SFAnyhealth"; the profile values written after a
        // successful sign-in go into this store.
        shareUtil = new ShareUtil(activity, "SFAnyhealth");

        View mainView = inflater.inflate(R.layout.fragment_login, container, false);
        userNameEdit = (EditText) mainView.findViewById(R.id.etUserName);
        pwdEdit = (EditText) mainView.findViewById(R.id.etPWD);
        pwdEdit.addTextChangedListener(passwordWatcher);
        loginButton = (Button) mainView.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(loginClickListener);
        wxImage = (ImageView) mainView.findViewById(R.id.imgWX);
        wxImage.setOnClickListener(loginClickListener);
        qqImage = (ImageView) mainView.findViewById(R.id.imgQQ);
        qqImage.setOnClickListener(loginClickListener);
        findPwdText = (TextView) mainView.findViewById(R.id.txtFindPWD);
        findPwdText.setOnClickListener(loginClickListener);
        return mainView;
    }

    /**
     * 登录按钮事件
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        // Dispatches by view id: the login button runs the three-step sign-in chain, the two image
        // buttons start third-party sign-in, and the text link opens page one of the reset dialog.
        @Override
        public void onClick(View v) {
            //登录
            if (v.getId() == R.id.btnLogin) {
                // Both values are captured as final locals here, because the nested callbacks run
                // later and must send the text as it was when the button was tapped.
                final String userName = userNameEdit.getText().toString();
                final String password = pwdEdit.getText().toString();

                // An empty user name or password skips the network entirely and only shows the
                // empty-username message.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    // The progress dialog stays up through all chained requests; each failure
                    // branch below removes it before showing a message, and on success it is
                    // removed only in the cards callback.
                    DialogUtil.showProgressDialog(activity, R.drawable.progress_circular, activity.getResources().getString(R.string.Loading));
                    //获取授权
                    SFAccessQueue.getInstance().setOnTextCall("1000", activity, "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat, null, true, true, new SFResonseListener() {
                        // A transport failure of the first request ends the chain, so neither the
                        // password check nor the module loads are attempted.
                        @Override
                        protected void onFailure(String Message) {
                            DialogUtil.removeDialog(activity);
                            activity.toast(Message);
                        }

                        @Override
                        protected void onSuccess(Object result) {
                            try {
                                if (result != null) {
                                    JSONObject jsonObject = (JSONObject) result;
                                    // A false Result means the server refused to issue an
                                    // authcode; its Message text is shown and the chain stops.
                                    if (jsonObject.getBoolean("Result")) {
                                        // The authcode is a per-request value mixed into the
                                        // password hash, so the hash sent below differs for every
                                        // sign-in attempt even with the same password.
                                        String loginAuth = jsonObject.getString("authcode");
                                        final String loginId = jsonObject.getString("loginid");
                                        String shaPwd = SFEncryptionUtil.SHA(password);
                                        // Computes the sent password as SHA over authcode, then
                                        // the fixed YZSN value, then the SHA of the plain
                                        // password; dashes are stripped from both hash strings so
                                        // the server sees plain hex-like text. The inner hash must
                                        // be computed first because its dash-free form is part of
                                        // the outer input.
                                        String reallyPwd = SFEncryptionUtil.SHA(loginAuth + Authorize.YZSN + shaPwd.replace("-", "")).replace("-", "");
                                        // Sends the loginid from step one, a fixed iVer of 2, the
                                        // device model and a SHA of the device id together with
                                        // the user name and the derived password.
                                        SFAccessQueue.getInstance().setOnTextCall("1101", activity, "method=1101&sLoginID=" + loginId + "&iVer=2" + "&sSBXH=" + SFMobileUtil.getDeiviceModel() + "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(activity))
                                                + "&sUserName=" + userName + "&sPassword=" + reallyPwd + "&format=" + Constant.ReturnFormat, null, true, true, new SFResonseListener() {
                                            @Override
                                            protected void onFailure(String Message) {
                                                DialogUtil.removeDialog(activity);
                                                activity.toast(Message);
                                            }

                                            @Override
                                            protected void onSuccess(Object result) {
                                                try {
                                                    if (result != null) {
                                                        JSONObject jsonObject = (JSONObject) result;

                                                        // On a true Result the profile fields are stored; a
                                                        // missing required key such as guid or customerid
                                                        // throws JSONException, which falls to the catch
                                                        // below and shows the generic error instead of a
                                                        // half-finished sign-in.
                                                        if (jsonObject.getBoolean("Result")) {
                                                            shareUtil.setStringValue("guid", jsonObject.getString("guid"));
                                                            shareUtil.setStringValue("name", jsonObject.getString("name"));
                                                            shareUtil.setStringValue("nickName", jsonObject.getString("nickname"));
                                                            shareUtil.setIntValue("khbh", jsonObject.getInt("customerid"));
                                                            shareUtil.setIntValue("khxb", jsonObject.getInt("sex"));
                                                            // birthdate is the only optional profile key here;
                                                            // when it is absent the fixed default date string is
                                                            // stored instead of failing.
                                                            shareUtil.setStringValue("birthDay", jsonObject.optString("birthdate", "1985-05-05"));
                                                            shareUtil.setStringValue("mobile", jsonObject.getString("mobileno"));
                                                            shareUtil.setStringValue("photo", jsonObject.getString("photo"));
                                                            Calendar calendar = Calendar.getInstance();
                                                            // exptime is read as a number of seconds from now
                                                            // and turned into an absolute epoch time in
                                                            // milliseconds; for example exptime 7200 stores the
                                                            // current time plus two hours.
                                                            calendar.add(Calendar.SECOND, jsonObject.getInt("exptime"));
                                                            shareUtil.setLongValue("exptime", calendar.getTimeInMillis());

                                                            // The form is cleared only after the profile is
                                                            // stored; after this the module and card requests
                                                            // are queued and the account id, stored under khbh
                                                            // (0 if absent), is reported to the analytics
                                                            // sign-in.
                                                            userNameEdit.setText("");
                                                            pwdEdit.setText("");

                                                            //获取模块
                                                            SFAccessQueue.getInstance().setOnTextCall("1205", activity, "method=1205&guid=" + activity.getGUID() + "&iPZLX=" + Constant.PZLX_1, null, true, true, new SFResonseListener() {
                                                                // Loads modules with PZLX_1; a failure removes the
                                                                // progress dialog and shows the message, while a
                                                                // success only saves data and leaves navigation to
                                                                // the cards request.
                                                                @Override
                                                                protected void onFailure(String Meesage) {
                                                                    DialogUtil.removeDialog(activity);
                                                                    activity.toast(Meesage);
                                                                }

                                                                @Override
                                                                protected void onSuccess(Object result) {
                                                                    if (result != null) {
                                                                        try {
                                                                            JSONObject jsonObject = (JSONObject) result;
                                                                            if (jsonObject != null) {
                                                                                if (jsonObject.getBoolean("Result")) {
                                                                                    //保存数据库
                                                                                    syncModules(jsonObject);
                                                                                }
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                            //获取卡券
                                                            SFAccessQueue.getInstance().setOnTextCall("1205", activity, "method=1205&guid=" + activity.getGUID() + "&iPZLX=" + Constant.PZLX_2, null, true, true, new SFResonseListener() {
                                                                // Loads cards with PZLX_2; this callback is the one
                                                                // that leaves the screen, so onFailure routes
                                                                // through onSuccess to still reach the navigation
                                                                // code.
                                                                @Override
                                                                protected void onFailure(String Meesage) {
                                                                    // signed in already: go on without the cards
                                                                    onSuccess(null);
                                                                }

                                                                // A null result, a false Result or a parse error
                                                                // skips syncCards but still falls through to
                                                                // navigation below.
                                                                @Override
                                                                protected void onSuccess(Object result) {
                                                                    if (result != null) {
                                                                        try {
                                                                            JSONObject jsonObject = (JSONObject) result;
                                                                            if (jsonObject != null) {
                                                                                if (jsonObject.getBoolean("Result")) {
                                                                                    //保存数据库
                                                                                    syncCards(jsonObject);
                                                                                }
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }


                                                                    //跳转页面
                                                                    Intent intent = activity.getIntent();
                                                                    // When the activity was started with an "auth"
                                                                    // extra, the same intent is returned as result code
                                                                    // 1 to the caller; otherwise MainActivity is opened.
                                                                    // In both cases this activity is then finished.
                                                                    if (intent.hasExtra("auth"))
                                                                        activity.setResult(1, intent);
                                                                    else
                                                                        activity.gotoActivity(MainActivity.class);

                                                                    DialogUtil.removeDialog(activity);
                                                                    activity.finish();
                                                                }
                                                            });

                                                            //添加账号到友盟统计
                                                            MobclickAgent.onProfileSignIn(String.valueOf(shareUtil.getIntValue("khbh", 0)));

                                                        } else {
                                                            DialogUtil.removeDialog(activity);
                                                            activity.toast(jsonObject.getString("Message"));
                                                        }
                                                    } else {
                                                        DialogUtil.removeDialog(activity);
                                                        activity.toast(R.string.Deal_Error);

                                                    }
                                                } catch (JSONException e) {
                                                    DialogUtil.removeDialog(activity);
                                                    activity.toast(R.string.Deal_Error);
                                                }
                                            }
                                        });
                                    } else {
                                        // The server's own Message is shown when method 1000
                                        // returns a false Result.
                                        DialogUtil.removeDialog(activity);
                                        activity.toast(jsonObject.getString("Message"));

                                    }
                                } else {
                                    // A null result from method 1000 counts as a processing error
                                    // rather than a refusal.
                                    DialogUtil.removeDialog(activity);
                                    activity.toast(R.string.Deal_Error);
                                }
                            } catch (JSONException e) {
                                DialogUtil.removeDialog(activity);
                                activity.toast(R.string.Deal_Error);
                            }
                        }
                    });

                } else {
                    // This single message covers an empty user name, an empty password, or both.
                    activity.toast(R.string.Empty_Username);
                }
                //微信登录
            } else if (v.getId() == R.id.imgWX) {
                // 使用微信授权登录
                wxLogin = new WXLogin(activity, Constant.WX_APP_ID);
                // WXLogin is created per tap with the configured app id and sends the auth
                // request; no progress dialog is shown for this path.
                wxLogin.SendAuthReq();

                //QQ登录
            } else if (v.getId() == R.id.imgQQ) {
                // 使用QQ授权登录
                anyhealthAuth = new ExtAnyhealthAuth(activity);
                // The QQLogin helper comes from the ExtAnyhealthAuth instance kept in the field,
                // so the user info returned below is handed back to that same instance.
                qqLogin = anyhealthAuth.GetQQLogin();
                // The progress dialog is removed in every listener branch below: complete, error
                // and cancel.
                DialogUtil.showProgressDialog(activity, R.drawable.progress_circular, "正在登录...");
                qqLogin.Login("all", new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        // A null or empty JSON object from the login callback is treated as a
                        // failed login; only a non-empty object is passed on with the fixed value
                        // 9.
                        if (o == null) {
                            DialogUtil.removeDialog(activity);
                            activity.toast("登录失败");
                        } else {
                            JSONObject info = (JSONObject) o;
                            if (info != null) {
                                if (info.length() != 0) {
                                    // 授权
                                    anyhealthAuth.AnyhealthAuth(info, 9);
                                    // The dialog is removed right after AnyhealthAuth is called,
                                    // without waiting for any result it may produce.
                                    DialogUtil.removeDialog(activity);
                                } else {
                                    DialogUtil.removeDialog(activity);
                                    activity.toast("登录失败");
                                }
                            } else {
                                DialogUtil.removeDialog(activity);
                                activity.toast("登录失败");
                            }
                        }
                    }

                    @Override
                    public void onError(UiError e) {
                        // The error detail from the login SDK is shown directly to the user,
                        // prefixed with "onError: ".
                        activity.toast("onError: " + e.errorDetail);
                        DialogUtil.removeDialog(activity);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only closes the progress dialog; no message is shown.
                        DialogUtil.removeDialog(activity);
                    }
                });

            }  //找回密码
            else if (v.getId() == R.id.txtFindPWD) {
                // Always builds a new page-one dialog; values kept in mobileNo and yzmCode prefill
                // it.
                showFindPwdDialog();
            }
        }
    };

    //密码输入监听
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables login only when both fields have at least one character; whitespace-only
            // input counts as filled here, but TextUtils.isEmpty in the click handler also treats
            // it as filled.
            if ((userNameEdit.getText().toString().length() > 0) && (pwdEdit.getText().length() > 0))
                loginButton.setEnabled(true);
            else
                loginButton.setEnabled(false);
        }
    };

    //YZM输入监听
    TextWatcher yzmWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Page one's Next needs a mobile number accepted by CheckMobile and a code of exactly
            // six characters; the check runs only when the code field changes, so editing the
            // number alone does not update it.
            if (SFCheckUtil.CheckMobile(mobileEdit.getText().toString()) && (yzmEdit.getText().length() == 6)) {
                find1NextImage.setEnabled(true);
            } else
                find1NextImage.setEnabled(false);
        }
    };

    //密码输入监听
    TextWatcher newPwdWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Accepts a new password of 6 to 16 characters, untrimmed; for example "abc12" (5)
            // keeps Submit disabled and "abc123" (6) enables it.
            if (!TextUtils.isEmpty(newPwdEdit.getText().toString()) && (newPwdEdit.getText().toString().length() > 5) && (newPwdEdit.getText().toString().length() < 17))
                find2NextImage.setEnabled(true);
            else
                find2NextImage.setEnabled(false);
        }
    };

    //手机号输入验证
    TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables Get Code only for a non-blank, 11-character number. While a countdown runs
            // the field is disabled, and the nested check keeps the button disabled until onFinish
            // re-enables both.
            if (!TextUtils.isEmpty(mobileEdit.getText().toString().trim()) && (mobileEdit.getText().toString().length() == 11)) {
                // When the field is disabled a valid number changes nothing, so the countdown
                // alone controls the button.
                if (mobileEdit.isEnabled())
                    getYzmButton.setEnabled(true);
            } else
                getYzmButton.setEnabled(false);
        }
    };

    /**
     * 找回密码第一页
     */
    private void showFindPwdDialog() {
        // Inflates a new page-one view on each call, and the fields that point at the previous
        // views are overwritten.
        find1View = LayoutInflater.from(activity).inflate(R.layout.dialog_findpwd1, null);

        find1TitleText = (TextView) find1View.findViewById(R.id.txtFind1Title);
        find1TitleText.setText(R.string.FindPWD);

        find1CloseImage = (ImageView) find1View.findViewById(R.id.imgFind1Close);
        find1CloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(activity);
            }
        });

        mobileEdit = (EditText) find1View.findViewById(R.id.etMobile);
        // Prefilling happens before the watchers are attached, so it does not fire them; the
        // initial button states are instead set explicitly further down from mobileNo and yzmCode.
        mobileEdit.setText(mobileNo);
        mobileEdit.addTextChangedListener(mobileWatcher);

        yzmEdit = (EditText) find1View.findViewById(R.id.etYZM);
        yzmEdit.setText(yzmCode);
        yzmEdit.addTextChangedListener(yzmWatcher);

        getYzmButton = (Button) find1View.findViewById(R.id.btnGetYZM);
        getYzmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number does nothing, and a number that fails CheckMobile shows the
                // mobile-format message without any request.
                if (!TextUtils.isEmpty(mobileEdit.getText().toString())) {
                    if (SFCheckUtil.CheckMobile(mobileEdit.getText().toString())) {
                        // Requesting a code repeats method 1000 only to obtain a loginid; the
                        // authcode it returns is not used in this path.
                        SFAccessQueue.getInstance().setOnTextCall("1000", activity, "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat, null, true, true, new SFResonseListener() {
                            @Override
                            protected void onFailure(String Message) {
                                activity.toast(Message);
                            }

                            @Override
                            protected void onSuccess(Object result) {
                                try {
                                    if (result != null) {
                                        JSONObject jsonObject = (JSONObject) result;
                                        if (jsonObject.getBoolean("Result")) {
                                            // Stored in the field, not a local, because the submit
                                            // request on page two sends this same loginid.
                                            loginId = jsonObject.getString("loginid");
                                            //获取验证码
                                            SFAccessQueue.getInstance().setOnTextCall("1103", activity, "method=1103&sLoginID=" + loginId + "&sUserName=" + mobileEdit.getText().toString() + "&format=json", null, true, true, new SFResonseListener() {
                                                // A true Result locks the mobile field and the
                                                // button and starts the countdown; a false one shows
                                                // the server message and leaves both usable.
                                                @Override
                                                protected void onSuccess(Object result) {
                                                    JSONObject jsonObject = (JSONObject) result;
                                                    try {
                                                        if (jsonObject != null) {
                                                            if (jsonObject.getBoolean("Result")) {
                                                                mobileEdit.setEnabled(false);
                                                                getYzmButton.setEnabled(false);
                                                                // Counts down 60 seconds in 1-second ticks; each
                                                                // tick rewrites the button label and onFinish
                                                                // unlocks the field and button.
                                                                YzmCountDownTimer timer = new YzmCountDownTimer(60 * 1000, 1000);
                                                                timer.start();
                                                            } else {
                                                                activity.toast(jsonObject.getString("Message"));
                                                            }
                                                        } else {
                                                            activity.toast(R.string.Deal_Error);
                                                        }

                                                    } catch (JSONException e) {
                                                        activity.toast(R.string.Deal_Error);

                                                    }
                                                }
                                            });
                                        } else {
                                            activity.toast(jsonObject.getString("Message"));

                                        }
                                    } else {
                                        activity.toast(R.string.Deal_Error);

                                    }
                                } catch (JSONException e) {
                                    activity.toast(R.string.Deal_Error);

                                }
                            }
                        });
                    } else {
                        activity.toast(R.string.Message_Mobile);

                    }
                }
            }
        });
        // Get Code starts enabled only when a remembered number exists, for example after stepping
        // back from page two.
        getYzmButton.setEnabled(!TextUtils.isEmpty(mobileNo));

        find1CommandText = (TextView) find1View.findViewById(R.id.txtComand);
        find1CommandText.setText(R.string.ResetPWD);

        find1NextImage = (ImageView) find1View.findViewById(R.id.imgRight);
        // Next starts enabled only when a code was remembered, because the yzm watcher does not
        // run for the prefilled text.
        find1NextImage.setEnabled(!TextUtils.isEmpty(yzmCode));
        find1NextImage.setImageResource(R.mipmap.icon_pagenext);
        find1NextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code and number are copied into fields before page two opens, because page
                // two's submit reads them from there and not from the page-one views.
                yzmCode = yzmEdit.getText().toString();
                mobileNo = mobileEdit.getText().toString();
                showResetPwdDialog();
            }
        });
        // Shown through DialogUtil, whose removeDialog is also used by the close icon and by page
        // two's navigation.
        DialogUtil.showDialog(find1View);
        SFMobileUtil.openKeyboard(activity);
    }

    /**
     * 同步模块数据
     *
     * @param jsonObject
     */
    private void syncModules(JSONObject jsonObject) {
        //预制模块
        List<HashMap<String, String>> preModules = ModuleDefine.getModules();
        // With no presets nothing is saved at all, since only server modules whose GKEY matches a
        // preset are kept.
        if (preModules != null && preModules.size() > 0) {
            List<HashMap<String, String>> modules = new ArrayList<>();

            //获取模块
            try {
                // A missing Value array or any entry without GKEY throws JSONException; the catch
                // sits outside the loop, so the scan stops there and the modules already collected
                // are still synced.
                JSONArray array = jsonObject.getJSONArray("Value");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        //判断是否预制模块
                        boolean isExist = false;
                        // Linear match by GKEY against every preset; for example presets A and B
                        // with server entries A and C keep only A.
                        for (int j = 0; j < preModules.size(); j++) {
                            HashMap<String, String> temp = preModules.get(j);
                            if (temp.get("GKEY").equals(array.getJSONObject(i).getString("GKEY"))) {
                                isExist = true;
                                break;
                            }
                        }
                        //如果是预制模块，则添加
                        if (isExist) {
                            // Copies twelve known keys into a string map; missing numeric-looking
                            // keys default to "0" and text keys to an empty string.
                            HashMap<String, String> item = new HashMap<>();
                            item.put("GNID", array.getJSONObject(i).optString("GNID", "0"));
                            item.put("GNFL", array.getJSONObject(i).optString("GNFL", ""));
                            item.put("GKEY", array.getJSONObject(i).optString("GKEY", ""));
                            item.put("GNMC", array.getJSONObject(i).optString("GNMC", ""));
                            item.put("GNMS", array.getJSONObject(i).optString("GNMS", ""));
                            item.put("ICON", array.getJSONObject(i).optString("ICON", ""));
                            item.put("YLTP", array.getJSONObject(i).optString("YLTP", ""));
                            item.put("GNCS", array.getJSONObject(i).optString("GNCS", ""));
                            item.put("GXCS", array.getJSONObject(i).optString("GXCS", ""));
                            item.put("MRXS", array.getJSONObject(i).optString("MRXS", "0"));
                            item.put("XYYZ", array.getJSONObject(i).optString("XYYZ", "0"));
                            item.put("SORT", array.getJSONObject(i).optString("SORT", "0"));
                            modules.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged and never shown, because this runs inside a
                // request callback that has nothing to show.
                e.printStackTrace();
            }

            // The false flag marks these as modules; syncCards calls the same DataHelper method
            // with true.
            if (modules != null && modules.size() > 0)
                DataHelper.syncModule(activity, modules, false);
        }
    }

    /**
     * 倒计时
     */
    class YzmCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    倒计时总时长（毫秒）
         * @param countDownInterval 每次 {@link #onTick(long)} 的间隔（毫秒）
         */
        public YzmCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the plain label and unlocks the number field and button so another code can
            // be requested.
            getYzmButton.setText(R.string.Send_YZM);
            mobileEdit.setEnabled(true);
            getYzmButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Appends the whole seconds left to the label; for example 59500 ms left shows 59
            // because the division truncates.
            getYzmButton.setText(activity.getString(R.string.Send_YZM) + String.valueOf(millisUntilFinished / 1000));
        }
    }

    /**
     * 重置密码第二页
     */
    private void showResetPwdDialog() {
        // Builds a new page-two view each time; the new-password field always starts empty.
        find2View = LayoutInflater.from(activity).inflate(R.layout.dialog_findpwd2, null);

        find2TitleText = (TextView) find2View.findViewById(R.id.txtFind2Title);
        find2TitleText.setText(R.string.ResetPWD);

        find2CloseImage = (ImageView) find2View.findViewById(R.id.imgFind2Close);
        find2CloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(activity);
            }
        });

        // Typing in this field drives the Submit enable state through newPwdWatcher.
        newPwdEdit = (EditText) find2View.findViewById(R.id.etPWD2);
        newPwdEdit.addTextChangedListener(newPwdWatcher);

        find2PrevImage = (ImageView) find2View.findViewById(R.id.imgLeft);
        find2PrevImage.setImageResource(R.mipmap.icon_pageprevious);
        find2PrevImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back closes page two and rebuilds page one, which is prefilled from
                // mobileNo and yzmCode.
                DialogUtil.removeDialog(activity);
                showFindPwdDialog();
            }
        });

        find2CommandText = (TextView) find2View.findViewById(R.id.txtComand);
        find2CommandText.setText(R.string.Submit);

        find2NextImage = (ImageView) find2View.findViewById(R.id.imgRight);
        find2NextImage.setImageResource(R.mipmap.icon_pagenext);
        // Submit starts disabled and is enabled only by the watcher once the length is within
        // range.
        find2NextImage.setEnabled(false);
        find2NextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecks the length on the trimmed text, so a value padded with spaces to reach
                // six characters is rejected here even if the watcher enabled the button.
                if (newPwdEdit.getText().toString().trim().length() < 6 || newPwdEdit.getText().toString().trim().length() >= 17)
                    activity.toast(R.string.Passwordtip1);
                else {
                    // Only the new password is Uri.encode'd, so characters such as & or = in it
                    // cannot split the query string.
                    SFAccessQueue.getInstance().setOnTextCall("1104", activity, "method=1104&sLoginID=" + loginId + "&sUserName=" + mobileNo + "&sDynamicPassword=" + yzmCode + "&sNewPassword=" + Uri.encode(newPwdEdit.getText().toString()) + "&format=" + Constant.ReturnFormat, null, true, true, new SFResonseListener() {
                        @Override
                        protected void onFailure(String Message) {
                            activity.toast(Message);
                        }

                        @Override
                        protected void onSuccess(Object result) {
                            JSONObject jsonObject = (JSONObject) result;
                            try {
                                if (jsonObject != null) {
                                    if (jsonObject.getBoolean("Result")) {
                                        // The dialog is closed only on a true Result; a refusal or
                                        // parse error leaves page two open so the user can retry.
                                        DialogUtil.removeDialog(activity);
                                        activity.toast(R.string.Reset_password);
                                    } else {
                                        activity.toast(jsonObject.getString("Message"));
                                    }
                                } else {
                                    activity.toast(R.string.Deal_Error);
                                }
                            } catch (JSONException e) {
                                activity.toast(R.string.Deal_Error);
                            }
                        }
                    });
                }
            }
        });

        DialogUtil.showDialog(find2View);
        SFMobileUtil.openKeyboard(activity);
    }

    /**
     * 同步卡券数据
     *
     * @param jsonObject
     */
    private void syncCards(JSONObject jsonObject) {
        //预制卡券
        List<HashMap<String, String>> preCards = ModuleDefine.getCards();
        // Same filtering as syncModules but against the preset card list, again with nothing saved
        // when there are no presets.
        if (preCards != null && preCards.size() > 0) {
            List<HashMap<String, String>> cards = new ArrayList<>();

            //获取卡券
            try {
                // The cards response uses the same Value array and entry keys as the modules
                // response.
                JSONArray array = jsonObject.getJSONArray("Value");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        //判断是否预制卡券
                        boolean isExist = false;
                        for (int j = 0; j < preCards.size(); j++) {
                            HashMap<String, String> temp = preCards.get(j);
                            // A card is kept only when its GKEY equals that of one of the preset
                            // cards.
                            if (temp.get("GKEY").equals(array.getJSONObject(i).getString("GKEY"))) {
                                isExist = true;
                                break;
                            }
                        }
                        //如果是预制卡券，则添加
                        if (isExist) {
                            HashMap<String, String> item = new HashMap<>();
                            item.put("GNID", array.getJSONObject(i).optString("GNID", "0"));
                            item.put("GNFL", array.getJSONObject(i).optString("GNFL", ""));
                            item.put("GKEY", array.getJSONObject(i).optString("GKEY", ""));
                            item.put("GNMC", array.getJSONObject(i).optString("GNMC", ""));
                            item.put("GNMS", array.getJSONObject(i).optString("GNMS", ""));
                            item.put("ICON", array.getJSONObject(i).optString("ICON", ""));
                            item.put("YLTP", array.getJSONObject(i).optString("YLTP", ""));
                            item.put("GNCS", array.getJSONObject(i).optString("GNCS", ""));
                            item.put("GXCS", array.getJSONObject(i).optString("GXCS", ""));
                            item.put("MRXS", array.getJSONObject(i).optString("MRXS", "0"));
                            item.put("XYYZ", array.getJSONObject(i).optString("XYYZ", "0"));
                            item.put("SORT", array.getJSONObject(i).optString("SORT", "0"));
                            cards.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                // As in syncModules, an exception ends the scan and the cards gathered before it
                // are still saved.
                e.printStackTrace();
            }
            // The true flag marks these entries as cards for DataHelper.syncModule.
            if (cards != null && cards.size() > 0)
                DataHelper.syncModule(activity, cards, true);
        }
    }
}
