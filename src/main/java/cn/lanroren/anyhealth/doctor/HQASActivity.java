/*
 * Shows a two-tab health Q&A screen. onCreate builds the tab labels and both fragments, then sends
 * request 2021 without a progress dialog. On a successful reply the JSON is parsed with Gson into
 * HQASMyData, its Value list and Min_DataKey go into one Bundle given to both fragments, and only
 * then are the fragments attached to the ViewPager through PageAdapter and linked to the
 * TabLayout. Until that reply arrives the pager has no adapter.
 */
package cn.lanroren.anyhealth.doctor;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.PageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.HQASMyData;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HQASActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private TabLayout tabLayout;
    private Fragment myFragment, expertFragment;
    private ViewPager viewPager;

    /**
     * titles index 0 pairs with myFragment and index 1 with expertFragment, matching the order
     * both are added to fragments.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Filled from the reply's Value list and handed to both fragments as one serializable list.
     */
    private ArrayList<HQASMyData.HQASMyDataInfo> dataList = new ArrayList<>();
    private HQASMyData myData;
    private Bundle arguments;
    private String minDataKey, requestParams;
    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText("健康问答");
        backButton = (ImageView) findViewById(R.id.imgBack);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        titles.add(getResources().getString(R.string.HQA_MyQA));
        titles.add(getResources().getString(R.string.HQA_ZJQA));

        tabLayout.setPadding(0, 0, 0, 0);
        // Placeholder tabs; setupWithViewPager later rebuilds the tabs from the adapter's titles.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        myFragment = new HQASMyFragment();
        expertFragment = new HQASExpertFragment();
    }

    /**
     * isShow only decides whether a progress dialog appears; both callbacks call removeDialog
     * either way.
     */
    private void requestData(String method, String requestParams, boolean isShow) {
        if (isShow){
            DialogUtil.showProgressDialog(HQASActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnTextCall(method, HQASActivity.this, requestParams, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String s) {
                super.onFailure(s);
                DialogUtil.removeDialog(HQASActivity.this);
                toast(s);
            }

            @Override
            protected void onSuccess(Object output) {
                DialogUtil.removeDialog(HQASActivity.this);
                if (null!=output){
                    JSONObject object= (JSONObject) output;
                    try {
                        if (object.getBoolean("Result")){
                            Gson gson = new Gson();
                            // The reply is turned back into text with toString and parsed by Gson
                            // into the model class.
                            myData = gson.fromJson(output.toString(), HQASMyData.class);
                            dataList.addAll(myData.Value);
                            minDataKey = String.valueOf(myData.Min_DataKey);
                            //传数据 fragment
                            arguments = new Bundle();
                            // Both fragments share this Bundle: "mData" carries Min_DataKey as
                            // text and "mHQASMyDataInfo" the list.
                            arguments.putString("mData", minDataKey);
                            arguments.putSerializable("mHQASMyDataInfo", dataList);
                            myFragment.setArguments(arguments);
                            expertFragment.setArguments(arguments);

                            fragments.add(myFragment);
                            fragments.add(expertFragment);

                            // The adapter is created only here, after the fragments have their
                            // arguments.
                            PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), fragments, titles);
                            viewPager.setAdapter(adapter);
                            tabLayout.setupWithViewPager(viewPager);

                        }else {
                            // optString yields an empty string when Message is missing.
                            toast(object.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    private void loadData() {
        // Builds, for example, "method=2021&guid=<guid>&iVer=2&iWTZT=0&bQueryBack=true".
        requestParams = "method=" + "2021"+"&guid=" + getGUID() + "&iVer=" + 2 + "&iWTZT=0&bQueryBack=true";
        requestData("2021", requestParams, false);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HQASActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_hqas);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // initViews must run before loadData, because the reply callback uses the pager, tabs and
        // fragments it creates.
        initViews();
        loadData();
        setListeners();
    }
}
