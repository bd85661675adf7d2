/*
 * Shown when a VIP plan is not active. The VipType extra chooses the diet screen (11 or 12) or the
 * exercise screen (21 or 22) for the title and icon. 11 and 21 show the MS_VIP text, while 12 and
 * 22 show WEI_VIP. The open button loads the URL extra in a web view, and the plan button opens
 * diet history or task history depending on the same type. Any other type keeps the layout's own
 * title, icon and text, and the plan button then does nothing.
 */
package cn.lanroren.anyhealth.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.anyhealth.web.YouZhanWebViewActivity;

/**
 * 未开通界面
 */
public class OpenServiceActivity extends BaseActivity {
    private TextView titleView;
    private TextView contentView;
    private ImageView backView;
    private ImageView typeIcon;
    private Intent intent;

    private int vipType;
    private String url;

    private Button openWebButton;
    private Button planButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_open_service);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        intent = getIntent();
        // A missing VipType defaults to 12, which means the diet title with the WEI_VIP text.
        vipType = intent.getIntExtra("VipType", 12);
        url = intent.getStringExtra("URL");
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backView = (ImageView) findViewById(R.id.imgBack);
        backView.setOnClickListener(clickListener);
        typeIcon = (ImageView) findViewById(R.id.imgType);
        titleView = (TextView) findViewById(R.id.txtTitle);
        planButton = (Button) findViewById(R.id.btnOpe);
        // The plan button's label is set here from code rather than from the layout.
        planButton.setText(R.string.TJLS);
        planButton.setOnClickListener(clickListener);
        contentView = (TextView) findViewById(R.id.txtContent);
        // Types 11 and 12 choose the diet screen, types 21 and 22 the exercise screen; the inner
        // checks then pick the text.
        if (vipType == 11 || vipType == 12) {
            titleView.setText(R.string.vip_diet);
            typeIcon.setBackgroundResource(R.mipmap.icon_foodplan);
            if (vipType == 11) {
                contentView.setText(R.string.MS_VIP);
            } else if (vipType == 12) {
                contentView.setText(R.string.WEI_VIP);
            }
        } else if (vipType == 21 || vipType == 22) {
            titleView.setText(R.string.vip_exercise);
            typeIcon.setBackgroundResource(R.mipmap.icon_sportplan);
            if (vipType == 21) {
                contentView.setText(R.string.MS_VIP);
            } else if (vipType == 22) {
                contentView.setText(R.string.WEI_VIP);
            }
        }
        openWebButton = (Button) findViewById(R.id.btnOpen);
        openWebButton.setOnClickListener(clickListener);
    }

    /**
     * 按钮监听方法
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.btnOpen) {
                Intent wIntent = new Intent(OpenServiceActivity.this, YouZhanWebViewActivity.class);
                // The URL is passed on exactly as received, which is null when the launching
                // intent had no "URL" extra.
                wIntent.putExtra("url", url);
                startActivity(wIntent);
            } else if (v.getId() == R.id.btnOpe) {
                if (vipType == 11 || vipType == 12) {
                    gotoActivity(DietProgrammehistoryActivity.class);
                } else if (vipType == 21 || vipType == 22) {
                    Intent intent = new Intent(OpenServiceActivity.this, TaskHistoryActivity.class);
                    // Exercise types open task history with OutDate set to true.
                    intent.putExtra("OutDate", true);
                    startActivity(intent);
                }
            }
        }
    };

}
