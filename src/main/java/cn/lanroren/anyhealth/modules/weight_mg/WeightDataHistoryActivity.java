/*
 * Shows the history of one body-composition measure as a line chart and a dated list. The measure
 * key and the range code (11, 21 or 31) come from the intent, the type popup and the range radio
 * group. Each change calls loadHistory, which clears the list and sends the request. On success it
 * refills xLabels, yEntries and historyList from the reply's X and Y arrays, offset from its KSSJ
 * start date. updateChart then pushes xLabels and yEntries into a single data set, created lazily
 * on the LineData that setupChart must have installed first.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.DataHistoryAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.chart.custom.MyMarkerView;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体脂数据趋势展示
 */
public class WeightDataHistoryActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView,typeView;        //标题，体脂类型

    private PopupWindow typePopup;  //体脂类型选择弹出窗口
    private TextView weiView,bmiView,bmrView,pbfView,tbwView,slmView,boneView,scfView,vlView; //体脂项

    private TextView noDataView;
    private ListView listView;
    private List<HashMap<String, String>> historyList;
    private DataHistoryAdapter historyAdapter;
    private LineChart lineChart;

    /**
     * Label i names the point with x index i in yEntries; both lists are rebuilt together in
     * loadHistory.
     */
    private ArrayList<String> xLabels=new ArrayList<>();        //X轴标识
    private ArrayList<Entry> yEntries=new ArrayList<>();        //Y轴数据实体

    /**
     * Range code sent as iSJFW; it also picks how many X points updateChart shows at once.
     */
    private int selectedRange=11;    //默认一周

    private RadioGroup dateTypeGroup;
    private String typeName,subjectName,itemKey;

    /**
     * Treats days as a fractional day offset from date, which is parsed as yyyy-MM-dd, and formats
     * the result with format.
     */
    private String addDaysToDate(String date,double days,String format){
        Date realDate=SFDateUtil.getDateByFormat(date,"yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(realDate);
        calendar.add(Calendar.DAY_OF_YEAR, (int)days);
        // Whole days are added first, then the fraction is turned into minutes, rounded, and
        // integer-divided by 60 into whole hours; e.g. 2.5 gives 2 days and 0.5*1440=720 minutes,
        // so 12 hours, while 2.6 gives 864 minutes, so 14 hours with the remaining 24 minutes
        // dropped.
        calendar.add(Calendar.HOUR_OF_DAY,(int)(Math.round((days-(int)days)*24*60)/60));
        return SFDateUtil.getStringByFormat(calendar.getTime(),format);
    }

    /**
     * 类型传参
     */
    private void loadTypeFromIntent(){
        // Replaces the typeName and subjectName read in onCreate with fixed values; itemKey and
        // the label follow the tab position, which defaults to 0 (WEI) when the extra is absent,
        // and a position outside 0–8 leaves both unchanged.
        Intent intent = getIntent();
        typeName = "物理检查";
        subjectName="体成分";
        switch (intent.getIntExtra("SelectedTabPosition",0)){
            case 0:
                typeView.setText("体重");
                itemKey = "WEI";
                break;
            case 1:
                typeView.setText("BMI");
                itemKey = "BMI";
                break;
            case 2:
                typeView.setText("基础代谢率");
                itemKey = "BMR";
                break;
            case 3:
                typeView.setText("体脂率");
                itemKey = "PBF";
                break;
            case 4:
                typeView.setText("水含量");
                itemKey = "TBW";
                break;
            case 5:
                typeView.setText("肌肉量");
                itemKey = "SLM";
                break;
            case 6:
                typeView.setText("骨量");
                itemKey = "BONE";
                break;
            case 7:
                typeView.setText("皮下脂肪");
                itemKey = "SCF";
                break;
            case 8:
                typeView.setText("内脏脂肪水平");
                itemKey = "VL";
                break;
        }
    }

    /**
     * Each X value becomes an MM-dd label offset from the start date, so the labels line up
     * one-to-one with the Y values.
     */
    private void addXLabels(String date,JSONArray xValue){
        if(null!=xValue && xValue.length()>0){
            for(int i=0;i<xValue.length();i++){
                xLabels.add(addDaysToDate(date,xValue.optDouble(i),"MM-dd"));
            }
        }
    }

    /**
     * 增加历史数据
     * @param date 时间
     * @param value
     */
    private void addHistoryItems(String date,JSONObject value){
        // Only called when both arrays exist; each row pairs Y[i] with the date built from X[i] at
        // the same index.
        JSONArray xValue=value.optJSONArray("X");
        JSONArray yValue=value.optJSONArray("Y");

        if(null!=yValue && yValue.length()>0){
            for(int i=0;i<yValue.length();i++){
                HashMap<String,String> item=new HashMap<>();
                // Values are kept as the strings the reply carries, under the keys "value" and
                // "date" that the list adapter receives.
                item.put("value",yValue.optString(i));
                item.put("date",addDaysToDate(date,xValue.optDouble(i),"yyyy-MM-dd HH:mm"));
                historyList.add(item);
            }
        }
    }

    /**
     * 产生折线数据
     * @param YArray
     */
    private void addEntries(JSONArray YArray){
        if(null!=YArray && YArray.length()>0){
            for(int i=0;i<YArray.length();i++){
                // The x index is the array position, not the X offset, so points are evenly spaced
                // and matched to xLabels by order.
                yEntries.add(new Entry((float)YArray.optDouble(i),i));
            }
        }
    }

    private void setupChart(){
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        lineChart.setMarkerView(mv);

        // The empty description hides the chart's corner text; dragging is on and scaling is off,
        // so long ranges are browsed by scrolling.
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription("暂无测量数据！");
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setBackgroundColor(Color.WHITE);

        Legend legend=lineChart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis=lineChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.font_DimGray));
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setSpaceBetweenLabels(7);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(ContextCompat.getColor(this, R.color.font_DimGray));
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);

        // An empty LineData is installed now because updateChart does nothing when getData() is
        // null and needs a container to add its data set to.
        LineData data = new LineData();
        lineChart.setData(data);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        lineChart.animateX(3000);
    }

    private void updateChart(){
        LineData data = lineChart.getData();
        if (data != null) {
            // Only one data set is used; it is created on the first update and then reused, with
            // its values replaced each time.
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);

            if (set == null) {
                set = createDataSet();
                data.addDataSet(set);
            }

            set.setYVals(yEntries);

            ((LineData)lineChart.getData()).setXVals(xLabels);
            ((LineData)lineChart.getData()).notifyDataChanged();
            // let the chart know it's data has changed
            lineChart.notifyDataSetChanged();

            // Caps the visible X span per range: 6 points for code 11, 9 for 21 and 14 for 31; any
            // other code leaves the chart's own setting.
            switch (selectedRange){
                case 11:
                    lineChart.setVisibleXRangeMaximum(6);
                    break;
                case 21:
                    lineChart.setVisibleXRangeMaximum(9);
                    break;
                case 31:
                    lineChart.setVisibleXRangeMaximum(14);
                    break;
                default:
                    break;
            }

            // Scrolls to the last X index so the newest points are in view.
            lineChart.moveViewToX(data.getXValCount());
        }
    }

    private LineDataSet createDataSet(){
        // The label is never shown because setupChart disables the legend.
        LineDataSet set = new LineDataSet(null, "History Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(Color.GREEN);
        set.setCircleColor(Color.GREEN);
        set.setLineWidth(2f);
        set.setCircleRadius(4f);
        set.setValueTextColor(ContextCompat.getColor(this, R.color.font_DimGray));
        set.setValueTextSize(9f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);
        return set;
    }

    /**
     * Shared by the back button and the type label: back closes the activity, the label opens the
     * type popup beneath itself.
     */
    private View.OnClickListener toolbarClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.imgBack){
                WeightDataHistoryActivity.this.finish();
            }else if(v.getId()==R.id.txtType){
                typePopup.showAsDropDown(v,0,0);
            }
        }
    };

    /**
     * Maps the tapped popup item to its key, copies the item's text to the type label, reloads the
     * history and closes the popup.
     */
    private View.OnClickListener typeClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.txtWEI){
                itemKey="WEI";
            }else if(v.getId()==R.id.txtBMI){
                itemKey="BMI";
            }else if(v.getId()==R.id.txtBMR){
                itemKey="BMR";
            }else if(v.getId()==R.id.txtPBF){
                itemKey="PBF";
            }else if(v.getId()==R.id.txtPBW){
                itemKey="TBW";
            }else if(v.getId()==R.id.txtSLM){
                itemKey="SLM";
            }else if(v.getId()==R.id.txtBone){
                itemKey="BONE";
            }else if(v.getId()==R.id.txtSCF){
                itemKey="SCF";
            }else if(v.getId()==R.id.txtVL){
                itemKey="VL";
            }
            typeView.setText(((TextView)v).getText());
            loadHistory();
            typePopup.dismiss();
        }
    };

    private void initTypePopup(){
        View inflate= LayoutInflater.from(this).inflate(R.layout.popupwindow_weightdata_type,null);
        // A full-width, content-height, focusable popup holding the nine type items.
        typePopup=new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        typePopup.setTouchable(true);
        typePopup.setOutsideTouchable(true);
        // 点击外部关闭。
        typePopup.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));

        weiView=(TextView)inflate.findViewById(R.id.txtWEI);
        weiView.setOnClickListener(typeClickListener);
        bmiView=(TextView)inflate.findViewById(R.id.txtBMI);
        bmiView.setOnClickListener(typeClickListener);
        bmrView=(TextView)inflate.findViewById(R.id.txtBMR);
        bmrView.setOnClickListener(typeClickListener);
        pbfView=(TextView)inflate.findViewById(R.id.txtPBF);
        pbfView.setOnClickListener(typeClickListener);
        tbwView=(TextView)inflate.findViewById(R.id.txtPBW);
        tbwView.setOnClickListener(typeClickListener);
        slmView=(TextView)inflate.findViewById(R.id.txtSLM);
        slmView.setOnClickListener(typeClickListener);
        boneView=(TextView)inflate.findViewById(R.id.txtBone);
        boneView.setOnClickListener(typeClickListener);
        scfView=(TextView)inflate.findViewById(R.id.txtSCF);
        scfView.setOnClickListener(typeClickListener);
        vlView=(TextView)inflate.findViewById(R.id.txtVL);
        vlView.setOnClickListener(typeClickListener);
    }

    private void loadHistory(){
        // Clearing and notifying first removes the previous rows while the request runs.
        historyList.clear();
        historyAdapter.notifyDataSetChanged();

        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));

        // A reply without Result, or with a true Result but no Value object, raises JSONException
        // and ends in the load-error toast.
        StringBuilder sb=new StringBuilder("method=3325&guid="+getGUID()+"&sType=");
        sb.append(typeName)
                .append("&sSubject=")
                .append(subjectName)
                .append("&sKey=")
                .append(itemKey)
                .append("&iSJFW=")
                .append(selectedRange);

        SFAccessQueue.getInstance().setOnTextCall("3325",this,sb.toString(),null,true,true,new SFResonseListener(){

            @Override
            protected void onSuccess(Object responseData){
                // The progress dialog is removed on every path through this callback.
                DialogUtil.removeDialog(WeightDataHistoryActivity.this);
                if(null!=responseData){
                    JSONObject jData = (JSONObject) responseData;
                    try {
                        if(jData.getBoolean("Result")){
                            JSONObject jTempVal  = jData.getJSONObject("Value");
                            xLabels.clear();
                            yEntries.clear();

                            // If Value lacks X or Y, the chart is still updated, now with the
                            // emptied labels and entries.
                            if(null!=jTempVal && jTempVal.has("X") && jTempVal.has("Y")){
                                addXLabels(jData.getString("KSSJ"),jTempVal.getJSONArray("X"));
                                addEntries(jTempVal.getJSONArray("Y"));
                                addHistoryItems(jData.getString("KSSJ"),jTempVal);
                            }
                            updateChart();
                        }else{
                            // With Result false, the server's Message is shown; the list stays
                            // empty and the chart keeps its previous points.
                            toast(jData.getString("Message"));
                        }
                        historyAdapter.notifyDataSetChanged();
                    } catch (JSONException je) {
                        toast(R.string.Load_Error);
                    }
                }else{
                    DialogUtil.removeDialog(WeightDataHistoryActivity.this);
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_weightdatahistory);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        Intent intent=getIntent();
        // These extras can be overwritten by loadTypeFromIntent below.
        typeName=intent.getStringExtra("typename");
        subjectName=intent.getStringExtra("subjectname");
        itemKey=intent.getStringExtra("itemkey");

        backButton=(ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(toolbarClickListener);

        titleView=(TextView)findViewById(R.id.txtTitle);
        titleView.setText(R.string.history_trend);

        historyList=new ArrayList<>();
        listView=(ListView)findViewById(R.id.lstData);

        noDataView=(TextView)findViewById(R.id.txtNoData);
        // The list shows txtNoData whenever historyList has no rows.
        listView.setEmptyView(noDataView);
        historyAdapter=new DataHistoryAdapter(this,historyList);
        listView.setAdapter(historyAdapter);

        lineChart=(LineChart)findViewById(R.id.lineChart);

        // Any checked button other than week or month selects 31, and every change triggers a
        // reload.
        dateTypeGroup=(RadioGroup)findViewById(R.id.rdoDateType);
        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(dateTypeGroup.getCheckedRadioButtonId()==R.id.rb_Week)
                    selectedRange=11;
                else if(dateTypeGroup.getCheckedRadioButtonId()==R.id.rb_Month)
                    selectedRange=21;
                else
                    selectedRange=31;

                loadHistory();
            }
        });

        // typeView must be found before loadTypeFromIntent sets its text, and setupChart must run
        // before loadHistory so that updateChart has a LineData to fill.
        typeView=(TextView)findViewById(R.id.txtType);
        loadTypeFromIntent();
        typeView.setOnClickListener(toolbarClickListener);
        initTypePopup();

        setupChart();

        loadHistory();
    }

}
