/*
 * Landing screen for the biological-age assessment, offering three actions: back, open the
 * assessment history, and start an assessment. Starting does not open the form directly;
 * checkBioAge first queries the server through SFAccessQueue with method 3336 and the user's GUID,
 * and the reply decides the next screen. A PG61 entry whose Result is true opens
 * AssessmentDataActivity. Otherwise the PG61 object is forwarded as a string to
 * BioAgeAskForActivity, which reads it to show the purchase state.
 */
package cn.lanroren.anyhealth.modules.bioage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.modules.AssessmentDataActivity;
import cn.lanroren.anyhealth.modules.AssessmentHistoryActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BioAgePartActivity extends BaseActivity {

    private ImageView backButton; //返回

    private TextView titleText; //标题

    private TextView historyText; //历史

    private Button okButton;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                //back
                finish();
            }else if(v.getId() == R.id.txtContent){
                Intent intent = new Intent(BioAgePartActivity.this,AssessmentHistoryActivity.class);
                // PGLB is put here as the String "61", whereas the assessment launch below puts
                // the int 61, so the two extras differ in type.
                intent.putExtra("PGLB","61");
                intent.putExtra("PGMC","生理年龄评估历史");
                startActivity(intent);
            }else if(v.getId() == R.id.btnOK){
                checkBioAge();
            }
        }
    };

    private void bindViews(){
        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        historyText = (TextView)findViewById(R.id.txtContent);
        historyText.setText(R.string.Bioage_History);
        historyText.setOnClickListener(clickListener);
        titleText = (TextView)findViewById(R.id.txtTitle);
        titleText.setText(R.string.BioAge_Assessment);
        okButton = (Button)findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);
    }

    //检查存不存在
    private void checkBioAge(){
        // The request text is built as method=3336&guid= followed by the GUID, and the outcome is
        // handled in the listener below.
        SFAccessQueue.getInstance().setOnTextCall("3336", this, "method=" +
                "3336" + "&guid=" +
        getGUID(), null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                toast(error);
            }

            @Override
            protected void onSuccess(Object data) {
                // A null reply is ignored without any message.
                if (data != null) {
                    try {
                        // Two Result flags are checked. The outer one decides whether the reply's
                        // Message is toasted instead; the inner one, inside PG61, chooses between
                        // the form and the ask-for screen.
                        if(((JSONObject)data).getBoolean("Result")){
                            JSONObject jsonObject = ((JSONObject)data).getJSONObject("PG61");
                            if(jsonObject.getBoolean("Result")){
                                Intent intent = new Intent(BioAgePartActivity.this,AssessmentDataActivity.class);
                                intent.putExtra("PGLB",61);
                                intent.putExtra("PGMC","综合生理年龄评估");
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(BioAgePartActivity.this,BioAgeAskForActivity.class);
                                // The whole PG61 object travels as its JSON text, including the
                                // Result, ErrCode, Balance and URL fields that
                                // BioAgeAskForActivity reads.
                                intent.putExtra("PG61",jsonObject.toString());
                                startActivity(intent);
                            }
                        }else{
                            toast(((JSONObject)data).getString("Message"));
                        }

                    } catch (JSONException e) {
                        // A missing key or a wrong type in the reply is only printed, so the tap
                        // then has no visible effect.
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_bioagepart);

        setImmerseLayout(findViewById(R.id.relTitleLay));

        // No request is made on create; the server is queried only when the OK button is tapped.
        bindViews();
    }
}
