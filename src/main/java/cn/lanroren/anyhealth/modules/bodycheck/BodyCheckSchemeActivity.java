/*
 * Lists body-check schemes from a remote service page by page, with a tip banner counting schemes
 * still being prepared. Callers build the request strings. onCreate passes a first page starting
 * at row 0 and a count-only query, and a footer pull passes a page starting after the schemes
 * already held. Each response is appended to items and pushed to the adapter. Tapping a row opens
 * the scheme's detail page in a web view, identified by its FAID.
 */
package cn.lanroren.anyhealth.modules.bodycheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.BCheckAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.anyhealth.web.BCWebViewActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFUrlUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body Check Scheme List Activity
 */
public class BodyCheckSchemeActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private ImageView backButton;
    private TextView titleText;
    private LinearLayout emptyView;
    private ListView listView;
    private PullToRefreshView refreshView;

    private BCheckAdapter adapter;  //体检记录列表适配器
    private List<HashMap<String, String>> items;    //体检记录列表

    private ImageView closeTipButton;
    private FrameLayout tipLayout;
    private TextView tipText;

    /**
     * Page size for both the first request and each footer load; e.g. after one full page
     * items.size() is 10, so the next request asks for up to 10 rows starting at row 10.
     */
    private final int pageSize = 10;        //列表分页大小10

    private void initViews() {
        //返回按钮
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        //Title
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.BodyCheck_Scheme_title);
        //空列表
        emptyView = (LinearLayout) findViewById(R.id.lLayoutempty);
        //列表
        listView = (ListView) findViewById(R.id.lvData);
        items = new ArrayList<HashMap<String, String>>();
        adapter = new BCheckAdapter(this, items);
        listView.setAdapter(adapter);
        // No click listener is set on the empty view here, so the placeholder is display only.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {    //点击item进入新页面
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BodyCheckSchemeActivity.this, BCWebViewActivity.class);
                // The row position indexes items directly, so this relies on the adapter showing
                // items in list order; the stored ID is sent as FAID.
                String param = "FAID=" + items.get(position).get("ID");
                intent.putExtra("url", SFUrlUtil.DisposeURLParam("url=~/MT/HF/BodyCheckDesignDetail.aspx&param=" + param, getGUID()));
                startActivity(intent);
            }
        });
        //刷新
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        //提示框
        closeTipButton = (ImageView) findViewById(R.id.imgCloseTip);
        closeTipButton.setOnClickListener(clickListener);
        tipLayout = (FrameLayout) findViewById(R.id.fLayoutTip);
        tipText = (TextView) findViewById(R.id.txtTip);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgCloseTip) {
                tipLayout.setVisibility(View.GONE);
            }


        }
    };

    //加载数据
    private void loadSchemes(String param) {
        // The dialog is removed once the list has been updated, or when the call fails.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));

        final String url = "2088";
        SFAccessQueue.getInstance().setOnTextCall(url, this, param, null, true, true, new SFResonseListener() {
            protected void onFailure(String error) {
                DialogUtil.removeDialog(BodyCheckSchemeActivity.this);
            }

            protected void onSuccess(Object response) {
                if (response != null) {
                    JSONObject jo = (JSONObject) response;
                    try {
                        // A false Result toasts the server's Message, leaves items unchanged and
                        // still notifies the adapter.
                        if (jo.getBoolean("Result")) {   //如果访问成功
                            JSONArray ja = jo.getJSONArray("Value");
                            if (ja != null && ja.length() > 0) {
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject record = ja.getJSONObject(i);
                                    HashMap<String, String> item = new HashMap<String, String>();
                                    item.put("IconID", String.valueOf(R.mipmap.mr_solutions));
                                    item.put("ID", record.getString("FAID"));
                                    item.put("Name", record.getString("FAMC"));
                                    // FASJ is shown whole, without trimming.
                                    item.put("Time", record.getString("FASJ"));
                                    items.add(item);
                                }
                            }
                        } else {
                            toast(jo.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    toast(R.string.Load_Error);
                }
                //移除进度指示
                DialogUtil.removeDialog(BodyCheckSchemeActivity.this);
            }

        });
    }

    //加载数量
    private void loadRowCount(String param) {
        // The count query is sent with an empty first argument and no progress dialog; the banner
        // changes only on a non-null response with Result true.
        SFAccessQueue.getInstance().setOnTextCall("", this, param, null, true, true, new SFResonseListener() {
            protected void onSuccess(Object response) {
                if (response != null) {
                    JSONObject jo = (JSONObject) response;
                    try {
                        if (jo.getBoolean("Result")) {
                            int count = jo.getInt("RowCount");
                            // A positive RowCount shows the banner with that number and clears the
                            // list's empty view; zero hides the banner.
                            if (count > 0) {
                                tipLayout.setVisibility(View.VISIBLE);
                                tipText.setText("您有" + jo.getString("RowCount") + "份体检方案正在定制中，预计将在提交归档后2个工作日内完成，请耐心等待！");
                                listView.setEmptyView(null);
                            } else {
                                tipLayout.setVisibility(View.GONE);
                            }
                        } else {
                            toast(jo.getString("Message"));
                        }
                    } catch (JSONException e) {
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
        setContentView(R.layout.activity_bodycheckscheme);
        //设置沉浸式状态栏
        setImmerseLayout(findViewById(R.id.relTitleLay));

        initViews();

        //加载数据
        String param = "method=2088&startRowIndex=0&maximumRows=" + pageSize + "&guid=" + getGUID();
        loadSchemes(param);
        //加载数量
        param = "method=2088&bProc=false&maximumRows=0&guid=" + getGUID();
        loadRowCount(param);
    }

    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // After a one-second delay the next page starts at items.size(); the footer indicator
        // closes right after queuing, before the response arrives.
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                String param = "method=2088&startRowIndex=" + items.size() + "&maximumRows=" + pageSize + "&guid=" + getGUID();
                loadSchemes(param);
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Header pulls only close the indicator and reload nothing.
        refreshView.onHeaderRefreshComplete();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

    }


}
