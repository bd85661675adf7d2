/*
 * Shows the paged list of past assessments for one category, which is read from the PGLB extra as
 * a string. Each page is fetched with request 3313, using the current row count as the start index
 * and pageSize as the row count. The rows are appended to records, the list shared with
 * AssessmentHistoryAdapter. onResume and a header pull clear the list and load from the start,
 * while a footer pull loads the next page. Tapping a finished record (CLBZ 3) opens its result
 * screen through an implicit action; any other record shows an incomplete notice.
 */
package cn.lanroren.anyhealth.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.AssessmentHistoryAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentHistoryActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private ImageView backImage;
    private LinearLayout headerLayout;
    private PullToRefreshView refreshView;
    private TextView titleText, emptyText;
    private ListView historyList;
    private AssessmentHistoryAdapter historyAdapter;
    /**
     * Category string from the PGLB extra; it may list several codes separated by commas, and only
     * the first code names the result screen.
     */
    private String assessmentType = "";
    /**
     * Rows per page, sent as maximumRows.
     */
    private int pageSize = 10;
    /**
     * Backing list shared with historyAdapter; this class changes it and then refreshes the
     * adapter with notifyDataSetChanged.
     */
    private List<HashMap<String, String>> records;


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    //加载评估历史
    private void loadHistory(int index) {
        // index is the zero-based start row: after 20 rows, a footer pull sends
        // startRowIndex=20&maximumRows=10.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall("3313", this, "method=3313&iPGLB=" + assessmentType + "&startRowIndex=" + index + "&maximumRows=" + pageSize + "&guid="+getGUID(), null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errString) {
                DialogUtil.removeDialog(AssessmentHistoryActivity.this);
                toast(errString);
            }

            @Override
            protected void onSuccess(Object res) {
                if (res != null) {
                    JSONObject json = (JSONObject) res;
                    try {
                        if (json.getBoolean("Result")) {
                            JSONArray jsonArray = json.getJSONArray("Value");
                            // Each record keeps six string fields; CLBZ is stored as text so that
                            // the item click can compare it with "3".
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> item = new HashMap<String, String>();
                                    item.put("LSID", jsonArray.getJSONObject(i).getString("LSID"));
                                    item.put("PGSJ", jsonArray.getJSONObject(i).getString("PGSJ"));
                                    item.put("PGGY", jsonArray.getJSONObject(i).getString("PGGY"));
                                    item.put("JGBZ",jsonArray.getJSONObject(i).getString("JGBZ"));
                                    item.put("XCSJ",jsonArray.getJSONObject(i).getString("XCSJ"));
                                    item.put("CLBZ", String.valueOf(jsonArray.getJSONObject(i).getInt("CLBZ")));
                                    records.add(item);
                                }
                            }else {
                                // An empty page hides the column header only when nothing is
                                // listed; an empty later page leaves the header shown.
                                if(historyAdapter.getCount()==0)
                                    headerLayout.setVisibility(View.GONE);
                            }
                            historyAdapter.notifyDataSetChanged();
                        } else {
                            toast(json.getString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Load_Error);
                    }
                } else {
                    toast(R.string.Load_Error);
                }
                // Closes the dialog opened at the start of loadHistory after each handled
                // response.
                DialogUtil.removeDialog(AssessmentHistoryActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_assessmenthistory);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        Intent intent = getIntent();
        assessmentType = intent.getStringExtra("PGLB");
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(intent.getStringExtra("PGMC"));
        headerLayout = (LinearLayout)findViewById(R.id.lineHeader);
        historyList = (ListView) findViewById(R.id.lvAssessHistory);
        records = new ArrayList<HashMap<String, String>>();
        historyAdapter = new AssessmentHistoryAdapter(this, records);
        historyList.setAdapter(historyAdapter);
        emptyText = (TextView) findViewById(R.id.txtLstempty);
        historyList.setEmptyView(emptyText);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(records.get(position).get("CLBZ").equals("3")){
                    Intent intent = new Intent();
                    intent.putExtra("PGID",records.get(position).get("LSID"));
                    // Only the part before the first comma picks the action, so the category 61,62
                    // opens Assessment61, with the record's LSID passed as PGID.
                    intent.setAction("cn.lanroren.anyhealth.me.Assessment" + (assessmentType.indexOf(",") == -1? assessmentType : assessmentType.substring(0,assessmentType.indexOf(","))));
                    startActivity(intent);
                }else{
                    // An unfinished record only shows the incomplete notice, and both buttons do
                    // nothing.
                    DialogUtil.showAlertDialog(AssessmentHistoryActivity.this, R.mipmap.ic_launcher,
                            getString(R.string.Tip), getString(R.string.Assessment_UnComplete),true,true, false, new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onPositiveClick() {

                                }
                            });
                }
            }
        });
        refreshView = (PullToRefreshView)findViewById(R.id.RefreshView);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Both pulls wait one second before loading; the refresh indicator completes as soon as
        // the request is queued, not when its response arrives.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The current row count is the next start index, so each footer pull appends the
                // following page.
                loadHistory(historyAdapter.getCount());
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing first makes getCount return 0, so the reload starts from the first
                // page.
                records.clear();
                historyAdapter.notifyDataSetChanged();
                loadHistory(historyAdapter.getCount());
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the list is rebuilt from row
        // 0 each time; onCreate itself loads nothing.
        records.clear();
        historyAdapter.notifyDataSetChanged();
        loadHistory(0);
    }
}
