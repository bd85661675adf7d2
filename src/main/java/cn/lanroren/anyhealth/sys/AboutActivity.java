/*
 * Shows the about screen: a title bar with a back button, the app's version name and a link that
 * opens the registration agreement in WebViewActivity. onCreate applies the theme, inflates the
 * layout and sets up the immersive title bar, then initViews looks up the views and attaches one
 * shared click listener that branches on the clicked view's id.
 */
package cn.lanroren.anyhealth.sys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.anyhealth.web.WebViewActivity;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFUrlUtil;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView txtTitle;
    private TextView txtVersion;
    private ImageView imgAbout;
    private TextView txtAgreement;

    /**
     * One listener is shared by the clickable views; it compares the clicked view's id against the
     * back button and the agreement link, and any other id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                AboutActivity.this.finish();
            } else if (v.getId() == R.id.txtAgreement) {
                // 跳转到显示协议的WebView界面
                Intent wbIntent = new Intent(AboutActivity.this,
                        WebViewActivity.class);
                // The agreement page path is combined with the session GUID by
                // SFUrlUtil.DisposeURLParam, and the result is passed to WebViewActivity under the
                // extra key "url".
                String url = SFUrlUtil.DisposeURLParam("MT/reg.html;css=phone", getGUID());
                wbIntent.putExtra("url", url);
                startActivity(wbIntent);
            }
        }
    };

    /**
     * 初始化界面
     */
    private void initViews() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);
        imgAbout = (ImageView) findViewById(R.id.imgAbout);
        imgAbout.setOnClickListener(clickListener);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.About);
        txtAgreement = (TextView) findViewById(R.id.txtAgreement);
        txtAgreement.setOnClickListener(clickListener);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        // The version name is read through the base context and prefixed with V, so a version name
        // of 1.2.0 shows as V1.2.0.
        txtVersion.setText("V"
                + SFMobileUtil.getVersionName(AboutActivity.this.getBaseContext()));
    }

    // ---------以下为生命周期函数---------------

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The theme is applied before setContentView so the inflated layout picks up its
        // attributes.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_about);
        // 设置沉浸模式的布局，参数就是需要填充状态栏的布局
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // initViews must run after setContentView, because every findViewById call in it would
        // otherwise return null.
        initViews();
    }

}
