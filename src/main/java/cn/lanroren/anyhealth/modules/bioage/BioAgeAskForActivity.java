/*
 * Shows whether the user may start a biological-age assessment and routes the OK button to match.
 * onCreate binds the views, reads the PG61 JSON from the launching intent, and sets the checkbox,
 * the remaining-count text and the button label from its Result and ErrCode. The click listener
 * later branches on that label: it either opens the assessment form or opens a purchase web page
 * using the URL field of the same JSON.
 */
package cn.lanroren.anyhealth.modules.bioage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.modules.AssessmentDataActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.anyhealth.web.YouZhanWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BioAgeAskForActivity extends BaseActivity {

    private TextView titleText; //标题

    private ImageView backButton;   //返回

    private CheckBox ageCheckBox;

    private Button okButton;

    private TextView remainingText;

    private Intent intent;

    private JSONObject resultJson;


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                //back
                finish();
            }else if(v.getId() == R.id.btnOK) {
                // The check compares the literal label text, so any change to the strings written
                // in applyPurchaseState must be matched here. If the label matches neither string,
                // the tap does nothing.
                if (okButton.getText().equals("确定")) {
                    if (ageCheckBox.isChecked()) {
                        Intent intent = new Intent(BioAgeAskForActivity.this, AssessmentDataActivity.class);
                        intent.putExtra("PGLB", 61);
                        intent.putExtra("PGMC", "综合生理年龄评估");
                        startActivity(intent);
                        finish();
                    } else {
                        toast("请选择服务！");
                    }
                } else if (okButton.getText().equals("购买")) {
                    Intent intent = new Intent(BioAgeAskForActivity.this, YouZhanWebViewActivity.class);
                    // resultJson is the object parsed in readIntentData, and its URL field gives
                    // the page to load.
                    intent.putExtra("url", resultJson.optString("URL"));
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    private void readIntentData(){
        intent = getIntent();
        try {
            // The extra must be a JSON object string; if parsing fails, resultJson stays null.
            resultJson = new JSONObject(intent.getStringExtra("PG61"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindViews(){
        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText =(TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.BodyCheck_AskFor);
        remainingText = (TextView)findViewById(R.id.txtAgeSYCS);

        okButton = (Button)findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);

        ageCheckBox = (CheckBox)findViewById(R.id.ckbAge);

    }

    private void applyPurchaseState() throws JSONException {

        // getBoolean throws JSONException when Result is absent or not a boolean. onCreate catches
        // and prints that exception, leaving the views as the layout defines them.
        if(resultJson.getBoolean("Result")){
            ageCheckBox.setEnabled(true);
        }else{
            // When Result is false and ErrCode is neither 3002 nor 3001, no view is changed.
            if(resultJson.optInt("ErrCode")== 3002) {   //未购买
                remainingText.setText("(剩余0次)");
                ageCheckBox.setEnabled(false);
                okButton.setText("购买");
            }
            // Balance is shown as given, so a Balance of 3 yields "(剩余3次)". The checkbox is
            // pre-ticked, so an OK tap proceeds straight away.
            if(resultJson.optInt("ErrCode")== 3001){   //显示剩余次数
                remainingText.setText("(剩余"+resultJson.optString("Balance")+"次)");
                okButton.setText("确定");
                ageCheckBox.setEnabled(true);
                ageCheckBox.setChecked(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_bioageaskfor);

        setImmerseLayout(findViewById(R.id.relTitleLay));

        // Views are bound before the purchase state is applied, because applyPurchaseState writes
        // to them.
        bindViews();

        readIntentData();

        try {
            applyPurchaseState();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
