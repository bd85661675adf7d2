/*
 * Displays the stored assessment result for the LSID passed in the intent. onCreate sets up the
 * views, then loadAssessment asks the server (method 3314) for a result URL, a guide URL and a
 * risk count. The result page loads into the WebView, and the count decides which of two panels
 * appears. riskCount and guideUrl are shared state: the fling handler uses the count to show or
 * hide that panel, and the guide click hands guideUrl to HealthGuideActivity. Every touch passes
 * through a GestureDetector in dispatchTouchEvent before normal handling.
 */
package cn.lanroren.anyhealth.modules.ms_mg;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.modules.HASDataActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MSActivity extends BaseActivity {
    /**
     * -1 means no count yet. 0 selects noRiskLayout and any positive value selects riskLayout;
     * negative values select neither, both in loadAssessment and in the fling handler.
     */
    private int riskCount = -1;
    /**
     * Both are null until a successful reply; guideUrl is read at click time, so a guide tap
     * before then passes null to HealthGuideActivity.
     */
    private String resultUrl, guideUrl;
    /**
     * Joined into the request string, so a missing extra would be sent as the text "null".
     */
    private String lsid;
    private WebView webView;
    private TextView titleText, contentText;
    private ProgressBar progressBar;
    private ImageView backButton;
    private LinearLayout healthGuideLayout;
    /**
     * Rebuilt on every guide click; the field only holds the last one.
     */
    private Intent healthGuideIntent;
    private LinearLayout noRiskLayout, riskLayout;

    private void initViews(){
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.MS_mg);

        healthGuideLayout = (LinearLayout)findViewById(R.id.liearLHealthGuide);
        healthGuideLayout.setOnClickListener(clickListener);

        noRiskLayout = (LinearLayout)findViewById(R.id.linearLNoRisk);
        riskLayout = (LinearLayout)findViewById(R.id.linearLRisk);

        contentText = (TextView)findViewById(R.id.txtContent);
        contentText.setText(R.string.Repeat_Assess);
        contentText.setOnClickListener(clickListener);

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
        webView.setWebChromeClient(new MyWebChromeClient());

        // lsid is read here, which is why loadAssessment has to run after initViews, as onCreate
        // does.
        lsid = getIntent().getStringExtra("LSID");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.imgBack:
                    finish();
                    break;

                case R.id.liearLHealthGuide:
                    healthGuideIntent = new Intent(MSActivity.this, HealthGuideActivity.class);
                    healthGuideIntent.putExtra("url", guideUrl);
                    startActivity(healthGuideIntent);
                    break;

                // The user must confirm first. On confirm, the assessment starts with PGLB 7, the
                // same category MSModule queries, and this screen finishes so Back does not return
                // to the old result. Cancel does nothing.
                case R.id.txtContent:
                    final Intent intent = new Intent(MSActivity.this, HASDataActivity.class);
                    intent.putExtra("PGMC", getString(R.string.MS));
                    intent.putExtra("PGLB",7);
                    DialogUtil.showAlertDialog(MSActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), "重新评估可能导致您的健康指导方案发生变化！", false, true, true, "重新评估", "取消", new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                    break;
            }
        }
    };


    /**
     * Sends a single 3314 query for lsid. On Result true it stores both URLs, reads
     * REPORT.RISK_COUNT and loads the result page; otherwise it shows the server Message.
     */
    private void loadAssessment(){//查询评估结果
        String strText= "method=3314&iLSID="+lsid+"&guid="+getGUID();
        SFAccessQueue.getInstance().setOnTextCall("",MSActivity.this,strText,null,true,true,new SFResonseListener(){
            @Override
            protected void onFailure(String err) {
                super.onFailure(err);
                toast(err);
            }

            @Override
            protected void onSuccess(Object response) {
                JSONObject res = (JSONObject)response;
                try {
                    if (res.getBoolean("Result")) {
                        // optString gives "" when a key is missing, so the URLs become empty
                        // rather than null.
                        resultUrl = res.optString("RESULT_URL");
                        guideUrl = res.optString("GUIDE_URL");

                        // A missing REPORT throws here, after the URLs are stored but before the
                        // page loads or any panel shows.
                        JSONObject report = res.getJSONObject("REPORT");
                        // optInt yields 0 for a missing or non-numeric count, which makes the
                        // no-risk panel appear.
                        riskCount = report.optInt("RISK_COUNT");
                        webView.loadUrl(resultUrl);
                    } else {
                        toast(res.getString("Message"));
                    }
                    // If Result is false, riskCount keeps its default -1, so no panel is shown.
                    // A negative count shows neither panel.
                    if(riskCount == 0){
                        noRiskLayout.setVisibility(View.VISIBLE);
                    }else if(riskCount > 0){
                        riskLayout.setVisibility(View.VISIBLE);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only onFling acts; every callback here returns false, so the detector never marks a gesture
     * as consumed through this listener.
     */
    private GestureDetector gestureDetector = new GestureDetector(getBaseContext(), new GestureDetector.OnGestureListener() {
        //用户轻触触屏，由1个MotionEvent ACTION_DOWN触发
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        //用户按下触屏、快速移动后松开
        //velocityX：X轴上的移动速度，像素/秒
        //velocityY：Y轴上的移动速度，像素/秒
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Example: with riskCount 2 and riskLayout GONE, a downward fling with velocityY 800
            // shows riskLayout, and an upward one with -800 hides it again. velocityY of exactly
            // 0, or riskCount -1, changes nothing.
            if(velocityY > 0){//向下滑动
                if(riskCount > 0 && riskLayout.getVisibility() == View.GONE){
                    riskLayout.setVisibility(View.VISIBLE);
                }else if(riskCount == 0 && noRiskLayout.getVisibility() == View.GONE ){
                    noRiskLayout.setVisibility(View.VISIBLE);
                }
            }else if(velocityY < 0){//向上滑动
                if(riskCount > 0 && riskLayout.getVisibility() == View.VISIBLE){
                    riskLayout.setVisibility(View.GONE);
                }else if(riskCount == 0 && noRiskLayout.getVisibility() == View.VISIBLE ){
                    noRiskLayout.setVisibility(View.GONE);
                }
            }
            return false;
        }

        //用户长按触屏
        @Override
        public void onLongPress(MotionEvent e) {

        }

        //用户按下触摸屏并拖动
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        //用户按下触屏，尚未松开或拖动
        @Override
        public void onShowPress(MotionEvent e) {

        }

        //用户（轻触触屏后）松开，由一个1个MotionEvent ACTION_UP触发
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    });


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the detector first. When it reports the event as unhandled, normal
        // dispatch follows, so the WebView and the clickable views still receive it.
        boolean result = gestureDetector.onTouchEvent(ev);
        if (result) {
            return gestureDetector.onTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_ms);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        // Runs after initViews because it needs lsid and the panels.
        loadAssessment();
    }

    /**
     * 监听网页加载进度，更新进度条
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Reaching 100 hides the bar, and any lower value shows it again, so a new load in the
            // WebView brings the bar back.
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
