/*
 * Shows a pulse-rate history chart for a period chosen with radio buttons. Each period change
 * clears the shared x and y lists and calls loadChartData with a range code. The response handler
 * appends one x array and one y array, and showChart then replaces the old chart view with a new
 * one built from those lists. The loadSeq counter ensures only the latest request's data reaches
 * the lists.
 */
package cn.lanroren.anyhealth.modules.bp_mg;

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

public class PRChartFragment extends Fragment {

    private BaseActivity activity;

    private SFChart chart;
    private View chartView;
    private LinearLayout chartLayout;

    private RadioGroup timeGroup;
    private RadioButton oneWeekButton;

    /**
     * After a load, each list holds the series for the current period, with matching indexes
     * between x and y.
     */
    private List<double[]> xValues;
    private List<double[]> yValues;

    /** Incremented for each load; only the response to the latest load is applied. */
    private int loadSeq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, because its guid and context are used for every
        // request.
        activity = (BaseActivity) this.getContext();

        chart = SFChart.getInstance();
        this.xValues = new ArrayList<>();
        this.yValues = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pr_chart, container, false);

        initViews(view);
        xValues.clear();
        yValues.clear();
        // Loads the one-week range (11), matching the button that initViews checks.
        loadChartData(11);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadChartData(final int iSJFW) {
        // Example: the first load takes seq 1, and the user then picks one month (2) and quickly
        // three months (3). The one-month response arrives carrying 2 while loadSeq is 3, so it is
        // dropped.
        final int seq = ++loadSeq;
        String theUrl = "method=3325" +
                "&guid=" + activity.getGUID() +
                "&iSJLX=2" +
                "&iSJFW=" + iSJFW;
        SFAccessQueue.getInstance().setOnTextCall("", activity, theUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object result) {
                if(result == null || seq != loadSeq)
                    return;

                JSONObject data = (JSONObject) result;

                try {
                    if(data.getBoolean("Result")) {
                        JSONObject prObj = data.getJSONObject("PR");
                        // An empty PR object still adds two empty arrays, so the chart is redrawn
                        // with no points rather than showing old data.
                        if (prObj.length() > 0) {
                            xValues.add(parseDoubles(prObj.getJSONArray("X")));
                            yValues.add(parseDoubles(prObj.getJSONArray("Y")));
                        } else {
                            xValues.add(new double[0]);
                            yValues.add(new double[0]);
                        }

                        // Missing KSSJ or JSSJ fields become empty strings through optString.
                        showChart(data.optString("KSSJ"), data.optString("JSSJ"), iSJFW);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews(View view) {
        timeGroup = (RadioGroup) view.findViewById(R.id.rgTime);
        oneWeekButton = (RadioButton) view.findViewById(R.id.rb_OneWeek);
        // The button is checked before the listener is attached, so this does not trigger a load;
        // onCreateView makes the first one.
        oneWeekButton.setChecked(true);

        chartLayout = (LinearLayout) view.findViewById(R.id.prChartLayout);

        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // One week sends 11, one month 21 and three months 23. Any other id is ignored,
                // and the chart stays as it is.
                if (checkedId == R.id.rb_OneWeek) {
                    xValues.clear();
                    yValues.clear();
                    loadChartData(11);
                } else if (checkedId == R.id.rb_OneMonth) {
                    xValues.clear();
                    yValues.clear();
                    loadChartData(21);
                } else if (checkedId == R.id.rb_ThreeMonth) {
                    xValues.clear();
                    yValues.clear();
                    loadChartData(23);
                }
            }
        });

    }

    private void showChart(String kssj, String jssj, int iSJFW) {
        // The previous chart is removed first, so the layout never holds more than one chart.
        if (chartView != null) {
            chartLayout.removeView(chartView);
        }
        chartView = chart.getPRHistory(activity, iSJFW, kssj, jssj, xValues, yValues);
        chartLayout.addView(chartView);
    }

    private double[] parseDoubles(JSONArray jsonArray) {
        double[] doubles = new double[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {
            // optDouble returns NaN for entries that are not numbers, so [60, "x"] becomes {60.0,
            // NaN}.
            doubles[i] = jsonArray.optDouble(i);
        }

        return doubles;
    }

}
