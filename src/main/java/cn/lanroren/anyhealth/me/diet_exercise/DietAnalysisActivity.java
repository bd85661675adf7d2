/*
 * Shows a diet structure analysis built from one server request. On create it binds the views and
 * adds the grid's header cells, then sends method 2096 with the caller's "mData" extra. The
 * asynchronous reply is parsed with Gson, and each entry is sorted by its CFLX code into one of
 * four places: two three-slot arrays, a flat cell list for a three-column grid, or a budget
 * string. These then fill two pie charts, six percent labels, the grid and the budget text.
 * Leaving through the back image or any key press sets a cancelled result with "result" false.
 */
package cn.lanroren.anyhealth.me.diet_exercise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.CaloriesAnalysisAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.DietAnalysisData;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.fragment.DialogUtil;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：膳食结构分析
 */


public class DietAnalysisActivity extends BaseActivity{
    /**
     * txt_RLXS is only filled after a reply whose Result is true, with the budget rounded to whole
     * units.
     */
    private TextView title, txt_RLXS;

    private ImageView img_back;

    private PieChart chart1,chart2;

    private TextView tv_diet1,tv_diet2,tv_diet3;
    private TextView tv_capacity1,tv_capacity2,tv_capacity3;

    private SFGridView gv_Calories;
    private CaloriesAnalysisAdapter caloriesAdapter;

    /**
     * Both layouts become visible only after a reply whose Result is true, so a failure leaves
     * them hidden.
     */
    private LinearLayout llm_threeCapacity, llm_threeMeals;

    /**
     * The caller's "mData" extra, sent as the sSSLIST value of the request.
     */
    private String inputData;

    /**
     * Slots 0, 1 and 2 are filled from entries with CFLX 201, 202 and 203, and feed chart1 and
     * tv_diet1 to tv_diet3.
     */
    private float[] mdiet = new float[3];//饮食规律
    /**
     * Slots 0, 1 and 2 are filled from entries with CFLX 113, 112 and 111, and feed chart2 and
     * tv_capacity1 to tv_capacity3.
     */
    private float[] mcapacity = new float[3];//餐次比例
    private List<Integer> mdietcolors = new ArrayList<>();//饮食规律
    private List<Integer> mcapacitycolors = new ArrayList<>();//餐次比例
    /**
     * Flat cell list read three cells per row: the header row first, then three cells per
     * unmatched entry. Cells are only appended in the shown code.
     */
    private List<String> mCaloriesanalysis = new ArrayList<>();//微量元素分析
    private ArrayList<DietAnalysisData.DietAnalysisDataInfo> alist = new ArrayList<>();
    private DietAnalysisData mdata;

    /**
     * Held as a string so it can feed BigDecimal(String), and reset to "0" before each parse.
     */
    private String sCFSL_STD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme call must come before setContentView, because views are inflated with the
        // theme in force at that moment.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_dietanalysis);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // bindviews must run before initData and setListeners, since both use the bound views.
        bindviews();

        initData();
        setListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Runs for every key, not only back. The event still goes to the superclass, so the
			// usual back behavior follows.
			onSetResult();

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A result code of 0 equals Activity.RESULT_CANCELED, and the extra is false whichever way the
     * screen is left.
     */
    public void onSetResult() {
        Intent intent = new Intent();
        intent.putExtra("result", false);
        this.setResult(0, intent);
    }

    /**
     * 绑定控件
     */
    private void bindviews() {
        title = (TextView) findViewById(R.id.txtTitle);
        txt_RLXS = (TextView) findViewById(R.id.txtRLXS);
        gv_Calories = (SFGridView) findViewById(R.id.gvCalories);


        img_back = (ImageView) findViewById(R.id.imgBack);


        chart1 = (PieChart) findViewById(R.id.chart1);//饮食规律饼状图
        chart2 = (PieChart) findViewById(R.id.chart2);//一日三餐热量摄入比饼状图

        llm_threeCapacity = (LinearLayout) findViewById(R.id.llmThreeCapacity);//三餐比例
        llm_threeMeals = (LinearLayout) findViewById(R.id.llmThreeMeals);//饮食规律

        tv_diet1 = (TextView) findViewById(R.id.tvDiet1);
        tv_diet2 = (TextView) findViewById(R.id.tvDiet2);
        tv_diet3 = (TextView) findViewById(R.id.tvDiet3);

        tv_capacity1 = (TextView) findViewById(R.id.tvCapacity1);
        tv_capacity2 = (TextView) findViewById(R.id.tvCapacity2);
        tv_capacity3 = (TextView) findViewById(R.id.tvCapacity3);

    }

    private void initData() {
        title.setText(R.string.Diet_Analysis);

        // These three header cells are added before the request, so they stay ahead of every data
        // cell in the grid.
        mCaloriesanalysis.add("微量元素");
        mCaloriesanalysis.add("三餐含量");
        mCaloriesanalysis.add("建议量");

        inputData = this.getIntent().getStringExtra("mData");

        // 请求膳食分析接口
        String strJSON = "method=2096&guid=" + getGUID() + "&iVer=2&sSSLIST="+inputData;
        // The call returns at once, and all views are filled later in the response callback.
        requestAnalysis(strJSON);

    }

    private void setListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The result is set before finish so the caller receives it.
                onSetResult();
                finish();
            }
        });
    }

    /**
     * 饼状图
     */
    private void setmPieChart(PieChart mPieChart, int n, float range, float mVale[], List<Integer> colorlist) {

        // Draws the first n values of mVale as slices colored from colorlist in order, so both
        // arrays need at least n items.
        mPieChart.setExtraOffsets(5, 10, 5, 5);

        mPieChart.setDragDecelerationFrictionCoef(0.95f);

        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(Color.WHITE);

        mPieChart.setTransparentCircleColor(Color.BLACK);
        mPieChart.setTransparentCircleAlpha(20);

        mPieChart.setTransparentCircleRadius(60f);
        mPieChart.setHoleRadius(40f);

        mPieChart.setDescription("");
        mPieChart.setUsePercentValues(true);
        mPieChart.setRotationEnabled(false);

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        for (int i = 0; i < n; i++) {
            // Each entry pairs its value with index i, matching the blank label at the same
            // position in xVals.
            yVals1.add(new Entry(mVale[i], i));
        }

        ArrayList<String> xVals = new ArrayList<>();

        // The x labels are blank, so the legend shows only color squares with no text.
        for (int i = 0; i < n; i++)
            xVals.add("");

        PieDataSet dataSet = new PieDataSet(yVals1, "");

        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);
        dataSet.setColors(colorlist);
        PieData data = new PieData(xVals, dataSet);

        mPieChart.setData(data);

        mPieChart.setData(data);

        Legend l = mPieChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setForm(Legend.LegendForm.SQUARE);

        // Slice values are hidden on every data set, because the percentages appear in the
        // TextViews instead.
        for (IDataSet<?> set : mPieChart.getData().getDataSets())
            set.setDrawValues(false);

        // Redraws the chart with the new data.
        mPieChart.invalidate();
    }

    /**
     * 请求膳食分析数据
     */
    private void requestAnalysis(String mStrJson) {
        // This dialog is removed in onFailure and at the end of onSuccess.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
                getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall("2096", this,
                mStrJson,
                null, true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String errMsg) {
                        super.onFailure(errMsg);
                        // Only the error is shown and the dialog closed; no views are filled, so
                        // the layouts stay hidden.
                        toast(errMsg);
                        DialogUtil.removeDialog(DietAnalysisActivity.this);
                    }

                    @Override
                    protected void onSuccess(Object response) {
                        // A null response skips parsing and shows Load_Error.
                        if (null != response) {
                            JSONObject jsobj = null;
                            jsobj = (JSONObject) response;
                            try {
                                // getBoolean throws JSONException when "Result" is missing or not
                                // a boolean; the catch below then shows Load_Error.
                                if (jsobj.getBoolean("Result")) {


                                    Gson gson = new Gson();
                                    // The whole reply is parsed again from its JSON text into the
                                    // model, and only its Value list is used afterwards.
                                    mdata = gson.fromJson(response.toString(),DietAnalysisData.class);

                                    alist=mdata.Value;
                                    // An empty list zeroes every slot, so both charts and all six
                                    // labels show 0%.
                                    if(alist.size()==0){
                                        for (int i = 0; i <mdiet.length;i++){
                                            mdiet[i]=0;
                                        }
                                        for (int i = 0; i<mcapacity.length;i++){
                                            mcapacity[i]=0;
                                        }
                                        sCFSL_STD = "0";
                                    }else {
                                    // Resetting here means a reply without a type-2 entry still
                                    // yields a budget of 0.
                                    sCFSL_STD = "0";

                                    for (int i = 0; i < alist.size(); i++) {
                                        // A later entry with the same code overwrites an earlier
                                        // one; with two 113 entries, the second CFSL wins. Any
                                        // code not listed falls to default and becomes a grid row.
                                        switch (alist.get(i).CFLX) {
                                            case 113://早
                                                mcapacity[0] = alist.get(i).CFSL;
                                                break;
                                            case 112://中
                                                mcapacity[1] = alist.get(i).CFSL;
                                                break;
                                            case 111://晚
                                                mcapacity[2] = alist.get(i).CFSL;
                                                break;
                                            case 202://营养比例
                                                mdiet[1] = alist.get(i).CFSL;
                                                break;
                                            case 203://规律度
                                                mdiet[2] = alist.get(i).CFSL;
                                                break;
                                            case 201://均衡度
                                                mdiet[0] = alist.get(i).CFSL;
                                                break;
                                            case 2://热量摄入
                                                sCFSL_STD = String.valueOf(alist.get(i).CFSL_STD);
                                                break;

                                            default:
                                                // Each unmatched entry adds exactly three cells
                                                // (name, amount and standard), which keeps the grid
                                                // rows aligned.
                                                mCaloriesanalysis.add(alist.get(i).CFLX_Text);
                                                BigDecimal c = new BigDecimal(alist.get(i).CFSL);
                                                // Rounded half-up to one decimal from the exact
                                                // binary value of CFSL. For example, CFSL 12.34 with
                                                // SLDW_Text "mg" gives the cell "12.3mg".
                                                float cfsl = c.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                                // Amounts below 0.05 round to 0 and show "--" rather
                                                // than a zero with a unit.
                                                if (cfsl == 0) {
                                                    mCaloriesanalysis.add("--");
                                                } else {
                                                    mCaloriesanalysis.add(cfsl + alist.get(i).SLDW_Text);
                                                }
                                                BigDecimal d = new BigDecimal(alist.get(i).CFSL_STD);
                                                // The standard column uses the same one-decimal
                                                // rounding and the same "--" rule.
                                                float cfsl1 = d.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                                if (cfsl1 == 0) {
                                                    mCaloriesanalysis.add("--");
                                                } else {
                                                    mCaloriesanalysis.add(cfsl1 + alist.get(i).SLDW_Text);
                                                }
                                                break;

                                        }

                                    }

                                    }

                                    llm_threeCapacity.setVisibility(View.VISIBLE);
                                    llm_threeMeals.setVisibility(View.VISIBLE);
                                    // The int cast truncates, so 33.9 shows as "33%".
                                    tv_diet1.setText((int)mdiet[0]+"%");
                                    tv_diet2.setText((int)mdiet[1]+"%");
                                    tv_diet3.setText((int)mdiet[2]+"%");

                                    tv_capacity1.setText((int)mcapacity[0]+"%");
                                    tv_capacity2.setText((int)mcapacity[1]+"%");
                                    tv_capacity3.setText((int)mcapacity[2]+"%");

                                    // A new list on each reply keeps exactly three colors, one per
                                    // slot, in slot order.
                                    mdietcolors = new ArrayList<>();
                                    mdietcolors.add(ContextCompat.getColor(DietAnalysisActivity.this, R.color.bg_PieChart_Yellow));
                                    mdietcolors.add(ContextCompat.getColor(DietAnalysisActivity.this, R.color.bg_PieChart_Blue));
                                    mdietcolors.add(ContextCompat.getColor(DietAnalysisActivity.this, R.color.bg_PieChart_Violet));
                                    setmPieChart(chart1, 3, 100, mdiet, mdietcolors);

                                    mcapacitycolors = new ArrayList<>();
                                    mcapacitycolors.add(ContextCompat.getColor(DietAnalysisActivity.this, R.color.bg_PieChart_Yellow));
                                    mcapacitycolors.add(ContextCompat.getColor(DietAnalysisActivity.this, R.color.bg_PieChart_Blue));
                                    mcapacitycolors.add(ContextCompat.getColor(DietAnalysisActivity.this, R.color.bg_PieChart_Violet));
                                    setmPieChart(chart2, 3, 100, mcapacity, mcapacitycolors);

                                    gv_Calories.setFocusable(false);

                                    // The adapter gets the whole flat list, header cells included.
                                    caloriesAdapter = new CaloriesAnalysisAdapter(DietAnalysisActivity.this, mCaloriesanalysis);
                                    gv_Calories.setAdapter(caloriesAdapter);

                                    // sCFSL_STD is the CFSL_STD of the type-2 entry, or "0" when
                                    // there is no such entry. It is rounded half-up to whole
                                    // kcal, so 1834.5 shows as 1835.
                                    BigDecimal c = new BigDecimal(sCFSL_STD);
                                    txt_RLXS.setText("今天摄入热量预算： " +""+ c.setScale(0,BigDecimal.ROUND_HALF_UP)+"大卡");

                                } else {
                                    // With Result false, the server's Message is shown and the
                                    // views stay hidden.
                                    String strMessage = jsobj.getString("Message");
                                    toast(strMessage);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Load_Error covers a JSON read failure, and the dialog is still
                                // removed below.
                                toast(R.string.Load_Error);
                            }
                        } else {
                            toast(R.string.Load_Error);
                        }
                        // Placed after the branches, this closes the dialog on success, on Result
                        // false, on a JSON error and on a null response.
                        DialogUtil.removeDialog(DietAnalysisActivity.this);
                    }
                });
    }


}
