/*
 * Draws waist and hip history as a line chart for a chosen time range. Each range tab clears the
 * shared xList/yList and requests method 3325 with a range code. The reply adds two series, waist
 * first and hip second, to those parallel lists. The previous chart view is then replaced with a
 * new one. A sequence counter discards replies to requests that a later tab change has superseded.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.chart.SFChart;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腰臀历史
 */

public class WaiHipChartFragment extends Fragment {
    /**
     * Host activity cast in onCreate; it supplies the GUID and the context for requests and chart
     * building.
     */
    private BaseActivity activity;
    //选项卡
    private RadioGroup timeGroup;
    private RadioButton oneWeekButton;
    //折线图
    private SFChart chart;
    private LinearLayout chartLayout;

    private View chartView;

    /**
     * xList and yList are parallel: after a successful load, index 0 holds waist and index 1 holds
     * hip, as x values and y values.
     */
    private List<double[]> xList;
    private List<double[]> yList;
    // Incremented per request, so only the reply to the latest request fills the lists.
    private int loadSeq;


    /**
     * 选项卡对应生成图形
     * @param iSJFW
     */
    private void loadChartData(final int iSJFW){ //加载数据 method=3325
        // Each load takes the next sequence number; its reply is used only if no newer load has
        // started since.
        final int seq = ++loadSeq;
        StringBuilder sb = new StringBuilder();
        String content = sb.append("method=3325&guid=").append(activity.getGUID()).append("&iSJLX=8&iSJFW=").append(iSJFW).toString();
        SFAccessQueue.getInstance().setOnTextCall("",activity,content, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object obj) {
                // Switching week → month sends seq 1 then seq 2. A late reply to the week request
                // sees 1 ≠ 2 and is dropped, so it neither adds to the lists nor redraws.
                if (obj == null || seq != loadSeq){
                    return;
                }
                JSONObject mJSONObject = (JSONObject)obj;
                //加载曲线数据
                try {
                    if(mJSONObject.getBoolean("Result")) { //成功
                        //第一组为腰围，第二组为臀围
                        JSONObject mJSONObject1 = mJSONObject.getJSONObject("WAI");
                        JSONObject mJSONObject2 = mJSONObject.getJSONObject("HIP");
                        // An empty object still adds empty arrays, so hip always stays at index 1
                        // even when there is no waist data.
                        if (mJSONObject1.length() > 0){
                            xList.add(toDoubleArray(mJSONObject1.getJSONArray("X")));
                            yList.add(toDoubleArray(mJSONObject1.getJSONArray("Y")));
                        } else {
                            xList.add(new double[] {});
                            yList.add(new double[]{});
                        }
                        if (mJSONObject2.length() > 0){
                            xList.add(toDoubleArray(mJSONObject2.getJSONArray("X")));
                            yList.add(toDoubleArray(mJSONObject2.getJSONArray("Y")));
                        } else {
                            xList.add(new double[] {});
                            yList.add(new double[]{});
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The chart is redrawn even when Result is false or parsing failed, using whatever
                // the lists hold. optString gives "" for missing times.
                showChart(mJSONObject.optString("KSSJ"),mJSONObject.optString("JSSJ"),iSJFW);
            }
        });
    }

    private void initTimeSelector(View view){
        timeGroup = (RadioGroup) view.findViewById(R.id.rgTime);
        oneWeekButton = (RadioButton) view.findViewById(R.id.rb_OneWeek);
        // Checked before the listener is attached, so no change event fires here; onCreateView
        // starts the first load explicitly.
        oneWeekButton.setChecked(true);
        //折线图
        chartLayout = (LinearLayout) view.findViewById(R.id.waihipChartLayout);
        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { //根据不同的时间选项卡显示曲线
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_OneWeek){
                    xList.clear();
                    yList.clear();
                    // Range codes passed to the server are 11 for one week, 21 for one month and
                    // 23 for three months.
                    loadChartData(11);
                } else if (i == R.id.rb_OneMonth){
                    xList.clear();
                    yList.clear();
                    loadChartData(21);
                } else if (i == R.id.rb_ThreeMonth){
                    xList.clear();
                    yList.clear();
                    loadChartData(23);
                }
            }
        });
    }

    private void showChart(String kssj, String jssj, int iSJFW){
        // Removing the old view keeps exactly one chart in the layout after each redraw.
        if (chartView!=null){ //先移除原来的曲线
            chartLayout.removeView(chartView);
        }
        chartView = chart.getWAIHIPHistory(activity,iSJFW,kssj,jssj,xList,yList);
        chartLayout.addView(chartView);
    }

    private double[] toDoubleArray(JSONArray arr) {
        // optDouble yields NaN for entries that are not numeric.
        double[] Y = new double[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            Y[i] = arr.optDouble(i);
        }
        return Y;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws.
        activity = (BaseActivity) getContext();
        chart = SFChart.getInstance();
        xList = new ArrayList<>();
        yList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waihip_chart, container, false);
        //选项卡
        initTimeSelector(view);
        //加载数据
        loadChartData(11);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
