/*
 * Shows which paid services the user can use before sending a body-check request, using JSON
 * strings passed in the launching Intent. onCreate runs bindViews, then loadIntentData, then
 * refreshStatus, and that order is required: loadIntentData toggles layouts that bindViews looked
 * up, and refreshStatus reads the JSON objects that loadIntentData parsed. loadIntentData picks
 * one of two modes from the "FWLB" extra. Mode 1 covers a single archive-service row and mode 2
 * covers the read and age rows. The OK button sends request "3337", as an archive submission in
 * mode 1 or an application in mode 2, and on success moves to a follow-on screen and closes this
 * one.
 */
package cn.lanroren.anyhealth.modules.bodycheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.modules.AssessmentHistoryActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.anyhealth.web.YouZhanWebViewActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BodyCheckAskForActivity extends BaseActivity {

    /**
     * The checkbox and status views come in three groups: the gd row for mode 1 and the read and
     * age rows for mode 2. refreshStatus sets their enabled and checked state and their text.
     */
    private CheckBox gdCheckBox, readCheckBox, ageCheckBox;
    private TextView gdStatusText, readStatusText, ageStatusText;
    private TextView buyGdText, buyReadText, buyAgeText;
    private Button okButton;
    private LinearLayout gdLayout, pgLayout;

    /**
     * Only the objects for the current mode are parsed. gdJson is set in mode 1, readJson and
     * ageJson otherwise, and the others stay null.
     */
    private JSONObject gdJson, readJson, ageJson;
    private Intent intent;
    /**
     * Read from "FWLB" with a default of 1. loadIntentData treats any value other than 1 as the
     * two-row layout, but refreshStatus and the OK button act only on 1 and 2.
     */
    private int serviceType;
    /**
     * Taken from "SCID" in mode 1 only, with a default of 0, and sent as iSCID by submitArchive.
     */
    private int archiveId;

    private TextView titleText;
    private ImageView backImage;

    /**
     * One listener serves the back arrow, the three buy links and the OK button, and it branches
     * on the view id.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.imgBack){
                finish();
            }
            else if(v.getId()==R.id.txtBuyRead){
                // Each buy link opens the web view at the "URL" of its own JSON object and closes
                // this screen. The counts shown here are parsed once from the Intent and are never
                // refreshed.
                Intent intent=new Intent(BodyCheckAskForActivity.this, YouZhanWebViewActivity.class);
                intent.putExtra("url",readJson.optString("URL"));
                startActivity(intent);
                finish();
            }
            else if(v.getId()==R.id.txtBuyAge){
                Intent intent=new Intent(BodyCheckAskForActivity.this, YouZhanWebViewActivity.class);
                intent.putExtra("url",ageJson.optString("URL"));
                startActivity(intent);
                finish();
            }
            else if(v.getId()==R.id.txtBuyGD){
                Intent intent=new Intent(BodyCheckAskForActivity.this, YouZhanWebViewActivity.class);
                intent.putExtra("url",gdJson.optString("URL"));
                startActivity(intent);
                finish();
            }
            else if (v.getId() == R.id.btnOK) {
                // The gd checkbox is enabled and pre-checked only by the 3001 branch of
                // refreshStatus. If it is unchecked, a Balance above 0 (a missing Balance counts
                // as 0) gives the choose-service toast, and any other value gives the buy-service
                // toast.
                if(serviceType==1){
                    if(gdCheckBox.isChecked())
                        submitArchive();
                    else
                    {
                        if(gdJson.optInt("Balance",0)>0)
                        toast("请选择服务！");
                        else toast("请购买服务！");
                    }
                }
                else if(serviceType==2){
                    // At least one of the two boxes must be checked. submitApplication sends both
                    // states, so either box or both may be chosen.
                    if(ageCheckBox.isChecked()||readCheckBox.isChecked())
                        submitApplication();
                    else toast("请确认具有服务并已选择服务！");
                }
            }
        }
    };

    /**
     * This must run after bindViews because it changes the visibility of gdLayout and pgLayout. A
     * string that fails to parse is only logged, and the matching JSON field stays null.
     */
    private void loadIntentData() {
        intent = getIntent();
        serviceType = intent.getIntExtra("FWLB", 1);
        try {
            if (serviceType == 1) {
                gdLayout.setVisibility(View.VISIBLE);
                pgLayout.setVisibility(View.GONE);
                gdJson = new JSONObject(intent.getStringExtra("GDSF"));
                archiveId = intent.getIntExtra("SCID", 0);
            } else {
                gdLayout.setVisibility(View.GONE);
                pgLayout.setVisibility(View.VISIBLE);
                readJson = new JSONObject(intent.getStringExtra("JDFA"));
                ageJson = new JSONObject(intent.getStringExtra("PG61"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Only the back arrow, the buy links and OK get listeners. The checkboxes keep their default
     * toggle behaviour and are read when OK is pressed.
     */
    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.BodyCheck_AskFor);

        readStatusText = (TextView) findViewById(R.id.txtReadSYCS);
        ageStatusText = (TextView) findViewById(R.id.txtAgeSYCS);
        gdStatusText = (TextView) findViewById(R.id.txtGDSYCS);

        buyReadText = (TextView) findViewById(R.id.txtBuyRead);
        buyReadText.setOnClickListener(clickListener);
        buyAgeText = (TextView) findViewById(R.id.txtBuyAge);
        buyAgeText.setOnClickListener(clickListener);
        buyGdText = (TextView) findViewById(R.id.txtBuyGD);
        buyGdText.setOnClickListener(clickListener);

        okButton = (Button) findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);

        ageCheckBox = (CheckBox) findViewById(R.id.ckbAge);
        gdCheckBox = (CheckBox) findViewById(R.id.ckbGD);
        readCheckBox = (CheckBox) findViewById(R.id.ckbRead);

        gdLayout = (LinearLayout) findViewById(R.id.lLayoutSFFW1);
        pgLayout = (LinearLayout) findViewById(R.id.lLayoutSFFW2);
    }

    /**
     * Each row is set from its JSON object by ErrCode. For example, gdJson
     * {"ErrCode":3001,"Balance":2} shows "(剩余2次)", hides the buy link and enables and checks the
     * box. ErrCode 3002 shows zero remaining, shows the buy link and disables the box. Any other
     * code leaves the row as the layout set it.
     */
    private void refreshStatus() throws JSONException {
        if (serviceType == 1) {
            if (gdJson.optInt("ErrCode") ==3002) {
                gdStatusText.setText("(剩余0次)");
                buyGdText.setVisibility(View.VISIBLE);
                gdCheckBox.setEnabled(false);
            }
            else if(gdJson.optInt("ErrCode") ==3001){
                gdStatusText.setText("(剩余" + gdJson.optString("Balance") + "次)");
                buyGdText.setVisibility(View.GONE);
                gdCheckBox.setEnabled(true);
                gdCheckBox.setChecked(true);
            }
        } else if (serviceType == 2) {
            // In mode 2 a true "Result" comes first: it hides the buy link and enables the box,
            // but leaves the box unchecked and the count text unset. getBoolean throws if "Result"
            // is missing, and that ends the whole method, including the age row; onCreate catches
            // the exception.
            if (readJson.getBoolean("Result")) {
                buyReadText.setVisibility(View.GONE);
                readCheckBox.setEnabled(true);
            } else if (readJson.optInt("ErrCode") ==3002)
            {
                readStatusText.setText("(剩余0次)");
                buyReadText.setVisibility(View.VISIBLE);
                readCheckBox.setEnabled(false);
            }
            else if(readJson.optInt("ErrCode") ==3001)
            {
                readStatusText.setText("(剩余" + readJson.optString("Balance") + "次)");
                buyReadText.setVisibility(View.GONE);
                readCheckBox.setEnabled(true);
                readCheckBox.setChecked(true);
            }

            // The age row is worked out on its own, after the read row, with the same rules.
            if (ageJson.getBoolean("Result"))
            {
                buyAgeText.setVisibility(View.GONE);
                ageCheckBox.setEnabled(true);
            } else if (ageJson.optInt("ErrCode") ==3002)
            {
                ageStatusText.setText("(剩余0次)");
                buyAgeText.setVisibility(View.VISIBLE);
                ageCheckBox.setEnabled(false);
            }
            else if(ageJson.optInt("ErrCode") ==3001)
            {
                ageStatusText.setText("(剩余" + ageJson.optString("Balance") + "次)");
                buyAgeText.setVisibility(View.GONE);
                ageCheckBox.setEnabled(true);
                ageCheckBox.setChecked(true);
            }

        }
    }

    private void submitApplication(){
        // The checkbox states are joined into the query as text, for example
        // "method=3337&bPG61=true&bISJD=false&guid=…".
        SFAccessQueue.getInstance().setOnTextCall("3337", this, "method=3337&bPG61=" + ageCheckBox.isChecked() + "&bISJD=" + readCheckBox.isChecked() + "&guid=" + getGUID(), null,true, true,new SFResonseListener() {
            @Override
            protected void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                toast(errorMessage);
            }

            @Override
            protected void onSuccess(Object result) {
                if (result != null) {
                    try {
                        // A false Result shows the server's Message, and a null result shows a
                        // generic failure toast. A JSON error is only logged, so the user sees
                        // nothing and stays on this screen.
                        if(((JSONObject)result).getBoolean("Result"))
                        {
                            toast("申请成功！");
                            // If only the age box is checked, the app goes to the assessment
                            // history with PGLB "61". Any choice that includes the read box goes
                            // to BodyCheckReadActivity.
                            if(ageCheckBox.isChecked()&&!readCheckBox.isChecked())
                            {
                                Intent intent=new Intent(BodyCheckAskForActivity.this, AssessmentHistoryActivity.class);
                                intent.putExtra("PGLB","61");
                                intent.putExtra("PGMC","生理年龄评估历史");
                                startActivity(intent);
                            }
                            else gotoActivity(BodyCheckReadActivity.class);
                            finish();
                        }
                        else toast(((JSONObject)result).getString("Message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    toast("申请失败！");
                }
            }
        });
    }

    private void submitArchive() {
        // Uses the same request code as submitApplication but sends the archive id instead of
        // service flags. On success it opens the archive screen and closes this one.
        SFAccessQueue.getInstance().setOnTextCall("3337", this, "method=3337&iSCID=" + archiveId + "&guid=" + getGUID(), null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                toast(errorMessage);
            }

            @Override
            protected void onSuccess(Object result) {
                if (result != null) {
                    JSONObject resultJson = (JSONObject) result;

                    try {
                        if (resultJson.getBoolean("Result")) {
                            toast(R.string.Bodycheck_Success_DZH);

                            gotoActivity(BodyCheckArchiveActivity.class);
                            finish();
                        } else {
                            toast(resultJson.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    toast(R.string.Bodycheck_Error_DZH);
                }

            }
        });
    }


    /**
     * The theme is applied before setContentView so the layout is inflated with it. Status errors
     * are caught here, so a bad JSON object leaves the views only partly updated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bodycheckaskfor);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        bindViews();
        loadIntentData();
        try {
            refreshStatus();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
