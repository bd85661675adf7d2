/*
 * Shows a web page whose address comes from the launching intent's "url" extra, and offers buttons
 * that lead to other screens. onCreate sets up the views and starts the page load. It then sends
 * one batched method 3713 query about two kinds, iCJLB 11 and 21. The reply sets
 * ssfaOpened/ydfaOpened and, for a kind that is not opened, the URL to pass on. The SSFA and YDFA
 * buttons read these fields at click time to choose between the service screen and
 * OpenServiceActivity. MyWebChromeClient turns load progress into the progress bar.
 */
package cn.lanroren.anyhealth.modules.ms_mg;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.me.diet_exercise.DietExerciseActivity;
import cn.lanroren.anyhealth.me.sign.MyDKFAActivity;
import cn.lanroren.anyhealth.modules.weight_mg.vip_scheme.Data7DietActivity;
import cn.lanroren.anyhealth.modules.weight_mg.vip_scheme.OpenServiceActivity;
import cn.lanroren.anyhealth.modules.weight_mg.vip_scheme.VipExerciseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthGuideActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private ProgressBar progressBar;
    private WebView webView;
    private Button sjjlButton, ssfaButton, ydfaButton;
    private FloatingActionButton signFab;
    /**
     * Both flags start false and stay false until loadVipStatus gets a reply, so a tap before then
     * always goes to OpenServiceActivity.
     */
    private boolean ssfaOpened = false, ydfaOpened = false;
    /**
     * Set only when the server answers ErrCode 3002 for that kind; until then null is what gets
     * passed as the "URL" extra.
     */
    private String ssfaUrl = null, ydfaUrl = null;

    /**
     * Must run after setContentView, because every findViewById here expects the
     * activity_health_guide layout; it also starts the page load.
     */
    private void initViews(){
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.health_guide);

        //进度条
        progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);

        //初始化WebView
        webView = (WebView)findViewById(R.id.webMain);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        mWebSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        mWebSettings.setSupportZoom(false);         //不支持缩放
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The custom client is what drives progressBar from the page load.
        webView.setWebChromeClient(new MyWebChromeClient());
        // If the extra is absent, getStringExtra gives null and that is what loadUrl receives.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);

        //饮食运动记录
        sjjlButton = (Button)findViewById(R.id.btnSJJL);
        sjjlButton.setOnClickListener(clickListener);
        //饮食方案
        ssfaButton = (Button)findViewById(R.id.btnSSFA);
        ssfaButton.setOnClickListener(clickListener);
        //运动方案
        ydfaButton = (Button)findViewById(R.id.btnYDFA);
        ydfaButton.setOnClickListener(clickListener);

        signFab = (FloatingActionButton)findViewById(R.id.fabSign);
        signFab.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all five clickable views and dispatches on view id; the two plan buttons
     * branch on flags that loadVipStatus may still be filling in.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack){
                finish();
            }else if(v.getId() == R.id.btnSSFA){
                if(ssfaOpened){
                    gotoActivity(Data7DietActivity.class);
                }else{
                    Intent intent = new Intent(HealthGuideActivity.this, OpenServiceActivity.class);
                    // VipType 11 matches the iCJLB=11 line of the status query that decides
                    // ssfaOpened.
                    intent.putExtra("VipType", 11);
                    intent.putExtra("URL", ssfaUrl);
                    startActivity(intent);
                }
            }else if(v.getId() == R.id.btnYDFA){
                if(ydfaOpened){
                    gotoActivity(VipExerciseActivity.class);
                }else{
                    Intent intent = new Intent(HealthGuideActivity.this, OpenServiceActivity.class);
                    // VipType 21 matches the iCJLB=21 line that decides ydfaOpened.
                    intent.putExtra("VipType", 21);
                    intent.putExtra("URL", ydfaUrl);
                    startActivity(intent);
                }
            }else if (v.getId() == R.id.btnSJJL) {
                Intent intent = new Intent(HealthGuideActivity.this, DietExerciseActivity.class);
                intent.putExtra("mIndex", 0);
                startActivity(intent);
            }else if(v.getId() == R.id.fabSign){
                gotoActivity(MyDKFAActivity.class);
            }
        }
    };



    /**
     * The two query lines are joined with CRLF into one call. The listener gets a JSONArray in the
     * same order, so index 0 answers iCJLB=11 (SSFA) and index 1 answers iCJLB=21 (YDFA).
     */
    private void loadVipStatus(){//查询是否已经开通服务
        String strText= "method=3713&iCJLB=11&guid="+getGUID();
        strText+="\r\n";
        strText+="method=3713&iCJLB=21&guid="+getGUID();
        SFAccessQueue.getInstance().setOnTextCall("3713",HealthGuideActivity.this,strText,null,true,true,new SFResonseListener(){
            @Override
            protected void onFailure(String err) {
                super.onFailure(err);
                toast(err);
            }

            @Override
            protected void onSuccess(Object response) {
                JSONArray res = (JSONArray)response;
                try {
                    // Both entries are fetched before any flag changes, so a reply with fewer than
                    // two entries throws and leaves both flags and URLs as they were.
                    JSONObject object = res.getJSONObject(0);
                    JSONObject object1 = res.getJSONObject(1);

                    // Result true or ErrCode 3001 counts as opened, and 3002 counts as not opened
                    // and keeps the server URL. Any other code leaves the previous values.
                    // Example: {"Result":false,"ErrCode":3002,"URL":"u"} gives ssfaOpened false
                    // and ssfaUrl "u". A missing Result makes getBoolean throw, which also skips
                    // the second entry.
                    if (object.getBoolean("Result")) {
                        ssfaOpened = true;
                    } else if (object.optInt("ErrCode") == 3002) {//表示未开通服务
                        ssfaOpened = false;
                        ssfaUrl = object.optString("URL");
                    }else if(object.optInt("ErrCode") == 3001){//该用户暂无挂号信息
                        ssfaOpened = true;
                    }

                    // Same rules as the first entry, applied to the YDFA fields.
                    if (object1.getBoolean("Result")) {
                        ydfaOpened = true;
                    } else if (object1.optInt("ErrCode") == 3002) {//表示未开通服务
                        ydfaOpened = false;
                        ydfaUrl = object1.optString("URL");
                    }else if(object1.optInt("ErrCode") == 3001){//该用户暂无挂号信息
                        ydfaOpened = true;
                    }
                }catch (JSONException e){
                    // A parse error is only logged, so whatever was set before it stays.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_health_guide);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        // The status query starts after the page load, so the buttons are already clickable before
        // it replies.
        loadVipStatus();//查询是否开通服务
    }

    /**
     * 监听网页加载进度，更新进度条
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Reaching 100 hides the bar, and any lower value shows it again. A later navigation
            // in the same WebView therefore brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (progressBar.getVisibility() == View.GONE)//开始加载网页时显示进度条
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
