/*
 * Shows a title screen built from two tabs and a pager: the walk honor fragment at index 0 and the
 * run honor fragment at index 1. onCreate applies the theme, then inflates the layout and applies
 * the immersive layout to the title bar. It then fills in the title and back button, and builds
 * the tabs and pager last. Unlike the history screen, it creates no database tables, because both
 * honor pages are fed by server requests.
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
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.control.SFNoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

//运动头衔
public class MovementHonerActivity extends BaseActivity {
    private TextView titleText;
    private ImageView backButton;
    private TabLayout tabLayout;
    private SFNoScrollViewPager viewPager;
    private Fragment walkFragment;
    private Fragment runFragment;
    private List<String> titles = new ArrayList<String>();
    /**
     * titles and fragments are kept in matching order, because the adapter pairs each title with
     * the fragment at the same index.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private View.OnClickListener backClickListener = new View.OnClickListener()

    {
        @Override
        public void onClick(View v) {
            // Only the back image closes the screen; a click from any other view does nothing.
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };


    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.WalkHoner2);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(backClickListener);
    }

    private void createFragments() {
        walkFragment = new WalkHonerFragment();
        runFragment = new RunHonerFragment();
    }

    private void initTabsAndPager() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);
        // createFragments has to run before the fragments list is filled, or null pages would be
        // added.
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
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before the layout is inflated so the views pick it up.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_movement_honer);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        initTitleBar();
        initTabsAndPager();
    }
}
