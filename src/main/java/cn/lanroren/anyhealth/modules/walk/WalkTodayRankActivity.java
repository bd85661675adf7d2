/*
 * Shows today's ranking in two tabs, each a WalkTodayRankFragment configured through its
 * arguments, with the title chosen by whether a GPID group id was passed. initTitleBar must run
 * before initTabs because it sets groupId, which both fragments and the history button pass on.
 * The operate button opens WalkRankActivity for the same group, with a TJXM value that depends on
 * the tab currently shown.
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

public class WalkTodayRankActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backImageView;
    private Button operateButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Fragment walkFragment;
    private Fragment runFragment;
    /**
     * Read from the GPID extra. A value of 0, which is also the default when the extra is missing,
     * selects the WalkTodayRank title, and any other value selects the CircleTodayRank title.
     */
    private int groupId=0;
    /**
     * titles and fragments are paired by index, so entry 0 of each is the walk tab and entry 1 the
     * run tab.
     */
    private List<String> titles=new ArrayList<>();
    private List<Fragment> fragments=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_walktodayrank);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initTitleBar();
        initTabs();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar(){
        backImageView = (ImageView)findViewById(R.id.imgBack);
        backImageView.setOnClickListener(clickListener);
        titleView = (TextView)findViewById(R.id.txtTitle);
        operateButton = (Button)findViewById(R.id.btnOpe);
        operateButton.setText(R.string.WalkRank2);
        operateButton.setOnClickListener(clickListener);


        groupId = getIntent().getIntExtra("GPID", 0);
        if (groupId == 0) {
            titleView.setText(R.string.WalkTodayRank);
        } else {
            titleView.setText(R.string.CircleTodayRank);
        }
    }

    /**
     * 初始化Tab
     */
    private void initTabs(){
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vPager);

        //Tab1
        Bundle bundle1=new Bundle();
        // Both fragments share the group id and IsAllLoad; they differ only in TJXM (1 or 13) and
        // IsShow.
        bundle1.putInt("GPID",groupId);
        bundle1.putInt("TJXM",1);
        bundle1.putBoolean("IsShow", true);
        bundle1.putBoolean("IsAllLoad", true);
        walkFragment = new WalkTodayRankFragment();
        walkFragment.setArguments(bundle1);
        //Tab2
        Bundle bundle2=new Bundle();
        bundle2.putInt("GPID",groupId);
        bundle2.putInt("TJXM",13);
        bundle2.putBoolean("IsShow", false);
        bundle2.putBoolean("IsAllLoad", true);
        runFragment = new WalkTodayRankFragment();
        runFragment.setArguments(bundle2);

        titles.add("步行");
        titles.add("跑步");
        fragments.add(walkFragment);
        fragments.add(runFragment);
        tabLayout.setPadding(0,0,0,2);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        // Calling setupWithViewPager after setAdapter rebuilds the tab strip from the adapter's
        // pages, so the tabs shown follow the order of the fragments list.
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager(),fragments,titles);
        viewPager.setAdapter(pageAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.imgBack){
                finish();
            }else if(view.getId()==R.id.btnOpe){//跳转到历史排行
                Intent intent = new Intent(WalkTodayRankActivity.this, WalkRankActivity.class);
                intent.putExtra("GPID", groupId);
                // Tab 0 opens the history ranking with TJXM 4, not the 1 its fragment uses; any
                // other tab passes 13, the same value as the run fragment.
                if(viewPager.getCurrentItem()==0)
                    intent.putExtra("TJXM", 4);
                else
                    intent.putExtra("TJXM", 13);
                startActivity(intent);
            }
        }
    };
}
