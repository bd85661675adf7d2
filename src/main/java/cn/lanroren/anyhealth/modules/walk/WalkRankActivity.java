/*
 * Ranking screen with two tabs, walking and running, each a WalkRankFragment built with its own
 * stat item code. The GPID extra picks the title and is passed to both fragments, and the TJXM
 * extra chooses which tab opens first. onCreate must set the layout before initTitleBar and
 * initTabs look up their views, and initTabs must run before the pager's current item is set.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.PageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class WalkRankActivity extends BaseActivity{

    /**
     * 0 selects the walk ranking title; any other value selects the circle title.
     */
    private int gpId=0;

    /**
     * Stat item code from the intent; only 13 selects the running tab.
     */
    private int statItem=0;

    private ImageView backImage;
    private TextView titleView;
    private Button opeButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Fragment walkFragment;
    private Fragment runFragment;

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private void initTitleBar(){
        backImage=(ImageView)findViewById(R.id.imgBack);
        backImage.setOnClickListener(new View.OnClickListener(

        ) {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView=(TextView)findViewById(R.id.txtTitle);
        opeButton=(Button)findViewById(R.id.btnOpe);
        opeButton.setVisibility(View.GONE);

        // Reads the same extra that onCreate already read, so the value does not change.
        gpId=getIntent().getIntExtra("GPID",0);
        if(gpId==0)
            titleView.setText(R.string.WalkRank);
        else
            titleView.setText(R.string.CircleRank);
    }

    private void initTabs(){

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vPager);

        Bundle args=new Bundle();
        args.putInt("GPID", gpId);
        // Codes 4 and 13 are the stat items the two pages request; 13 matches the value onCreate
        // maps to the running tab.
        args.putInt("TJXM", 4);
        args.putBoolean("IsShow", true);
        args.putBoolean("IsAllLoad", true);
        walkFragment = new WalkRankFragment();
        walkFragment.setArguments(args);

        Bundle args1=new Bundle();
        args1.putInt("GPID", gpId);
        args1.putInt("TJXM", 13);
        // Only the walking page gets IsShow true.
        args1.putBoolean("IsShow", false);
        args1.putBoolean("IsAllLoad", true);
        runFragment = new WalkRankFragment();
        runFragment.setArguments(args1);

        titles.add("步行");
        titles.add("跑步");

        fragments.add(walkFragment);
        fragments.add(runFragment);

        tabLayout.setPadding(0,0,0,4);
        // setupWithViewPager below rebuilds the tab list from the adapter's pages, replacing these
        // two manual tabs.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstaceState){
        super.onCreate(savedInstaceState);
        // The theme is applied before setContentView so the inflated views use it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_walktodayrank);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        Intent intent=getIntent();
        gpId = intent.getIntExtra("GPID", 0);
        statItem = intent.getIntExtra("TJXM", 1);

        initTitleBar();
        initTabs();
        // The default TJXM of 1, and any value other than 13, opens the walking tab.
        viewPager.setCurrentItem(statItem == 13 ? 1 : 0);
    }

}
