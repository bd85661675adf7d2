/*
 * Splash screen that picks where the app starts, showing a themed or default image meanwhile. Each
 * onResume rebuilds the preferences helper and handler, then takes one of three paths: with a
 * "flag" extra it signs in through requests 1000 and 1101 using that value as the mapping guid and
 * opens main or login; on a first run, or a kept login with no stored modules, it sends request
 * 2009 and, on a true Result, clears the stored user fields; otherwise it goes straight to
 * enterAfterDelay. enterAfterDelay waits two seconds and opens the guide or the main screen, and
 * onPause cancels any such pending jump.
 */
package cn.lanroren.anyhealth.sys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.OtherUtil;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载页
 */
public class LoadingAty extends BaseActivity {
    private ImageView splashImage;
    /**
     * Created anew in each onResume and emptied in onPause, so a delayed navigation posted before
     * the activity paused never runs.
     */
    private Handler handler;
    private ShareUtil shareUtil;
    /**
     * 清除本地登录信息
     */
    private void resetGuestSession(){
        String param="method=2009"+"&guid="+getGUID();
        // Navigation continues from onFailure and after every response. The stored session is
        // cleared only on a true Result.
        SFAccessQueue.getInstance().setOnTextCall("2009", this, param, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String msg) {
                super.onFailure(msg);
                enterAfterDelay();
            }

            @Override
            protected void onSuccess(Object o) {
                try {
                    JSONObject json = (JSONObject) o;
                    // A null response or a false Result leaves the stored values untouched.
                    if (json != null && json.getBoolean("Result")) {
                        shareUtil.setStringValue("guid", "");
                        shareUtil.setStringValue("name", "");
                        shareUtil.setStringValue("nickName", "");
                        shareUtil.setStringValue("photo", "");
                        shareUtil.setIntValue("khbh", 0);
                        // Birth date goes back to a fixed default rather than empty, the same
                        // default used when sign-in returns no birthdate.
                        shareUtil.setStringValue("birthDay", "1985-05-05");
                        shareUtil.setStringValue("mobile", "");
                        // The "EverydayStep" entry is cleared along with the profile fields.
                        shareUtil.clearShareAtKey("EverydayStep");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after parsing whether or not it succeeded, so a malformed response still
                // leads on to the next screen.
                enterAfterDelay();
            }
        });
    }

    /**
     * 通过映射guid登录
     *
     * @param guid
     */
    private void loginWithMapGuid(final String guid) {
        // 登录
        final String param = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
        // Two-step sign-in: request 1000 returns a loginid, which request 1101 then sends together
        // with the device model, a SHA digest of the device id and the mapping guid.
        SFAccessQueue.getInstance().setOnTextCall("1000", this, param, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String msg) {
                super.onFailure(msg);
                // A failure of either request ends at the login screen.
                gotoActivity(LoginActivity.class);
            }

            @Override
            protected void onSuccess(Object o) {
                if (o != null) {
                    try {
                        JSONObject responseObj = (JSONObject) o;
                        if (responseObj.getBoolean("Result")) {
                            String loginId = responseObj.getString("loginid");
                            String version = "2";
                            String deiviceModel = SFMobileUtil.getDeiviceModel();
                            // The device id is sent as its SHA digest, not as is.
                            String tz = SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(LoadingAty.this));
                            String para = "method=1101&sLoginID=" + loginId + "&iVer=" + version + "&sSBXH=" + deiviceModel + "&sSBTZ=" + tz + "&sMapGuid=" + guid + "&format=" + Constant.ReturnFormat;
                            SFAccessQueue.getInstance().setOnTextCall("1101", LoadingAty.this, para, null, true, true, new SFResonseListener() {
                                @Override
                                protected void onFailure(String msg) {
                                    super.onFailure(msg);
                                    gotoActivity(LoginActivity.class);
                                }

                                @Override
                                protected void onSuccess(Object o) {
                                    if (o != null) {
                                        JSONObject responseObj = (JSONObject) o;
                                        try {
                                            // A true Result stores the same profile fields that
                                            // resetGuestSession clears, plus sex and expiry time.
                                            if (responseObj.getBoolean("Result")) {
                                                shareUtil.setStringValue("guid", responseObj.getString("guid"));
                                                shareUtil.setStringValue("name", responseObj.getString("name"));
                                                shareUtil.setStringValue("nickName", responseObj.getString("nickname"));
                                                shareUtil.setIntValue("khbh", responseObj.getInt("customerid"));
                                                shareUtil.setIntValue("khxb", responseObj.getInt("sex"));
                                                // optString falls back to the default birth date
                                                // when the field is absent; the other fields are
                                                // read with get*, so each of them must be present.
                                                shareUtil.setStringValue("birthDay", responseObj.optString("birthdate", "1985-05-05"));
                                                shareUtil.setStringValue("mobile", responseObj.getString("mobileno"));
                                                shareUtil.setStringValue("photo", responseObj.getString("photo"));
                                                Calendar time = Calendar.getInstance();
                                                // Expiry is the current time plus the returned
                                                // seconds, saved in epoch milliseconds; e.g. exptime
                                                // 3600 stores now plus 3,600,000 ms.
                                                time.add(Calendar.SECOND, responseObj.getInt("exptime"));// 以返回的秒数计算过期时间
                                                shareUtil.setLongValue("exptime", time.getTimeInMillis());
                                                // Opens main at once, without the two-second delay
                                                // or finish() used by enterAfterDelay.
                                                gotoActivity(MainActivity.class);
                                            } else {
                                                gotoActivity(LoginActivity.class);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        gotoActivity(LoginActivity.class);
                                    }
                                }
                            });
                        } else {
                            gotoActivity(LoginActivity.class);
                        }

                    } catch (JSONException e) {
                        // A parse failure in the first step only shows its message as a toast.
                        toast(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Both branches wait 2000 ms and then finish this activity, removing the splash from the back
     * stack.
     */
    private void enterAfterDelay(){
        // If the stored version differs from the installed one, the guide opens; otherwise main
        // opens. An unset value reads as empty, so the guide opens.
        if(!shareUtil.getStringValue("versionName", "").equals(SFMobileUtil.getVersionName(this))) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoActivity(GuideActivity.class);
                    finish();
                }
            }, 2000);
        }
        else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoActivity(MainActivity.class);
                    finish();
                }
            }, 2000);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        splashImage = (ImageView) findViewById(R.id.loadingImg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops every pending runnable and message on this handler, so leaving the screen within
        // two seconds cancels the delayed jump.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setup lives in onResume rather than onCreate, so every return to this screen reruns the
        // whole start-up decision.
        shareUtil = new ShareUtil(this, "SFAnyhealth");
        handler = new Handler();
        String theme = "";
        // Any failure reading the theme, including a null result that makes trim throw, leaves
        // theme empty and selects the default splash image.
        try {
            theme = DataHelper.getTheme(this, 1).trim();
        } catch (Exception ex) {

        }
        if (TextUtils.isEmpty(theme))
            splashImage.setImageResource(R.mipmap.bg_start);
        else {
            // A non-empty theme names a cached picture stored as theme + ".image".
            Bitmap bmpLoad = OtherUtil.getCachePic(this, theme + ".image");
            splashImage.setImageBitmap(bmpLoad);
        }
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("flag")) {
            String mapGuid = intent.getStringExtra("flag");
            // The extra is removed before use, so a later onResume with the same intent takes the
            // normal path instead of signing in again.
            intent.removeExtra("flag");
            loginWithMapGuid(mapGuid);
        } else {
            // An empty stored version name marks a first run, since GuideActivity writes it only
            // when the user leaves the guide.
            if(TextUtils.isEmpty(shareUtil.getStringValue("versionName", ""))){
                resetGuestSession();
            }
            else{
                if (this.isLogin()) {// 为保持登录
                    List<HashMap<String, String>> menus = DataHelper.queryModule(this, false);
                    // A kept login with a null or empty module list is reset as on a first run.
                    if (menus == null || menus.size() == 0) {
                        resetGuestSession();
                    } else {
                        enterAfterDelay();
                    }
                } else {// 未登录
                    enterAfterDelay();
                }
            }
        }
    }
}
