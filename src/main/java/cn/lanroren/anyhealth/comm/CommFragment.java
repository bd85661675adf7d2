/*
 * Hosts a JavaScript-enabled BridgeWebView that loads the URL passed in the fragment's arguments
 * and answers named bridge calls from the page: returning a stored guid (optionally after a
 * two-step login dialog), returning an org serial, opening another web activity, and picking or
 * shooting a photo. A photo request stores its size options and the JS callback in fields, shows a
 * bottom popup, and then onActivityResult routes the picked, captured or cropped image to
 * sendImageResult, which answers that stored callback with a Gson-serialised ImageItem. imageName
 * is carried across recreation through onSaveInstanceState and onCreate so the camera file can
 * still be found. CustomChromeClient swaps fullscreen custom views into frameLayout and replaces
 * the WebView's JS alert and confirm boxes with app dialogs.
 */
package cn.lanroren.anyhealth.comm;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.ImageItem;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.web.BridgeWebViewActivity;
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

import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a BaseActivity, and its arguments must hold a "url" string, since onCreate
 * casts the activity and onCreateView reads that key.
 */
public class CommFragment extends Fragment {

    private BaseActivity activity;
    private BridgeWebView webView;
    private View popupView;
    private Button takePhotoButton;
    private Button pickPhotoButton;
    private Button cancelButton;
    private SFPopupWindow popupWindow;
    /**
     * Random UUID naming the camera output file; it must survive until request code 2 returns so
     * the same path can be rebuilt.
     */
    private String imageName;
    /**
     * Crop target size; when width or height is 0 the image skips cropping and is sent straight
     * after getMaxImage.
     */
    private int width;
    private int height;
    /**
     * Passed with volume to SFBitMapUtil.getMaxImage on the uncropped paths; both are reset to
     * these defaults when uploadPic gets unparseable params.
     */
    private int maxLength = 960;
    private int volume = 100;
    /**
     * JS callback of the latest uploadPic call, answered later by sendImageResult; a newer upload
     * request overwrites it before the earlier one completes.
     */
    private CallBackFunction callback;
    private final String mimeType = "image/*";
    private ShareUtil shareUtil;
    private FrameLayout frameLayout;
    /**
     * Non-null while a fullscreen view from the page sits in frameLayout; customViewCallback is
     * the matching callback to notify when it is hidden.
     */
    private View customView = null;
    private WebChromeClient.CustomViewCallback customViewCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file name if the activity was recreated while the camera app was
        // open, without overwriting a name already set.
        if (savedInstanceState != null && imageName == null)
            imageName = savedInstanceState.getString("imageName");
        activity = (BaseActivity)getActivity();
        // All login data (guid, name, exptime and so on) is read and written through this
        // ShareUtil store named "SFAnyhealth".
        shareUtil = new ShareUtil(activity,"SFAnyhealth");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_comm,container,false);
        frameLayout = (FrameLayout)rootView.findViewById(R.id.framelayout);
        webView = (BridgeWebView)rootView.findViewById(R.id.webView);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Keeps the default user agent and appends a marker so the page can recognise it runs
        // inside this app.
        webSettings.setUserAgentString(webView.getSettings().getUserAgentString()+" Rong/2.0");
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(false);//不支持缩放
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//网络缓存
        webSettings.setDomStorageEnabled(true);//开启DOM storage API 功能
        // The default handler and the Chrome client must be set before loadUrl so the first page
        // load already uses them.
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebChromeClient(new CustomChromeClient());
        webView.loadUrl(getArguments().getString("url"));
        // Page sends "true" or "false"; Boolean.parseBoolean treats any text other than a
        // case-insensitive "true", including null, as false.
        webView.registerHandler("getGUID", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                getGuid(Boolean.parseBoolean(data),function);
            }
        });
        webView.registerHandler("getORGSN", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Answers immediately with the fixed org serial from Authorize; data is ignored.
                function.onCallBack(Authorize.FWSN);// function用于将JS回传给安卓的值反馈给JS
            }
        });
        webView.registerHandler("goToURL", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(activity, BridgeWebViewActivity.class);
                // data is a path relative to Constant.WebRoot, opened in a new
                // BridgeWebViewActivity rather than in this WebView.
                intent.putExtra("url", Constant.WebRoot + data);
                activity.startActivity(intent);
            }
        });
        webView.registerHandler("uploadPic", new BridgeHandler() {
            @Override
            public void handler(String params, CallBackFunction function) {
                // Example: params {"width":400,"height":500} give width 400, height 500, maxLength
                // 960, volume 100, so the image will be cropped; {} leaves width 0 and the image
                // is sent uncropped.
                try {
                    JSONObject jo = new JSONObject(params);
                    width = jo.optInt("width", 0);
                    height = jo.optInt("height", 0);
                    maxLength = jo.optInt("maxlength", 960);
                    volume = jo.optInt("volume", 100);
                } catch (Exception e) {
                    width = 0;
                    height = 0;
                    maxLength = 960;
                    volume = 100;
                }
                // Stored so the result, which arrives later in onActivityResult, can be returned
                // to this JS call.
                callback = function;
                popupView = LayoutInflater.from(activity).inflate(R.layout.popupmenu_photo, null);
                cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
                takePhotoButton = (Button) popupView.findViewById(R.id.btn_take_photo);
                pickPhotoButton = (Button) popupView.findViewById(R.id.btn_pick_photo);
                cancelButton.setOnClickListener(onClickListener);
                takePhotoButton.setOnClickListener(onClickListener);
                pickPhotoButton.setOnClickListener(onClickListener);
                // The popup and its buttons are inflated anew on each upload request and shown at
                // the bottom centre of the activity's decor view.
                popupWindow = new SFPopupWindow(activity, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        return rootView;
    }


    /**
     * Launches the system crop action with a fixed 4:5 aspect and output width by height;
     * return-data true makes the cropped bitmap come back in the result extras under "data", read
     * at request code 3.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");//发送裁剪信号
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", width);//设置裁剪图片宽高
        intent.putExtra("outputY", height);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Each choice dismisses the popup; only the two photo buttons start an activity, with request
     * code 2 for the camera and 0 or 1 for the gallery.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btn_cancel){
                popupWindow.dismiss();
            }else if(v.getId() == R.id.btn_take_photo){
                // A fresh name per capture keeps photos from overwriting each other; it is kept in
                // a field because the camera result carries no path.
                imageName = UUID.randomUUID().toString();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to this file, and onActivityResult builds the
                // same path from imageName.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Constant.RootDir + "Image/",imageName+".jpg")));
                startActivityForResult(intent,2);
                popupWindow.dismiss();
            }else if(v.getId() == R.id.btn_pick_photo){
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mimeType);
                // Different request codes for API 19 and above versus older versions, although
                // both branches of onActivityResult currently resolve the path the same way with
                // getPhotoPath.
                if (Build.VERSION.SDK_INT >= 19) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 0);
                }
                popupWindow.dismiss();
            }
        }
    };

    /**
     *
     * @param bTrue true:需要登录弹出登录对话框,false:不需要弹出登录对话框
     * @param function WEB传过来的CallbackFunctinJavaScript回调
     */
    public void getGuid( boolean bTrue,CallBackFunction function){
        // Empty guid with bTrue false means the callback is never invoked, so the page receives no
        // answer.
        String sGUID = shareUtil.getStringValue("guid","");
        if(TextUtils.isEmpty(sGUID)){
            if(bTrue){
                showLoginDialog(function);
            }
        }else{
            function.onCallBack(sGUID);
        }
    }

    /**
     * The parameter named callback shadows the upload callback field, so a successful login
     * answers the getGUID call, not a pending photo request.
     */
    private void showLoginDialog(final CallBackFunction callback){
        View loginView = LayoutInflater.from(activity).inflate(R.layout.dialog_login,null);
        ImageView imgClose = (ImageView)loginView.findViewById(R.id.imgLoginClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(activity);
            }
        });
        final EditText etUserName = (EditText)loginView.findViewById(R.id.etUserName);
        final EditText etPWD = (EditText)loginView.findViewById(R.id.etPWD);
        Button btnLogin = (Button)loginView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String sUserName = etUserName.getText().toString();
                final String sPassword = etPWD.getText().toString();
                // Blank username or password only shows a toast; no request is sent and the dialog
                // stays open.
                if(TextUtils.isEmpty(sUserName)||TextUtils.isEmpty(sPassword)){
                    activity.toast(R.string.Empty_Username);
                }else{
                    SFAccessQueue sfAQ = SFAccessQueue.getInstance();
                    // First step (method 1000) sends only the org serial and returns an authcode
                    // and loginid used to build the second request.
                    String params = "method=1000&sOrgSN="+ Authorize.FWSN+"&format="+Constant.ReturnFormat;
                    sfAQ.setOnTextCall("1000",activity,params,null,true,true,new SFResonseListener<Object>() {
                        @Override
                        protected void onFailure(String message) {
                            // A failed first step closes the dialog; a failed second step below
                            // only shows a toast and leaves the dialog open for retry.
                            DialogUtil.removeDialog(activity);
                            activity.toast(message);
                        }

                        @Override
                        protected void onSuccess(Object d) {
                            try {
                                if(d!=null) {
                                    JSONObject jo = (JSONObject) d;
                                    if(jo.getBoolean("Result")){
                                        String sAuthCode = jo.getString("authcode");
                                        final String sLoginID = jo.getString("loginid");
                                        String sEncryptPwd = SFEncryptionUtil.SHA(sPassword);
                                        // Password proof is SHA(authcode + Authorize.YZSN +
                                        // SHA(password)) with "-" removed from both hashes, so the
                                        // plain password is never sent.
                                        String sAuthPwd = SFEncryptionUtil.SHA(sAuthCode+Authorize.YZSN+sEncryptPwd.replace("-","")).replace("-","");
                                        String deviceID = SFMobileUtil.getDeviceId(activity);
                                        // Second step (method 1101) sends loginid, device model, a
                                        // hash of the device id, the username and the derived
                                        // password proof.
                                        String params = "method=1101&sLoginID=" + sLoginID + "&iVer=2&sSBXH=" +
                                                SFMobileUtil.getDeiviceModel() + "&sSBTZ=" + SFEncryptionUtil.SHA(deviceID) +
                                                "&sUserName=" + sUserName + "&sPassword=" + sAuthPwd+"&format="+Constant.ReturnFormat;
                                        SFAccessQueue sfAQ = SFAccessQueue.getInstance();
                                        sfAQ.setOnTextCall("1101", activity, params, null, true, true, new SFResonseListener<Object>() {
                                            @Override
                                            protected void onFailure(String message) {
                                                activity.toast(message);
                                            }

                                            @Override
                                            protected void onSuccess(Object response) {
                                                try {
                                                if (response != null) {
                                                    JSONObject jo = (JSONObject) response;
                                                    if(jo.getBoolean("Result")) {
                                                        // These keys are what getGuid and other readers of
                                                        // ShareUtil use; getGuid checks only that "guid" is
                                                        // non-empty.
                                                        shareUtil.setStringValue("guid",jo.getString("guid"));
                                                        shareUtil.setStringValue("name",jo.getString("name"));
                                                        shareUtil.setStringValue("nickName",jo.getString("nickname"));
                                                        shareUtil.setIntValue("khbh",jo.getInt("customerid"));
                                                        shareUtil.setIntValue("khxb", jo.getInt("sex"));
                                                        shareUtil.setStringValue("birthDay",jo.optString("birthdate","1985-05-05"));
                                                        shareUtil.setStringValue("mobile",jo.getString("mobileno"));
                                                        shareUtil.setStringValue("photo",jo.getString("photo"));
                                                        // Expiry is stored as absolute milliseconds: an
                                                        // exptime of 3600 stores the current time plus one
                                                        // hour.
                                                        Calendar c = Calendar.getInstance();
                                                        c.add(Calendar.SECOND,jo.getInt("exptime"));
                                                        shareUtil.setLongValue("exptime",c.getTimeInMillis());
                                                        // Answers the getGUID JS call with the new guid,
                                                        // then closes the login dialog.
                                                        callback.onCallBack(jo.getString("guid"));
                                                        DialogUtil.removeDialog(activity);
                                                    }else{
                                                        // A false Result shows the server Message and keeps
                                                        // the dialog open.
                                                        activity.toast(jo.getString("Message"));
                                                    }
                                                } else {
                                                    activity.toast(R.string.Deal_Error);
                                                }
                                                }catch (JSONException ex){
                                                    activity.toast(R.string.Deal_Error);
                                                }
                                            }
                                        });
                                    }else{
                                        activity.toast(jo.getString("Message"));
                                    }
                                }else{
                                    activity.toast(R.string.Deal_Error);
                                }
                            }catch (JSONException ex){
                                activity.toast(R.string.Deal_Error);
                            }
                        }
                    });
                }
            }
        });
        DialogUtil.showDialog(loginView);
        // Opens the soft keyboard right after showing the dialog so the user can type at once.
        SFMobileUtil.openKeyboard(activity);
    }

    /**
     * ext goes into the info field on success, and a null bitmap produces code -1 with an error
     * message instead; both answer the callback stored by uploadPic.
     */
    private void sendImageResult(String ext,Bitmap bitmap){
        ImageItem image = new ImageItem();
        if(bitmap!=null){
            // The bitmap is compressed with 100 passed as the quality argument and sent as a
            // Base64 string with type "base64".
            byte[] data = SFBitMapUtil.compressPic(bitmap, 100);
            image.setCode(0);
            image.setInfo(ext);
            image.setType("base64");
            image.setBitmapBase64(SFStringUtil.getBase64(data));
            callback.onCallBack(new Gson().toJson(image));
        }else{
            image.setCode(-1);
            image.setInfo("图片上传错误");
            callback.onCallBack(new Gson().toJson(image));
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent params) {
        super.onActivityResult(requestCode,resultCode,params);
        // Cancelled or failed results are ignored, so the JS callback stays unanswered in that
        // case.
        if(resultCode == activity.RESULT_OK) {
            // Request codes map to: 0 gallery before API 19, 1 gallery from API 19, 2 camera, 3
            // crop result.
            if (requestCode == 0) { // 4.4以下
                // Without a crop size, the file path is resolved and the image is loaded through
                // getMaxImage with the size options sent by the page.
                if (width == 0 || height == 0) {
                    String path = SFFileUtil.getPhotoPath(activity,params.getData());
                    sendImageResult(SFFileUtil.GetExt(path),SFBitMapUtil.getMaxImage(path, maxLength, volume));
                } else {
                    startCrop(params.getData());
                }

            } else if (requestCode == 1) { // 4.4以上
                String path = SFFileUtil.getPhotoPath(activity,params.getData());
                if (width == 0 || height == 0) {
                   sendImageResult(SFFileUtil.GetExt(path),SFBitMapUtil.getMaxImage(path, maxLength, volume));
                } else {
                    startCrop(params.getData());
                }

            } else if (requestCode == 2) { // 相机
                // Rebuilds the path chosen when the camera was launched; this is why imageName is
                // saved across recreation.
                String path = Constant.RootDir + "Image/"+imageName+".jpg";
                if(width == 0 || height == 0) {
                    sendImageResult(SFFileUtil.GetExt(path),SFBitMapUtil.getMaxImage(path, maxLength, volume));
                } else {
                    startCrop(Uri.fromFile(new File(path)));
                }
            } else if(requestCode == 3){
                // Reads the bitmap the crop activity returned because return-data was set; null
                // extras send nothing back to JS.
                Bundle extras = params.getExtras();
                if (extras != null) {
                    Bitmap colseImage = extras.getParcelable("data");
                    if (colseImage != null) {
                        // Scales the cropped bitmap to exactly width by height: a 200 by 250
                        // result with width 400 and height 500 gives factors 2.0 and 2.0.
                        float xScaleSize = (float) width/colseImage.getWidth();
                        float yScaleSize = (float) height/colseImage.getHeight();
                        colseImage = SFBitMapUtil.zoomBitmap(colseImage,xScaleSize,yScaleSize);
                    }
                    // Cropped output is always labelled ".jpg"; a null bitmap here reaches the
                    // error branch of sendImageResult.
                    sendImageResult(".jpg",colseImage);
                }
            }
        }
    }
    /**
     * Shares customView, customViewCallback and frameLayout with the fragment, so only one
     * fullscreen view can be shown at a time.
     */
    class CustomChromeClient extends WebChromeClient {
        public CustomChromeClient() {
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Overridden empty so the page title is not used anywhere.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }


        /**
         * A second custom view while one is showing is refused at once through its own callback.
         */
        @Override
        public void onShowCustomView(View view,CustomViewCallback callback) {
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            frameLayout.removeView(customView);
            frameLayout.addView(view);
            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            // Returns early when nothing is shown, since customViewCallback would not be set in
            // that case.
            if (customView == null) {
                return;
            }
            frameLayout.removeView(customView);
            customView = null;
            customViewCallback.onCustomViewHidden();
        }


        /**
         * Returning true tells the WebView the alert is handled here; the script stays blocked
         * until confirm or cancel is called on result from a dialog button.
         */
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            DialogUtil.showAlertDialog(activity,R.mipmap.ic_launcher,view.getTitle(),message,false,true,false,new AlertDialogFragment.DialogOnClickListener() {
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

        /**
         * Same as onJsAlert except the seventh argument to showAlertDialog is true, and cancel
         * reports false to the page's confirm().
         */
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            DialogUtil.showAlertDialog(activity,R.mipmap.ic_launcher,view.getTitle(),message,false,true,true,new AlertDialogFragment.DialogOnClickListener() {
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
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate so a pending camera capture can still locate its file after the
        // fragment is recreated.
        outState.putString("imageName", imageName);
    }
}
