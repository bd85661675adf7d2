/*
 * Entry screen for MS: the back image closes it, and the btnZWZD button starts the assessment in
 * HASDataActivity with PGMC set to the MS string and PGLB 7. MSModule opens it when the server
 * reports no stored LSID.
 */
package cn.lanroren.anyhealth.modules.ms_mg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.modules.HASDataActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;

public class MSFristActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private Button startButton;

    private void initViews(){
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.MS_mg);

        startButton = (Button)findViewById(R.id.btnZWZD);
        startButton.setOnClickListener(clickListener);
    }

    /**
     * Unlike the repeat path in MSActivity, starting the assessment here does not finish this
     * screen, so it stays on the back stack.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.imgBack:
                    finish();
                    break;
                case R.id.btnZWZD:
                    final Intent intent = new Intent(MSFristActivity.this, HASDataActivity.class);
                    intent.putExtra("PGMC", getString(R.string.MS));
                    // PGLB 7 is the same category that MSModule queries with iPGLB=7.
                    intent.putExtra("PGLB",7);
                    startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_ms_frist);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
    }
}
