/*
 * Shows the diet and exercise pages in a two-page ViewPager, with a row of dots and a sliding
 * marker as a page indicator. onCreate records the status bar height, then initViews reads the
 * starting page, builds both fragments and asks the server for today's intake records. Only when
 * that asynchronous call succeeds does the callback do its work. It merges the records into six
 * meal slots, totals SSRL, builds a compact item string, and passes all three to both fragments
 * through one shared Bundle. It then attaches the adapter and draws the indicator. The status bar
 * height decides which of the two indicator rows is used, both when drawing and when
 * PageChangeListener moves the marker.
 */
package cn.lanroren.anyhealth.me.diet_exercise;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.PageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.DietData;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DietExerciseActivity extends BaseActivity {

    private Fragment dietFragment;
    private Fragment exericeFragment;

    /**
     * Filled only in the success callback, with the diet page first and the exercise page second;
     * page index, dot index and startIndex all count in this order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<DietData.DietDataInfo> dietDataList = new ArrayList<DietData.DietDataInfo>();
    /**
     * The six meal slots passed to the diet page: a default entry per meal number 1 to 6, each
     * replaced by the loaded entry with the same number.
     */
    private ArrayList<DietData.DietDataInfo> newDietInfos = new ArrayList<DietData.DietDataInfo>();
    private ViewPager viewPager;

    /**
     * Page to show first, from the "mIndex" extra; it also sets the marker's first position as
     * startIndex times pointOffset.
     */
    private int startIndex = 0;
    private LinearLayout pointGroup;
    private LinearLayout pointGroups;
    private View redPoint;
    private View redPoints;
    /**
     * Distance in pixels between the left edges of the first two dots, measured once after layout;
     * it stays 0 until then, so scrolling before that pass leaves the marker at margin 0.
     */
    private int pointOffset;
    private DietData dietData;
    private String date;
    /**
     * Zero below API 19 and otherwise whatever SFMobileUtil reports; zero selects the
     * pointGroups/redPoints indicator, any other value the pointGroup/redPoint one.
     */
    private int statusBarHeight;
    /**
     * Sum of the loaded items' SSRL values, each rounded to a whole number before adding.
     */
    private int totalAmount = 0;
    private int currentType;
    private String ssList;
    private Bundle bundle;
    private List<String> titles = new ArrayList<>();

    private void initViews() {
        Intent intent = getIntent();
        // Defaults to page 0 when the caller passes no index.
        startIndex = intent.getIntExtra("mIndex", 0);

        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        pointGroup = (LinearLayout) this.findViewById(R.id.ll_point_group);
        pointGroups = (LinearLayout) this.findViewById(R.id.ll_point_groups);
        redPoint = this.findViewById(R.id.view_red_point);
        redPoints = this.findViewById(R.id.view_red_points);
        // The date is formatted as yyyy-MM-dd and sent as dtSSRQ, so the request asks for the day
        // the screen was opened.
        date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        dietFragment = new DietFragment();
        exericeFragment = new ExerciseFragment();
        // Fragments must exist before the request, because the callback adds them to the pager and
        // sets their arguments.
        loadData();
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    private void loadData() {
        String params = "method=2092&guid=" + getGUID()
                + "&iVer=2&dtSSRQ=" + date + "&iGetType=4";
        // The dialog is removed on failure and at the end of every success path, including a false
        // Result and a JSON error.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));

        SFAccessQueue.getInstance().setOnTextCall("2092", this, params, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String content) {
                super.onFailure(content);
                toast(content);
                DialogUtil.removeDialog(DietExerciseActivity.this);
            }

            @Override
            protected void onSuccess(Object object) {
                if (object != null) {
                    JSONObject jsonObject = (JSONObject) object;
                    try {
                        Boolean result = jsonObject.getBoolean("Result");
                        if (result) {
                            Gson gson = new Gson();
                            // The whole response is mapped by Gson; its Value list holds the
                            // loaded meal entries, each with its own Value item list.
                            dietData = gson.fromJson(object.toString(), DietData.class);
                            dietDataList = dietData.Value;

                            // default entries for the six meals; replaced by the loaded ones below
                            for (int i = 0; i < 6; i++) {
                                DietData.DietDataInfo dietDataInfo = new DietData.DietDataInfo();
                                if (i == 0) {
                                    dietDataInfo.SSCB = 1;
                                    dietDataInfo.SSCB_Text = "早餐";
                                    dietDataInfo.Value = null;
                                    newDietInfos.add(dietDataInfo);
                                } else if (i == 1) {
                                    dietDataInfo.SSCB = 2;
                                    dietDataInfo.SSCB_Text = "早加餐";
                                    dietDataInfo.Value = null;
                                    newDietInfos.add(dietDataInfo);
                                } else if (i == 2) {
                                    dietDataInfo.SSCB = 3;
                                    dietDataInfo.SSCB_Text = "午餐";
                                    dietDataInfo.Value = null;
                                    newDietInfos.add(dietDataInfo);
                                } else if (i == 3) {
                                    dietDataInfo.SSCB = 4;
                                    dietDataInfo.SSCB_Text = "午加餐";
                                    dietDataInfo.Value = null;
                                    newDietInfos.add(dietDataInfo);
                                } else if (i == 4) {
                                    dietDataInfo.SSCB = 5;
                                    dietDataInfo.SSCB_Text = "晚餐";
                                    dietDataInfo.Value = null;
                                    newDietInfos.add(dietDataInfo);
                                } else if (i == 5) {
                                    dietDataInfo.SSCB = 6;
                                    dietDataInfo.SSCB_Text = "晚加餐";
                                    dietDataInfo.Value = null;
                                    newDietInfos.add(dietDataInfo);
                                }
                            }

                            // Nested scan that swaps each default slot for the loaded entry with
                            // the same SSCB; if two loaded entries share a number the later one
                            // wins, and numbers outside 1 to 6 are dropped. Example: loaded
                            // entries with SSCB 3 and 5 replace slots 2 and 4, while the other
                            // four keep a null Value.
                            for (int j = 0; j < newDietInfos.size(); j++) {
                                for (int k = 0; k < dietDataList.size(); k++) {
                                    if (newDietInfos.get(j).SSCB == dietDataList.get(k).SSCB) {
                                        newDietInfos.remove(j);
                                        newDietInfos.add(j, dietDataList.get(k));
                                    }
                                }
                            }

                            // Each SSRL is rounded half-up to an integer before summing, so items
                            // of 120.5 and 80.5 give 121 plus 81, a total of 202, not the 201 that
                            // rounding the sum would give.
                            totalAmount = 0;
                            for (int i = 0; i < dietDataList.size(); i++) {
                                currentType = dietDataList.get(i).SSCB;
                                for (int j = 0; j < dietDataList.get(i).Value.size(); j++) {
                                    totalAmount = totalAmount + (Integer.valueOf((new BigDecimal(dietDataList.get(i).Value.get(j).SSRL).setScale(0, BigDecimal.ROUND_HALF_UP).toString()))).intValue();
                                }
                            }

                            //摄入用来适配表格
                            StringBuilder sslist = new StringBuilder();
                            // Each item becomes "SSCB,CPID,SSSL" and items are joined with
                            // semicolons. Example: two items give "1,101,2;3,205,1;" before the
                            // trailing separator is cut.
                            for (int i = 0; i < dietDataList.size(); i++) {
                                int SSCB = dietDataList.get(i).SSCB;
                                for (int j = 0; j < dietDataList.get(i).Value.size(); j++) {
                                    sslist.append(dietDataList.get(i).SSCB).append(",").append(dietDataList.get(i).Value.get(j).CPID).append(",").append(dietDataList.get(i).Value.get(j).SSSL).append(";");
                                }
                            }
                            ssList = sslist.toString();
                            // Trims only when something was appended, so an empty list leaves
                            // ssList as an empty string instead of failing on substring(0, -1).
                            if (!TextUtils.isEmpty(sslist)) {
                                ssList = ssList.substring(0, ssList.length() - 1);
                            }

                            fragments.add(dietFragment);
                            fragments.add(exericeFragment);

                            // One Bundle is shared by both fragments, so each receives the six
                            // meal slots, the rounded total under "mSSRL" and the item string
                            // under "sSSLIST".
                            bundle = new Bundle();
                            bundle.putSerializable("mDietDataNewInfo",newDietInfos);
                            bundle.putInt("mSSRL",totalAmount);
                            bundle.putString("sSSLIST",ssList);
                            dietFragment.setArguments(bundle);
                            exericeFragment.setArguments(bundle);

                            // One empty title per page, keeping the title list the same length as
                            // the fragment list.
                            titles.add("");
                            titles.add("");

                            PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), fragments,titles);
                            viewPager.setAdapter(adapter);

                            // Set after the adapter so the index refers to pages that now exist.
                            viewPager.setCurrentItem(startIndex);

                            // The indicator is drawn only here, so a failed or rejected load shows
                            // no dots.
                            initIndicator();
                        } else {
                            String message = jsonObject.getString("Message");
                            toast(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                } else {
                    toast(R.string.Load_Error);
                }
                DialogUtil.removeDialog(DietExerciseActivity.this);
            }
        });
    }

    /**
     * Both branches do the same work on different views. They add one 20 by 7 dp dot per page, 5
     * dp apart, then wait for the first layout pass to measure the dot spacing and place the
     * marker on startIndex.
     */
    private void initIndicator() {
        if(statusBarHeight == 0){
            pointGroups.setVisibility(View.VISIBLE);
            redPoints.setVisibility(View.VISIBLE);

            //生成底部的点
            for(int i = 0; i < fragments.size(); i++){
                View v = new View(this);
                v.setBackgroundResource(R.drawable.shape_point_white_translucence);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) SFMobileUtil.dip2px(this,20),(int)SFMobileUtil.dip2px(this,7));
                if(i > 0){
                    lp.leftMargin = (int) SFMobileUtil.dip2px(this,5);
                }
                v.setLayoutParams(lp);
                pointGroups.addView(v);
            }

            //获取点的间距
            pointGroups.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Needs at least two dots, which the two pages provide; the result is one dot
                    // width plus the gap, in pixels. Example: if the dots end up 50 px apart and
                    // startIndex is 1, the marker moves 50 px right.
                    pointOffset = pointGroups.getChildAt(1).getLeft() - pointGroups.getChildAt(0).getLeft();

                    //滑动到初始位置
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) redPoints.getLayoutParams();
                    layoutParams.leftMargin = startIndex * pointOffset;
                    redPoints.setLayoutParams(layoutParams);
                    //移除监听
                    pointGroups.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }else{
            pointGroup.setVisibility(View.VISIBLE);
            redPoint.setVisibility(View.VISIBLE);
            //用来生成底部的点
            for(int i = 0; i < fragments.size(); i++){
                View v = new View(this);
                v.setBackgroundResource(R.drawable.shape_point_white_translucence);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) SFMobileUtil.dip2px(this,20),(int)SFMobileUtil.dip2px(this,7));
                if(i > 0){
                    lp.leftMargin = (int) SFMobileUtil.dip2px(this,5);
                }
                v.setLayoutParams(lp);
                pointGroup.addView(v);
            }
            //当Activity绘制END执行,当form绘制完成后
            pointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //获取两点间的距离
                    pointOffset = pointGroup.getChildAt(1).getLeft() - pointGroup.getChildAt(0).getLeft();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
                    // Same placement as the other branch, applied to redPoint.
                    layoutParams.leftMargin = startIndex * pointOffset;
                    redPoint.setLayoutParams(layoutParams);
                    //删除监听
                    pointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dietexercise);

        // Translucent status is requested only on API 19 and above; statusBarHeight is set here,
        // before initViews starts the load whose callback picks the indicator branch.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarHeight = SFMobileUtil.getStatusBarHeight(getApplicationContext());
        }else{
            statusBarHeight = 0;
        }

        initViews();
    }

    /**
     * 自定义ViewPager的OnPageChangeListener。。为什么要自定义呢？因为复写其中的方法，可以监听手指滑动的移动距离。
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        //滑动状态改变时执行此方法
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        //position 当前页面，及你点击滑动的页面；    offsetX:当前页面便宜的百分比，
        // ，偏移的距离，总距离的百分比，范围从0~1
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if(statusBarHeight == 0){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) redPoints.getLayoutParams();
                // The marker margin follows the finger as pointOffset times (position plus
                // positionOffset). Example: with a 50 px offset, page 0 and 40% of the way to page
                // 1, the margin is 20 px.
                int offsetNum = (int) (pointOffset * positionOffset + pointOffset * position);
                layoutParams.leftMargin = offsetNum;
                redPoints.setLayoutParams(layoutParams);
            }else{
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
                int offsetNum = (int) (pointOffset * positionOffset + pointOffset * position);
                layoutParams.leftMargin = offsetNum;
                redPoint.setLayoutParams(layoutParams);
            }

        }

        //此方法是页面跳转完以后得到调用
        @Override
        public void onPageSelected(int arg0) {
        }

    }

    /**
     * Returns the stored height, which is 0 below API 19.
     */
    public int getStatusBarHeight(){
        return statusBarHeight;
    }


}
