/*
 * Shows the user's weight assessment and advice list. On creation it sends one payload of three
 * calls (3312, 3314, 3324) under a progress dialog. Call 3314 takes its id from an expression that
 * refers to call 0's result. If call 0 succeeds, a successful call 1 recolours the header and
 * content area by assessment level. A successful call 2 supplies advice text, which is split into
 * lines, each inflated as its own row.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class PromoteAdviceActivity extends BaseActivity {
    private TextView adviceText;
    private TextView levelText;
    private ImageView suggestImage;
    private RelativeLayout titleLayout;
    private LinearLayout contentLayout;
    private LinearLayout rootLayout;
    /**
     * Set in onCreate before loadData runs; showAdvice depends on it.
     */
    private LayoutInflater inflater;

    private void initViews(){ //获取控件、设置文本
        TextView titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.promote_suggest);
        //返回键
        ImageView backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        contentLayout = (LinearLayout) findViewById(R.id.linearL_Content);
        suggestImage = (ImageView) findViewById(R.id.imgPGJL);
        adviceText = (TextView) findViewById(R.id.txtPGGY);
        levelText = (TextView) findViewById(R.id.txtPGJL);
        rootLayout = (LinearLayout) findViewById(R.id.linearL_root);
    }

    /**
     * 填充建议
     * @param data
     */
    private void showAdvice(String data){ //回车符 \r\n,\n,\r
        // Normalises CRLF and lone CR to LF before splitting, so "a\r\nb\rc" gives three rows. An
        // empty string gives one blank row, and trailing line breaks add no rows.
        String [] list = data.replace("\r\n","\n").replace("\r","\n").split("\n");
        for (int i=0;i<list.length;i++){
            View view = inflater.inflate(R.layout.item_cjjy,null);
            TextView txtCJJY = (TextView) view.findViewById(R.id.txtCJJY);
            txtCJJY.setText(list[i]);
            // Rows are appended to rootLayout without clearing it, so a second call would add rows
            // after the earlier ones.
            rootLayout.addView(view);
        }
    }

    /**
     * 设置体重评估结果
     * @param REPORT
     */
    private void showAssessment(JSONObject REPORT){
        // Receives the whole 3314 reply and reads the level from its nested REPORT object. A
        // missing PGJL reads as 0 and falls into this below-2 (偏瘦) branch.
        if (REPORT.optJSONObject("REPORT").optInt("PGJL") < 2){ //偏瘦
            titleLayout.setBackgroundResource(R.color.bg_DarkOrange);
            contentLayout.setBackgroundResource(R.color.bg_DarkOrange);
            suggestImage.setBackgroundResource(R.mipmap.icon_suggest_warn);
            adviceText.setText("您的体重较轻"); //添加评估结果
            levelText.setText("偏瘦"); //添加评估结果
            levelText.setTextColor(ContextCompat.getColor(this,R.color.font_DarkOrange));
        } else if (REPORT.optJSONObject("REPORT").optInt("PGJL") == 2){ //正常
            titleLayout.setBackgroundResource(R.color.bg_LimeGreen);
            contentLayout.setBackgroundResource(R.color.bg_LimeGreen);
            suggestImage.setBackgroundResource(R.mipmap.icon_suggest_normal);
            adviceText.setText("您的体重正常"); //添加评估结果
            levelText.setText("正常"); //添加评估结果
            levelText.setTextColor(ContextCompat.getColor(this,R.color.font_LimeGreen));
        } else if (REPORT.optJSONObject("REPORT").optInt("PGJL") > 2){ //偏胖
            titleLayout.setBackgroundResource(R.color.bg_DarkOrange);
            contentLayout.setBackgroundResource(R.color.bg_DarkOrange);
            suggestImage.setBackgroundResource(R.mipmap.icon_suggest_warn);
            adviceText.setText("您的体重已超标"); //添加评估结果
            levelText.setText("偏胖"); //添加评估结果
            levelText.setTextColor(ContextCompat.getColor(this,R.color.font_DarkOrange));
        }
    }

    private void loadData(){ //加载数据
        // Both callbacks remove this dialog, so it closes on success, failure or a null reply.
        DialogUtil.showProgressDialog(this,R.drawable.progress_circular,getResources().getString(R.string.Loading));
        //0. 3312 最终建议前置请求条件    3314 最终建议     3324 获取推荐控制目标
        StringBuilder sb = new StringBuilder();
        // The second call's iLSID is the expression {$0.Value[PGLB==1].LSID}, which names call 0's
        // result rather than a literal id. Call 3324 asks for assessment categories 1 and 2.
        String content = sb.append("method=3312&iPGLB=1&iCLBZ=3&guid=").append(getGUID())
                .append("\r\nmethod=3314&guid=").append(getGUID()).append("&iLSID={$0.Value[PGLB==1].LSID}")
                .append("\r\nmethod=3324&aiPGLB=1,2&guid=").append(getGUID()).toString();
        SFAccessQueue.getInstance().setOnTextCall("",getBaseContext(),content,null,true,true,new SFResonseListener(){
            @Override
            protected void onFailure(String Result) {
                super.onFailure(Result);
                DialogUtil.removeDialog(PromoteAdviceActivity.this);
                toast(Result);
            }

            @Override
            protected void onSuccess(Object obj) {
                DialogUtil.removeDialog(PromoteAdviceActivity.this);
                if (obj == null){
                    return;
                }
                // Array positions follow request order: 0 is 3312, 1 is 3314, 2 is 3324.
                JSONArray jsonArray = (JSONArray)obj; //0==PGZT 1==PGJL 2 == YJNR
                try {
                    JSONObject jsonPGZT = jsonArray.getJSONObject(0);//  method 3312
                    // If the 3312 precondition fails, neither the assessment nor the advice is
                    // shown, and no message appears.
                    if (jsonPGZT.getBoolean("Result")){
                        //评估结果
                        JSONObject jsonPGJL = jsonArray.getJSONObject(1);//    method 3314
                        if (jsonPGJL.getBoolean("Result")){
                            showAssessment(jsonPGJL);
                        }
                        //评估建议 每个换行显示一个建议（有图标）
                        JSONObject jsonPGJY = jsonArray.getJSONObject(2);//    method 3324
                        if (jsonPGJY.getBoolean("Result")){
                            // A missing YJNR yields "", which still produces one blank advice row.
                            showAdvice((jsonArray.getJSONObject(2)).getJSONObject("Value").optString("YJNR",""));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_promote_advice);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // Obtained before initViews and loadData, because showAdvice inflates rows with it.
        inflater = getLayoutInflater();
        initViews();
        loadData();
    }
}
