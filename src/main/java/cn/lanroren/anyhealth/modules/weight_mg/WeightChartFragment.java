/*
 * Requests body-composition chart data for a chosen time range and draws it as a line chart inside
 * the fragment's layout. initData sends the request, and its callback parses three series (WEI,
 * BFM, SLM) into the parallel mXValLists and mYValLists. It then calls showChart, which swaps the
 * previous chart view for a new one built by SFChart. Callers clear both lists before each
 * initData call, and mRequestSeq lets only the latest request's response fill them. The radio
 * group picks the range code: 11, 21 or 23.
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

public class WeightChartFragment extends Fragment {

    private BaseActivity mActivity;

    private RadioGroup mRadioTime;
    private RadioButton mWeekRadio_1;
    private View mView;
    private LinearLayout mLlData;

    /**
     * Parallel lists: position 0 holds the WEI series, 1 BFM and 2 SLM, with X values here and the
     * matching Y values at the same position in mYValLists.
     */
    private List<double[]> mXValLists;
    private List<double[]> mYValLists;
    private SFChart mSFChart;

    /**
     * Incremented for every request; a response is used only if the number it captured still
     * equals this field.
     */
    private int mRequestSeq;

    private void initData(int iSJFW) {
        // For example, choosing week then month sends requests 1 and 2; if reply 1 arrives after
        // request 2 was sent, 1 != 2 and it is dropped, so the cleared lists are not filled with
        // the old range.
        final int seq = ++mRequestSeq;
        String rpcParam = "method=3325&guid="+mActivity.getGUID()+"&iSJLX=6&iSJFW="+iSJFW;

        SFAccessQueue.getInstance().setOnTextCall("",mActivity,rpcParam,null,true,true,new SFResonseListener(){
            @Override
            protected void onSuccess(Object responseData){
                if(null!=responseData && seq==mRequestSeq){
                    JSONObject infoBean=(JSONObject) responseData;
                    try {
                        if(infoBean.getBoolean("Result")){
                            JSONObject jObjWEI=infoBean.getJSONObject("WEI");
                            JSONObject jObjBFM=infoBean.getJSONObject("BFM");
                            JSONObject jObjSLM=infoBean.getJSONObject("SLM");

                            if(jObjWEI.length()>0){
                                mXValLists.add(parseDoubles(jObjWEI.getJSONArray("X")));
                                mYValLists.add(parseDoubles(jObjWEI.getJSONArray("Y")));
                            }else{

                                // An absent series still adds empty arrays so the later series
                                // keep their positions in both lists.
                                mXValLists.add(new double[0]);
                                mYValLists.add(new double[0]);

                            }
                            if (jObjBFM.length()>0){
                                mXValLists.add(parseDoubles(jObjBFM.getJSONArray("X")));
                                mYValLists.add(parseDoubles(jObjBFM.getJSONArray("Y")));
                            }else{
                                mXValLists.add(new double[0]);
                                mYValLists.add(new double[0]);
                            }
                            if (jObjSLM.length()>0){
                                mXValLists.add(parseDoubles(jObjSLM.getJSONArray("X")));
                                mYValLists.add(parseDoubles(jObjSLM.getJSONArray("Y")));
                            }else{
                                mXValLists.add(new double[0]);
                                mYValLists.add(new double[0]);
                            }
                            //界面显示折线图
                            showChart(infoBean.optString("KSSJ"),infoBean.optString("JSSJ"),
                                    iSJFW);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; the lists may be partly filled and no
                        // chart is drawn.
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host context must be a BaseActivity, otherwise this cast throws.
        mActivity = (BaseActivity) this.getContext();
        mSFChart = SFChart.getInstance();
        mXValLists = new ArrayList<>();
        mYValLists = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_weight_chart, container, false);
        this.initViews(view);
        // Clearing here keeps a re-created view from appending to series left by an earlier view;
        // the code 11 matches the week button checked in initViews.
        mXValLists.clear();
        mYValLists.clear();
        this.initData(11);
        return view;
    }

     @Override
    public void onResume(){
        super.onResume();
     }

    private void initViews(View view){
        mRadioTime= (RadioGroup)view.findViewById(R.id.rgTime);
        mWeekRadio_1=(RadioButton)view.findViewById(R.id.rb_OneWeek);
        // Checked before the listener is attached, so this does not send a second request
        // alongside the one in onCreateView.
        mWeekRadio_1.setChecked(true);
        mLlData=(LinearLayout)view.findViewById(R.id.weightChartLayout);


        mRadioTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.rb_OneWeek){         //近一周
                    mXValLists.clear();
                    mYValLists.clear();
                    initData(11);
                }else if(i==R.id.rb_OneMonth){  //近一月
                    mXValLists.clear();
                    mYValLists.clear();
                    initData(21);
                }else if(i==R.id.rb_ThreeMonth){ //近三月
                    mXValLists.clear();
                    mYValLists.clear();
                    initData(23);
                }

            }
        });
    }
    /**
     * Holds the chart currently shown so showChart can remove it before adding the next one,
     * leaving a single chart in mLlData.
     */
    private View chartView;

    private void showChart(String kssj,String jssj,int iSJLX) {
        if(chartView!=null){
            mLlData.removeView(chartView);
        }
       // SFChart receives the range code and the KSSJ/JSSJ strings from the reply together with
       // all three series.
       chartView = mSFChart.getWeightHistory(mActivity,iSJLX,kssj, jssj,mXValLists,mYValLists);
       mLlData.addView(chartView);
    }

    /**
     * Returns an array as long as the JSON array; org.json's optDouble yields NaN for entries that
     * are not numbers.
     */
    private double[] parseDoubles(JSONArray JsonArry) {
        double[] values = new double[JsonArry.length()];
        for (int i = 0; i < JsonArry.length(); i++) {
            values[i] = JsonArry.optDouble(i);
        }
        return values;
    }

}
