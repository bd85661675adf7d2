/*
 * Hosts the weight entry and waist/hip entry fragments as two tabs over a pager, under a fixed
 * title. The back arrow and the hardware back key both leave through finishWithResult. That method
 * returns RESULT_OK to the caller with an IsRefresh extra added to the launching Intent.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.HistoricaltrendPageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.control.SFNoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

// 上传数据
public class InputWeightActivity extends BaseActivity {

    /**
     * Private and never reassigned in this class, so every result sent from here carries IsRefresh
     * as true.
     */
    private static boolean isRefresh = true;

    private ImageView backButton;
    private TextView titleText;
    private TabLayout tabLayout;
    private SFNoScrollViewPager viewPager;
    private Fragment weightFragment, waiHipFragment;

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private void initViews() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText("数据录入");
        backButton = (ImageView) findViewById(R.id.imgBack);
    }

    private void setListeners() {
        backButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finishWithResult();
            }
        }
    };

    private void finishWithResult() {
        // Reuses the launching Intent as the result data, so its existing extras go back to the
        // caller together with IsRefresh.
        Intent mIntent = this.getIntent();
        mIntent.putExtra("IsRefresh", isRefresh);
        this.setResult(Activity.RESULT_OK, mIntent);
        this.finish();
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);

        weightFragment = new InputWeightFragment();
        waiHipFragment = new InputWaiHipFragment();

        // Titles and fragments are added in the same order. Index 0 pairs the weight title with
        // InputWeightFragment, and index 1 pairs the waist/hip title with InputWaiHipFragment.
        titles.add(getString(R.string.Weight));
        titles.add(getString(R.string.WAI_HIP));

        fragments.add(weightFragment);
        fragments.add(waiHipFragment);

        tabLayout.setPadding(0, 0, 0, 2);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        HistoricaltrendPageAdapter adapter = new HistoricaltrendPageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Links the tabs to the pager, so selecting a tab shows the fragment at the same index.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so any theme it sets is already in place when the layout
        // inflates.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_input_weight);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // These calls must come after setContentView because they look up views in that layout.
        // setListeners also needs the backButton that initViews assigns.
        initViews();
        setListeners();
        initTabs();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to finishWithResult instead of the default handling, so the caller gets
        // the same result as from the back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // The back key is reported as handled; other keys report what super.onKeyDown returned.
        return true;
    }
}
