/*
 * Lists the workouts returned by DataHelper.getAllWorkouts and opens WalkTrackMapActivity for the
 * tapped one, passing its "id" as the int extra "workoutid". onCreate must create shareUtil before
 * initViews, because loadWorkouts reads the stored "photo" value from it to build the adapter.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.WalkTrackHistoryAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;

import java.util.HashMap;
import java.util.List;

public class WalkTrackHistoryActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	private ListView historyListView;
	private TextView emptyView;
	private WalkTrackHistoryAdapter historyAdapter;
	private List<HashMap<String, String>> workoutList = null;

	private ShareUtil shareUtil;

	/**
	 * 初始化视图
	 */
	private void initViews() {

		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WalkTrackHistoryActivity.this.finish();
			}
		});

		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText("跑步历史");

		historyListView = (ListView) findViewById(R.id.lvWalkTrackHistory);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				Intent intent = new Intent(WalkTrackHistoryActivity.this,
						WalkTrackMapActivity.class);
				// The list position indexes workoutList directly, since that list backs the
				// adapter; its "id" string must parse as an int.
				intent.putExtra("workoutid",
						Integer.parseInt(workoutList.get(index).get("id")));
				startActivity(intent);

			}
		});

		emptyView = (TextView) findViewById(R.id.txtNoData);
		// Set before any adapter exists, so the placeholder covers both a missing and an empty
		// workout list.
		historyListView.setEmptyView(emptyView);

		loadWorkouts();
	}

	private void loadWorkouts() {

		workoutList = DataHelper.getAllWorkouts(this);
		// When DataHelper returns null, no adapter is set and the list keeps showing the empty
		// view.
		if (workoutList != null) {
			historyAdapter = new WalkTrackHistoryAdapter(workoutList, this,
					shareUtil.getStringValue("photo", ""));
			historyListView.setAdapter(historyAdapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_walktrackhistory);
		this.setImmerseLayout(findViewById(R.id.relTitleLay));
		shareUtil = new ShareUtil(this, "SFAnyhealth");
		initViews();
	}
}
