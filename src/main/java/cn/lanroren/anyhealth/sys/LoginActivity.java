/*
 * Login screen with two tabs, login and quick registration, each backed by its own fragment.
 * setupTabs fills parallel title and fragment lists in the same order, passes both to
 * TabPagerAdapter and links the TabLayout to the ViewPager, so tab labels come from getPageTitle.
 * onCreate applies the theme before setting the content view and then builds the tabs.
 */
package cn.lanroren.anyhealth.sys;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面 有登录 注册子界面 使用tablayout创建的tabpage
 */
public class LoginActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Titles and fragments are parallel lists: entry i of one labels entry i of the other, so both
     * must be filled in the same order.
     */
    private List<String> titles = new ArrayList<String>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment loginFragment;
    private Fragment regFragment;

    /**
     * @描述: 用来动态加载tabpage
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * The adapter keeps the activity's own lists rather than copies, so changes to them show
         * up here.
         */
        private List<Fragment> fragments;
        private List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        // 返回对应位置的Fragment
        @Override
        public Fragment getItem(int i) {
            // i runs from 0 to getCount()-1: 0 is login, 1 is registration.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * 动态加载tabpage的名字
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed on
            // notifyDataSetChanged and rebuild it.
            return POSITION_NONE;
        }
    }

    /**
     * @描述: 创建登录 注册的tabpage
     */
    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        loginFragment = new LoginFragment();// 登录的fragment
        regFragment = new RegFragment();// 注册的fragment
        titles.add("登录");
        titles.add("快速注册");
        fragments.add(loginFragment);
        fragments.add(regFragment);
        tabLayout.setPadding(0, 0, 0, 2);
        // setupWithViewPager below rebuilds the tabs from the adapter's page titles, so the labels
        // shown come from titles either way.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever it changes applies to the layout inflated
        // next.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setupTabs();
    }

    View.OnClickListener placeholderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
}
