/*
 * Shows the user's sleep history as a paged list and a line chart of sleep duration against the
 * target, both built from the one shared items list. onCreateView wires up the list and requests
 * the first page of five rows. Each successful response appends rows through addItem, refreshes
 * the adapter and rebuilds the whole chart through updateChart. When scrolling stops with the
 * footer in view, the next page is requested after a one-second delay, and isLoadingMore blocks
 * overlapping requests until a response or failure arrives. Tapping a row hands that row's date to
 * the host activity through SleepFragmentCallBack and then checks the radio button that switches
 * to the single-record view.
 */
package cn.lanroren.anyhealth.me.healthdata.sleep;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.SleepAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.chart.SFChart;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: Sleep_HS_Fragment
 * @Description: 健康管理模块中“睡眠”页的“历史数据”页面对应的Fragment
 * 
 */
public class Sleep_HS_Fragment extends Fragment implements AbsListView.OnScrollListener {

    // ======================================变量区======================================//

    private View rootView;                                  // 根视图

    private BaseActivity activity;                          // 依附的Activity


    private SFChart chart = new SFChart();                  // 数据处理类

    /**
     * Kept so updateChart can remove the previous chart before adding the rebuilt one; otherwise
     * every page load would stack another chart in chartLayout.
     */
    private GraphicalView chartView;                        // 用来显示图表的视图

    private JSONObject response;                            // 服务器返回的已经转为JSONObject的数据

    private LinearLayout chartLayout;                       // 图表置放的Layout

    private List<double[]> series = new ArrayList<double[]>();  // 睡眠时间下标为0，目标时间下标为1

    private String startDate, endDate;                      // 查询数据的起止日期

    private Handler handler = new Handler();                // 用于延时执行加载更多数据

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());    // 时间格式

    private List<SleepHSItem> items = new ArrayList<>();    // ListView 的数据集合

    private String[] labels;                                // 日期

    private SleepAdapter adapter;                           // ListView 的适配器

    private TextView loadText;                              // “加载更多数据”文字，在加载更多数据的时候显示

    private TextView noChartText, noDataText;                     // 没有数据的提示

    private ListView listView;                              // 列表显示数据

    private ProgressBar loadProgress;                       // “加载更多数据”时候显示的环形进度条，配套的是上面的 loadText

    private View footerView;                                // ListView 的尾部视图，加载更多数据时候显示

    private JSONArray valueArray;                           // ListView 的数据

    /**
     * rowCount is the server's total, not how many rows are loaded; it stays 0 until the first
     * successful response, which keeps onScroll inactive.
     */
    private int lastVisible, rowCount;                      // lastVisible 为界面上能看到的最后一项的位置，rowCount 为数据总条数

    private boolean isLoadingMore;                          // 是否正在加载更多数据

    private RadioButton chartRadio;                         // “睡眠”页中切换到单条记录页的按钮

    // ===================================内部方法区===============================//

    /**
     * 
     * @Title: updateChart
     * @Description: 请求完数据后，调用这个方法更新图表视图
     * @param
     * @return void
     * @throws
     */
    private void updateChart() {
        // The "no chart" hint follows the server total, while the chart below is rebuilt from
        // every item loaded so far, not only the latest page.
        if (rowCount <= 0) {
            noChartText.setVisibility(View.VISIBLE);
        } else {
            noChartText.setVisibility(View.GONE);
        }
        if (chartView != null) {
            chartLayout.removeView(chartView);
        }
        series.clear();

        int len = items.size();

        // step and map become series 0 and 1, in the same order as the two legend titles passed to
        // the chart below.
        double[] step = new double[len];
        double[] map = new double[len];
        labels = new String[len];

        // Each label is "MM-dd": getsCLSJ holds the yyyy-MM stored by addItem, substring(5) keeps
        // the month, and the stored day is appended.
        for (int i = 0; i < len; i++) {
            // 截取月和日，转换为“月-日”的格式
            labels[i] = items.get(i).getsCLSJ().substring(5) + "-" + items.get(i).getsCLSJ_D();
            step[i] = items.get(i).getiSJSC();
            map[i] = items.get(i).getiMBSC();
        }

        series.add(step);
        series.add(map);

        // 利用chart返回的视图设置给chartView
        chartView = chart.GetSJSCLineChart(activity, series, labels, new String[]{"睡眠时长", "睡眠目标"});
        chartLayout.addView(chartView);
    }

    /**
     * 
     * @Title: addItem
     * @Description: 解析 valueArray 中的第 i 条数据，并加入到 items 中
     * @param @param i 值为0~4，来自于loadPage根据rowCount生成
     * @return void
     * @throws
     */
    private void addItem(int i) {
        // i indexes valueArray, which holds only the current page, not the absolute row. CLSJ must
        // begin with yyyy-MM-dd, because characters 0 to 6 are stored as the month part and
        // characters 8 to 9 as the day.
        SleepHSItem item = new SleepHSItem();
        try {
            JSONObject jobject = valueArray.getJSONObject(i);
            int iSJSC = jobject.optInt("SJSC");
            int iMBSC = jobject.optInt("MBSC");
            String sCLSJ = jobject.optString("CLSJ");
            item.setiSJSC(iSJSC);
            item.setsCLSJ(sCLSJ.substring(0, 7));
            item.setsCLSJ_D(sCLSJ.substring(8, 10));
            // The completion percentage uses floating division; for example SJSC 25200 and MBSC
            // 28800 give 87.5. An MBSC of 0 yields Infinity or NaN instead of throwing.
            item.setWCBFB(((double) iSJSC / iMBSC) * 100);
            item.setiMBSC(iMBSC);

            // The item is appended only after every field is set; on a JSONException that row is
            // skipped.
            items.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @Title: loadPage
     * @Description: 带一个int参数来请求一批数据
     * @param @param startIndex 开始的位置
     * @param @param showDialog 是否显示请求数据时的对话框
     * @return void
     * @throws
     */
    private void loadPage(int startIndex, boolean showDialog) {
        // Requests at most five rows starting at startIndex within the fixed date range; the page
        // size of 5 must match the loop bounds in onSuccess.
        String sqlWhere = "method=2013&guid=" + activity.getGUID() +
                "&iSJLX=10&iXM=1&dtKSSJ=" + startDate + "&dtJSSJ=" + endDate + // 起止时间
                "&startRowIndex=" + startIndex + "&maximumRows=5"; // 从startIndex
                                                                  // 开始的5个数据
        if (showDialog) {// 是否显示对话框
            // 显示正在加载条
            DialogUtil.showProgressDialog(activity,
                    R.drawable.progress_circular,
                    getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnTextCall("2013", activity, sqlWhere, null, true, true,
                new SFResonseListener() {
                    // Both callbacks clear isLoadingMore and close the dialog, even when no dialog
                    // was shown, so a later scroll can request again however the request ends.
                    @Override
                    protected void onFailure(String data) {
                        super.onFailure(data);
                        isLoadingMore = false;
                        // 去掉正在加载条
                        DialogUtil.removeDialog(activity);
                        activity.toast(data);
                    }

                    @Override
                    protected void onSuccess(Object resData) {
                        isLoadingMore = false;
                        // 去掉正在加载条
                        DialogUtil.removeDialog(activity);
                        response = (JSONObject) resData;
                        try {
                            if (response != null) {
                                if (response.getBoolean("Result")) {
                                    // rowCount is refreshed on every page, so onScroll compares
                                    // against the latest server total.
                                    rowCount = response.getInt("RowCount");
                                    valueArray = response.getJSONArray("Value");
                                    // If more rows exist beyond this page, all five are taken;
                                    // otherwise only the remainder is taken. For example, rowCount
                                    // 12 with startIndex 10 adds Value entries 0 and 1.
                                    if (rowCount > startIndex + 5) {
                                        for (int i = 0; i < 5; i++) {
                                            addItem(i);
                                        }
                                    } else {
                                        for (int i = startIndex; i < rowCount; i++) {
                                            addItem(i - startIndex);
                                        }
                                    }
                                    // The adapter and the chart both read items, so both are
                                    // refreshed after the append.
                                    adapter.notifyDataSetChanged();
                                    updateChart();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // ===================================外部方法区==============================//

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 由宿主 Activity 实现回调接口
        if (context instanceof SleepFragmentCallBack) {
            // callBack is set only when the host implements the interface; otherwise it stays
            // null.
            callBack = (SleepFragmentCallBack) context;
        }
    }

    private SleepFragmentCallBack callBack;

    /**
     * Implemented by the host activity to receive the Bundle built from a tapped list row.
     */
    public interface SleepFragmentCallBack {
        void SetBundleToActivity(Bundle bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Date date = Calendar.getInstance().getTime();
        // endDate is today's date as yyyy-MM-dd; together with startDate it bounds every page
        // request.
        endDate = dateFormat.format(date);
        startDate = "2010-01-01 00:00:00";
        // Cached for the requests, dialogs and toasts; the callbacks reach the activity through
        // this field.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hf_sleep_hs, container, false);

        chartLayout = (LinearLayout) rootView
                .findViewById(R.id.hf_sleep_hs_chartLayout);
        // Inflated without a parent because the ListView takes it as a footer below.
        footerView = inflater.inflate(R.layout.refreshview, null);
        loadProgress = (ProgressBar) footerView.findViewById(R.id.pgBarLoad);
        loadText = (TextView) footerView.findViewById(R.id.txtLoad);
        noChartText = (TextView) rootView.findViewById(R.id.nosleepHSChart);
        noDataText = (TextView) rootView.findViewById(R.id.nosleepHSData);
        listView = (ListView) rootView.findViewById(R.id.hf_sleep_hs_lv);
        chartRadio = (RadioButton) getActivity().findViewById(R.id.rb_hf_sleep_rc);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Tapping the footer yields null, because addFooterView(View) registers the footer
                // with null data.
                SleepHSItem item = (SleepHSItem) parent.getItemAtPosition(position);
                // 底部加载视图没有数据
                if (item == null)
                    return;
                Bundle bundle = new Bundle();
                // The key "sCLSJ" carries yyyy-MM-dd, rebuilt from the month and day that addItem
                // stored separately.
                bundle.putString("sCLSJ", item.getsCLSJ() + "-" + item.getsCLSJ_D());
                callBack.SetBundleToActivity(bundle);
                // Runs after the callback, so the host has the bundle before the radio button
                // changes.
                chartRadio.setChecked(true);
            }
        });
        // 如果没有数据则显示的提示的 View 
        listView.setEmptyView(noDataText);
        adapter = new SleepAdapter(activity, items);

        // The footer is added before setAdapter because older Android versions reject a footer
        // added afterwards.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // Attached before the first page is requested; onScroll ignores events until rowCount
        // becomes positive.
        listView.setOnScrollListener(this);

        // 异步得到数据并更新图表
        loadPage(0, true);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the old host.
        callBack = null;
    }

    /**
     * 
     * @Title: onScroll
     * @Description: ListView 滚动监听
     * @param AbsListView
     * @param int
     * @param count
     *            ListView 中存在数据的条数
     * @param totalCount
     *            ListView 中视图的总数目，即存在数据的条数 + 尾部视图
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int count, int totalCount) {
        if (rowCount > 0) {
            // Position of the last visible row, footer included; for example, first 3 with 4
            // visible gives 6.
            lastVisible = firstVisibleItem + count - 1; // 计算能看到的 ListView
                                                        // 最后一条数据的 index
            if (totalCount == rowCount + 1) { // 所有数据都请求完毕
                listView.removeFooterView(footerView);
                // The toast appears only when rowCount is at least 5, that is, at least one full
                // page existed.
                if (totalCount > 5) {
                    Toast.makeText(activity, "全部加载完成！", Toast.LENGTH_SHORT).show();
                }
                
            }
        }
    }

    /**
     * 
     * @Title: onScrollStateChanged
     * @Description: ListView 滚动的监听
     * @param AbsListView
     * @param scrollState
     *            滚动状态
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当内容滚动可以看得到footView时，才加载后面的数据
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisible == adapter.getCount() && !isLoadingMore) {
            // Reached when scrolling stops with lastVisible equal to the adapter's count, which is
            // the footer's position when the adapter has one row per item. The flag is set at once
            // so later idle events do not queue another load.
            isLoadingMore = true;
            loadText.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.VISIBLE);
            // The footer text and progress show during the one-second delay and are hidden as soon
            // as the request is queued, not when it completes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The next page starts at the number of rows already loaded; for example,
                    // after two full pages it starts at 10.
                    int startRow = adapter.getCount();
                    loadPage(startRow, false);
                    loadText.setVisibility(View.GONE);
                    loadProgress.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }
}
