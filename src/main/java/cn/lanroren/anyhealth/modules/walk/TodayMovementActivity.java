/*
 * Shows today's activity screen with two tabs, walking and running, each backed by a fragment in a
 * pager, and changes the header gradient to match the selected tab. One click listener handles the
 * back button, the more button that opens a popup menu, and every item inside that menu. Menu
 * items open the ranking, history or honor screens, or share a snapshot of the header. The popup
 * built by the more button is kept in a field so the menu item branches can dismiss it.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.HistoricaltrendPageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFNoScrollViewPager;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.ext.share.SFShare;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 今日运动
 */
public class TodayMovementActivity extends BaseActivity {

    /**
     * Kept so the click listener can inflate the popup layout; it is set in onCreate, before any
     * click can arrive.
     */
    private Context context;
    private TabLayout tabLayout;
    private SFNoScrollViewPager viewPager;
    /**
     * Positions must line up with fragments, 0 for walking and 1 for running, because the adapter
     * and the tab switch both read by index.
     */
    private List<String> titles = new ArrayList<>();

    private List<Fragment> fragments = new ArrayList<>();

    private Fragment walkFragment;
    private Fragment runFragment;

    private ImageView backButton;
    private ImageView moreButton;
    private TextView titleText;

    /**
     * Replaced by a new window on each press of the more button; the menu item branches dismiss
     * whichever window was created last.
     */
    private SFPopupWindow popupWindow;
    /**
     * Its background follows the selected tab, and its rendered bitmap is the image that gets
     * shared.
     */
    private LinearLayout headerLayout;

    private SFShare shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and initTabs look up their views; initViews runs
        // first so headerLayout exists before the tab listener can use it.
        setContentView(R.layout.activity_today_movement);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        this.context = this;
        initViews();
        initTabs();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Walk);

        backButton = (ImageView) findViewById(R.id.imgBack);
        moreButton = (ImageView)findViewById(R.id.imgOpe);

        moreButton.setBackgroundResource(R.drawable.bg_selector_sportmore);
        moreButton.setOnClickListener(clickListener);

        backButton.setOnClickListener(clickListener);

        headerLayout = (LinearLayout)findViewById(R.id.linearL);
    }

    private void initFragments(){
        walkFragment = new WalkFragment();
        runFragment = new RunFragment();
    }

    @SuppressWarnings("deprecation")
    private void initTabs(){
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager)findViewById(R.id.vPager);

        initFragments();

        // Titles and fragments are added in the same order, so tab 0 shows the walking fragment
        // and tab 1 the running one.
        titles.add("步行");
        titles.add("跑步");

        fragments.add(walkFragment);
        fragments.add(runFragment);

        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        HistoricaltrendPageAdapter  adapter = new HistoricaltrendPageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // The SuppressWarnings on this method covers this deprecated setter. Besides swapping the
        // header gradient, the listener moves the pager itself so the page follows the chosen tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any position other than 0 or 1 leaves the header background unchanged but still
                // moves the pager.
                switch (tab.getPosition()) {
                    case 0:
                        headerLayout.setBackgroundResource(R.drawable.bg_gradient_walk);
                        break;
                    case 1:
                        headerLayout.setBackgroundResource(R.drawable.bg_gradient_run);
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
               finish();
            } else if (v.getId() == R.id.imgOpe) {
                // A fresh menu view is inflated on every press. Its four items reuse this same
                // listener, so their clicks come back through the id branches below.
                View view = LayoutInflater.from(context).inflate(R.layout.item_menu_walk, null);
                LinearLayout lineRank = (LinearLayout) view.findViewById(R.id.lineWalkRank);
                LinearLayout linearL_sport_history = (LinearLayout) view.findViewById(R.id.linearL_Sport_History);
                LinearLayout lineHoner = (LinearLayout) view.findViewById(R.id.lineWalkHoner);
                LinearLayout lineShare = (LinearLayout) view.findViewById(R.id.lineWalkShare);

                lineShare.setOnClickListener(clickListener);
                lineRank.setOnClickListener(clickListener);
                linearL_sport_history.setOnClickListener(clickListener);
                lineHoner.setOnClickListener(clickListener);

                popupWindow = new SFPopupWindow(TodayMovementActivity.this, view, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, view.findViewById(R.id.pop_layout).getTop());

                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // 允许点击其他地方popupwindow消失，如果不设置setBackgroundDrawable，是无法响应点击其他区域事件的
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // The popup is anchored under the more button and shifted 65 dip to the left,
                // converted to pixels for the screen density.
                popupWindow.showAsDropDown(findViewById(R.id.imgOpe), (int) SFMobileUtil.dip2px(TodayMovementActivity.this,-65),0);
            } else if (v.getId() == R.id.lineWalkRank) {
                // Each menu item opens its screen and then closes the popup; popupWindow is set
                // here because these items exist only inside a window built by the more branch.
                gotoActivity(WalkTodayRankActivity.class);
                popupWindow.dismiss();
            } else if (v.getId() == R.id.linearL_Sport_History) {
                gotoActivity(MovementHistoryActivity.class);
                popupWindow.dismiss();
            } else if (v.getId() == R.id.lineWalkHoner) {
                gotoActivity(MovementHonerActivity.class);
                popupWindow.dismiss();
            } else if (v.getId() == R.id.lineWalkShare) {
                shareHelper = new SFShare(TodayMovementActivity.this, Constant.WX_APP_ID, Constant.QQ_APP_ID, 2);

                // A random UUID name keeps each snapshot from overwriting an earlier one in the
                // cache directory.
                String filename = UUID.randomUUID().toString();
                List<Bitmap> bitmapList = new ArrayList<>();
                bitmapList.add(SFBitMapUtil.createViewBitmap(headerLayout));

                // The header is rendered to a bitmap, combined and saved as a PNG under
                // Constant.Cache. The same directory-plus-name string is then passed to SharePic,
                // so both calls must build the path the same way.
                SFBitMapUtil.savePic(SFBitMapUtil.combineBitmap(bitmapList,TodayMovementActivity.this,-1),Constant.Cache, filename + ".png");
                shareHelper.SharePic(Constant.Cache + filename + ".png");
                popupWindow.dismiss();
            }
        }
    };
}
