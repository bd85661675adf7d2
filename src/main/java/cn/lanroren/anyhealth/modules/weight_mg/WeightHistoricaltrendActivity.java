/*
 * Hosts two chart tabs, the weight chart fragment and WaiHipChartFragment, in a pager whose
 * swiping is turned off through setNoScroll, so pages change only through the tab strip. onCreate
 * binds the title bar and back button, wires the back click, builds the tabs and pager adapter,
 * and finally applies the immersive layout to the title bar.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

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

public class WeightHistoricaltrendActivity extends BaseActivity {

    private TabLayout tabLayout;
    private SFNoScrollViewPager viewPager;
    private List<String> tabTitles = new ArrayList<>();
    private LayoutInflater inflater;
    private Fragment weightFragment;
    private Fragment waiHipFragment;
    private List<Fragment> tabFragments = new ArrayList<>();

    private ImageView mBackButton;
    private TextView mTitleTxt;

    private void bindViews(){
        mTitleTxt=(TextView) findViewById(R.id.txtTitle);
        mTitleTxt.setText(this.getResources().getString(R.string.history_trend));
        mBackButton=(ImageView) findViewById(R.id.imgBack);
    }

    private void setListeners(){
        mBackButton.setOnClickListener(backClickListener);
    }

    /**
     * Finishes the activity only when the click came from the back image.
     */
    private View.OnClickListener backClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.imgBack){
                WeightHistoricaltrendActivity.this.finish();
            }
        }
    };

    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);
        viewPager.setNoScroll(true);
        weightFragment = new WeightChartFragment();
        waiHipFragment = new WaiHipChartFragment();
        // Titles and fragments are added in the same order, so index 0 is the weight page and
        // index 1 the WAI_HIP page in both lists given to the adapter.
        tabTitles.add(getString(R.string.Weight));
        tabTitles.add(getString(R.string.WAI_HIP));
        tabFragments.add(weightFragment);
        tabFragments.add(waiHipFragment);
        tabLayout.setPadding(0,0,0,2);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        // Both lists are handed to one adapter, which the pager and the tab strip then share.
        HistoricaltrendPageAdapter deviceDetailPagerAdapter = new HistoricaltrendPageAdapter(getSupportFragmentManager(), tabFragments, tabTitles);

        viewPager.setAdapter(deviceDetailPagerAdapter);
        // setupWithViewPager ties tab selection to the pager's page; it and
        // setTabsFromPagerAdapter both rebuild the tab strip from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(deviceDetailPagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_historicaltrend);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        bindViews();

        setListeners();

        setupTabs();

        // Called after setContentView, so relTitleLay already exists.
        setImmerseLayout(findViewById(R.id.relTitleLay));
    }

}
