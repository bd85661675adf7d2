/*
 * Shows the user's step history as a paged list plus a line chart of actual versus target steps.
 * requestData asks the server (method 2013) for five rows at a time, starting from a row offset.
 * Its listener parses that page into sportItems, refreshes the adapter and rebuilds the chart from
 * every item loaded so far. When scrolling stops with the footer row showing, the next page is
 * requested after a one-second delay, and loadingMore blocks overlapping requests. Tapping a row
 * sends its date to the hosting activity through SportFragmentCallBack and switches to the
 * daily-record tab.
 */
package cn.lanroren.anyhealth.me.healthdata.sport;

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
import cn.lanroren.anyhealth.adapter.SportAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.chart.SFChart;
import cn.lanroren.anyhealth.model.SportHSItem;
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

public class Sport_HS_Fragment extends Fragment implements AbsListView.OnScrollListener {

	private View rootView;

	private JSONObject responseObject;
	/**
	 * Total rows the server reports, not the rows loaded so far. It stays zero until the first
	 * success, which keeps onScroll inactive.
	 */
	private int totalRowCount;
	/**
	 * Holds only the latest page, so parseItem indexes are relative to the requested
	 * startRowIndex.
	 */
	private JSONArray valueArray;
	private List<SportHSItem> sportItems = new ArrayList<SportHSItem>();
	private SportAdapter sportAdapter;
	private SFChart chartBuilder = new SFChart();// 图表的生成器
	private GraphicalView chartView;
	private List<double[]> chartSeries = new ArrayList<double[]>();
	private String[] chartLabels;

	/**
	 * Adapter position of the last visible row, footer included; onScrollStateChanged compares it
	 * with the adapter count.
	 */
	private int lastVisibleIndex;
	private ListView listView;
	private View footerView;
	private ProgressBar footerProgressBar;// 底部进度条
	private TextView footerLoadText;// 底部加载提示语

	private BaseActivity activity;
	private LinearLayout chartLayout;// chart布局

	private String startTime, endTime;
	private RadioButton rcRadioButton;
	private Handler handler = new Handler();
	/**
	 * True from the moment a load-more is scheduled until its response or failure arrives. It
	 * prevents a second page request while one is pending.
	 */
	private boolean loadingMore;
	private TextView noChartText;
	private TextView noDataText;
	private SportFragmentCallBack callBack;

	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof SportFragmentCallBack) {
			callBack = (SportFragmentCallBack) context;
		}
	}

	/**
	 * 初始化查询的时间范围
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Date date = Calendar.getInstance().getTime();
		// The query spans from the fixed start value to today's date in yyyy-MM-dd form.
		endTime = dateFormat.format(date);
		startTime = "2010-01-01 00:00:00";
		activity = (BaseActivity) getActivity();
	}

	/**
	 * 加载布局xml文件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_hf_sport_hs, container,
				false);
		chartLayout = (LinearLayout) rootView
				.findViewById(R.id.hf_sport_hs_chartLayout);
		footerView = inflater.inflate(R.layout.refreshview, null);// 底部进度条及提示语
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.pgBarLoad);
		footerLoadText = (TextView) footerView.findViewById(R.id.txtLoad);
		noChartText = (TextView) rootView.findViewById(R.id.noSportHSChart);
		noDataText = (TextView) rootView.findViewById(R.id.noSportHSData);
		listView = (ListView) rootView.findViewById(R.id.hf_sport_hs_lv);
		rcRadioButton = (RadioButton) getActivity().findViewById(
				R.id.rb_hf_sport_rc);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取点击的对象
				SportHSItem sportHSItemItem = (SportHSItem) parent
						.getItemAtPosition(position);
				// 底部加载视图没有数据
				if (sportHSItemItem == null)
					return;
				Bundle bundle = new Bundle();
				// Sport_RC_Fragment reads this key. The value joins the stored year-month and day
				// back into a yyyy-MM-dd string.
				bundle.putString("sCLSJ", sportHSItemItem.getsCLSJ() + "-"
						+ sportHSItemItem.getsCLSJ_D());
				// The Bundle must reach the activity before the radio button is checked. Checking
				// it fires the activity's listener, which builds the new fragment with the pending
				// arguments.
				callBack.SetBundleToActivity(bundle);
				rcRadioButton.setChecked(true);
			}
		});
		sportAdapter = new SportAdapter(activity, sportItems);
		listView.setEmptyView(noDataText);
		// The footer sits at the position equal to the adapter count, which onScrollStateChanged
		// relies on to detect the bottom.
		listView.addFooterView(footerView);
		listView.setAdapter(sportAdapter);
		listView.setOnScrollListener(this);
		// The first page is loaded as soon as the view exists, starting at row 0 with the progress
		// dialog shown.
		requestData(0, true);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callBack = null;
	}

	/**
	 * 请求服务器数据
	 * 
	 * @param startRowIndex
	 *            条目的起始索引
	 * @param isShowProgress
	 *            是否显示加载提示
	 */
	private void requestData(int startRowIndex, boolean isShowProgress) {
		// 根据特定的web方法构造请求参数
		String url = "method=2013" + "&guid=" + activity.getGUID() + "&iSJLX="
				+ 9 + "&iXM=" + 1 + "&dtKSSJ=" + startTime + "&dtJSSJ="
				+ endTime + "&startRowIndex=" + startRowIndex
				+ "&maximumRows=5";

		// 正在加载，显示加载提示框
		if (isShowProgress)
			DialogUtil.showProgressDialog(activity,
					R.drawable.progress_circular,
					getResources().getString(R.string.Loading));

		// 请求Arraylist集合数据
		SFAccessQueue.getInstance().setOnTextCall("2013", activity, url, null,
				true, true, new SFResonseListener() {

					@Override
					protected void onFailure(String message) {
						super.onFailure(message);
						loadingMore = false;
						DialogUtil.removeDialog(activity);
						activity.toast(message);
					}

					@Override
					protected void onSuccess(Object result) {
						DialogUtil.removeDialog(activity);
						responseObject = (JSONObject) result;
						loadingMore = false;

						try {
							if (responseObject != null
									&& responseObject.getBoolean("Result")) {
								totalRowCount = responseObject
										.getInt("RowCount");
								valueArray = responseObject
										.getJSONArray("Value");

								// The request asks for at most five rows, so all five are taken
								// when more rows remain beyond this page. Otherwise only
								// totalRowCount - startRowIndex rows are read, and i -
								// startRowIndex maps them back to 0-based page indexes. For
								// example, with RowCount 12 and startRowIndex 10, 12 > 15 is
								// false, so i runs 10..11 and parseItem(0) and parseItem(1) are
								// called. The 5 here must match maximumRows in the request.
								if (totalRowCount > (startRowIndex + 5)) {
									for (int i = 0; i < 5; i++)
										parseItem(i);

								} else {
									for (int i = startRowIndex; i < totalRowCount; i++) {
										parseItem(i - startRowIndex);

									}
								}
								sportAdapter.notifyDataSetChanged();
								// The chart is rebuilt from the whole sportItems list, so each
								// page adds points rather than replacing them.
								refreshChart();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	/**
	 * 由于一次请求多，所以才有分开一条解析，把一条数据的数据加入sportItems集合
	 * 
	 * @param index 数据在valueArray中的索引
	 */
	private void parseItem(int index) {
		SportHSItem sportHSItem = new SportHSItem();
		int bxjl = 0;
		int sjbs = 0;
		int mbbs = 0;
		String clsj = "";
		try {
			JSONObject item = valueArray.getJSONObject(index);
			bxjl = item.optInt("BXJL");
			sjbs = item.optInt("SJBS");
			mbbs = item.optInt("MBBS");
			clsj = item.optString("CLSJ");
			sportHSItem.setiBXJL(bxjl);
			sportHSItem.setiSJBS(sjbs);
			// CLSJ must begin with a yyyy-MM-dd date at least ten characters long. A shorter value
			// throws StringIndexOutOfBoundsException, which the JSONException handler does not
			// catch.
			sportHSItem.setsCLSJ(clsj.substring(0, 7));// 设置年月
			sportHSItem.setsCLSJ_D(clsj.substring(8, 10));// 设置日
			// Completion percentage of the target; for example, 4500 steps against 6000 gives
			// 75.0. The division is done in double, so a target of 0 yields Infinity or NaN rather
			// than an exception.
			double percentage = ((double) sjbs / mbbs) * 100.0d;
			sportHSItem.setWCBFB(percentage);
			sportHSItem.setiMBBS(mbbs);
			sportItems.add(sportHSItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 刷新图表、界面上的图标及动态改变相关
	 */
	private void refreshChart() {

		if (totalRowCount > 0)
			noChartText.setVisibility(View.GONE);
		else
			noChartText.setVisibility(View.VISIBLE);

		// The previous chart is removed first; otherwise each refresh would stack another chart in
		// chartLayout.
		if (chartView != null)
			chartLayout.removeView(chartView);// 删除原有的视图

		if (chartSeries != null)
			chartSeries.clear();
		int itemSize = sportItems.size();
		double dSJBS[] = new double[itemSize];
		double dMBBS[] = new double[itemSize];
		chartLabels = new String[itemSize];

		for (int i = 0; i < itemSize; i++) {
			// substring(5) drops the year from the stored yyyy-MM, so the labels read MM-dd.
			chartLabels[i] = sportItems.get(i).getsCLSJ().substring(5) + "-"
					+ sportItems.get(i).getsCLSJ_D();
			dSJBS[i] = sportItems.get(i).getiSJBS();
			dMBBS[i] = sportItems.get(i).getiMBBS();
		}

		chartSeries.add(dSJBS);// 加入系列一
		chartSeries.add(dMBBS);// 加入系列二
		String[] seriesname = new String[] { "步数", "目标步数" };

		// 通过生成器向线性图表添加多系列的折线
		chartView = chartBuilder.GetSJBSLineChart(activity, chartSeries,
				chartLabels, seriesname);
		chartLayout.addView(chartView);
	}

	public interface SportFragmentCallBack {
		void SetBundleToActivity(Bundle bundle);
	}

	// 记录最后滚动的最后一条并加载底部
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalRowCount > 0) {
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			// 全部数据加载完后移除底部视图
			if (totalItemCount == (totalRowCount + 1)) {
				listView.removeFooterView(footerView);
				// Since totalItemCount equals totalRowCount + 1 here, the message appears only
				// when totalRowCount is at least 5.
				if (totalItemCount > 5) {
					Toast.makeText(activity, "全部加载完成！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 判断滚动停止时条目查看方法见onScroll()
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits at position getCount(), so lastVisibleIndex equals getCount() only when
		// the footer is the last visible row. For example, 5 loaded items put the footer at index
		// 5.
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& (lastVisibleIndex == sportAdapter.getCount()) && !loadingMore)// 滚动到底部则加载更多
		{
			loadingMore = true;
			footerLoadText.setVisibility(View.VISIBLE);// 底部的提示文字
			footerProgressBar.setVisibility(View.VISIBLE);// 底部的Progress
			Runnable loadMoreRunnable = new Runnable() {

				@Override
				public void run() {
					// The offset is read when the delayed task runs, from the number of rows
					// loaded by then.
					int startIndex = sportAdapter.getCount();
					requestData(startIndex, false);
					// The footer indicators are hidden as soon as requestData returns.
					footerLoadText.setVisibility(View.GONE);// 底部的提示文字
					footerProgressBar.setVisibility(View.GONE);// 底部的Progress
				}
			};
			handler.postDelayed(loadMoreRunnable, 1000);
		}
	}
}
