/*
 * Shows a paged list of body-check interpretation records fetched from a remote service, with a
 * tip banner about reports still being interpreted. onCreate binds the views and then fires two
 * requests: loadRecords appends a page of records to items and refreshes the adapter, and
 * loadRowCount fills the tip banner from a row count. Pulling the footer loads the next page,
 * using the number of records already held as the start offset. Tapping a record opens its detail
 * page in a web view keyed by the record's ID.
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
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.anyhealth.web.BCWebViewActivity;
import cn.lanroren.anyhealth.web.YouZhanWebViewActivity;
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
 * 体检解读
 */
public class BodyCheckReadActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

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
     * Rows requested per page, which together with items.size() sets the paging window; e.g. with
     * 10 records held, the next request asks for up to 10 rows starting at row 10.
     */
    private final int pageSize = 10;        //列表分页大小10

    private void initViews() {
        //返回按钮
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        //Title
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.BodyCheck_Read_title);
        //空列表
        emptyView = (LinearLayout) findViewById(R.id.lLayoutempty);
        emptyView.setOnClickListener(clickListener);
        //列表
        listView = (ListView) findViewById(R.id.lvData);
        listView.setEmptyView(emptyView);
        items = new ArrayList<HashMap<String, String>>();
        adapter = new BCheckAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // The position is used as an index into items, so this relies on the adapter showing items
        // in list order; the record's ID becomes the JDID parameter of the detail URL.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {    //点击item进入新页面
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BodyCheckReadActivity.this, BCWebViewActivity.class);
                String param = "JDID=" + items.get(position).get("ID");
                // DisposeURLParam is given the page path, the parameter string and the session
                // GUID, and builds the address the web view loads.
                intent.putExtra("url", SFUrlUtil.DisposeURLParam("url=~/MT/HF/BodyCheckAssessDetail.aspx&param=" + param, getGUID()));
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
            } else if (v.getId() == R.id.lLayoutempty) { //空列表页
                Intent intent = new Intent(BodyCheckReadActivity.this, YouZhanWebViewActivity.class);
                intent.putExtra("url", Constant.WXMall);
                startActivity(intent);
            } else if (v.getId() == R.id.imgCloseTip) {
                tipLayout.setVisibility(View.GONE);
            }
        }
    };

    //加载数据
    private void loadRecords() {
        // The dialog is removed once the list has been updated, or when the call fails.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));

        final String url = "2087";
        // startRowIndex is the count of records already loaded, so each call fetches the page
        // after them; the first call from onCreate starts at 0.
        String param = "method=2087&startRowIndex=" + items.size() + "&maximumRows=" + pageSize + "&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnTextCall(url, this, param, null, true, true, new SFResonseListener() {
            protected void onFailure(String error) {
                DialogUtil.removeDialog(BodyCheckReadActivity.this);
            }

            protected void onSuccess(Object response) {
                if (response != null) {
                    JSONObject jo = (JSONObject) response;
                    try {
                        // A false Result shows the server's Message as a toast and adds nothing,
                        // but the adapter is still notified below.
                        if (jo.getBoolean("Result")) {   //如果访问成功
                            JSONArray ja = jo.getJSONArray("Value");
                            if (ja != null && ja.length() > 0) {
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject record = ja.getJSONObject(i);
                                    HashMap<String, String> item = new HashMap<String, String>();
                                    // Every row gets the same icon, handed to the adapter as the
                                    // string form of the resource id.
                                    item.put("IconID", String.valueOf(R.mipmap.mr_expinterpret));
                                    item.put("ID", record.getString("JDID"));
                                    item.put("Name", record.getString("JDMC"));
                                    // Only the first ten characters of SRSJ are kept as the
                                    // display time.
                                    item.put("Time", record.getString("SRSJ").substring(0, 10));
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
                DialogUtil.removeDialog(BodyCheckReadActivity.this);
            }

        });
    }

    //加载数量
    private void loadRowCount() {
        // maximumRows=0 with bProc=false asks only for RowCount; unlike loadRecords, this request
        // passes an empty first argument and shows no progress dialog.
        String url = "method=2087&bProc=false&maximumRows=0&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnTextCall("", this, url, null, true, true, new SFResonseListener() {
            protected void onSuccess(Object response) {
                if (response != null) {
                    JSONObject jo = (JSONObject) response;
                    try {
                        if (jo.getBoolean("Result")) {
                            int count = jo.getInt("RowCount");
                            // A positive count shows how many reports are in progress and removes
                            // the list's empty view, so the mall placeholder is not shown while
                            // reports are pending; a count of zero shows a general upload tip
                            // instead.
                            if (count > 0) {
                                tipLayout.setVisibility(View.VISIBLE);
                                tipText.setText("您有" + jo.getString("RowCount") + "份体检报告正在解读中，预计将在提交归档后2个工作日内完成，请耐心等待！");
                                listView.setEmptyView(null);
                            } else {
                                tipText.setText("温馨提示：上传2份以上体检报告，专家解读更精确！");
                                tipLayout.setVisibility(View.VISIBLE);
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
        setContentView(R.layout.activity_bodycheckread);
        //设置沉浸式状态栏
        setImmerseLayout(findViewById(R.id.relTitleLay));

        initViews();

        //加载数据
        loadRecords();
        //加载数量
        loadRowCount();
    }

    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // The next page is requested after a one-second delay, and the footer indicator closes as
        // soon as the request is queued rather than when data arrives; the progress dialog covers
        // the wait.
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadRecords();
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling the header only closes the indicator; no data is reloaded.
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
