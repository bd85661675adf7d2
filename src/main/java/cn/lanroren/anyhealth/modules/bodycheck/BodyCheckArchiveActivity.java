/*
 * Lists the user's body-check reports one page at a time from a remote service and lets the user
 * request an interpretation of them. loadRecords appends each page to the records list that the
 * adapter displays, and uses records.size() as the next start offset. The ask button checks that
 * reports exist and that module "4" is present, then calls checkAskFor. Request 3336 decides the
 * next step: if both sub-results pass, confirmReadAndAge (request 3337) runs; otherwise
 * BodyCheckAskForActivity opens. loadArchiveCount shows a banner when reports are still being
 * archived. A footer pull loads the next page, while a header pull only ends the refresh.
 */
package cn.lanroren.anyhealth.modules.bodycheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.BCheckAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.anyhealth.web.BCWebViewActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFUrlUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyCheckArchiveActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private ImageView backImage;
    private TextView titleText;
    private ListView listView;
    private LinearLayout emptyLayout;

    private List<HashMap<String, String>> records;
    private BCheckAdapter adapter;

    private PullToRefreshView refreshView;

    private ImageView closeTipImage;
    private FrameLayout tipLayout;
    private TextView tipText;

    private Button askButton;

    /**
     * Rows requested per loadRecords call. For example, after two full pages records.size() is 20,
     * so the third request starts at row 20 and asks for up to 10 rows.
     */
    private final int pageSize = 10;

    /**
     * The empty-records check runs before any module or network step, so request 3336 is never
     * sent while no report is loaded, including before the first page arrives.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.imgBack)
                BodyCheckArchiveActivity.this.finish();
            else if (v.getId() == R.id.imgCloseTip)
                tipLayout.setVisibility(View.GONE);
            else if (v.getId() == R.id.btnAskFor)
                if (records.size() == 0)
                    toast("没有可以解读的体检报告");
                else
                    if (!DataHelper.hasOneModule(BodyCheckArchiveActivity.this, "4")) {
                        //显示提示界面
                        DialogUtil.showAlertDialog(
                                BodyCheckArchiveActivity.this,
                                R.mipmap.ic_launcher,
                                getResources().getString(R.string.app_name),
                                "即将为您添加生理健康模块",
                                false,
                                true,
                                false,
                                new AlertDialogFragment.DialogOnClickListener() {
                                    // Cancelling adds no module and skips checkAskFor.
                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onPositiveClick() {
                                        //增加模块
                                        HashMap<String, String> newModule = new HashMap<>();
                                        newModule.put("GNID", "4");
                                        newModule.put("GNFL", "评估测试");
                                        newModule.put("GKEY", "bioage");
                                        newModule.put("GNMC", "生理年龄评估");
                                        newModule.put("ICON", "66E0BA20NLOOBBX8S84S4N0XMDG0P0DP");
                                        newModule.put("GNCS", "");
                                        newModule.put("GXCS", "");
                                        newModule.put("MRXS", "0");
                                        newModule.put("XYYZ", "1");
                                        newModule.put("SORT", "100");
                                        if (DataHelper.addModule(BodyCheckArchiveActivity.this, newModule))
                                            checkAskFor();
                                    }
                                }
                        );
                    } else
                        checkAskFor();
        }
    };

    /**
     * 判断是否可以申请解度，还是直接解读体检报告
     */
    private void checkAskFor() {
        // Request 3336 is keyed by the user's GUID. Its JSON reply carries an overall Result plus
        // two sub-objects, PG61 and JDFA, each with its own boolean.
        SFAccessQueue.getInstance().setOnTextCall(
                "3336",
                BodyCheckArchiveActivity.this,
                "method=3336&guid=" + getGUID(),
                null,
                true, true,
                new SFResonseListener() {

                    @Override
                    protected void onFailure(String errorInfo) {
                        // The base listener's handling runs first, then the error text is shown to
                        // the user.
                        super.onFailure(errorInfo);
                        toast(errorInfo);
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        if (obj != null) {
                            try {
                                // If the outer Result is false, only the server Message is shown.
                                // The check reads PG61's "Result" and JDFA's lowercase "result".
                                // Any missing key throws a JSONException, which is only printed,
                                // so the user sees nothing.
                                if (((JSONObject) obj).getBoolean("Result")) {
                                    JSONObject PGJson = ((JSONObject) obj).getJSONObject("PG61");
                                    JSONObject JDJson = ((JSONObject) obj).getJSONObject("JDFA");
                                    if (PGJson.getBoolean("Result") && JDJson.getBoolean("result"))
                                        confirmReadAndAge();
                                    else {
                                        // When either check fails, both sub-objects are sent on as
                                        // JSON text, together with FWLB = 2, so the ask-for screen
                                        // can parse them.
                                        Intent intent = new Intent(BodyCheckArchiveActivity.this, BodyCheckAskForActivity.class);
                                        intent.putExtra("PG61", PGJson.toString());
                                        intent.putExtra("JDFA", JDJson.toString());
                                        intent.putExtra("FWLB", 2);
                                        startActivity(intent);
                                    }
                                } else
                                    toast(((JSONObject) obj).getString("Message"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 直接解读体检报告
     */
    private void confirmReadAndAge() {
        // Request 3337 is sent with both bPG61 and bISJD set to true. It runs only after 3336
        // reported that both checks passed.
        SFAccessQueue.getInstance().setOnTextCall(
                "3337",
                BodyCheckArchiveActivity.this,
                "method=3337&bPG61=true&bISJD=true&guid=" + getGUID(),
                null,
                true, true,
                new SFResonseListener() {
                    @Override
                    protected void onFailure(String errorInfo) {
                        super.onFailure(errorInfo);
                        toast(errorInfo);
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        if (obj != null) {
                            try {
                                if (((JSONObject) obj).getBoolean("Result")) {
                                    toast(R.string.BodyCheck_AskFor_ReadAndAge_Success);
                                    //跳转到我的解读
                                    gotoActivity(BodyCheckReadActivity.class);
                                    // This screen is finished after starting the read screen, so
                                    // Back from there does not return here.
                                    finish();
                                } else
                                    toast(R.string.BodyCheck_AskFor_ReadAndAge_Erroy);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 加载报告
     */
    private void loadRecords() {
        // The progress dialog is removed on failure and at the end of onSuccess. That covers a
        // null reply and a JSON error, so the spinner never stays up after a response.
        DialogUtil.showProgressDialog(
                this,
                R.drawable.progress_circular,
                getResources().getString(R.string.Loading)
        );
        SFAccessQueue.getInstance().setOnTextCall(
                "2086",
                BodyCheckArchiveActivity.this,
                "method=2086&startRowIndex=" + records.size() + "&maximumRows=" + pageSize + "&guid=" + getGUID(),
                null,
                true, true,
                new SFResonseListener() {
                    @Override
                    protected void onFailure(String errorInfo) {
                        // A failure only closes the dialog; no message is shown and no rows
                        // change.
                        DialogUtil.removeDialog(BodyCheckArchiveActivity.this);
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        if (obj != null) {
                            JSONObject object = (JSONObject) obj;
                            try {
                                if (object.getBoolean("Result")) {
                                    JSONArray array = object.getJSONArray("Value");
                                    // An empty or absent page adds nothing. Further footer pulls
                                    // then resend the same offset.
                                    if ((array != null) && (array.length() > 0))
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject record = array.getJSONObject(i);
                                            HashMap<String, String> data = new HashMap<String, String>();
                                            // IconID stores a drawable resource id as text for the
                                            // adapter. BGLY falls back to "" when absent. A
                                            // missing TJID, BGMC or BGRQ throws, which stops the
                                            // rest of the page but keeps the rows already
                                            // appended.
                                            data.put("IconID", String.valueOf(R.mipmap.mr_file));
                                            data.put("ID", record.getString("TJID"));
                                            data.put("Name", record.getString("BGMC"));
                                            data.put("Time", record.getString("BGRQ"));
                                            data.put("BGLY",record.optString("BGLY",""));
                                            records.add(data);
                                        }
                                } else
                                    toast(object.getString("Message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even after a JSONException, so rows appended before the error
                            // still appear.
                            adapter.notifyDataSetChanged();
                        } else
                            toast(R.string.Load_Error);
                        DialogUtil.removeDialog(BodyCheckArchiveActivity.this);
                    }
                }
        );
    }

    /**
     * 检查是否有正在归档的报告
     */
    private void loadArchiveCount() {
        // Passes maximumRows=0 with iCLJG=2,3 because only RowCount is read from the reply. There
        // is no onFailure override, so a failed request gets only the base listener's handling.
        SFAccessQueue.getInstance().setOnTextCall(
                "3331",
                BodyCheckArchiveActivity.this,
                "method=3331&iCLJG=2,3&startRowIndex=0&maximumRows=0&guid=" + getGUID(),
                null,
                true, true,
                new SFResonseListener() {
                    @Override
                    protected void onSuccess(Object obj) {
                        if (obj != null) {
                            JSONObject object = (JSONObject) obj;
                            try {
                                if (object.getBoolean("Result"))
                                    if (object.getInt("RowCount") > 0) {
                                        tipLayout.setVisibility(View.VISIBLE);
                                        tipText.setText(
                                                "您有" + object.getString("RowCount") + "份体检报告正在归档中，" +
                                                        "预计将在提交归档后2个工作日内完成，请耐心等待！"
                                        );
                                        listView.setEmptyView(null);
                                    } else
                                        tipLayout.setVisibility(View.GONE);
                                else
                                    toast(object.getString("Message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bodycheckarchive);
        setImmerseLayout(findViewById(R.id.relTitleLay));// 沉浸状态栏

        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.BodyCheck_Archive_title);
        // The adapter holds this same list, so loadRecords can append rows and then call
        // notifyDataSetChanged. The list must exist before loadRecords runs.
        records = new ArrayList<>();
        adapter = new BCheckAdapter(this, records);
        listView = (ListView) findViewById(R.id.lvBC);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail URL embeds the clicked report's TJID and is processed with the user's
                // GUID by SFUrlUtil.DisposeURLParam. position indexes records directly because the
                // list has no header views.
                Intent intent = new Intent(BodyCheckArchiveActivity.this, BCWebViewActivity.class);
                intent.putExtra(
                        "url", SFUrlUtil.DisposeURLParam(
                                "url=~/MT/HF/BodyCheckDetail.aspx" +
                                        "&param=TJID=" + records.get(position).get("ID"),
                                getGUID()
                        )
                );
                startActivity(intent);
            }
        });
        emptyLayout = (LinearLayout) findViewById(R.id.lLayoutempty);
        // The empty layout is shown while records is empty, until loadArchiveCount detaches it.
        listView.setEmptyView(emptyLayout);

        refreshView = (PullToRefreshView) findViewById(R.id.RefreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        closeTipImage = (ImageView) findViewById(R.id.imgCloseTip);
        closeTipImage.setOnClickListener(clickListener);
        tipLayout = (FrameLayout) findViewById(R.id.fLayoutTip);
        tipText = (TextView) findViewById(R.id.txtTip);

        askButton = (Button) findViewById(R.id.btnAskFor);
        askButton.setOnClickListener(clickListener);

        // Both requests start on creation and finish in either order; each touches only its own
        // views.
        loadRecords();
        loadArchiveCount();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a 1-second delay, the refresh is marked complete right after loadRecords sends its
        // request, not when the reply arrives. The progress dialog covers the wait.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRecords();
                // 结束刷新
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull ends at once without reloading or clearing records.
        refreshView.onHeaderRefreshComplete();
    }
}
