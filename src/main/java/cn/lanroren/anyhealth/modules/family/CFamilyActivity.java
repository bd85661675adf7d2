/*
 * Shows the signed-in user's family members as a paged list loaded from service method 2251, and
 * opens the add and detail screens. Each successful response appends its Value entries to
 * familyList, which the adapter shares, so the list view shows them after notifyDataSetChanged. A
 * full reload clears the list and asks for rows from 0. The footer pull asks for the next page,
 * starting at the current item count. Results from the add and detail screens decide whether to
 * reload everything or drop the tapped row.
 */
package cn.lanroren.anyhealth.modules.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.CFamilyAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.CFamilyData;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的家人界面
 */
public class CFamilyActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener {
    private ImageView backButton; // 返回键
    private TextView addButton; // 添加
    private TextView titleText; // 标题
    private ListView listView; // 家人列表
    private CFamilyAdapter adapter; // 适配器
    private RelativeLayout emptyLayout; // 空白布局
    private PullToRefreshView pullToRefreshView; // 上拉加载刷新
    private String requestParams; // 请求参数
    private CFamilyData familyData; // 数据
    /**
     * Shared by reference with the adapter, so it is only changed in place, and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<CFamilyData.CFamilyDataInfo> familyList = new ArrayList<>(); // 家人集合
    /**
     * Remembered on tap so that a later detail-screen result of 2 removes that same row.
     */
    private int selectedIndex; // 选中的条目索引

    /**
     * 初始化控件
     */
    private void initViews() {
        // 1.找控件
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.txtTitle);
        addButton = (TextView) findViewById(R.id.txtContent);
        listView = (ListView) findViewById(R.id.lvCFamily);
        emptyLayout = (RelativeLayout) findViewById(R.id.rlEmpty);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        // 2.控件赋值
        titleText.setText(R.string.cf_family);
        addButton.setText("添加");

        // bindOnClick is a field initializer, so it already exists when onCreate reaches initViews
        // and can be handed to the adapter here.
        adapter = new CFamilyAdapter(this, familyList, bindOnClick);
        listView.setAdapter(adapter);

        pullToRefreshView.setOnFooterRefreshListener(this);
    }

    /**
     * 发送请求
     *
     * @param methodId 接口Id
     * @param params  请求参数
     * @param isNeedLoding  是否需要显示载入框
     */
    private void sendRequest(String methodId, String params, boolean isNeedLoding) {
        if (isNeedLoding) {
            DialogUtil.showProgressDialog(CFamilyActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnTextCall(methodId, this, params, null, true, true, new SFResonseListener() {
            /**
             * 成功
             * @param r 返回数据
             */
            @Override
            protected void onSuccess(Object r) {
                DialogUtil.removeDialog(CFamilyActivity.this);
                if (r != null) {
                    JSONObject response = (JSONObject) r;
                    try {
                        if (response.getBoolean("Result")) {
                            Gson gson = new Gson();
                            familyData = gson.fromJson(r.toString(), CFamilyData.class);
                            // Appends rather than replaces, so pages accumulate; a full reload
                            // must clear the list before requesting.
                            familyList.addAll(familyData.Value);
                            // The empty view is set only when nothing at all is loaded; an empty
                            // later page leaves the existing rows on screen.
                            if (familyList.isEmpty()) {
                                listView.setEmptyView(emptyLayout);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // With Result false the server's Message is shown and the list is left
                            // unchanged.
                            toast(response.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                }
            }

            /**
             * 失败
             * @param r 错误信息
             */
            @Override
            protected void onFailure(String r) {
                super.onFailure(r);
                DialogUtil.removeDialog(CFamilyActivity.this);
                toast(r);
            }
        });
    }

    /**
     * 重新加载家人列表
     */
    private void reloadFamilyList() {
        // Clearing is needed because onSuccess appends; without it a reload would duplicate every
        // row already shown.
        if (!familyList.isEmpty()) {
            familyList.clear();
            adapter.notifyDataSetChanged();
        }
        // startRowIndex=0 asks for the first page.
        requestParams = "method=2251&guid=" + getGUID() + "&iVer=2&startRowIndex=0";
        sendRequest("2251", requestParams, true);
    }

    /**
     * 点击事件监听器:查看家人详情
     */
    public View.OnClickListener bindOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row view's tag must hold an Integer position into familyList; a null or
            // non-Integer tag would throw on this cast.
            selectedIndex = (Integer) v.getTag();
            Intent intent = new Intent(CFamilyActivity.this, CFamilyInfoActivity.class);
            intent.putExtra("UID", familyList.get(selectedIndex).UID);
            intent.putExtra("GXBZ", familyList.get(selectedIndex).GXBZ);
            intent.putExtra("KHNC", familyList.get(selectedIndex).KHNC);
            // Request code 2 is passed, but onActivityResult branches on the result code the
            // called screen returns.
            startActivityForResult(intent, 2);
        }
    };

    /**
     * 设置事件监听器
     */
    private void setListeners() {
        // 返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 添加家人入口
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CFamilyActivity.this, CFamilyAddActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 回调方法
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on resultCode, not requestCode: the add screen always answers with 1, and a
        // result of 2 whose "result" extra is true removes the row at selectedIndex.
        if (resultCode == 1) {
            if (data.getExtras().getBoolean("result")) {
                // A successful bind triggers a full reload from row 0 so the new member is
                // fetched.
                reloadFamilyList();
            }
        } else if (resultCode == 2) {
            if (data.getExtras().getBoolean("result")) {
                familyList.remove(selectedIndex);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化时调用
     *
     * @param savedInstanceState 存储实例
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义状态栏
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_cfamily);
        // 沉浸式
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // initViews must run before reloadFamilyList, because the response handler uses adapter,
        // listView and emptyLayout.
        initViews();
        reloadFamilyList();
        setListeners();
    }

    /**
     * 上拉加载
     *
     * @param view 视图
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The next page is requested only after a 2000 ms delay on the refresh view's thread.
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The current item count is the next start row: with 10 rows loaded, this asks for
                // startRowIndex=10.
                requestParams = "method=2251&guid=" + getGUID() + "&iVer=2&startRowIndex=" + listView.getCount();
                sendRequest("2251", requestParams, true);
                // The footer is marked complete right after the request is queued, not when its
                // response arrives.
                pullToRefreshView.onFooterRefreshComplete();
            }
        }, 2000);
    }
}
