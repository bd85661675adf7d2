/*
 * Shows the URL passed in the intent extra "url" inside a WebView and offers the page a JavaScript
 * bridge named AHPlugin. Through the bridge, getGuid reports the stored login and can open a
 * two-step login dialog. On success the session is saved with ShareUtil and the page's getGUID()
 * function is called. uploadPic records a business id and media type, then opens a camera/gallery
 * popup. The chosen picture travels through onActivityResult and uploadPicture to method 2016, and
 * the resulting media id is handed back to the page's uploadPicResult. The camera file name is
 * kept across activity recreation through the saved instance state.
 */
package cn.lanroren.anyhealth.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AHWebViewActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    private ShareUtil shareUtil;

    /**
     * The popup and its buttons are rebuilt each time uploadPic is called.
     */
    private SFPopupWindow photoPopup;
    private Button cancelPhotoButton, takePhotoButton, pickPhotoButton;
    private View photoMenuView;
    /**
     * Base name of the file the camera app writes to. It is saved in onSaveInstanceState because
     * the camera's result may reach a recreated instance.
     */
    private String photoName;
    private final String imageMimeType="image/*";
    /**
     * Set by the page through uploadPic and read only when an upload finishes or is sent, so they
     * hold the values of the most recent uploadPic call.
     */
    private String uploadTag, uploadType;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file name after recreation so that a result with request code 2 can
        // still locate the captured file.
        if (savedInstanceState != null && photoName == null)
            photoName = savedInstanceState.getString("photoName");
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtil.onActivityCreateSetTheme(AHWebViewActivity.this);
        setContentView(R.layout.activity_webview);

        // This is the same preference file that the login flow writes and getGuid reads.
        shareUtil = new ShareUtil(this, "SFAnyhealth");
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Loading);

        progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);

        webView = (WebView) findViewById(R.id.webMain);
        webView.setWebViewClient(new ViewHandler());
        webView.setWebChromeClient(new ChromeHandler());
        // Exposes this activity to page scripts as window.AHPlugin. Only methods annotated with
        // @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(this, "AHPlugin");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 根据cache-control决定是否从网络上取数据。

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // The same "url" extra is read again in shouldOverrideUrlLoading to decide which links
        // stay inside the WebView.
        webView.loadUrl(url);
    }

    class ViewHandler extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the page's own site loads here, where the AHPlugin bridge is exposed; a link
            // to another site opens in the browser.
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost()))
                view.loadUrl(url);// 使用当前WebView处理跳转
            else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;// true表示此事件在此处被处理，不需要再广播
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of sub-resources such as images or scripts are ignored. Only a failed page
            // load raises the error dialog.
            if (!request.isForMainFrame()) return;
            // Both buttons do nothing, so the dialog only reports the error description.
            DialogUtil.showAlertDialog(AHWebViewActivity.this, R.mipmap.ic_launcher, "错误", error.getDescription().toString(), true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {

                }

                @Override
                public void onNegativeClick() {

                }
            });
        }
    }

    class ChromeHandler extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Returning true tells the WebView that the app shows the alert itself. The page's
            // script stays paused until result.confirm() runs on the positive button.
            DialogUtil.showAlertDialog(AHWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, false, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    result.confirm();
                }
                @Override
                public void onNegativeClick() {

                }
            });
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // The positive and negative buttons resolve the page's confirm() call to true and
            // false respectively.
            DialogUtil.showAlertDialog(AHWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    result.confirm();
                }

                @Override
                public void onNegativeClick() {
                    result.cancel();
                }
            });
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. A later navigation reports lower progress and makes it
            // visible again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Replaces the "Loading" text set in onCreate with the page's own title.
            titleView.setText(title);
        }
    }

    //获取是否登录,已经登录成功则显示guid，否则显示“”，同时showLogin为true则显示登录
    @JavascriptInterface
    public String getGuid(boolean showLogin) {
        // Bridge methods run on a WebView background thread, so the dialog is posted to the UI
        // thread. The current value, possibly empty, is returned right away. A login that
        // completes later reaches the page through the javascript:getGUID() call.
        String gId=shareUtil.getStringValue("guid", "");
        if (TextUtils.isEmpty(gId)&&showLogin)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginDialog();
                }
            });
        }
        return gId;
    }

    private void showLoginDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
        final EditText etUserName = (EditText) view.findViewById(R.id.etUserName);
        final EditText etPwd = (EditText) view.findViewById(R.id.etPWD);
        Button btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final String username = etUserName.getText().toString();
                final String password = etPwd.getText().toString();
                // An empty user name or password shows a toast and sends no request.
                if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    toast(R.string.Empty_Username);
                    return;
                }

                final String method = "1000";// 登陆获取登陆验证号
                // Step one: method 1000 with the organisation number returns a one-time authcode
                // and a loginid for step two.
                String url = "method=" + method + "&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
                SFAccessQueue.getInstance().setOnTextCall(method, AHWebViewActivity.this, url, null, true, true, new SFResonseListener() {
                    @Override
                    protected void onSuccess(Object obj) {
                        try {
                            if (obj != null) {
                                JSONObject jsonObject = (JSONObject) obj;
                                if (jsonObject.getBoolean("Result")) {
                                    final String sAuthcode = jsonObject.getString("authcode");
                                    final String sLoginid = jsonObject.getString("loginid");
                                    // The password is hashed with SHA and its hyphens removed,
                                    // then prefixed by the authcode and Authorize.YZSN, hashed
                                    // again and stripped of hyphens once more. Only this final
                                    // hash goes into the URL.
                                    String twicePassword = SFEncryptionUtil.SHA(password);
                                    String osn_password = sAuthcode + Authorize.YZSN + twicePassword.replace("-", "");
                                    String sPassword = SFEncryptionUtil.SHA(osn_password).replace("-","");
                                    String loginMethod = "1101";// 获得登陆信息
                                    // Step two: method 1101 sends the loginid, the device model, a
                                    // SHA hash of the device id, the user name and the hashed
                                    // password.
                                    String urlString = "method=" + loginMethod + "&sLoginID=" + sLoginid + "&iVer=2&sSBXH=" + SFMobileUtil.getDeiviceModel() + "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(AHWebViewActivity.this)) + "&sUserName=" + username + "&sPassword=" + sPassword + "&format=" + Constant.ReturnFormat;
                                    SFAccessQueue.getInstance().setOnTextCall(loginMethod, AHWebViewActivity.this, urlString, null, true, true, new SFResonseListener() {
                                        @Override
                                        protected void onSuccess(Object obj) {
                                            // Both the success and failure callbacks of step two
                                            // close the dialog before reporting anything.
                                            DialogUtil.removeDialog(AHWebViewActivity.this);
                                            try {
                                                if (obj != null) {
                                                    JSONObject jsonObject = (JSONObject) obj;
                                                    if (!jsonObject.getBoolean("Result")) {
                                                        toast(jsonObject.getString("Message"));
                                                    } else {
                                                        // On success the session fields are written one by
                                                        // one with synchronous commits, so getGuid sees the
                                                        // new guid as soon as this callback finishes.
                                                        shareUtil.setStringValue("guid", jsonObject.getString("guid"));
                                                        shareUtil.setStringValue("name", jsonObject.getString("name"));
                                                        shareUtil.setStringValue("nickName", jsonObject.getString("nickname"));
                                                        shareUtil.setIntValue("khbh", jsonObject.getInt("customerid"));
                                                        shareUtil.setIntValue("khxb", jsonObject.getInt("sex"));
                                                        // A reply without birthdate stores "1985-05-05"
                                                        // instead of failing.
                                                        shareUtil.setStringValue("birthDay", jsonObject.optString("birthdate","1985-05-05"));
                                                        shareUtil.setStringValue("mobile", jsonObject.getString("mobileno"));
                                                        shareUtil.setStringValue("photo", jsonObject.getString("photo"));
                                                        Calendar expTime = Calendar.getInstance();
                                                        // exptime is a count of seconds from now, stored as
                                                        // an absolute time in epoch milliseconds. For
                                                        // example, a value of 3600 received at 10:00 stores
                                                        // the milliseconds for 11:00.
                                                        expTime.add(Calendar.SECOND, jsonObject.getInt("exptime"));
                                                        shareUtil.setLongValue("exptime", expTime.getTimeInMillis());
                                                        // Calls the page's own getGUID() function so the
                                                        // page can update its controls for the new login.
                                                        webView.loadUrl("javascript:getGUID();");//刷新页面显示控件状态
                                                    }
                                                } else {
                                                    toast(R.string.Deal_Error);
                                                }
                                            } catch (JSONException ex) {
                                                toast(R.string.Deal_Error);
                                            }
                                        }

                                        @Override
                                        protected void onFailure(String errorMsg) {
                                            DialogUtil.removeDialog(AHWebViewActivity.this);
                                            toast(errorMsg);
                                        }
                                    });
                                } else {
                                    toast(jsonObject.getString("Message"));
                                }
                            } else {
                                toast(R.string.Deal_Error);
                            }
                        } catch (JSONException ex) {
                            toast(R.string.Deal_Error);
                        }
                    }

                    @Override
                    protected void onFailure(String errorMsg) {
                        DialogUtil.removeDialog(AHWebViewActivity.this);
                        toast(errorMsg);
                    }
                });
            }
        });
        DialogUtil.showDialog(view);
        // The dialog is shown first and the keyboard opened right after it, ready for typing.
        SFMobileUtil.openKeyboard(this);
    }

    private View.OnClickListener photoMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_cancel)
                photoPopup.dismiss();//撤销
            else if (view.getId() == R.id.btn_take_photo) {//拍照
                // A new UUID is generated for each capture, and the camera writes the full image
                // to RootDir/Image/<uuid>.jpg. The result intent carries no path, so this name is
                // how onActivityResult finds the file.
                photoName = UUID.randomUUID().toString();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.RootDir + "Image/", photoName + ".jpg")));
                // Request code 2 marks a camera result.
                startActivityForResult(intent, 2);
                photoPopup.dismiss();
            } else if (view.getId() == R.id.btn_pick_photo) {//打开相册
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // On API 19 and later the gallery uses request code 1, which onActivityResult
                // uploads from. Earlier versions use code 0.
                if (Build.VERSION.SDK_INT >= 19) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 0);
                }
                photoPopup.dismiss();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and request code 0 skip the upload. Codes 1 (gallery) and 2 (camera)
        // each lead to uploadPicture.
        if (resultCode == RESULT_OK &&requestCode!=0) {
            if (requestCode == 1) {// 相册
                // The gallery returns a content URI, which SFFileUtil.getPhotoPath turns into a
                // file path.
                uploadPicture(new File(SFFileUtil.getPhotoPath(this, data.getData())));
            } else if (requestCode == 2) {//拍照
                uploadPicture(new File(Constant.RootDir + "Image/" + photoName + ".jpg"));
            }
        }
    }

    // 以页面给的媒体类型上传照片(2016)，再把媒体号连同页面的业务号交给页面的 uploadPicResult
    private void uploadPicture(File picture) {
        // A null bitmap ends with a toast before any request is sent.
        Bitmap bitmap = SFBitMapUtil.getMaxImage(picture.getPath(), 960, 100);
        if (bitmap == null) {
            toast("图片上传错误");
            return;
        }
        // Sends method 2016 in base64 with the current GUID and the media type the page gave to
        // uploadPic. The file extension is taken from the picture's path.
        SFAccessQueue.getInstance().setOnSaveMedia(".image", "BASE64", this,
                "method=2016&guid=" + getGUID() + "&sMediaType=" + uploadType, SFFileUtil.GetExt(picture.getPath()),
                true, true, SFBitMapUtil.compressPic(bitmap, 100), new SFResonseListener() {
                    @Override
                    protected void onSuccess(Object obj) {
                        JSONObject jsonObject = (JSONObject) obj;
                        if (jsonObject.optBoolean("Result")) {
                            // Puts uploadTag and the returned media id between single quotes in a
                            // script call. For example, tag "b1" and Value "m9" become
                            // javascript:uploadPicResult('b1','m9');. uploadTag is read at reply
                            // time, so an uploadPic call made before the reply changes which tag
                            // is reported.
                            webView.loadUrl("javascript:uploadPicResult('" + uploadTag + "','" + jsonObject.optString("Value") + "');");
                        } else {
                            toast(jsonObject.optString("Message"));
                        }
                    }

                    @Override
                    protected void onFailure(String errorMsg) {
                        toast(errorMsg);
                    }
                });
    }

    @JavascriptInterface
    public void uploadPic(String uploadBizId,String mediaType){
        // Recorded before the popup appears, because the upload sent after the chosen picture
        // returns reads both fields.
        this.uploadTag=uploadBizId;
        this.uploadType=mediaType;
        // Bridge calls come on a background thread, so the popup is built and shown on the main one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoMenuView = LayoutInflater.from(AHWebViewActivity.this).inflate(R.layout.popupmenu_photo, null);

                cancelPhotoButton = (Button) photoMenuView.findViewById(R.id.btn_cancel);
                takePhotoButton = (Button) photoMenuView.findViewById(R.id.btn_take_photo);
                pickPhotoButton = (Button) photoMenuView.findViewById(R.id.btn_pick_photo);

                cancelPhotoButton.setOnClickListener(photoMenuListener);
                takePhotoButton.setOnClickListener(photoMenuListener);
                pickPhotoButton.setOnClickListener(photoMenuListener);
                // 最后一个参数是Popmenu按钮以上的高度
                photoPopup = new SFPopupWindow(AHWebViewActivity.this, photoMenuView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, photoMenuView.findViewById(R.id.pop_layout).getTop());
                // Anchored to the window's decor view, so the menu appears at the bottom centre of
                // the screen regardless of the page's scroll position.
                photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history and closes the activity only when no earlier
        // page remains. Other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack(); // goBack()表示返回上一页面
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true tells the system the back key was consumed, so the default back action
        // does not run as well.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved name is what onCreate restores, so a camera result can still find its file
        // after the activity is recreated.
        outState.putString("photoName", photoName);
    }
}
