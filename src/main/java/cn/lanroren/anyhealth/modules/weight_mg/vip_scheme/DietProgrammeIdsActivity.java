/*
 * Shows ingredient details in an expandable list backed by DietProgrammeIdsAdapter, which is built
 * from this activity alone. The group indicator is hidden, only the first group starts expanded,
 * and the back icon closes the screen.
 */
package cn.lanroren.anyhealth.modules.weight_mg.vip_scheme;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.DietProgrammeIdsAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;

/**
 * 饮食推荐方案食材详情
 */
public class DietProgrammeIdsActivity extends BaseActivity {
	private TextView titleView;
	private ImageView backView;

	private ExpandableListView listView;
	private DietProgrammeIdsAdapter dietAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_dietprogrammeids);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		initViews();
		setTitle();
		setListeners();
	}

	/**
	 * 初始化界面UI
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.txtTitle);
		backView = (ImageView) findViewById(R.id.imgBack);
		listView = (ExpandableListView) findViewById(R.id.expandableListView);
		// Passing null hides the default expand/collapse arrow on each group row.
		listView.setGroupIndicator(null);
		dietAdapter = new DietProgrammeIdsAdapter(this);
		listView.setAdapter(dietAdapter);
		// The loop runs once, so only group 0 is expanded when the screen opens; every other group
		// starts collapsed.
		for(int i = 0; i < 1; i++){
			listView.expandGroup(i);
		}
	}

	private void setTitle() {
		titleView.setText("食材");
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
}
