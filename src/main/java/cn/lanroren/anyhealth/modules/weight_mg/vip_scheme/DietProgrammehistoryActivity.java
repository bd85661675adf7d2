/*
 * Lists past diet recommendations through method 3715, ten rows per request. Each row is a map
 * holding the CDRQ date and the LSID id. Pulling down resets to row 0 and clears the list; pulling
 * up asks for rows starting at the current count and appends them. Tapping a row opens
 * DietProgrammeActivity with that row's id and date and closes this screen. The records list is
 * the adapter's backing list, changed in place, so every change is followed by
 * notifyDataSetChanged.
 */
package cn.lanroren.anyhealth.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.DietProgrammeHistoryAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饮食推荐方案历史
 */
public class DietProgrammehistoryActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ImageView backView;
	private TextView titleView;

	private ListView listView;
	private DietProgrammeHistoryAdapter historyAdapter;

	private PullToRefreshView refreshView;

	private TextView emptyView;
	private Intent intent;


	/**
	 * Changed in place and never replaced, because the adapter holds this same list instance.
	 */
	private List<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();

	/**
	 * Offset sent as startRowIndex: 0 on reload, or the number of rows already loaded when paging.
	 */
	private int startRow = 0;
	/**
	 * Holds the latest response so parseRecords can read it; it is set in onSuccess just before
	 * parseRecords is called.
	 */
	private JSONObject response = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_dietprogrammehistory);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		initViews();
		setListeners();
		reloadHistory();

	}

	/**
	 * 初始化界面UI
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.imgBack);
		titleView = (TextView) findViewById(R.id.txtTitle);

		titleView.setText("推荐历史");

		listView = (ListView) findViewById(R.id.lvDiet);


		refreshView = (PullToRefreshView) findViewById(R.id.mPullToRefreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		emptyView = (TextView) findViewById(R.id.noData);

		listView.setEmptyView(emptyView);

		historyAdapter = new DietProgrammeHistoryAdapter(this, records);

		listView.setAdapter(historyAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> aa = (HashMap<String, String>) parent.getItemAtPosition(position);
				intent = new Intent(DietProgrammehistoryActivity.this, DietProgrammeActivity.class);
				// LSID is stored as a string in the map and parsed back to an int, because
				// DietProgrammeActivity reads it with getIntExtra.
				intent.putExtra("LSID", Integer.parseInt(aa.get("LSID")));
				intent.putExtra("dtCDRQ", aa.get("CDRQ"));
				startActivity(intent);
				finish();
			}
		});


	}

	/**
	 * The first argument is passed through as the call's first parameter and the second is the
	 * query string. The progress dialog is shown only when requested, but both callbacks remove it
	 * either way. A false Result shows the server's Message; a response without a boolean Result
	 * shows Load_Error.
	 */
	private void requestHistory(String parms, String params, boolean isProgressEnabled) {

		if (isProgressEnabled) {
			DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
					getResources().getString(R.string.Loading));
		}

		SFAccessQueue.getInstance().setOnTextCall(parms, this, params, null, true, true,
				new SFResonseListener() {
					@Override
					protected void onFailure(String msg) {
						DialogUtil.removeDialog(DietProgrammehistoryActivity.this);
						toast(msg);
					}

					@Override
					protected void onSuccess(Object data) {
						DialogUtil.removeDialog(DietProgrammehistoryActivity.this);
						if (data != null) {
							response = (JSONObject) data;

							try {
								if (response.getBoolean("Result")) {
									parseRecords();
									historyAdapter.notifyDataSetChanged();
								} else {
									toast(response.optString("Message"));
								}

							} catch (JSONException e) {
								toast(R.string.Load_Error);
							}
						}
					}
				});
	}

	/**
	 * 设置界面控件监听
	 */
	private void setListeners() {
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Clears the rows and refreshes the list before requesting, so old rows do not stay visible
	 * while the first page (startRowIndex=0&maximumRows=10) loads.
	 */
	private void reloadHistory() {
		startRow = 0;
		if (!records.isEmpty()) {
			records.clear();
			historyAdapter.notifyDataSetChanged();
		}
		String url = "method=" + 3715
				+ "&guid=" + getGUID()
				+ "&startRowIndex=" + startRow
				+ "&maximumRows=" + 10;
		requestHistory("" + 3715, url, true);
	}


	/**
	 * Appends each element of Value as a CDRQ/LSID map; a missing field becomes "". An empty page
	 * after earlier rows shows AllLoad. An empty first page shows no toast, leaving the list's
	 * empty view visible. A missing Value array adds nothing.
	 */
	private void parseRecords() {
		HashMap<String, String> map;
		JSONObject objct;
		JSONArray array;
		try {
			array = response.getJSONArray("Value");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					map = new HashMap<>();
					objct = array.getJSONObject(i);
					map.put("CDRQ", objct.optString("CDRQ"));
					map.put("LSID", objct.optString("LSID"));
					records.add(map);
				}
			} else {
				if (records.size() > 0) {
					toast(R.string.AllLoad);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The one-second delay runs on the UI thread. The footer spinner is closed right after the
		// request is sent, not when its answer arrives.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Paging continues from the rows already held. For example, with 10 rows loaded,
				// the request asks for rows 10 to 19.
				startRow = records.size();
				String params = "method=" + 3715
						+ "&guid=" + getGUID()
						+ "&startRowIndex=" + startRow
						+ "&maximumRows=" + 10;
				requestHistory("" + 3715, params, false);
				refreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Reloads from row 0, showing the dialog, then closes the header spinner without
				// waiting for the response.
				reloadHistory();
				refreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}


}
