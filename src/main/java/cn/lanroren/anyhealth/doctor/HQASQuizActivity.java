/*
 * Shows one question thread and lets the user add replies to it. On creation it reads the WTID and
 * WTZT extras, builds the list over two lists, items and dataList, and requests the first history
 * page with method 2025. Each successful page appends its entries, and while HasNext holds it
 * requests the next page using the DataKey from the last response. Sending a reply posts method
 * 2026 and, on success, appends the text locally with the current time. The replied flag goes into
 * the result set by onSetResult when the screen is left by the back image or a key press.
 */
package cn.lanroren.anyhealth.doctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.HQASQuizAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.HQASQuizData;
import cn.lanroren.anyhealth.model.HQASQuizDataItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HQASQuizActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        // The window is resized rather than panned when the keyboard shows, and the keyboard
        // starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_hqasquiz);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        Intent intent = this.getIntent();
        // Both extras default to 0 when absent. status must be read before initViews, which
        // compares it with 4.
        quizId = intent.getIntExtra("WTID", 0);
        status = intent.getIntExtra("WTZT", 0);
        // initViews must run before loadFirstPage because the response callback uses adapter and
        // listView.
        initViews();
        loadFirstPage();
        bindListeners();
    }

    private TextView titleView;
    private ListView listView;
    private EditText contentEdit;
    private Button consultButton;
    private ImageView backImage;

    private int quizId;
    private int status;
    /**
     * Set only after a successful reply and never cleared. onSetResult reports it.
     */
    private boolean replied = false;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.lvRFMy);
        contentEdit = (EditText) findViewById(R.id.etContent);
        consultButton = (Button) findViewById(R.id.btnConsult);
        backImage = (ImageView) findViewById(R.id.imgBack);
        quizLayout = (RelativeLayout) findViewById(R.id.rlQuiz);

        titleView.setText(R.string.HQAS_quiz);
        // For WTZT 4 the rlQuiz area is hidden, but the history still loads.
        if (status == 4) {
            quizLayout.setVisibility(View.GONE);
        }
        // The adapter is built over items and dataList. Later code changes these lists and then
        // calls notifyDataSetChanged.
        adapter = new HQASQuizAdapter(HQASQuizActivity.this, items, dataList);
        listView.setAdapter(adapter);
    }

    private HQASQuizAdapter adapter;
    private RelativeLayout quizLayout;
    /**
     * One row per message, in arrival order: the question first, then each history entry, then
     * replies sent from this screen.
     */
    private ArrayList<HQASQuizDataItem> items = new ArrayList<HQASQuizDataItem>();
    /**
     * Gets one summary entry each time a first page loads successfully.
     */
    private ArrayList<HQASQuizData> dataList = new ArrayList<HQASQuizData>();

    private void loadFirstPage() {
        // iDataKey=0 asks for the first page. Later pages pass the DataKey returned by the
        // previous response.
        requestUrl = "method=2025&guid=" + getGUID() + "&iVer=2&iWTID=" + quizId + "&iDataKey=0";
        loadHistory("2025", requestUrl, true, false);
    }

    /**
     * Holds the most recently parsed page, and its DataKey drives the next request.
     */
    private HQASQuizData quizData;
    private HQASQuizDataItem quizItem;
    /**
     * Overwritten by both the first-page load and each reply click.
     */
    private String requestUrl;

    // 查询历史记录
    private void loadHistory(String method, String request,
                             boolean isAsync, final boolean isNext) {
        // Each call shows its own progress dialog when isAsync is set. isNext separates the first
        // page, which also adds the question row, from follow-up pages.
        if (isAsync) {
            DialogUtil.showProgressDialog(this,
                    R.drawable.progress_circular, this.getResources()
                            .getString(R.string.Loading));
        }
        SFResonseListener listen = new SFResonseListener() {
            @Override
            protected void onFailure(String Message) {
                super.onFailure(Message);
                DialogUtil.removeDialog(HQASQuizActivity.this);
                toast(Message);
            }

            @Override
            protected void onSuccess(Object jsonObj) {
                // The dialog is removed before parsing, so it goes away even when the body fails
                // to parse.
                DialogUtil.removeDialog(HQASQuizActivity.this);
                if (jsonObj != null) {
                    JSONObject json = (JSONObject) jsonObj;
                    try {
                        // A missing Result, Value or HasNext key throws JSONException and ends in
                        // the Load_Error toast.
                        boolean result = json.getBoolean("Result");
                        if (result) {
                            // HasNext is read only when Value has entries. An empty page ends
                            // the paging.
                            if (json.getJSONArray("Value").length() > 0) {
                                hasNext = json.getBoolean("HasNext");
                            } else {
                                hasNext = false;
                            }
                            Gson gson = new Gson();
                            // The whole response is mapped onto HQASQuizData, so the page's Value
                            // entries and its question fields come from one object.
                            quizData = gson.fromJson(jsonObj.toString(),
                                    HQASQuizData.class);
                            // Only the first page adds the question row (KHZW true) and the
                            // summary copy in dataList. Follow-up pages only append their Value
                            // entries.
                            if (!isNext) {
                                quizItem = new HQASQuizDataItem();
                                quizItem.HFNR = quizData.TWNR;
                                quizItem.HFSJ = quizData.TWSJ;
                                quizItem.KHZW = true;
                                items.add(quizItem);

                                HQASQuizData data = new HQASQuizData();
                                data.TWSJ = quizData.TWSJ;
                                data.KHNC = quizData.KHNC;
                                data.TWNR = quizData.TWNR;
                                data.UPHOTO = quizData.UPHOTO;
                                data.WTZT = quizData.WTZT;
                                data.YHXM = quizData.YHXM;
                                data.DPHOTO = quizData.DPHOTO;
                                dataList.add(data);
                            }
                            for (int i = 0; i < quizData.Value.size(); i++) {
                                quizItem = new HQASQuizDataItem();
                                quizItem.HFNR = quizData.Value.get(i).HFNR;
                                quizItem.HFSJ = quizData.Value.get(i).HFSJ;
                                quizItem.KHZW = quizData.Value.get(i).KHZW;
                                items.add(quizItem);
                            }
                            // The next page is requested before this page is shown. For example,
                            // HasNext true with DataKey 20 leads to a request with iDataKey=20.
                            // The chain stops at a page with HasNext false or with no Value
                            // entries.
                            if (hasNext) {
                                String nextUrl = "method=2025&guid=" + getGUID() + "&iVer=2&iWTID=" + quizId
                                        + "&iDataKey=" + quizData.DataKey;
                                loadHistory("2025", nextUrl, true, true);
                            }
                            adapter.notifyDataSetChanged();
                            // Selecting position items.size() scrolls the list to its last row.
                            listView.setSelection(items.size());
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
        SFAccessQueue.getInstance().setOnTextCall(method, this, request,
                null, true, true, listen);
    }

    private boolean hasNext = false;

    /**
     * Sends one reply. On success the reply is shown locally instead of reloading the history.
     */
    private void sendRequest(String method, String request, boolean isAsync) {
        if (isAsync) {
            DialogUtil.showProgressDialog(this,
                    R.drawable.progress_circular, this.getResources()
                            .getString(R.string.Loading));
        }
        SFResonseListener listen = new SFResonseListener() {
            @Override
            protected void onFailure(String Message) {
                super.onFailure(Message);
                DialogUtil.removeDialog(HQASQuizActivity.this);
                toast(Message);
            }

            @Override
            protected void onSuccess(Object jsonObj) {
                DialogUtil.removeDialog(HQASQuizActivity.this);
                if (jsonObj != null) {
                    JSONObject json = (JSONObject) jsonObj;
                    try {
                        boolean result = json.getBoolean("Result");
                        if (result) {
                            SimpleDateFormat df = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            String date = df.format(new Date());
                            quizItem = new HQASQuizDataItem();
                            // The row text is read from the edit box when the response arrives,
                            // then trimmed. It must be read before the box is cleared below.
                            quizItem.HFNR = contentEdit.getText().toString()
                                    .trim();
                            quizItem.HFSJ = date;
                            quizItem.KHZW = true;
                            items.add(quizItem);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(items.size());

                            contentEdit.setText("");
                            if (!replied) {
                                replied = true;
                            }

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
        SFAccessQueue.getInstance().setOnTextCall(method, this, request,
                null, true, true, listen);

    }

    private InputMethodManager inputMethodManager = null;

    private void bindListeners() {
        consultButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty box is rejected, so a text of only spaces passes this check.
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    toast("问题描述不能为空");
                } else {
                    // Uri.encode keeps characters such as & or = in the reply from breaking the
                    // query string.
                    requestUrl = "method=2026&guid=" + getGUID()
                            + "&iVer=2&iWTID="
                            + quizId + "&sHFNR="
                            + Uri.encode(contentEdit.getText().toString());
                    sendRequest("2026", requestUrl, true);
                    // The keyboard is hidden as soon as the request is queued, without waiting for
                    // the response.
                    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result must be set before finish so the caller receives it.
                onSetResult();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, not only back, records the result before the default handling runs.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports result code 2 with a boolean result extra equal to replied.
     */
    public void onSetResult() {
        Intent intent = new Intent();
        if (replied) {
            intent.putExtra("result", true);
        } else {
            intent.putExtra("result", false);
        }
        setResult(2, intent);
    }
}
