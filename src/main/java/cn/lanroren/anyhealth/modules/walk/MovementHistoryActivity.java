/*
 * Shows a sport history screen with a title bar, a tab bar and a pager that holds two history
 * fragments, walking first and running second. onCreate applies the theme, inflates the layout,
 * ensures the waypoint and workout tables exist, and then wires the title bar. Only after that
 * does it build the tabs and the pager. The two tabs and the pager share one adapter, which is
 * built from a list of titles and a list of fragments.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.HistoricaltrendPageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.control.SFNoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MovementHistoryActivity extends BaseActivity {
    private TextView titleText;
    private ImageView backButton;
    private TabLayout tabLayout;
    private SFNoScrollViewPager viewPager;
    private Fragment walkFragment;
    private Fragment runFragment;
    /**
     * titles and fragments are parallel lists: the entry at each index of one must belong with the
     * entry at the same index of the other, because both go to the adapter together.
     */
    private List<String> titles = new ArrayList<String>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private View.OnClickListener backClickListener = new View.OnClickListener()

    {
        @Override
        public void onClick(View v) {
            // The id check keeps the click a no-op for any view other than the back image that
            // might share this listener.
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };


    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Sport_History);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(backClickListener);
    }

    private void createFragments() {
        walkFragment = new WalkHistoryFragment();
        runFragment = new RunHistoryFragment();
    }

    private void initTabsAndPager() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);
        // The fragments must exist before they are added to the fragments list below; otherwise
        // the list would hold nulls.
        createFragments();

        titles.add("步行");
        titles.add("跑步");
        fragments.add(walkFragment);
        fragments.add(runFragment);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        HistoricaltrendPageAdapter adapter = new HistoricaltrendPageAdapter(
                getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // The pager is linked to the tab layout only after the pager has its adapter, so the tab
        // layout can read the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_movement_history);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // The tables are created before the pager builds its fragments, since the history
        // fragments query stored workouts.
        DataHelper.CreateWayPointTable(this);
        DataHelper.CreateWorkoutTable(this);

        initTitleBar();
        initTabsAndPager();
    }


}
