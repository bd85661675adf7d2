/*
 * Shows blood-pressure history as two tabs, one chart fragment for blood pressure and one for
 * pulse rate. onCreate sets the layout, wires the back button and then builds the tabs. The pager
 * and the tab bar share one adapter built from the titles and fragments lists. Swiping between
 * pages is turned off, so tapping a tab is the only way to switch.
 */
package cn.lanroren.anyhealth.modules.bp_mg;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.HistoricaltrendPageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.control.SFNoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class BpHistoricaltrendActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backButton;

    private TabLayout tabLayout;
    private SFNoScrollViewPager viewPager;

    /**
     * Filled in step with fragments: entry i is the tab title for fragment i, so both lists must
     * keep the same order and length.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private Fragment bpChartFragment;
    private Fragment prChartFragment;

    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_historicaltrend);
        this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initTitleBar();
        bindListeners();
        initTabs();

        setImmerseLayout(findViewById(R.id.relTitleLay));
    }

    private void initTitleBar() {
        titleView =(TextView) findViewById(R.id.txtTitle);
        titleView.setText(this.getResources().getString(R.string.history_trend));
        backButton = (ImageView) findViewById(R.id.imgBack);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack) {
                BpHistoricaltrendActivity.this.finish();
            }
        }
    };

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * The views must already be inflated, so this runs after setContentView.
     */
    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);

        // 禁止viewpager滚动
        viewPager.setNoScroll(true);

        bpChartFragment = new BPChartFragment();
        prChartFragment = new PRChartFragment();

        titles.add(getString(R.string.BP));
        titles.add(getString(R.string.PR));

        fragments.add(bpChartFragment);
        fragments.add(prChartFragment);

        tabLayout.setPadding(0, 0, 0, 2);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        // The adapter receives the two parallel lists, so a third page would need an entry in each
        // of them.
        HistoricaltrendPageAdapter pagerAdapter = new HistoricaltrendPageAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(pagerAdapter);

        // Linking the tab bar to the pager is what lets a tab tap change the page, since the pager
        // itself ignores swipes.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }
}
