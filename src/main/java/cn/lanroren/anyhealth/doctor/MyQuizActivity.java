/*
 * Lets the user submit a new question with a chosen category. A nonzero PDID extra locks the
 * category dropdown, and the values 1 and 2 also preset its label. Otherwise the user picks from a
 * popup list whose rows map to questionType 1 and 2. Submitting checks that a category is chosen
 * and that the text is long enough, then posts method 2022 with the type, the optional DID and the
 * encoded text. On success submitted is set, the result is recorded with code 1, and the activity
 * finishes.
 */
package cn.lanroren.anyhealth.doctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.MyQuizAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQuizActivity extends BaseActivity {

    /**
     * Becomes true only after a successful submit. onSetResult reports it.
     */
    private boolean submitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_myquiz);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // setupDropDown runs first so dropList exists before bindListeners wires the popup to it.
        setupDropDown();
        initViews();
        bindListeners();
    }

    private PopupWindow dropPopup;
    private RelativeLayout dropLayout;
    private MyQuizAdapter adapter;
    private TextView titleView;
    private TextView dropContentView;
    private ImageView dropButton;
    private ImageView backImage;
    private EditText askEdit;
    private Button submitButton;
    private ListView dropList;
    private List<String> categories;
    private String doctorId;
    /**
     * Stays 0 until a category is chosen or preset. The dropdown maps row 0 to 1 and row 1 to 2.
     */
    private int questionType;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        dropContentView = (TextView) findViewById(R.id.tvDropContent);
        dropLayout = (RelativeLayout) findViewById(R.id.rlDropDown);
        dropButton = (ImageView) findViewById(R.id.ivDropBtn);
        backImage = (ImageView) findViewById(R.id.imgBack);
        submitButton = (Button) findViewById(R.id.btnQuiz);
        askEdit = (EditText) findViewById(R.id.etAskContent);

        titleView.setText(R.string.HQAS_quiz);
        // DID may be absent (null), in which case the request omits sDID.
        doctorId = getIntent().getStringExtra("DID");
        questionType = getIntent().getIntExtra("PDID", 0);
        if (questionType != 0) {
            if (questionType == 2) {
                dropContentView.setText(R.string.HQAS_Nutrition_Question);
                dropContentView.setTextColor(ContextCompat.getColor(this, R.color.font_Black));
            } else if (questionType == 1) {
                dropContentView.setText(R.string.HQAS_Healthy_Question);
                dropContentView.setTextColor(ContextCompat.getColor(this, R.color.font_Black));
            }
            // Consuming every touch keeps the click listener from firing, so a preset type cannot
            // be changed from the dropdown.
            dropButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;

                }
            });
        }
    }

    // 发起会话请求
    private void sendRequest(String method, String request, boolean isAsync) {
        if (isAsync) {
            DialogUtil.showProgressDialog(this, R.drawable.progress_circular, this.getResources().getString(R.string.Loading));
        }
        SFResonseListener listen = new SFResonseListener() {
            @Override
            protected void onFailure(String Message) {
                super.onFailure(Message);
                DialogUtil.removeDialog(MyQuizActivity.this);
                toast(Message);
            }

            @Override
            protected void onSuccess(Object jsonObj) {
                // The dialog is removed before the body is checked, on both success and failure.
                DialogUtil.removeDialog(MyQuizActivity.this);
                if (jsonObj != null) {
                    JSONObject json = (JSONObject) jsonObj;
                    try {
                        boolean result = json.getBoolean("Result");
                        if (result) {
                            toast("提交成功");
                            if (!submitted) {
                                submitted = true;
                            }
                            // The result is recorded before finish so the caller sees submitted as
                            // true.
                            onSetResult();
                            finish();
                        } else {
                            toast(json.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                }
            }
        };
        SFAccessQueue.getInstance().setOnTextCall(method, this, request, null, true, true, listen);
    }

    private void bindListeners() {
        // 返回
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes without calling onSetResult, so no result is set on this path.
                finish();
            }
        });

        // 问题类型下拉框
        dropButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is built on the first click and takes its width from dropLayout at
                // that moment. Later clicks toggle it.
                if (dropPopup == null) {
                    dropPopup = new PopupWindow(MyQuizActivity.this);
                    dropPopup.setContentView(dropList);
                    dropPopup.setWidth(dropLayout.getWidth());
                    dropPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    dropPopup.setOutsideTouchable(true);
                    dropPopup.setFocusable(true);
                    dropPopup.setTouchable(true);
                    dropPopup.showAsDropDown(dropLayout);
                } else if (dropPopup != null && dropPopup.isShowing()) {
                    dropPopup.dismiss();
                } else {
                    dropPopup.showAsDropDown(dropLayout);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean b = false;
                // The category counts as unchosen while the label still equals the select prompt.
                if (dropContentView.getText().equals(getResources().getString(R.string.HQAS_My_ask_select))) {
                    toast(R.string.HQAS_My_ask_describe);
                } else {
                    // A raw length of 10 or more passes at once. Shorter texts are re-measured
                    // with characters in U+4E00 to U+9FA5 counted double.
                    if (askEdit.getText().length() < 10) {
                        String txt = askEdit.getText().toString();
                        int len = 0;
                        // 汉字按两个字符计算
                        for (int i = 0; i < askEdit.getText().length(); i++) {
                            String s = txt.substring(i, i + 1);
                            Pattern regEx = Pattern.compile("[\u4e00-\u9fa5]");
                            Matcher matcher = regEx.matcher(s);
                            if (matcher.matches()) {
                                len += 2;
                            } else {
                                len += 1;
                            }
                        }
                        // For example, five such characters give len 10 and pass, nine ASCII
                        // characters give 9 and fail, and three of each give 9 and fail.
                        if (len < 10) {
                            toast(R.string.HQAS_My_ask_describecont);
                        } else {
                            b = true;
                        }
                    } else {
                        b = true;
                    }
                }
                // b is true only when a category is chosen and the weighted length is at least 10.
                if (b) {
                    String requestUrl;
                    // sDID is included only when a DID extra was given.
                    if(doctorId != null){
                        requestUrl = "method=2022&guid=" + getGUID()
                                + "&iVer=2&iPDID="
                                + questionType + "&sDID=" + doctorId + "&sTWNR="
                                + Uri.encode(askEdit.getText().toString());
                    }else{
                        requestUrl = "method=2022&guid=" + getGUID()
                                + "&iVer=2&iPDID="
                                + questionType + "&sTWNR="
                                + Uri.encode(askEdit.getText().toString());
                    }
                    sendRequest("2022", requestUrl, true);
                }
            }
        });
    }

    private void setupDropDown() {
        categories = new ArrayList<String>();
        // This order fixes the mapping in onItemClick: row 0 is the healthy question (type 1) and
        // row 1 is nutrition (type 2), matching the labels set in initViews.
        categories.add(getResources().getString(R.string.HQAS_Healthy_Question));
        categories.add(getResources().getString(R.string.HQAS_Nutrition_Question));

        dropList = new ListView(this);
        // When called from onCreate, adapter is still null, so the first branch runs.
        if (adapter == null) {
            adapter = new MyQuizAdapter(this, categories);
            dropList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        dropList.setVerticalScrollBarEnabled(false);
        dropList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Any position other than 0 maps to 2.
                if (position == 0) {
                    questionType = 1;
                } else {
                    questionType = 2;
                }
                // The label takes the chosen row's text, which also clears the select-prompt check
                // used on submit.
                dropContentView.setText(parent.getItemAtPosition(position).toString()
                        .trim());
                dropContentView.setTextColor(ContextCompat.getColor(MyQuizActivity.this, R.color.font_Black));
                dropPopup.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press records the result before the default handling runs.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports result code 1 with a boolean result extra equal to submitted.
     */
    public void onSetResult() {
        Intent intent = new Intent();
        if (submitted) {
            intent.putExtra("result", true);
        } else {
            intent.putExtra("result", false);
        }
        setResult(1, intent);
    }
}
