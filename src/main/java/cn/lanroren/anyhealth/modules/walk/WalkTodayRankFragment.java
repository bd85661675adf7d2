/*
 * Shows a paged ranking of today's walking results from the "3124" server call in a
 * pull-to-refresh list, and lets the user like a row through the "3129" call. The first view
 * creation and each header pull run loadRankList, which bumps loadGeneration, empties rankList and
 * asks for rows from index 0. A footer pull asks for rows starting at the current list size.
 * requestRank sends the call, and on a current reply fillRankList turns each JSON entry into a
 * string map through formatRankValue and addRankItem. rankList backs the adapter, so each change
 * to it is followed by notifyDataSetChanged.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.WalkTodayRankAadpter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.me.relation.FriendInfoActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkTodayRankFragment extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private BaseActivity activity;
	private RelativeLayout titleLayout;
	private ListView rankListView;
	private WalkTodayRankAadpter rankAdapter;
	private List<HashMap<String, String>> rankList;
	private TextView emptyView;
	private PullToRefreshView refreshView;

	/**
	 * A value of 1 shows the server's PMSJ value as sent, and any other value divides it by 1000.
	 * The value is also sent as iTJXM and picks iGGLX 2 or 3 when liking.
	 */
	private int rankType = 1;
	private int pageNo = 1;
	/**
	 * 0 asks for the followed-only list (bOnlyGZKH=true); any other value is sent as iGPID to rank
	 * that group.
	 */
	private int rankGroupId = 0;
	private boolean showOnCreate = false;
	private boolean allLoaded = false;

	/**
	 * A full load sets this to 0 and a footer load sets it to rankList.size(); requestRank
	 * captures it to check that a reply still fits the end of the list.
	 */
	private int startRowIndex = 0;// 请求的起始行索引
	/** Counts full reloads; a response from an earlier load is ignored. */
	private int loadGeneration = 0;
	private LinearLayout rankLayout;

	/**
	 * Passed to the adapter for its like buttons; each button's tag must hold the row's UID, which
	 * is sent as sUID.
	 */
	private View.OnClickListener goodClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			if (v.getId() == R.id.lineGood) {// 点赞

				StringBuilder params = new StringBuilder();
				params.append("method=").append("3129").append("&guid=")
						.append(activity.getGUID()).append("&sUID=")
						.append(v.getTag().toString());
				// iGGLX follows rankType: 2 for type 1, 3 for any other type.
				if (rankType == 1) {
					params.append("&iGGLX=").append("2");
				} else {
					params.append("&iGGLX=").append("3");
				}

				SFAccessQueue.getInstance().setOnTextCall("3129",
						WalkTodayRankFragment.this.activity,
						params.toString(), null, true, true,
						new SFResonseListener() {

							@Override
							protected void onSuccess(Object json) {
								// When Result is true, Value tells whether the like is now on:
								// true adds one to GOOD_COUNT and sets GOOD_SELF to "true", false
								// takes one off, e.g. "4" becomes "5" or "3".
								if (json != null) {
									try {
										JSONObject result = (JSONObject) json;
										if (result.getBoolean("Result") == true) {

											HashMap<String, String> rankItem = null;
											// The loop stops at the matching UID, but if none
											// matches, rankItem is left holding the last row, so
											// the UID is checked again below before anything
											// changes.
											for (int i = 0; i < rankList.size(); i++) {
												rankItem = rankList.get(i);
												if (v.getTag().toString()
														.equals(rankItem
																.get("UID"))) {
													break;
												}
											}
											if (rankItem != null && v.getTag().toString()
													.equals(rankItem.get("UID"))) {
											// GOOD_COUNT always parses, because addRankItem stores
											// optInt with a default of 0 as a string.
											int count = Integer.parseInt(rankItem
													.get("GOOD_COUNT"));
											if (result.getBoolean("Value")) {
												count++;
												rankItem.put("GOOD_SELF",
														"true");
											} else {
												count--;
												rankItem.put("GOOD_SELF",
														"false");
											}
											rankItem.put("GOOD_COUNT",
													String.valueOf(count));
											}

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The list redraws for any non-null reply, even when parsing
									// threw, showing whatever rankList now holds.
									rankAdapter.notifyDataSetChanged();
								}
							}

							@Override
							protected void onFailure(String error) {
								WalkTodayRankFragment.this.activity
										.toast(error);
							}
						});
			}
		}
	};

	/**
	 * 格式化排行值
	 * 
	 * @param array
	 * @param index
	 * @return
	 * @throws JSONException
	 */
	private String formatRankValue(JSONArray array, int index)
			throws JSONException {
		// For type 1, PMSJ is returned as the server sent it. Otherwise it must parse as an int,
		// is divided by 1000 and rounded to two places by SFMathUtil.round, e.g. "12345" becomes
		// 12.345 before rounding.
		if (rankType == 1) {
			return array.getJSONObject(index).getString("PMSJ");
		} else {
			return String.valueOf(
					SFMathUtil.round(
							Integer.parseInt(array.getJSONObject(index)
									.getString("PMSJ")) / 1000d, 2));
		}
	}

	private void initViews(View rootView) {

		titleLayout = (RelativeLayout) rootView.findViewById(R.id.relTitleLay);
		rankLayout = (LinearLayout) rootView
				.findViewById(R.id.lTodayRank);
		rankListView = (ListView) rootView.findViewById(R.id.lvTodayRank);
		// rankList is created once here and shared with the adapter; later code clears and appends
		// to this same list instead of replacing it, so the adapter keeps seeing it.
		rankList = new ArrayList<HashMap<String, String>>();
		rankAdapter = new WalkTodayRankAadpter(activity, rankList,
				goodClickListener);
		emptyView = (TextView) rootView.findViewById(R.id.txtNoFriendRank);
		rankListView.setAdapter(rankAdapter);

		rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows flagged SELF "true" open nothing; other rows open FriendInfoActivity with
				// that row's UID.
				if (!Boolean.parseBoolean(rankList.get(arg2).get("SELF"))) {
					Intent intent = new Intent();
					intent.setClass(activity, FriendInfoActivity.class);
					intent.putExtra("UID", rankList.get(arg2).get("UID"));
					activity.startActivity(intent);
				}

			}
		});

		refreshView = (PullToRefreshView) rootView
				.findViewById(R.id.TodayRankRefreshView);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);

	}

	/**
	 * 排行请求
	 * 
	 * @param mothod
	 * @param params
	 * @param isProgress
	 *            是否显示加载进度条
	 * @param loadAll
	 *            是否显示全部加载完成
	 */
	private void requestRank(final String mothod, String params,
			boolean isProgress, final boolean loadAll) {

		if (isProgress) {// 显示加载栏
			DialogUtil.showProgressDialog(activity,
					R.drawable.progress_circular,
					getResources().getString(R.string.Loading));

		}
		// The generation and start row at send time are captured so onSuccess can drop replies
		// that no longer match the list.
		final int requestGen = loadGeneration;
		final int requestRow = startRowIndex;
		SFAccessQueue.getInstance().setOnTextCall(mothod,
				WalkTodayRankFragment.this.activity,
				params, null, true, true,
				new SFResonseListener() {

					@Override
					protected void onSuccess(Object json) {// 请求成功处理

						// The dialog is removed before the staleness check, so a dropped reply
						// still dismisses the progress dialog.
						DialogUtil
								.removeDialog(WalkTodayRankFragment.this.activity);
						// A reply is dropped if a full reload ran after it was sent, or if the
						// list no longer ends where the request started. For example, a footer
						// request sent at row 10 is ignored once a header refresh has cleared the
						// list or another page has grown it to 20.
						if (requestGen != loadGeneration
								|| requestRow != rankList.size()) {
							return;
						}
						if (json != null) {
							try {
								JSONObject result = (JSONObject) json;

								// When Result is false, the server's Message is shown; a missing
								// key or a wrong type falls into the JSONException branch and
								// shows Load_Error.
								if (result.getBoolean("Result") == true) {
									JSONArray array = result
											.getJSONArray("Value");
									if (array != null) {
										// pageNo is never changed in this class, so every
										// current successful response is appended to the rows already
										// listed. loadRankList clears them first for a fresh load.
										if (pageNo == 1) {// 在第一页中，填充列表。
											fillRankList(array, loadAll);
										}
									}
									rankAdapter.notifyDataSetChanged();
								} else {
									WalkTodayRankFragment.this.activity
											.toast(result.getString("Message"));
								}
							} catch (JSONException e) {
								WalkTodayRankFragment.this.activity
										.toast(R.string.Load_Error);
							}
						} else {
							WalkTodayRankFragment.this.activity
									.toast(R.string.Load_Error);
						}
					}

					@Override
					protected void onFailure(String error) {
						DialogUtil
								.removeDialog(WalkTodayRankFragment.this.activity);
						WalkTodayRankFragment.this.activity.toast(error);
					}
				});
	}

	/**
	 * 填充排行榜的项元素
	 * 
	 * @param array
	 * @param index
	 * @param rankValue
	 * @throws JSONException
	 */
	private void addRankItem(JSONArray array, int index, String rankValue)
			throws JSONException {
		// PM, UID, PHOTO, KHNC and SELF are required and throw JSONException if absent, while
		// GOOD_COUNT and GOOD_SELF fall back to 0 and "false". RANKTYPE records the type the row
		// was loaded under.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PM", array.getJSONObject(index).getString("PM"));
		map.put("UID", array.getJSONObject(index).getString("UID"));
		map.put("PHOTO", array.getJSONObject(index).getString("PHOTO"));
		map.put("KHNC", array.getJSONObject(index).getString("KHNC"));
		map.put("PMSJ", rankValue);
		map.put("SELF", array.getJSONObject(index).getString("SELF"));
		map.put("RANKTYPE", String.valueOf(rankType));
		map.put("GOOD_COUNT", String.valueOf(array.getJSONObject(index)
				.optInt("GOOD_COUNT", 0)));
		map.put("GOOD_SELF", array.getJSONObject(index).optString("GOOD_SELF", "false"));
		rankList.add(map);
	}

	/**
	 * 填充排行列表
	 * 
	 * @param array
	 */
	private void fillRankList(JSONArray array, final boolean loadAll)
			throws JSONException {

		if (array.length() >= 0) {

			for (int index = 0; index < array.length(); index++) {

				String rankValue = formatRankValue(array, index);
				addRankItem(array, index, rankValue);
			}

		}

		// AllLoad is shown only when an empty page arrives after rows already exist and loadAll is
		// set, as when a footer pull goes past the end.
		if (rankList.size() > 0 && array.length() == 0) {
			if (loadAll) {
				activity.toast(R.string.AllLoad);
			}
		}

		// The empty view shows only while no rows exist after the page is added, and is hidden
		// again once any row does.
		if (rankList.size() == 0) {
			rankListView.setEmptyView(emptyView);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载列表
	 * 
	 * @param isProgress
	 *            是否显示进度
	 */
	private void loadRankList(boolean isProgress, boolean loadAll) {

		// Incrementing before the request is sent makes any reply still in flight from an earlier
		// load stale, so it cannot append to the cleared list.
		loadGeneration++;
		if (!rankList.isEmpty()) {
			rankList.clear();
			rankAdapter.notifyDataSetChanged();
		}

		startRowIndex = 0;
		String params = "";
		// The two request forms differ only in bOnlyGZKH and iGPID; both ask for 10 rows from
		// startRowIndex.
		if (rankGroupId == 0) {

			params = "method=" + "3124" + "&guid=" + activity.getGUID()
					+ "&iTJXM=" + rankType
					+ "&bOnlyGZKH=true"
					+ "&bIncludeMe=false"
					+ "&bOnlyToday=true"
					+ "&bShowGood=true"
					+ "&startRowIndex=" + startRowIndex + "&maximumRows=" + 10;
		} else {
			params = "method=" + "3124" + "&guid=" + activity.getGUID()
					+ "&iTJXM=" + rankType
					+ "&bOnlyGZKH=false" + "&bIncludeMe=false"
					+ "&bOnlyToday=true"
					+ "&bShowGood=true"
					+ "&iGPID=" + rankGroupId + "&startRowIndex="
					+ startRowIndex + "&maximumRows=" + 10;
		}

		requestRank("3124", params, isProgress, loadAll);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a BaseActivity, since every request uses its getGUID and toast.
		activity = (BaseActivity) getContext();
		Bundle bundle = getArguments();
		// Without arguments the field defaults stay: group 0, type 1, no progress dialog and no
		// all-loaded toast on the first load.
		if (bundle != null) {
			rankGroupId = bundle.getInt("GPID", 0);
			rankType = bundle.getInt("TJXM", 1);
			showOnCreate = bundle.getBoolean("IsShow");
			allLoaded = bundle.getBoolean("IsAllLoad");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_walktodayrank,
				container, false);
		// initViews must run first, because loadRankList clears and notifies the list and adapter
		// it creates.
		initViews(rootView);
		loadRankList(showOnCreate, allLoaded);
		return rootView;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The request is sent after a one-second delay, and the footer is marked complete as soon
		// as the request is queued, before any reply.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Starting at the current size asks for the block after the rows shown, e.g. row
				// 10 after one page of 10.
				startRowIndex = rankList.size();

				String params = "";
				if (rankGroupId == 0) {

					params = "method=" + "3124" + "&guid=" + activity.getGUID()
							+ "&iTJXM=" + rankType
							+ "&bOnlyGZKH=true"
							+ "&bIncludeMe=false"
							+ "&bOnlyToday=true"
							+ "&bShowGood=true"
							+ "&startRowIndex=" + startRowIndex + "&maximumRows="
							+ 10;
				} else {
					params = "method=" + "3124" + "&guid=" + activity.getGUID()
							+ "&iTJXM=" + rankType
							+ "&bOnlyGZKH=false"
							+ "&bIncludeMe=false"
							+ "&bOnlyToday=true"
							+ "&bShowGood=true"
							+ "&iGPID=" + rankGroupId + "&startRowIndex="
							+ startRowIndex + "&maximumRows=" + 10;

				}

				requestRank("3124", params, false, true);
				refreshView.onFooterRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// A header pull reloads from row 0 with the progress dialog and allows the all-loaded
		// toast.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadRankList(true, true);
				refreshView.onHeaderRefreshComplete();
			}
		}, 1000);

	}
}
