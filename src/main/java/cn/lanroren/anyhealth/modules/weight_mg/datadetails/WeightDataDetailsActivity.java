/*
 * Fetches the latest body-composition record for the stored guid and gathers its key/value pairs
 * into one Bundle, together with gender and age from preferences. It then shows them as nine
 * tabbed detail pages. Data flows from the response listener in loadBodyData into the shared
 * Bundle, then into every fragment through setArguments, and only then into setupTabs, which hands
 * the fragments to the pager. A record whose weight is zero or absent shows the no-data layout
 * instead. The history link passes the selected tab index to the history screen.
 */
package cn.lanroren.anyhealth.modules.weight_mg.datadetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.HistoricaltrendPageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.CacheListener;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.modules.weight_mg.WeightDataHistoryActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.SFNoScrollViewPager;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightDataDetailsActivity extends BaseActivity {

    private Context context;
    private TextView titleText;
    private TextView contentText;
    private ImageView backButton;
    private LinearLayout noDataLayout;
    private LinearLayout dataLayout;
    /**
     * prefUtil supplies gender and birthday, and cacheUtil supplies the guid for the cache lookup;
     * both open the "SFAnyhealth" store.
     */
    private ShareUtil prefUtil;
    private ShareUtil cacheUtil;
    /**
     * A single Bundle shared by all nine fragments, built anew for each successful response.
     */
    private Bundle arguments;
    //体检分析
    private SFNoScrollViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Index-aligned with tabFragments: entry i names fragment i.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();

    private Fragment weiFragment;//体重
    private Fragment bmiFragment;//BMI
    private Fragment bmrFragment;//BMR
    private Fragment pbfFragment;//PBF
    private Fragment pbwFragment;//PBW
    private Fragment slmFragment;//SLM
    private Fragment boneFragment;//骨骼
    private Fragment scfFragment;//SCF
    private Fragment vlFragment;//VL

    /**
     * Gender code from "khxb", 0 when never stored; the fragments have cutoff tables only for 1
     * and 2.
     */
    private int gender;
    private int age;
    private RelativeLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since a theme must be set before views are inflated to
        // affect them.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_weight_data_details);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        cacheUtil = new ShareUtil(this, "SFAnyhealth");
        context = this;
        prefUtil = new ShareUtil(context, "SFAnyhealth");
        gender = prefUtil.getIntValue("khxb", 0);
        // Age derived from the stored birthday string and handed to the fragments as "AGE".
        age = SFDateUtil.getAge(prefUtil.getStringValue("birthDay", ""));
        // initViews runs first because bindListeners and the response handler in loadBodyData use
        // the views it finds.
        initViews();
        bindListeners();
        loadBodyData();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.data_details);
        backButton = (ImageView) findViewById(R.id.imgBack);
        contentText = (TextView) findViewById(R.id.txtContent);
        contentText.setText(R.string.history_trend);
        dataLayout = (LinearLayout) findViewById(R.id.linearL_Data);
        noDataLayout = (LinearLayout) findViewById(R.id.linearL_NoData);
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        contentText.setOnClickListener(clickListener);
    }

    /**
     * Created during field initialization, before onCreate runs, so bindListeners always has a
     * listener to attach.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack){
                finish();
            }
            else if(v.getId() == R.id.txtContent){
                // tabLayout is assigned only in setupTabs, after a load with a nonzero WEI;
                // until then a tap is ignored. The passed index follows the tabFragments
                // order, with weight first and VL last.
                if (tabLayout == null) {
                    return;
                }
                Intent i = new Intent(context, WeightDataHistoryActivity.class);
                i.putExtra("SelectedTabPosition", tabLayout.getSelectedTabPosition());
                startActivity(i);
            }
        }
    };

    /**
     * Creates new instances on each call; loadBodyData sets their arguments right after, before
     * setupTabs gives them to the adapter.
     */
    private void createFragments() {
        bmiFragment = new BMIFragment();
        bmrFragment = new BMRFragment();
        boneFragment = new BoneFragment();
        pbfFragment = new PBFFragment();
        pbwFragment = new PBWFragment();
        scfFragment = new SCFFragment();
        slmFragment = new SLMFragment();
        weiFragment = new WEIFragment();
        vlFragment = new VLFragment();
    }

    /**
     * Expects createFragments and setArguments to have run already; it appends nine entries to
     * each list and wires the adapter and the tabs.
     */
    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);
        tabTitles.add("体重");
        tabTitles.add("BMI");
        tabTitles.add("基础代谢率");
        tabTitles.add("体脂率");
        tabTitles.add("水含量");
        tabTitles.add("肌肉量");
        tabTitles.add("骨量");
        tabTitles.add("皮下脂肪");
        tabTitles.add("内脏脂肪水平");
        // This order fixes each page's position, which is also the index sent to the history
        // screen.
        tabFragments.add(weiFragment);
        tabFragments.add(bmiFragment);
        tabFragments.add(bmrFragment);
        tabFragments.add(pbfFragment);
        tabFragments.add(pbwFragment);
        tabFragments.add(slmFragment);
        tabFragments.add(boneFragment);
        tabFragments.add(scfFragment);
        tabFragments.add(vlFragment);
        // Two pixels of bottom padding under the tab strip.
        tabLayout.setPadding(0, 0, 0, 2);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        // The adapter receives both lists, paired by index.
        HistoricaltrendPageAdapter viewPagerAdapter = new HistoricaltrendPageAdapter(getSupportFragmentManager(), tabFragments, tabTitles);
        viewPager.setAdapter(viewPagerAdapter);
        // setupWithViewPager rebuilds the tab strip from the adapter's pages, replacing the tabs
        // added above, and keeps tab selection and paging in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 加载最新体成分数据
     */
    private void loadBodyData(){
        DialogUtil.showProgressDialog(context,R.drawable.progress_circular, getResources().getString(R.string.Loading));
        // The request carries the guid plus the inspection type and subject as query parameters.
        String urlParams = "method=" + 3327 + "&guid=" + getGUID() +
                "&sType=物理检查&sSubject=体成分";
        SFAccessQueue.getInstance().setOnTextCall("", context, urlParams, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object data) {
                // The dialog is removed first, so every success path, including a false Result or
                // a JSON error, closes it.
                DialogUtil.removeDialog(context);
                if (data != null) {
                    JSONObject response = (JSONObject)data;
                    try {
                        // A false Result changes nothing beyond closing the dialog.
                        if (response.getBoolean("Result")) {
                            JSONArray values = response.getJSONArray("Value");
                            // Gender and age go in first; a response entry with the same key would
                            // replace them, since later puts win.
                            arguments = new Bundle();
                            arguments.putInt("KHXB", gender);
                            arguments.putInt("AGE", age);
                            for(int i=0; i<values.length(); i++){
                                JSONObject jsonObject = values.getJSONObject(i);
                                String key = jsonObject.optString("Key");
                                // optDouble yields 0.0 when Value is missing or not a number; for
                                // a repeated Key, the last entry wins.
                                arguments.putDouble(key, jsonObject.optDouble("Value", 0.0));
                            }
                            // Zero or missing weight shows the no-data state; any other value
                            // builds the tabs.
                            if(arguments.getDouble("WEI") != 0){
                                // Fragments are created before the cache request, whose callback
                                // only edits the Bundle they are about to share.
                                createFragments();
                                ((HealthApp) getApplication()).anyhealthCache.getCacheData(cacheUtil.getStringValue(
                                        "guid",""), 6, "", 24 * 60 * 60L, new CacheListener() {
                                    @Override
                                    public void onReceive(boolean success, HashMap<String, String> values) {
                                        // Cache values replace WEI, and BMI when cached too (a
                                        // weight entered by hand caches WEI alone), only when a
                                        // non-empty WEI is cached. The Bundle is changed in place,
                                        // so a fragment sees these values only if it reads them
                                        // after this runs.
                                        if(values != null && !TextUtils.isEmpty(values.get("WEI"))){
                                            arguments.putDouble("WEI", Double.parseDouble(values.get("WEI")));
                                            if(!TextUtils.isEmpty(values.get("BMI")))
                                                arguments.putDouble("BMI", Double.parseDouble(values.get("BMI")));
                                        }
                                    }
                                });
                                // All nine share this one Bundle instance; their arguments are set
                                // before setupTabs attaches them through the adapter, as
                                // setArguments must precede attaching.
                                weiFragment.setArguments(arguments);
                                bmiFragment.setArguments(arguments);
                                bmrFragment.setArguments(arguments);
                                pbfFragment.setArguments(arguments);
                                pbwFragment.setArguments(arguments);
                                slmFragment.setArguments(arguments);
                                boneFragment.setArguments(arguments);
                                scfFragment.setArguments(arguments);
                                vlFragment.setArguments(arguments);
                                setupTabs();
                                dataLayout.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);
                            }
                            else{
                                // No-data state: the data is hidden, the title bar is recoloured,
                                // and the history link is hidden so it cannot be tapped.
                                dataLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                titleLayout.setBackgroundResource(R.color.bg_LimeGreen);
                                contentText.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged; the dialog is already closed and
                        // both layouts keep their current visibility.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFailure(String msg) {
                // Failure closes the dialog but toggles neither layout, so the screen stays as
                // inflated.
                super.onFailure(msg);
                DialogUtil.removeDialog(context);
            }
        });
    }
}
