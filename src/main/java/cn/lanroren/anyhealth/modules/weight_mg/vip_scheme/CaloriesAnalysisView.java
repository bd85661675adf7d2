/*
 * Shows a calorie-intake analysis page: two pie charts with their percentage captions, a grid of
 * nutrient rows and a daily calorie budget line. initData inflates the layout into rLayout, finds
 * every child view, puts three header strings into labels and then calls requestDietAnalysis. That
 * order matters because the response callback writes to views found in initData and appends to
 * labels after the header. The callback parses the JSON with Gson and sorts each entry by its CFLX
 * code into a meal slot, a capacity slot, the calorie standard or a label row. setupPieChart then
 * draws each three-slice chart, and mRemoveView empties the container.
 */
package cn.lanroren.anyhealth.modules.weight_mg.vip_scheme;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.CaloriesAnalysisAdapter;
import cn.lanroren.anyhealth.base.BasePager;
import cn.lanroren.anyhealth.model.DietAnalysisData;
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
 * 功能描述：热量摄入分析
 */

public class CaloriesAnalysisView extends BasePager {

    /**
     * 控件声明
     */
    private View rootView;
    /**
     * The view fields are null until initData inflates the layout, so the response callback must
     * not run before initData.
     */
    private ScrollView scrollView;
    private SFGridView gridView;
    /**
     * mealChart is bound to R.id.chart1 and capacityChart to R.id.chart2, and each pairs with its
     * own percent array and color list.
     */
    private PieChart capacityChart, mealChart;
    private LinearLayout threeCapacityLayout, threeMealsLayout;
    private TextView mealPercentText1, mealPercentText2, mealPercentText3, capacityPercentText1, capacityPercentText2, capacityPercentText3,
            budgetText;

    /**
     * 业务
     */
    private CaloriesAnalysisAdapter adapter;
    private DietAnalysisData dietData;
    /**
     * Kept as a string so the budget line can parse it with BigDecimal. It stays "0" when no entry
     * has code 2, which gives a budget of 0.
     */
    private String calorieStd = "0";
    /**
     * Three slots per chart, filled by CFLX code: capacity slots 0, 1, 2 take codes 113, 112 and
     * 111, and meal slots 0, 1, 2 take codes 201, 202 and 203.
     */
    private float[] mealPercents = new float[3], capacityPercents = new float[3];
    /**
     * Both lists are rebuilt with yellow, blue and violet in the callback, and setupPieChart gives
     * slice i color i.
     */
    private List<Integer> mealColors = new ArrayList<Integer>(), capacityColors = new ArrayList<Integer>();
    /**
     * The grid reads this flat list: first the three header strings from initData, then three
     * strings for each other entry (name, rounded amount, rounded standard).
     */
    private List<String> labels = new ArrayList<String>();
    private ArrayList<DietAnalysisData.DietAnalysisDataInfo> dietDataInfos = new ArrayList<DietAnalysisData.DietAnalysisDataInfo>();
    private Context context;

    /**
     * The context must be a DietProgrammeActivity, because initData and the response callbacks
     * cast it to that type for the GUID, the data and toasts.
     */
    public CaloriesAnalysisView(Context context) {
        super(context);
        this.context = context;
    }

    //配置饼状图
    private void setupPieChart(PieChart pieChart, int countNumber, float range, float[] count, List<Integer> colors) {
        //配置偏移值
        pieChart.setExtraOffsets(5, 10, 5, 5);
        //拖动摩擦系数
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        //饼状图中间空心
        pieChart.setDrawHoleEnabled(true);
        //饼状图中间颜色
        pieChart.setHoleColor(Color.WHITE);
        //饼状图中间圆圈颜色
        pieChart.setTransparentCircleColor(Color.BLACK);
        //饼状图中间圆圈的透明度
        pieChart.setTransparentCircleAlpha(20);
        //饼状图中间圆圈的半径。
        pieChart.setTransparentCircleRadius(60f);
        //饼状图中间空心圆的半径
        pieChart.setHoleRadius(40f);
        //不显示描述文字
        pieChart.setDescription("");
        //显示成百分比
        pieChart.setUsePercentValues(true);
        //饼状图是否可以旋转
        pieChart.setRotationEnabled(false);
        //饼状图上的数据显示
        ArrayList<Entry> yVals = new ArrayList<>();
        // Slice i takes count[i] as its value, and setUsePercentValues shows each slice as a share
        // of the total. For example, {30, 40, 30} gives slices of 30%, 40% and 30%.
        for (int i = 0; i < countNumber; i++) {
            yVals.add(new Entry(count[i], i));
        }
        ArrayList<String> xVals = new ArrayList<>();
        // Adds countNumber + 1 empty x labels, so no slice shows a category name.
        for (int i = 0; i < countNumber + 1; i++) {
            xVals.add("");
        }
        //饼状图数据集合
        PieDataSet dataSet = new PieDataSet(yVals, "");
        //分段之间空隙
        dataSet.setSliceSpace(0f);
        //分段被选中的偏移距离
        dataSet.setSelectionShift(0);
        // Slices take colors by index, so colors needs at least countNumber entries.
        dataSet.setColors(colors);
        //内容显示
        PieData data = new PieData(xVals, dataSet);
        pieChart.setData(data);
        pieChart.setData(data);
        //设置图例显示模式
        Legend l = pieChart.getLegend();
        // The legend sits to the right of the chart with square markers. Its labels come from the
        // empty x labels.
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setForm(Legend.LegendForm.SQUARE);
        //饼状图不显示文字
        for (IDataSet set : pieChart.getData().getDataSets())
            set.setDrawValues(false);
        // Forces a redraw so the new data and the hidden value text show at once.
        pieChart.invalidate();
    }

    //获取热量分析数据
    private void requestDietAnalysis(String datas) {
        // The progress dialog is dismissed by both callbacks, in onFailure and at the end of
        // onSuccess.
        DialogUtil.showProgressDialog(context, R.drawable.progress_circular, context.getResources().getString(R.string.Loading));
        // Sends the prepared query string under method 2096 and handles the JSON reply in the
        // listener below.
        SFAccessQueue.getInstance().setOnTextCall("2096", context, datas, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String message) {
                super.onFailure(message);
                ((DietProgrammeActivity) context).toast(message);
                DialogUtil.removeDialog(context);
            }

            @Override
            protected void onSuccess(Object responses) {
                if (responses != null) {
                    // The reply is cast to JSONObject. Its Result flag decides between drawing the
                    // data and toasting its Message field.
                    JSONObject response = (JSONObject) responses;
                    try {
                        if (response.getBoolean("Result")) {
                            Gson gson = new Gson();
                            // Gson maps the whole reply onto DietAnalysisData, and its Value list
                            // holds one entry per CFLX code.
                            dietData = gson.fromJson(responses.toString(), DietAnalysisData.class);
                            dietDataInfos = dietData.Value;
                            // An empty list sets all six percents to zero and the standard to "0".
                            // The panels and charts are still shown, with the grid holding only
                            // the header.
                            if (dietDataInfos.size() == 0) {
                                for (int i = 0; i < mealPercents.length; i++) {
                                    mealPercents[i] = 0;
                                }
                                for (int i = 0; i < capacityPercents.length; i++) {
                                    capacityPercents[i] = 0;
                                }
                                calorieStd = "0";
                            } else {
                                // Each entry goes to exactly one branch. If a code repeats, the
                                // last entry with it wins for the percent slots and the standard.
                                // Label rows are appended in arrival order.
                                for (int i = 0; i < dietDataInfos.size(); i++) {
                                    switch (dietDataInfos.get(i).CFLX) {
                                        case 113:
                                            capacityPercents[0] = dietDataInfos.get(i).CFSL;
                                            break;
                                        case 112:
                                            capacityPercents[1] = dietDataInfos.get(i).CFSL;
                                            break;
                                        case 111:
                                            capacityPercents[2] = dietDataInfos.get(i).CFSL;
                                            break;
                                        case 201:
                                            mealPercents[0] = dietDataInfos.get(i).CFSL;
                                            break;
                                        case 202:
                                            mealPercents[1] = dietDataInfos.get(i).CFSL;
                                            break;
                                        case 203:
                                            mealPercents[2] = dietDataInfos.get(i).CFSL;
                                            break;
                                        case 2:
                                            // Code 2 only gives the daily standard (CFSL_STD). Its
                                            // CFSL is not used.
                                            calorieStd = String.valueOf(dietDataInfos.get(i).CFSL_STD);
                                            break;
                                        default:
                                            labels.add(dietDataInfos.get(i).CFLX_Text);
                                            // Rounds half-up to one decimal before the unit is
                                            // appended. For example, 12.345 becomes 12.3, giving
                                            // "12.3" plus SLDW_Text. A rounded zero shows as "--".
                                            float slValue = new BigDecimal(dietDataInfos.get(i).CFSL).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                            if (slValue == 0) {
                                                //值为0时，显示--
                                                labels.add("--");
                                            } else {
                                                labels.add(slValue + dietDataInfos.get(i).SLDW_Text);
                                            }
                                            // The standard value gets the same one-decimal
                                            // rounding and the same "--" for zero.
                                            float stdValue = new BigDecimal(dietDataInfos.get(i).CFSL_STD).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                            if (stdValue == 0) {
                                                //值为0时，显示--
                                                labels.add("--");
                                            } else {
                                                labels.add(stdValue + dietDataInfos.get(i).SLDW_Text);
                                            }
                                            break;
                                    }
                                }
                            }
                            //为视图赋值
                            threeCapacityLayout.setVisibility(View.VISIBLE);
                            threeMealsLayout.setVisibility(View.VISIBLE);
                            // The (int) cast cuts off the fraction, so 33.7 shows as "33%". This
                            // caption can differ from the chart slice, which is recomputed from
                            // the share of the total.
                            mealPercentText1.setText((int) mealPercents[0] + "%");
                            mealPercentText2.setText((int) mealPercents[1] + "%");
                            mealPercentText3.setText((int) mealPercents[2] + "%");
                            capacityPercentText1.setText((int) capacityPercents[0] + "%");
                            capacityPercentText2.setText((int) capacityPercents[1] + "%");
                            capacityPercentText3.setText((int) capacityPercents[2] + "%");
                            //饼状图
                            mealColors = new ArrayList<>();
                            mealColors.add(ContextCompat.getColor(context, R.color.bg_PieChart_Yellow));
                            mealColors.add(ContextCompat.getColor(context, R.color.bg_PieChart_Blue));
                            mealColors.add(ContextCompat.getColor(context, R.color.bg_PieChart_Violet));
                            // The meal chart gets the three meal slots, and the capacity chart
                            // below gets the three capacity slots. The range argument is not read
                            // by setupPieChart.
                            setupPieChart(mealChart, 3, 100f, mealPercents, mealColors);
                            capacityColors = new ArrayList<>();
                            capacityColors.add(ContextCompat.getColor(context, R.color.bg_PieChart_Yellow));
                            capacityColors.add(ContextCompat.getColor(context, R.color.bg_PieChart_Blue));
                            capacityColors.add(ContextCompat.getColor(context, R.color.bg_PieChart_Violet));
                            setupPieChart(capacityChart, 3, 100f, capacityPercents, capacityColors);
                            //营养分析列表
                            gridView.setFocusable(false);
                            // A new adapter is built on every successful reply, wrapping the
                            // header plus the appended rows.
                            adapter = new CaloriesAnalysisAdapter(context, labels);
                            gridView.setAdapter(adapter);
                            // Rounds the standard half-up to a whole number. For example, "1850.6"
                            // gives "今天摄入热量预算： 1851大卡".
                            budgetText.setText("今天摄入热量预算： " + new BigDecimal(calorieStd).setScale(0, BigDecimal.ROUND_HALF_UP) + "大卡");
                            // Scrolls back to the top once the content has been filled in.
                            scrollView.smoothScrollTo(0, 0);
                        } else {
                            ((DietProgrammeActivity) context).toast(response.getString("Message"));
                        }
                    } catch (JSONException e) {
                        // A malformed reply (missing Result or Message) gives a load-error toast.
                        // The dialog is still removed below.
                        e.printStackTrace();
                        ((DietProgrammeActivity) context).toast(R.string.Load_Error);
                    }
                } else {
                    ((DietProgrammeActivity) context).toast(R.string.Load_Error);
                }
                // Runs after every branch of onSuccess, so the dialog closes whether the reply is
                // good, rejected or malformed.
                DialogUtil.removeDialog(context);
            }
        });
    }


    @Override
    public void initData() {
        // Inflates straight into rLayout from BasePager, and rootView is the root that
        // findViewById searches.
        rootView = View.inflate(context, R.layout.view_calories_analysis, rLayout);
        mealChart = (PieChart) rootView.findViewById(R.id.chart1);
        capacityChart = (PieChart) rootView.findViewById(R.id.chart2);
        gridView = (SFGridView) rootView.findViewById(R.id.gvCalories);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollId);
        budgetText = (TextView) rootView.findViewById(R.id.txtRLXS);
        threeCapacityLayout = (LinearLayout) rootView.findViewById(R.id.llmThreeCapacity);
        threeMealsLayout = (LinearLayout) rootView.findViewById(R.id.llmThreeMeals);
        mealPercentText1 = (TextView) rootView.findViewById(R.id.tvDiet1);
        mealPercentText2 = (TextView) rootView.findViewById(R.id.tvDiet2);
        mealPercentText3 = (TextView) rootView.findViewById(R.id.tvDiet3);
        capacityPercentText1 = (TextView) rootView.findViewById(R.id.tvCapacity1);
        capacityPercentText2 = (TextView) rootView.findViewById(R.id.tvCapacity2);
        capacityPercentText3 = (TextView) rootView.findViewById(R.id.tvCapacity3);
        // Clears the rows left from an earlier load, then adds the three header strings that open
        // the grid.
        labels.clear();
        labels.add("微量元素");
        labels.add("三餐含量");
        labels.add("建议量");
        // Builds the form-style query from the activity's GUID and data string. It repeats the
        // method id 2096 given to setOnTextCall.
        String method = "method=2096&guid=" + ((DietProgrammeActivity) context).getGUID() + "&iVer=2&sSSLIST=" + ((DietProgrammeActivity) context).getDatas();
        requestDietAnalysis(method);
    }

    @Override
    public void mRemoveView() {
        // Removes the inflated layout and drops the root reference. The other view fields still
        // point at the detached views until initData runs again.
        rLayout.removeAllViews();
        rootView = null;
    }
}
