/*
 * Shows a paged list of comments for the group whose id arrives in the intent, and posts new
 * comments to it. initViews requests the first 10 rows through requestData; its success callback
 * stores the reply in the shared response field, and parseComments appends the items of its Value
 * array to commentItems before notifying the adapter. A header pull clears the list and reloads
 * from row 0, while a footer pull asks for the next 10 rows starting at the current list size. A
 * successful sendComment clears the input and the list, then reloads the first page.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.RGameCommentAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.RGameCommentItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RGameCommentActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private ImageView backImage;
	private TextView titleView;
	private TextView emptyView;
	private EditText contentEdit;
	private ListView listView;
	private Button consultButton;
	private PullToRefreshView refreshView;
	private RGameCommentAdapter adapter;

	/**
	 * The adapter is built on this same list object, which is only changed in place by add and
	 * clear, so notifyDataSetChanged sees every change; its size is also the paging offset.
	 */
	private List<RGameCommentItem> commentItems = new ArrayList<RGameCommentItem>();
	/**
	 * Last reply from either request; parseComments reads it, so it must be set before
	 * parseComments runs.
	 */
	private JSONObject response;
	private boolean autoRefresh = true;
	/**
	 * Query string of the latest list request, rebuilt before each one.
	 */
	private String requestParams;
	/**
	 * Read from the "iGPID" extra, 0 when the extra is absent.
	 */
	private int groupId;

	private InputMethodManager inputMethodManager = null;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgBack) {
				RGameCommentActivity.this.finish();
			} else if (v.getId() == R.id.btnConsult) {
				if (!TextUtils.isEmpty(contentEdit.getText())) {
					// Only text of up to 140 characters is sent; a longer text shows the toast
					// instead.
					if (contentEdit.getText().length() <= 140) {
						// The text is URL-encoded so characters such as & or = cannot split the
						// query, e.g. "a&b" is sent as "a%26b".
						String param = "method=3232&guid=" + getGUID()
								+ "&iGPID=" + groupId + "&sZTNR="
								+ encodeParam(contentEdit.getText().toString());
						sendComment("3232", param);
						// The keyboard is hidden as soon as the request is queued, without waiting
						// for the asynchronous reply.
						inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						toast("评论最多140个字");
					}
				} else {
					toast("信息不能为空");
				}
			}
		}
	};

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.imgBack);
		backImage.setOnClickListener(clickListener);
		titleView = (TextView) findViewById(R.id.txtTitle);
		emptyView = (TextView) findViewById(R.id.tvEmpty);
		consultButton = (Button) findViewById(R.id.btnConsult);
		contentEdit = (EditText) findViewById(R.id.etContent);
		titleView.setText("群聊");
		listView = (ListView) findViewById(R.id.lvRFGame);
		refreshView = (PullToRefreshView) findViewById(R.id.pullSports);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		consultButton.setOnClickListener(clickListener);
		adapter = new RGameCommentAdapter(this, commentItems);
		// The empty view stays visible until the adapter reports items.
		listView.setEmptyView(emptyView);
		emptyView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);

		// First page: startRowIndex 0 with maximumRows 10 asks for rows 0 to 9.
		requestParams = "method=3231&guid="
				+ getGUID() + "&iGPID=" + groupId
				+ "&startRowIndex=0&maximumRows=10";
		requestData("3231", requestParams);
	}

	/**
	 * The progress dialog shown here is removed in both callbacks; a null reply removes it and
	 * shows nothing, and a reply whose Result is missing or not boolean shows Load_Error.
	 */
	private void requestData(String method, String requestParams) {
		DialogUtil.showProgressDialog(this,
				R.drawable.progress_circular, getResources().getString(
						R.string.Loading));
		SFAccessQueue.getInstance().setOnTextCall(method, this, requestParams,
				null, true, true, new SFResonseListener() {

					@Override
					protected void onFailure(String emsg) {
						DialogUtil.removeDialog(RGameCommentActivity.this);
						toast(emsg);
					}

					@Override
					protected void onSuccess(Object arg0) {
						DialogUtil.removeDialog(RGameCommentActivity.this);
						if (arg0 != null) {
							response = (JSONObject) arg0;
							try {
								if (response.getBoolean("Result")) {
									parseComments();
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
	 * Items are appended, never replaced, so a fresh load must clear commentItems first. Missing
	 * fields fall back to "" or 0. An empty array shows AllLoad only when items already exist
	 * (paging past the end); on an empty first page the empty view shows instead. A missing Value
	 * array throws and is only logged.
	 */
	private void parseComments() {
		try {
			JSONArray jsonArray = response.getJSONArray("Value");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					RGameCommentItem entry = new RGameCommentItem();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					entry.setsPHOTO(jsonObject.optString("PHOTO", ""));
					entry.setsKHNC(jsonObject.optString("KHNC", ""));
					entry.setsFTSJ(jsonObject.optString("FTSJ", ""));
					entry.setiGTID(jsonObject.optInt("GTID", 0));
					entry.setsZTNR(jsonObject.optString("ZTNR", ""));
					commentItems.add(entry);
				}
				adapter.notifyDataSetChanged();
			} else {
				if (commentItems.size() > 0) {
					toast(R.string.AllLoad);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike requestData, no progress dialog is shown while the comment is sent.
	 */
	private void sendComment(String method, String requestParams) {
		SFAccessQueue.getInstance().setOnTextCall(method, this, requestParams,
				null, true, true, new SFResonseListener() {

					@Override
					protected void onFailure(String emsg) {
						toast(emsg);
					}

					@Override
					protected void onSuccess(Object arg0) {
						if (arg0 != null) {
							response = (JSONObject) arg0;
							try {
								// After a successful post the list is cleared and page 0 reloaded,
								// so the new comment appears in the order the server returns.
								if (response.getBoolean("Result")) {
									contentEdit.setText("");
									if (!commentItems.isEmpty()) {
										commentItems.clear();
										adapter.notifyDataSetChanged();
									}
									RGameCommentActivity.this.requestParams = "method=3231"
											+ "&guid=" + getGUID() + "&iGPID="
											+ groupId
											+ "&startRowIndex=0&maximumRows=10";
									requestData("3231",
											RGameCommentActivity.this.requestParams);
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
	 * UTF-8 is a charset every Java platform must support, so the fallback to the raw text is not
	 * expected to be reached.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		// The keyboard starts hidden, and the window resizes when it opens so the input bar stays
		// above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_rgamecomment);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		// Must be read before initViews, which builds the first request from it.
		groupId = getIntent().getIntExtra("iGPID", 0);
		initViews();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With 20 items loaded, startRowIndex becomes 20 and the request asks for rows 20 to 29.
		// The refresh indicator is closed right after the request is queued, not when the reply
		// arrives.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				requestParams = "method=3231"
						+ "&guid=" + getGUID() + "&iGPID=" + groupId
						+ "&startRowIndex=" + commentItems.size()
						+ "&maximumRows=10";
				requestData("3231", requestParams);
				refreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clearing first keeps the reloaded page from being appended after the old items.
				if (!commentItems.isEmpty()) {
					commentItems.clear();
					adapter.notifyDataSetChanged();
				}
				requestParams = "method=3231"
						+ "&guid=" + getGUID() + "&iGPID=" + groupId
						+ "&startRowIndex=0&maximumRows=10";
				requestData("3231", requestParams);
				refreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

}
