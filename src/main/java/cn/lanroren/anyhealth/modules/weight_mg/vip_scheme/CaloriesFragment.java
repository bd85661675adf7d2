/*
 * Fetches a diet analysis for the dates passed in the fragment arguments and shows it as two pie
 * charts, six percentage labels, a calorie budget line and a grid of nutrient rows. onCreateView
 * binds the views and puts three heading labels into listourl. It then builds the request from the
 * host's GUID and the mDatas argument and calls loadAnalysis. The success callback sorts each
 * record by its CFLX code into dietPercentage, capacityPercentage, restcalorie or extra grid rows,
 * then fills the labels and passes each array to setData for drawing. The host activity must be a
 * DietProgrammeActivity, because its GUID and toast are reached through casts.
 */
package cn.lanroren.anyhealth.modules.weight_mg.vip_scheme;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.CaloriesAnalysisAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.DietAnalysisData;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.SFGridView;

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

public class CaloriesFragment extends Fragment {
	/**
	 * 分析数据集合
	 */
	private ArrayList<DietAnalysisData.DietAnalysisDataInfo> addlist = new ArrayList<DietAnalysisData.DietAnalysisDataInfo>();
	/**
	 *摄入热量状态
	 */
	private PieChart chart1;
	private PieChart chart2; // 营养状态
	private SFGridView gvCalories;
	private CaloriesAnalysisAdapter adapter;
	private View view;
	private Context activity;
	private DietAnalysisData dada;
	/**
	 * Flat list handed to the grid adapter: the three heading strings first, then, for each record
	 * with an unmatched code, its name, its rounded intake and its rounded recommended amount, so
	 * entries come in groups of three.
	 */
	private List<String> listourl = new ArrayList<String>();
	private ScrollView svCalories;
	private TextView tvRLXS;
	private LinearLayout llmThreeCapacity;
	private LinearLayout llmThreeMeals;
	private TextView tvDiet1;
	private TextView tvDiet2;
	private TextView tvDiet3;
	private TextView tvCapacity1;
	private TextView tvCapacity2;
	private TextView tvCapacity3;

	/**
	 * Slots 0 to 2 hold the three meal shares for chart1, filled in order by codes 201, 202 and
	 * 203.
	 */
	private float[] dietPercentage = new float[3];
	/**
	 * Slots 0 to 2 feed chart2 and are filled in reverse code order: 113 into slot 0, 112 into
	 * slot 1, 111 into slot 2.
	 */
	private float[] capacityPercentage = new float[3];
	private List<Integer> colorDataList = new ArrayList<Integer>();
	private List<Integer> colorDataList2 = new ArrayList<Integer>();
	/**
	 * Recommended calorie intake as text, taken from the CFSL_STD of the code-2 record; it is
	 * always set to a number string before the budget line parses it.
	 */
	private String restcalorie;
	private Bundle arguments;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


		// Stored as a plain Context, but later cast to DietProgrammeActivity for getGUID and
		// toast, so this fragment only works inside that host.
		activity = (BaseActivity) getActivity();
		view = inflater.inflate(R.layout.view_calories_analysis, container, false);
		chart1 = (PieChart) view.findViewById(R.id.chart1);
		chart2 = (PieChart) view.findViewById(R.id.chart2);
		gvCalories = (SFGridView) view.findViewById(R.id.gvCalories);
		svCalories = (ScrollView) view.findViewById(R.id.scrollId);
		tvRLXS = (TextView) view.findViewById(R.id.txtRLXS);
		llmThreeCapacity = (LinearLayout) view.findViewById(R.id.llmThreeCapacity);
		llmThreeMeals = (LinearLayout) view.findViewById(R.id.llmThreeMeals);
		tvDiet1 = (TextView) view.findViewById(R.id.tvDiet1);
		tvDiet2 = (TextView) view.findViewById(R.id.tvDiet2);
		tvDiet3 = (TextView) view.findViewById(R.id.tvDiet3);
		tvCapacity1 = (TextView) view.findViewById(R.id.tvCapacity1);
		tvCapacity2 = (TextView) view.findViewById(R.id.tvCapacity2);
		tvCapacity3 = (TextView) view.findViewById(R.id.tvCapacity3);
		arguments = getArguments();

		// Cleared first so a recreated view does not repeat the heading labels or keep rows from
		// an earlier load; the three labels must stay first because they head the grid.
		listourl.clear();
		listourl.add("微量元素");
		listourl.add("三餐含量");
		listourl.add("建议量");
		// Request method 2096; the mDatas argument is appended as sSSLIST as it stands, so the
		// arguments must be set before the view is created.
		String strParams = "method=2096&guid=" + ((DietProgrammeActivity) activity).getGUID() + "&iVer=2&sSSLIST=" + arguments.getString("mDatas");
		loadAnalysis(strParams);

		return view;
    }

	/**
	 * @Description 设置饼状图表
	 * @Param @param chart
	 * @Param @param index 饼状图的区域块数目
	 * @Param @param range 饼状图的总数
	 * @Param @param yValues 饼状图总的占区域的数据集合
	 * @Param @param colors 饼状图区域块的颜色
	 * @Return void
	 */
	private void setData(PieChart chart, int index, float range, float[] yValues, List<Integer> colors) {

		chart.setExtraOffsets(5, 10, 5, 5);

		chart.setDragDecelerationFrictionCoef(0.95f);

		chart.setDrawHoleEnabled(true);
		chart.setHoleColor(Color.WHITE);

		chart.setTransparentCircleColor(Color.BLACK);
		chart.setTransparentCircleAlpha(20);
		chart.setTransparentCircleRadius(60f);

		chart.setHoleRadius(40f);

		chart.setDescription("");

		// Percent mode sizes each slice as its share of the sum of yValues; values are hidden
		// further down, so only the slice sizes show it.
		chart.setUsePercentValues(true);

		// disable rotation of the chart by touch
		chart.setRotationEnabled(false);


		// Only the first index values are read, so yValues needs at least index elements; each
		// Entry pairs a value with its slot position, which is also its colour position.
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		for (int i = 0; i < index; i++)
			yVals1.add(new Entry(yValues[i], i));

		// Blank x labels leave the legend showing colour squares without text.
		ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < index + 1; i++)
			xVals.add("");

		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(0f);        //饼状图中间分割线之间的空隙
		dataSet.setSelectionShift(0f);

		dataSet.setColors(colors);



		PieData data = new PieData(xVals, dataSet);
		chart.setData(data);

		chart.setData(data);

		Legend l = chart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setForm(Legend.LegendForm.SQUARE);

		// do not show values
		for (IDataSet<?> set : chart.getData().getDataSets())
			set.setDrawValues(false);

		// Redraws so the new data appears at once.
		chart.invalidate();
	}

	/**
	 * @Description 从接口获取摄入热量，三餐含量建议量的摄入情况
	 * @Param @param strParams 参数
	 * @Return void
	 */
	private void loadAnalysis(String strParams) {

		// Queues the request keyed "2096" with the host as context; the listener below handles the
		// reply, either as onFailure with a message or as onSuccess with the parsed object.
		SFAccessQueue.getInstance().setOnTextCall("2096", activity, strParams, null, true, true, new SFResonseListener() {

			@Override
			protected void onFailure(String strMessage) {
				super.onFailure(strMessage);
				((DietProgrammeActivity) activity).toast(strMessage);
			}

			@Override
			protected void onSuccess(Object _JSBJect) {
				if (_JSBJect != null) {
					JSONObject JSReturnValue = (JSONObject) _JSBJect;
					try {
						// A false Result skips all drawing and shows the server's Message instead.
						if (JSReturnValue.getBoolean("Result")) {


							Gson gson = new Gson();
							dada = gson.fromJson(_JSBJect.toString(), DietAnalysisData.class);
							addlist = dada.Value;

							// An empty Value list zeroes both arrays and the budget, so the charts
							// and labels show 0 rather than values left from an earlier load.
							if (addlist.size() == 0) {

								for (int i = 0; i < dietPercentage.length; i++)
									dietPercentage[i] = 0f;
								for (int i = 0; i < capacityPercentage.length; i++)
									capacityPercentage[i] = 0f;
									restcalorie = "0";


							}else {
								// Reset before the loop so a reply without a code-2 record shows a
								// zero budget.
								restcalorie = "0";
								for (int i = 0; i < addlist.size(); i++) {
									switch (addlist.get(i).CFLX) {
										case 2: // 热量建议摄入
											restcalorie = String.valueOf(addlist.get(i).CFSL_STD);

											break;
										case 111:
											capacityPercentage[2] = addlist.get(i).CFSL;
											break;
										case 112:
											capacityPercentage[1] = addlist.get(i).CFSL;
											break;
										case 113:
											capacityPercentage[0] = addlist.get(i).CFSL;
											break;
										case 201:
											dietPercentage[0] = addlist.get(i).CFSL;
											break;
										case 202:
											dietPercentage[1] = addlist.get(i).CFSL;
											break;
										case 203:
											dietPercentage[2] = addlist.get(i).CFSL;
											break;
										default: //营养建议量


											// Any other code becomes a grid row. Both amounts are
											// rounded half-up to one decimal and followed by the
											// unit text, e.g. 12.36 with unit mg gives "12.4mg";
											// an amount that rounds to 0.0, such as 0.04, shows
											// "--" instead.
											listourl.add(addlist.get(i).CFLX_Text);
											BigDecimal b = new BigDecimal(addlist.get(i).CFSL);
											float f = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
											if (f==0f){
												listourl.add("--");
											}else {
												listourl.add(f+addlist.get(i).SLDW_Text);
											}

											BigDecimal c = new BigDecimal(addlist.get(i).CFSL_STD);
											float g = c.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
											if (g==0f){
												listourl.add("--");
											}else {
												listourl.add(g+addlist.get(i).SLDW_Text);
											}



										break;
								}


							}

						}

						//显示 饼图表
						llmThreeCapacity.setVisibility(View.VISIBLE);
						llmThreeMeals.setVisibility(View.VISIBLE);
						// The int cast truncates, so 33.8 shows as "33%", and the three labels
						// need not add up to 100.
						tvDiet1.setText(Integer.valueOf((int) dietPercentage[0]) + "%");
						tvDiet2.setText(Integer.valueOf((int) dietPercentage[1]) + "%");
						tvDiet3.setText(Integer.valueOf((int) dietPercentage[2]) + "%");
						tvCapacity1.setText(Integer.valueOf((int) capacityPercentage[0]) + "%");
						tvCapacity2.setText(Integer.valueOf((int) capacityPercentage[1]) + "%");
						tvCapacity3.setText(Integer.valueOf((int) capacityPercentage[2]) + "%");

						//加载摄入饼图
						colorDataList = new ArrayList<>();
						// Colour order follows slot order, slot 0 yellow, 1 blue, 2 violet, and
						// both charts use the same three.
						colorDataList.add(ContextCompat.getColor(activity, R.color.bg_PieChart_Yellow));
						colorDataList.add(ContextCompat.getColor(activity, R.color.bg_PieChart_Blue));
						colorDataList.add(ContextCompat.getColor(activity, R.color.bg_PieChart_Violet));

						setData(chart1, 3, 100f, dietPercentage, colorDataList);

						//加载营养饼图
						colorDataList2 = new ArrayList<>();
						colorDataList2.add(ContextCompat.getColor(activity, R.color.bg_PieChart_Yellow));
						colorDataList2.add(ContextCompat.getColor(activity, R.color.bg_PieChart_Blue));
						colorDataList2.add(ContextCompat.getColor(activity, R.color.bg_PieChart_Violet));
						setData(chart2, 3, 100f, capacityPercentage, colorDataList2);

						//加载分析gridView
								adapter = new CaloriesAnalysisAdapter(activity, listourl);
								gvCalories.setFocusable(false);
								gvCalories.setAdapter(adapter);
								// The budget string is rounded half-up to a whole number, e.g.
								// "1850.5" shows as 1851 kcal.
								tvRLXS.setText("今天摄入热量预算： " + new BigDecimal(restcalorie).setScale(0, BigDecimal.ROUND_HALF_UP) + "大卡");
								// Scrolls back to the top once the grid has been filled.
								svCalories.smoothScrollTo(0, 0);
							} else {
							((DietProgrammeActivity) activity).toast(JSReturnValue.getString("Message"));
							}
					} catch (JSONException e) {
						// A missing Result or Message key lands here and shows the generic
						// load-error toast.
						e.printStackTrace();
						((DietProgrammeActivity) activity).toast(R.string.Load_Error);
					}
				} else {
					((DietProgrammeActivity) activity).toast(R.string.Load_Error);
				}
			}
		});
	}


}
