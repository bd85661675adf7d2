/*
 * Hosts a web page in a BridgeWebView and gives its JavaScript native features through named
 * bridge handlers. The handlers read the stored user GUID (with an optional login dialog that
 * chains two server calls), return the organisation SN, pick or shoot and optionally crop a photo
 * returned as base64 JSON, close the screen, and share a link. The photo flow spans several calls:
 * the "uploadPic" handler stores the crop size, size limits and JS callback in fields, the popup
 * listener launches a camera or picker, and onActivityResult reads those same fields to scale,
 * crop or return the image. ChromeClient shows JS alerts as app dialogs, drives the title and
 * progress bar, and swaps the web view for full-screen custom views.
 */
package cn.lanroren.anyhealth.web;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.ImageItem;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.BridgeWebView.BridgeHandler;
import cn.lanroren.control.BridgeWebView.BridgeWebView;
import cn.lanroren.control.BridgeWebView.CallBackFunction;
import cn.lanroren.control.BridgeWebView.DefaultHandler;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.ext.share.SFShare;

import com.google.gson.Gson;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebViewActivity extends BaseActivity {

    private BridgeWebView webView;
    private TextView titleView;
    private RelativeLayout titleLayout;
    private ProgressBar progressBar;
    private FrameLayout frameLayout;
    private ImageView backImage;
    private ShareUtil shareUtil;

    private ChromeClient chromeClient;
    /**
     * Non-null exactly while a full-screen view from onShowCustomView stands in place of the web
     * view; onKeyDown and onHideCustomView test it to decide what Back does.
     */
    private View customView = null;
    private WebChromeClient.CustomViewCallback customViewCallback = null;

    private SFPopupWindow popupWindow;
    private View popupView;
    private Button takePhotoButton;
    private Button pickPhotoButton;
    private Button cancelButton;
    /**
     * Set by the "uploadPic" handler and answered later by returnPicture; only the latest request
     * is kept, so a second uploadPic before a result arrives replaces the first callback.
     */
    private CallBackFunction pendingCallback;
    /**
     * Names the camera output file under RootDir + "Image/"; saved in instance state because the
     * activity may be recreated while the camera app runs, and the ACTIVITY_REQUEST_CODE branch
     * rebuilds the path from it.
     */
    private String photoName;

    /**
     * Crop target in pixels; both must be non-zero for results to go through startCrop, otherwise
     * the image is only limited by maxLength and volume.
     */
    private int cropWidth;
    private int cropHeight;
    private final String imageType = "image/*";
    /**
     * These codes pick the branch in onActivityResult: IMAGE_REQUEST_CODE and CAMERA_REQUEST_CODE
     * both come from the content picker (below and from KitKat on), ACTIVITY_REQUEST_CODE from the
     * camera capture, CROP_REQUEST_CODE from the crop intent.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int ACTIVITY_REQUEST_CODE = 2;
    private static final int CROP_REQUEST_CODE = 3;
    /**
     * Defaults passed to SFBitMapUtil.getMaxImage; reset at each uploadPic call so an earlier
     * request's settings do not carry over.
     */
    private int maxLength = 960;
    private int volume = 100;

    /**
     * Every branch dismisses the popup; the capture and picker branches leave pendingCallback to
     * be answered in onActivityResult.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {
                popupWindow.dismiss();
            } else if (v.getId() == R.id.btn_take_photo) {
                // A fresh name per capture so the camera writes a new file, which onActivityResult
                // reads back under the same name.
                photoName = UUID.randomUUID().toString();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Constant.RootDir + "Image/", photoName + ".jpg")));
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
                popupWindow.dismiss();
            } else if (v.getId() == R.id.btn_pick_photo) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(imageType);
                // From KitKat on, the picker result arrives under CAMERA_REQUEST_CODE, whose
                // branch resolves the Uri to a file path before cropping instead of passing the
                // Uri straight to the crop intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                } else {
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                }
                popupWindow.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores photoName only when the field is still unset, which is the case after
        // recreation while the camera was open.
        if (savedInstanceState != null && photoName == null)
            photoName = savedInstanceState.getString("photoName");
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bridgewebview);

        shareUtil = new ShareUtil(this, "SFAnyhealth");
        titleLayout = (RelativeLayout) this.findViewById(R.id.relTitleLay);
        progressBar = (ProgressBar) this.findViewById(R.id.mWebViewProgressBar);
        // The presence of "PageTitle" only switches the native title bar and progress bar on; its
        // value is never read, and the shown title comes from the page via onReceivedTitle.
        if (getIntent().hasExtra("PageTitle")) {
            titleLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            setImmerseLayout(this.findViewById(R.id.relTitleLay));

            backImage = (ImageView) this.findViewById(R.id.imgBack);
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackOrFinish();
                }
            });

            titleView = (TextView) this.findViewById(R.id.txtTitle);
            // Placeholder until ChromeClient.onReceivedTitle replaces it.
            titleView.setText(R.string.Loading);
        } else {
            titleLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        this.frameLayout = (FrameLayout) this.findViewById(R.id.framelayout);
        this.webView = (BridgeWebView) this.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage serve the bridge and the page's scripts; wide viewport with
        // overview mode fits the page to the screen width, and zoom is off.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);

        // Bridge messages with no registered handler name go to DefaultHandler.
        webView.setDefaultHandler(new DefaultHandler());
        chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);

        webView.loadUrl(getIntent().getStringExtra("url"));

        //获取用户GUID值
        webView.registerHandler("getGUID", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The data string is parsed as a boolean: "true" in any case opens the login
                // dialog when no GUID is stored; anything else, including null, gives no callback
                // at all while logged out.
                getGuid(Boolean.parseBoolean(data), function);
            }
        });

        //获取机构SN值
        webView.registerHandler("getORGSN", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Ignores data and replies with Authorize.FWSN.
                function.onCallBack(Authorize.FWSN);
            }
        });

        //选择或拍摄照片并上传
        webView.registerHandler("uploadPic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Reset first so that malformed JSON, which throws at construction, leaves no
                // crop, 960 and 100; optInt supplies the same defaults for missing keys, e.g.
                // {"width":300,"height":200} crops to 300x200 with maxlength 960.
                cropWidth = 0;
                cropHeight = 0;
                maxLength = 960;
                volume = 100;
                try {
                    JSONObject dataJson = new JSONObject(data);
                    cropWidth = dataJson.optInt("width", 0);
                    cropHeight = dataJson.optInt("height", 0);
                    maxLength = dataJson.optInt("maxlength", 960);
                    volume = dataJson.optInt("volume", 100);
                } catch (Exception e) {

                }

                // Held for returnPicture, which answers it once the picker, camera or crop
                // activity returns.
                pendingCallback = function;

                // A new popup and listener wiring is built for each call and shown at the bottom
                // centre of the window.
                popupView = LayoutInflater.from(BridgeWebViewActivity.this).inflate(R.layout.popupmenu_photo, null);
                cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
                takePhotoButton = (Button) popupView.findViewById(R.id.btn_take_photo);
                pickPhotoButton = (Button) popupView.findViewById(R.id.btn_pick_photo);
                cancelButton.setOnClickListener(popupClickListener);
                takePhotoButton.setOnClickListener(popupClickListener);
                pickPhotoButton.setOnClickListener(popupClickListener);

                popupWindow = new SFPopupWindow(BridgeWebViewActivity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        //类似关闭
        webView.registerHandler("finish", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Closes the whole activity without answering the callback.
                finish();
            }
        });

        //分享链接
        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // data is JSON with optional "url" and "description" keys, read in shareLink.
                shareLink(data, function);
            }
        });

        // Only logs the action code; returning false lets the WebView handle the touch as usual.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("BridgeWeb", "Movtion" + String.valueOf(event.getAction()));
                return false;
            }
        });
    }

    //返回上一浏览界面或者返回Activity
    private void goBackOrFinish() {
        // Goes back in history unless there is none or the current URL contains "homepage" or
        // "mycircle" in any case; those pages close the activity even with history behind them,
        // e.g. ".../MyCircle/list" finishes.
        if (webView.canGoBack() && webView.getUrl().toLowerCase().indexOf("homepage") == -1 &&
                webView.getUrl().toLowerCase().indexOf("mycircle") == -1) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so pendingCallback gets no answer in that case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    if (cropWidth != 0 && cropHeight != 0) {
                        // With a crop size the picked Uri goes straight to the crop activity;
                        // otherwise the file path is resolved, the image is limited by
                        // getMaxImage(path, maxLength, volume) and returned with the file's
                        // extension.
                        startCrop(data.getData());
                    } else {
                        String path = SFFileUtil.getPhotoPath(this, data.getData());
                        Bitmap bitmap = SFBitMapUtil.getMaxImage(path, maxLength, volume);
                        returnPicture(SFFileUtil.GetExt(path), bitmap);
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    // The path is resolved from the returned Uri first, and the crop receives a
                    // file Uri built from it.
                    String path = SFFileUtil.getPhotoPath(this, data.getData());
                    if (cropWidth != 0 && cropHeight != 0) {
                        startCrop(Uri.fromFile(new File(path)));
                    } else {
                        Bitmap bitmap = SFBitMapUtil.getMaxImage(path, maxLength, volume);
                        returnPicture(SFFileUtil.GetExt(path), bitmap);
                    }
                    break;
                case ACTIVITY_REQUEST_CODE:
                    // The capture writes to the EXTRA_OUTPUT file, so its path is rebuilt from
                    // photoName rather than read from data.
                    path = Constant.RootDir + "Image/" + photoName + ".jpg";
                    if (cropWidth != 0 && cropHeight != 0) {
                        startCrop(Uri.fromFile(new File(Constant.RootDir + "Image/" + photoName + ".jpg")));
                    } else {
                        Bitmap bitmap = SFBitMapUtil.getMaxImage(path, maxLength, volume);
                        returnPicture(SFFileUtil.GetExt(path), bitmap);
                    }
                    break;
                case CROP_REQUEST_CODE:
                    // startCrop asks for return-data, so the cropped bitmap is read from the
                    // "data" extra; a missing bitmap gives an error reply, while missing extras
                    // give no reply.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras.getParcelable("data");
                        if (photo == null) {
                            returnPicture(".jpg", null);
                            break;
                        }
                        // Per-axis factors are target over actual size, e.g. a 150x100 crop result
                        // for a 300x200 target gives 300/150 = 2.0 and 200/100 = 2.0.
                        photo = SFBitMapUtil.zoomBitmap(photo, (float) cropWidth / photo.getWidth(), (float) cropHeight / photo.getHeight());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        // Crops are always reported with the ".jpg" extension.
                        returnPicture(".jpg", photo);
                    }
                    break;
            }
        }
    }

    /**
     * Aspect extras take the pixel sizes themselves, so a 300x200 target asks for a 3:2 frame and
     * a 300x200 output.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, imageType);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", cropWidth);
        intent.putExtra("aspectY", cropHeight);
        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", cropHeight);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    //登录操作
    private void showLoginDialog(final CallBackFunction callBackFunction) {
        View parentView = LayoutInflater.from(BridgeWebViewActivity.this).inflate(R.layout.dialog_login, null);
        ImageView imgLoginClose = (ImageView) parentView.findViewById(R.id.imgLoginClose);
        imgLoginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(BridgeWebViewActivity.this);
            }
        });
        final EditText etUserName = (EditText) parentView.findViewById(R.id.etUserName);
        final EditText etPWD = (EditText) parentView.findViewById(R.id.etPWD);
        Button btnLogin = (Button) parentView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String userName = etUserName.getText().toString();
                final String pwd = etPWD.getText().toString();
                // Both fields must be non-empty, otherwise only a toast is shown and no request is
                // made.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                    String params = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
                    SFAccessQueue.getInstance().setOnTextCall("1000", BridgeWebViewActivity.this, params, null, true, true, new SFResonseListener() {
                        @Override
                        protected void onSuccess(Object jo) {
                            try {
                                if (jo != null) {
                                    JSONObject joResult = (JSONObject) jo;
                                    if (joResult.getBoolean("Result")) {
                                        String authcode = joResult.getString("authcode");
                                        String loginId = joResult.getString("loginid");
                                        String pwdSHA = SFEncryptionUtil.SHA(pwd);
                                        // The typed password is not sent: its SHA with dashes
                                        // stripped is appended to the authcode and Authorize.YZSN
                                        // and hashed again, so the sent value changes with each
                                        // authcode.
                                        String authpwd = SFEncryptionUtil.SHA(authcode + Authorize.YZSN + pwdSHA.replace("-", "")).replace("-", "");
                                        String loginParams = "method=1101&sLoginID=" + loginId + "&iVer=2&sSBXH=" + SFMobileUtil.getDeiviceModel() + "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(BridgeWebViewActivity.this)) +
                                                "&sUserName=" + userName + "&sPassword=" + authpwd + "&format=" + Constant.ReturnFormat;
                                        SFAccessQueue.getInstance().setOnTextCall("1101", BridgeWebViewActivity.this, loginParams, null, true, true, new SFResonseListener() {
                                            @Override
                                            protected void onSuccess(Object jo) {
                                                try {
                                                    // Removed before parsing, so the dialog closes on
                                                    // both acceptance and server-side rejection.
                                                    DialogUtil.removeDialog(BridgeWebViewActivity.this);
                                                    if (jo != null) {
                                                        JSONObject joResult = (JSONObject) jo;
                                                        if (joResult.getBoolean("Result")) {
                                                            shareUtil.setStringValue("guid", joResult.getString("guid"));
                                                            shareUtil.setStringValue("name", joResult.getString("name"));
                                                            shareUtil.setStringValue("nickName", joResult.getString("nickname"));
                                                            shareUtil.setIntValue("khbh", joResult.getInt("customerid"));
                                                            shareUtil.setIntValue("khxb", joResult.getInt("sex"));
                                                            // Only birthdate is optional with a fixed fallback;
                                                            // a missing key read with getString or getInt throws
                                                            // JSONException into the error toast, after earlier
                                                            // values may already be written.
                                                            shareUtil.setStringValue("birthDay", joResult.optString("birthdate", "1985-05-05"));
                                                            shareUtil.setStringValue("mobile", joResult.getString("mobileno"));
                                                            shareUtil.setStringValue("photo", joResult.getString("photo"));

                                                            // exptime is seconds from now, stored as absolute
                                                            // epoch milliseconds, e.g. 3600 becomes now +
                                                            // 3,600,000 ms.
                                                            Calendar calendar = Calendar.getInstance();
                                                            calendar.add(Calendar.SECOND, joResult.getInt("exptime"));
                                                            shareUtil.setLongValue("exptime", calendar.getTimeInMillis());

                                                            // Replies with the guid just stored, matching what
                                                            // getGuid returns from then on.
                                                            callBackFunction.onCallBack(joResult.getString("guid"));
                                                        } else {
                                                            toast(joResult.getString("Message"));
                                                        }
                                                    } else {
                                                        toast(R.string.Deal_Error);
                                                    }
                                                } catch (JSONException e) {
                                                    toast(R.string.Deal_Error);
                                                }
                                            }

                                            @Override
                                            protected void onFailure(String errorMSG) {
                                                DialogUtil.removeDialog(BridgeWebViewActivity.this);
                                                toast(errorMSG);
                                            }
                                        });
                                    } else {
                                        toast(joResult.getString("Message"));
                                    }
                                } else {
                                    toast(R.string.Deal_Error);
                                }
                            } catch (JSONException e) {
                                toast(R.string.Deal_Error);
                            }
                        }

                        @Override
                        protected void onFailure(String errorMSG) {
                            // A transport failure of method 1000 closes the dialog, while a false
                            // Result from it only toasts and keeps the form open for another try.
                            DialogUtil.removeDialog(BridgeWebViewActivity.this);
                            toast(errorMSG);
                        }
                    });
                } else {
                    toast(R.string.Empty_Username);
                }
            }
        });
        // The keyboard is opened right after showing the form so the user can type at once.
        DialogUtil.showDialog(parentView);
        SFMobileUtil.openKeyboard(BridgeWebViewActivity.this);
    }

    //获取GUID值
    public void getGuid(boolean showLogin, CallBackFunction callBackFunction) {
        // A stored non-empty guid answers at once with no network call; the login path answers
        // later, asynchronously.
        String guid = shareUtil.getStringValue("guid", "");
        if (!TextUtils.isEmpty(guid)) {
            callBackFunction.onCallBack(guid);
        } else if (showLogin) {
            showLoginDialog(callBackFunction);
        }
    }

    //返回选择照片
    private void returnPicture(String ext, Bitmap bitmap) {
        // Replies with a JSON-serialised ImageItem: code 0 with the extension, type "base64" and
        // the encoded bytes, or code -1 with an error message; pendingCallback must already be set
        // by uploadPic.
        ImageItem imageItem = new ImageItem();
        if(bitmap != null){
            // Bytes come from compressPic with a quality argument of 100.
            byte[] bytes = SFBitMapUtil.compressPic(bitmap, 100);
            imageItem.setCode(0);
            imageItem.setInfo(ext);
            imageItem.setType("base64");
            imageItem.setBitmapBase64(SFStringUtil.getBase64(bytes));
            pendingCallback.onCallBack(new Gson().toJson(imageItem));
        }else{
            imageItem.setCode(-1);
            imageItem.setInfo("图片上传错误");
            pendingCallback.onCallBack(new Gson().toJson(imageItem));
        }
    }

    private void shareLink(String dataJSON, final CallBackFunction callBackFunction) {
        // The share thumbnail must be a file, so the bundled logo is decoded from the classpath
        // assets and saved once, then reused on later shares.
        if (!SFFileUtil.isFileExist(Constant.RootDir + "Image/anyhealth.png")) {
            InputStream logoStream = getClass().getResourceAsStream("/assets/anyhealth.png");
            try {
                SFBitMapUtil.savePic(BitmapFactory.decodeStream(logoStream), Constant.RootDir + "Image/", "anyhealth.png");
            } finally {
                if (logoStream != null) {
                    try {
                        logoStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        SFShare sfShare = new SFShare(this, Constant.WX_APP_ID, Constant.QQ_APP_ID, 1);
        String url = "http://www.share-site.example/down/app.aspx";
        String filePath = Constant.RootDir + "Image/anyhealth.png";
        String text = "指尖上的健康管家，让健康变得更简单！赶快下载吧！";
        // The defaults above stay if data is not valid JSON or lacks the keys.
        try {
            JSONObject dataJson = new JSONObject(dataJSON);
            url = dataJson.optString("url", url);
            text = dataJson.optString("description", text);
        } catch (JSONException e) {

        }

        // All listener methods are empty, and the JS callback of "share" is never answered.
        sfShare.ShareLink(url, "Anyhealth爱你健康网", text, filePath, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a full-screen custom view, then walks web history, then finishes;
        // unlike the title bar's back button it gives "homepage" and "mycircle" pages no special
        // treatment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView == null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            } else {
                chromeClient.onHideCustomView();
            }
        }
        return false;
    }

    class ChromeClient extends WebChromeClient {

        /**
         * Returns true so the WebView shows no dialog of its own; the page's script waits until a
         * button confirms or cancels result.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            DialogUtil.showAlertDialog(BridgeWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, false, new AlertDialogFragment.DialogOnClickListener() {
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
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            DialogUtil.showAlertDialog(BridgeWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, true, new AlertDialogFragment.DialogOnClickListener() {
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
            // The bar is driven only when the title bar is shown; it hides at 100 and reappears
            // with the next lower value, e.g. when a new page starts loading.
            if (titleLayout.getVisibility() == View.VISIBLE) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (titleLayout.getVisibility() == View.VISIBLE) {
                titleView.setText(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Landscape is requested even when a view is already shown, in which case the new view
            // is turned down through its callback.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (customView != null) {
                callback.onCustomViewHidden();
            } else {
                // The custom view takes the web view's place in frameLayout; onHideCustomView
                // reverses the swap.
                frameLayout.removeView(webView);
                frameLayout.addView(view);
                customView = view;
                customViewCallback = callback;
            }
        }

        @Override
        public void onHideCustomView() {
            // Makes a repeated hide, or Back with no custom view, a no-op.
            if (customView == null) {
                return;
            }
            // Returns to portrait, not to whatever orientation was set before.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            frameLayout.removeView(customView);
            customView = null;
            frameLayout.addView(webView);
            // The WebView is told the view is gone only after it is back in the layout.
            customViewCallback.onCustomViewHidden();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, keeping the pending camera file name across
        // recreation.
        outState.putString("photoName", photoName);
    }
}
