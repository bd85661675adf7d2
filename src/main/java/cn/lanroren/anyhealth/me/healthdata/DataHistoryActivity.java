/*
 * Shows the history of one health data item as a chart plus a list of dated values, fetched from
 * remote method 3325. onCreate reads the type, subject, item key and name (and, in family mode, a
 * user id) from the launching Intent, binds the list adapter to dataList, and requests the first
 * range; the radio group requests the other ranges. Each response appends one X/Y series to
 * xValues and yValues, which fillDataList turns into rows and addChart hands to SFChart. A
 * per-request sequence number makes only the latest response count.
 */
package cn.lanroren.anyhealth.me.healthdata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.DataHistoryAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.chart.SFChart;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataHistoryActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private RadioGroup dateTypeGroup;

    private List<HashMap<String, String>> dataList;
    private DataHistoryAdapter adapter;
    private ListView listView;
    private LinearLayout chartContainer;

    private TextView noDataText;

    private String typeName;
    private String subjectName;
    private String itemKey;
    private String itemName;

    /**
     * Parallel lists of series, and index 0 is the one shown, so they must be emptied before a new
     * range is loaded or fillDataList and the chart would keep reading the previous series.
     */
    private List<double[]> xValues = new ArrayList<>();
    private List<double[]> yValues = new ArrayList<>();

    private boolean cFamily;
    private String uid;
    /**
     * Incremented by each loadHistory call; a response is applied only if its captured number
     * still equals this, so a slow reply for an older range cannot overwrite the rows of a newer
     * one.
     */
    private int historyRequestSeq;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    //格式化日期 +天时分
    private String addOffsetToDate(String strDate, double x) {
        String strRet;
        String strFormat;
        strFormat = "yyyy-MM-dd";
        // The start string is parsed with a date-only pattern, so the offset x counts in days from
        // the start of that day, e.g. x = 1.5 gives the next day at 12:00.
        Date date = SFDateUtil.getDateByFormat(strDate, strFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, (int) x);  //往后加几天
        // The fraction is rounded to minutes and then truncated to hours, e.g. x = 2.75 adds 2 days
        // and 18 hours, and x = 0.3 gives 7.2 hours, which becomes 7.
        calendar.add(Calendar.HOUR_OF_DAY, (int) (Math.round((x-(int)x)*24*60)/60));
        // The result carries minutes in its pattern, though only whole days and hours are added to
        // the parsed date.
        strFormat="yyyy-MM-dd HH:mm";
        strRet = SFDateUtil.getStringByFormat(calendar.getTime(), strFormat);
        return strRet;
    }

    /**
     * Wraps the series in the chart view built by SFChart and adds it to chartContainer; the
     * response handler clears the container first so charts of different ranges do not stack.
     */
    private void addChart(int iSJFW, String strSDate, String strEDate) {
        SFChart sfChart = SFChart.getInstance();
        chartContainer.addView(sfChart.GetHealthDataHistory(DataHistoryActivity.this, itemName, iSJFW, strSDate, strEDate, xValues, yValues));
    }

    /**
     * Appends one row per X value to dataList, pairing X[i], a day offset from strSDate, with Y[i]
     * as the shown value, so Y must be at least as long as X.
     */
    private void fillDataList(String strSDate,int iSJFW)
    {
        //往后增加天数
        double[] dX = xValues.get(0);
        double[] dY = yValues.get(0);

        for (int i = 0;i < dX.length;i++)
        {
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("value",String.valueOf(dY[i]));
            map.put("date",addOffsetToDate(strSDate,dX[i]));
            dataList.add(map);
        }
    }

    /**
     * 获取历史数据
     *
     * @param bToast
     */
    private void loadHistory(boolean bToast, final int iSJFW) {
        // Cleared before the request so old rows disappear.
        dataList.clear();
        adapter.notifyDataSetChanged();
        final int requestSeq = ++historyRequestSeq;
        // bToast only controls whether the progress dialog is shown while the request runs.
        if (bToast) {
            DialogUtil.showProgressDialog(DataHistoryActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        }

        StringBuilder strItem = new StringBuilder();
        strItem.append("method=3325&guid=");
        strItem.append(getGUID());
        strItem.append("&sType=");
        // Both branches send the same fields in the same order; family mode adds sUID so the
        // history for the UID passed in the Intent is requested.
        if(cFamily) {
            strItem.append(typeName);
            strItem.append("&sSubject=");
            strItem.append(subjectName);
            strItem.append("&sKey=");
            strItem.append(itemKey);
            strItem.append("&iSJFW=");
            strItem.append(iSJFW);
            strItem.append("&sUID=");
            strItem.append(uid);
        }else {
            strItem.append(typeName);
            strItem.append("&sSubject=");
            strItem.append(subjectName);
            strItem.append("&sKey=");
            strItem.append(itemKey);
            strItem.append("&iSJFW=");
            strItem.append(iSJFW);
        }
        SFAccessQueue.getInstance().setOnTextCall("3325", DataHistoryActivity.this, strItem.toString(), null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object obj) {
                if (requestSeq != historyRequestSeq) {
                    return;
                }
                if (obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;
                    try {
                        if (jsonObject.getBoolean("Result")) {
                            JSONObject jsonItem = jsonObject.getJSONObject("Value");
                            // The chart is cleared whenever Result is true, even if X or Y is
                            // missing, in which case the page shows no chart and the empty-list
                            // text.
                            chartContainer.removeAllViews();
                            if (jsonItem != null && jsonItem.has("X")
                                    && jsonItem.has("Y")) {
                                xValues.add(parseDoubles(jsonItem
                                        .getJSONArray("X")));
                                yValues.add(parseDoubles(jsonItem
                                        .getJSONArray("Y")));
                                // KSSJ and JSSJ are read from the top-level object, not from
                                // Value; KSSJ is the base for every row's date and both bound the
                                // chart's time range.
                                fillDataList(jsonObject.getString("KSSJ"),0);

                                addChart(iSJFW, jsonObject.getString("KSSJ"),
                                        jsonObject.getString("JSSJ"));
                            }
                        } else {
                            toast(jsonObject.getString("Message"));
                        }
                        DialogUtil.removeDialog(DataHistoryActivity.this);
                        // Rows were appended only on the X/Y path above, but notifying here
                        // refreshes the list either way.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException ex) {
                        DialogUtil.removeDialog(DataHistoryActivity.this);
                        toast(R.string.Load_Error);
                    }
                } else {
                    DialogUtil.removeDialog(DataHistoryActivity.this);
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * Copies the array into doubles; entries that are not numbers become NaN through optDouble,
     * and an empty array yields a zero-length result.
     */
    private double[] parseDoubles(JSONArray jsonArray) {
        double[] doubles = new double[jsonArray.length()];
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int j = 0; j < jsonArray.length(); j++) {
                doubles[j] = jsonArray.optDouble(j);
            }
        }
        return doubles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_datahistory);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        Intent intent = getIntent();
        typeName = intent.getStringExtra("typename");
        subjectName = intent.getStringExtra("subjectname");
        itemKey = intent.getStringExtra("itemkey");
        itemName = intent.getStringExtra("itemname");
        cFamily = intent.getBooleanExtra("CFamily",false);
        uid = getIntent().getStringExtra("UID");

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(backClickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(itemName);

        dataList = new ArrayList<HashMap<String, String>>();
        listView = (ListView) findViewById(R.id.lstData);
        noDataText = (TextView) findViewById(R.id.txtNoData);
        // While dataList is empty, which includes the time during each load, the list shows
        // txtNoData instead.
        listView.setEmptyView(noDataText);
        adapter = new DataHistoryAdapter(this, dataList);
        listView.setAdapter(adapter);

        chartContainer = (LinearLayout) findViewById(R.id.lineChart);

        dateTypeGroup = (RadioGroup) findViewById(R.id.rdoDateType);

        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Emptied so that index 0, read by fillDataList and the chart, is the series of
                // the newly chosen range.
                xValues.clear();
                yValues.clear();
                // The week button sends 11, month sends 21, and any other checked button sends 31.
                if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rb_Week) {
                    loadHistory(true,11);
                }else if(dateTypeGroup.getCheckedRadioButtonId() == R.id.rb_Month){
                    loadHistory(true,21);
                }else{
                    loadHistory(true,31);
                }
            }
        });

        // The first load uses the same value as the week button.
        loadHistory(true,11);
    }
}
