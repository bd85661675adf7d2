/*
 * Loads a central obesity assessment by sending two chained commands in one request. It shows the
 * result as a body-shape picture, three scaled bars for the HEI, WAI and HIP values, a conclusion
 * text and a shape label. onCreate sets the layout, binds the views in initViews and then calls
 * loadReport, whose success callback writes to those views and keeps the second reply in report.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CentralObesityActivity extends BaseActivity {
    private View barView;
    private TextView heightBar,waistBar,hipBar,conclusionText,fatTypeText;
    private ImageView bodyImage;

    /**
     * Set from the second element of the reply; the bar runnable posted in the success callback
     * reads it later.
     */
    private JSONObject report = null;

    private void loadReport(){
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        // The second request takes its LSID from the result of the first one.
        String strCmd = "method=3312&iPGLB=2" + "&iCLBZ=3&guid=" + getGUID()+"\r\n";
        // The two commands are separated by "\r\n" and sent in a single call, and the reply is
        // read as a JSONArray holding one object per command in this order.
        strCmd+="method=3314" + "&guid=" + getGUID() + "&iLSID={$0.Value[PGLB==2].LSID}";
        SFAccessQueue.getInstance().setOnTextCall("", getBaseContext(), strCmd, null,true,true, new SFResonseListener() {
            @Override
            protected void onFailure(String strMsg) {
                // The base listener's onFailure runs first, then the dialog is removed and the
                // message is shown as a toast.
                super.onFailure(strMsg);
                DialogUtil.removeDialog(CentralObesityActivity.this);
                toast(strMsg);
            }

            @Override
            protected void onSuccess(Object results) {
                DialogUtil.removeDialog(CentralObesityActivity.this);
                if (results != null){
                    JSONArray jsonArray = (JSONArray)results;
                    try {
                        // Both Result flags must be true; otherwise nothing on screen changes and
                        // only the progress dialog is removed.
                        if (jsonArray.getJSONObject(0).getBoolean("Result") && jsonArray.getJSONObject(1).getBoolean("Result")){
                            try {
                                report = jsonArray.getJSONObject(1);
                                // KHXB picks the image set (1 or 2) and FG picks one of three
                                // images within it; any other KHXB or FG value leaves the body
                                // image unchanged. A JSONException here is only printed, and the
                                // bars and texts below are still filled.
                                switch (report.optJSONObject("REPORT").getInt("KHXB")){
                                    case 1:
                                        if (report.getJSONObject("REPORT").getString("FG").equals("匀称型")){
                                            bodyImage.setImageResource(R.mipmap.body_1);
                                        }else if (report.getJSONObject("REPORT").getString("FG").equals("梨型")){
                                            bodyImage.setImageResource(R.mipmap.body_3);
                                        }else if(report.getJSONObject("REPORT").getString("FG").equals("苹果型")){
                                            bodyImage.setImageResource(R.mipmap.body_5);
                                        }
                                        break;
                                    case 2:
                                        if (report.getJSONObject("REPORT").getString("FG").equals("匀称型")){
                                            bodyImage.setImageResource(R.mipmap.body_2);
                                        }else if (report.getJSONObject("REPORT").getString("FG").equals("梨型")){
                                            bodyImage.setImageResource(R.mipmap.body_4);
                                        }else if(report.getJSONObject("REPORT").getString("FG").equals("苹果型")){
                                            bodyImage.setImageResource(R.mipmap.body_6);
                                        }
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                                // The width is read in a runnable posted to barView, so it is
                                // measured on a later UI-thread pass once the view has been laid
                                // out. optInt returns 0 for a missing value, which gives a
                                // zero-width bar labelled 0.
                                barView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int iBarWidth = barView.getWidth();
                                        setBarWidth(iBarWidth,heightBar,report.optJSONObject("REPORT").optInt("HEI"));
                                        setBarWidth(iBarWidth,waistBar,report.optJSONObject("REPORT").optInt("WAI"));
                                        setBarWidth(iBarWidth,hipBar,report.optJSONObject("REPORT").optInt("HIP"));
                                    }
                                });
                            // optString gives an empty string for a missing key, so the shape
                            // label would then show only the suffix.
                            conclusionText.setText(report.optJSONObject("REPORT").optString("PGJL_Text"));
                            fatTypeText.setText(report.optJSONObject("REPORT").optString("FG") + "身材");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Scales the bar to value/200 of the full width, capped at the full width.
    private void setBarWidth(int iBarWidth,View view,int iTxtWidth){
        // Example: with a 400-pixel bar area, a value of 150 gives 150 / 200.0 × 400 = 300 pixels,
        // while 250 reaches the cap and gets all 400. The view must be a TextView because the raw
        // value is written as its text.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (iTxtWidth < 200){
            layoutParams.width = (int) (iTxtWidth/200.0 * iBarWidth);
            view.setLayoutParams(layoutParams);
        }else {
            layoutParams.width = iBarWidth;
            view.setLayoutParams(layoutParams);
        }
        ((TextView)view).setText(String.valueOf(iTxtWidth));
    }

    /**
     * Must run before loadReport, since the success callback writes into these fields.
     */
    private void initViews(){
        ((TextView)findViewById(R.id.txtTitle)).setText(R.string.pg_central_obesity);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        heightBar = (TextView) findViewById(R.id.txtHeightBar);
        waistBar = (TextView) findViewById(R.id.txtWaiBar);
        hipBar = (TextView) findViewById(R.id.txtHipBar);
        barView = findViewById(R.id.viewBar);
        conclusionText = (TextView) findViewById(R.id.txtCentralObesityPGJG);
        fatTypeText = (TextView) findViewById(R.id.txtCentralObesityFG);
        bodyImage = (ImageView) findViewById(R.id.imgBody);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_central_obesity);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        loadReport();
    }
}
