/*
 * Loads systolic and diastolic history for a chosen time range and redraws the chart in a
 * container. A radio group picks the range code sent to the server, and each load increments a
 * sequence number so only the latest response is drawn. The response fills two parallel lists,
 * index 0 for SYS and index 1 for DIA, which showChart passes to SFChart after removing the
 * previous chart view.
 */
package cn.lanroren.anyhealth.modules.bp_mg;

import android.content.Context;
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

public class BPChartFragment extends Fragment {

    private RadioGroup timeGroup;
    private RadioButton oneWeekRadio;

    private LinearLayout chartLayout;

    private List<double[]> xValues;
    private List<double[]> yValues;
    private SFChart chart;
    private View chartView;
    private BaseActivity activity;
    /**
     * Counts loads. A response is used only if its captured sequence still equals this value, so a
     * slow reply for an earlier range cannot replace a newer one.
     */
    private int requestSeq;

    private void loadChartData(final int type){
        final String biao = ""; //缓存使用的临时标
        final Context ctx = activity;
        final int seq = ++requestSeq;
        String requestStr = "method=3325&guid="+activity.getGUID()+"&iSJLX=2&iSJFW="+type;
        SFResonseListener sfRL = new SFResonseListener() {

            @Override
            protected void onSuccess(Object responseObj) {
                // The lists are refilled only here. A Result of false or a JSON error therefore
                // still draws a chart, but from empty lists.
                if(responseObj != null && seq == requestSeq){
                    xValues.clear();
                    yValues.clear();
                    JSONObject jsonObject = (JSONObject) responseObj;
                    boolean boo = false;
                    try {
                        boo = jsonObject.getBoolean("Result");
                        if(boo){
                            JSONObject sys = jsonObject.getJSONObject("SYS");
                            JSONObject dia = jsonObject.getJSONObject("DIA");

                            // An empty SYS or DIA object still adds empty arrays, which keeps SYS
                            // at index 0 and DIA at index 1.
                            if(sys.length()>0) {
                                xValues.add(toDoubleArray(sys.getJSONArray("X")));
                                yValues.add(toDoubleArray(sys.getJSONArray("Y")));
                            }else {
                                xValues.add(new double[0]);
                                yValues.add(new double[0]);
                            }

                            if(dia.length()>0) {
                                xValues.add(toDoubleArray(dia.getJSONArray("X")));
                                yValues.add(toDoubleArray(dia.getJSONArray("Y")));
                            }else{
                                xValues.add(new double[0]);
                                yValues.add(new double[0]);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showChart(jsonObject.optString("KSSJ"),jsonObject.optString("JSSJ"),type);
                }
            }
        };
        SFAccessQueue.getInstance().setOnTextCall(biao, ctx, requestStr,null, true, true, sfRL);
    }

    private void bindViews(View view){
        timeGroup = (RadioGroup)view.findViewById(R.id.rgTime);
        oneWeekRadio = (RadioButton)view.findViewById(R.id.rb_OneWeek);
        // Checked before the listener is attached, so this does not trigger a load; onCreateView
        // issues the first load itself.
        oneWeekRadio.setChecked(true);

        chartLayout = (LinearLayout) view.findViewById(R.id.bpChartLayout);

        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_OneWeek){
                    // The lists are cleared before each request so the previous range is not
                    // shown.
                    xValues.clear();
                    yValues.clear();
                    // The one-week, one-month and three-month buttons send 11, 21 and 23 as iSJFW.
                    loadChartData(11);
                }
                else if(checkedId == R.id.rb_OneMonth){
                    xValues.clear();
                    yValues.clear();
                    loadChartData(21);
                }
                else if(checkedId == R.id.rb_ThreeMonth){
                    xValues.clear();
                    yValues.clear();
                    loadChartData(23);
                }
            }
        });
    }

    /**
     * Removes the previous chart view before adding the new one, so the container holds a single
     * chart.
     */
    private void showChart(String startTime, String endTime,int type){
        if(chartView!=null) {
            chartLayout.removeView(chartView);
        }

        chartView = chart.getBPHistory(activity,type,startTime,endTime, xValues, yValues);

        chartLayout.addView(chartView);
    }

    /**
     * optDouble gives NaN for entries that are not numbers, so the array length always matches the
     * JSON array.
     */
    private double[] toDoubleArray(JSONArray jsonArray){
        double[] ret = new double[jsonArray.length()];
        for(int i=0;i<jsonArray.length();i++){
            ret[i] = jsonArray.optDouble(i);
        }

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, since its getGUID is used for every request; any other
        // host makes this cast throw ClassCastException.
        activity = (BaseActivity) getContext();
        chart = SFChart.getInstance();
        xValues = new ArrayList<>();
        yValues = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bp_chart,container,false);

        bindViews(view);

        loadChartData(11);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
