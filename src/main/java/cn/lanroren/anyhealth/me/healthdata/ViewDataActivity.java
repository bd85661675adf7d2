/*
 * Shows the latest readings of one health-data subject as a list loaded from service method 3327,
 * and lets the user open a reading's history or edit the subject. onCreate reads the type,
 * subject, family flag and UID from the launching Intent, builds the list on dataList and adapter,
 * then calls loadData. loadData empties that shared list, sends the request and refills it in the
 * response callback, setting the time label to the reading time it picks. A family view (CFamily
 * true) adds sUID to the request and hides the edit entry. Coming back from InputDataActivity with
 * result code 1 reloads the list.
 */
package cn.lanroren.anyhealth.me.healthdata;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.ViewDataAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewDataActivity extends BaseActivity {
    private String typeName;//类型
    private String subjectName;//项目
    private ImageView backButton;
    private TextView titleView;
    private TextView timeView;
    private LinearLayout editLayout;
    private ListView listView;
    /**
     * Rows shown by adapter, each a map of Name, Unit, Key and Value strings. The adapter is built
     * on this list and is notified after each change, so it is cleared and refilled rather than
     * replaced.
     */
    private List<HashMap<String, String>> dataList;
    private ViewDataAdapter adapter;
    private String requestUrl;
    /**
     * onActivityResult checks the literal 1, so this value and that check must stay equal.
     */
    private final int requestCode = 1;
    private String uid;
    /**
     * From the CFamily extra; when true, requests carry sUID and editing is hidden.
     */
    private boolean isFamily;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack)
                ViewDataActivity.this.finish();
            else if (view.getId() == R.id.lineEdit) {
                Intent intentEdit = new Intent(ViewDataActivity.this, InputDataActivity.class);
                intentEdit.putExtra("typename", typeName);
                intentEdit.putExtra("subjectname", subjectName);
                // Started for a result so that saving in the editor can trigger a reload in
                // onActivityResult.
                startActivityForResult(intentEdit, requestCode);
            }

        }
    };

    private void loadData(String subjectName) {
        // Final so the anonymous response listener below can read it.
        final boolean isTwoSource;
        // For 血糖 in family view, two requests joined by "\r\n" go out in one call: the screen's
        // own type and subject, then 一般检查/餐后2小时血糖. The response is then read as a JSONArray whose
        // index 0 holds the first request's data and index 1 the second's.
        if ( subjectName.equals("血糖")&&isFamily == true) {
                requestUrl = "method=3327&guid=" + getGUID() + "&sUID="+uid+"&sType=" + typeName + "&sSubject=" + this.subjectName + "\r\n" +
                      "method=3327&guid=" + getGUID() + "&sUID="+uid+"&sType=一般检查&sSubject=餐后2小时血糖";
                 isTwoSource = true;
        }else{
                if(isFamily == true){
                    // sUID is sent only in family view; otherwise the service gets no user id from
                    // this screen.
                    requestUrl = "method=3327&guid=" + getGUID() + "&sType=" + typeName + "&sSubject=" + this.subjectName + "&sUID="+uid;
                }
                else
                    requestUrl = "method=3327&guid=" + getGUID() + "&sType=" + typeName + "&sSubject=" + this.subjectName;
                isTwoSource =false;

        }

        // Emptied before the request so a reload after editing does not add rows on top of the old
        // ones.
        dataList.clear();
        adapter.notifyDataSetChanged();
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        // Replies arrive in onSuccess or onFailure; both remove the progress dialog shown above.
        SFAccessQueue.getInstance().setOnTextCall("3327", this, requestUrl, null, true, true, new SFResonseListener() {

            @Override
            protected void onSuccess(Object objString) {

                String latestTime;
                // Single-request reply: one JSONObject with Result, Value (an array of items) and
                // Message.
                if(isTwoSource!=true) {
                    try {
                        if (objString != null) {
                            JSONObject result = (JSONObject) objString;
                            if (result != null && result.getBoolean("Result")) {
                                JSONArray array = result.getJSONArray("Value");
                                latestTime="";
                                for(int i = 0; i < array.length(); i++){
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("Name", array.getJSONObject(i).getString("Name"));
                                    map.put("Unit", array.getJSONObject(i).optString("Unit"));
                                    // Name and Key are read with getString, so an item lacking
                                    // either throws JSONException and ends the loop in the catch
                                    // below; Unit and Value use optString and become "" when
                                    // absent.
                                    map.put("Key", array.getJSONObject(i).getString("Key"));
                                    // Only this subject gets its numbers reformatted. VL and BMR
                                    // are rounded to whole numbers and every other key to one
                                    // decimal, so 1523.46 gives "1523" and 23.46 gives "23.5". An
                                    // item without a Value stays empty, as in other subjects.
                                    if(subjectName.equals("体成分")&&array.getJSONObject(i).has("Value")){
                                        if(array.getJSONObject(i).getString("Key").equals("VL")||array.getJSONObject(i).getString("Key").equals("BMR")){
                                            map.put("Value", String.format("%.0f", array.getJSONObject(i).optDouble("Value")));
                                        }else{
                                            map.put("Value", String.format("%.1f", array.getJSONObject(i).optDouble("Value")));
                                        }
                                    }else
                                        map.put("Value", array.getJSONObject(i).optString("Value"));
                                    // latestTime takes the first non-empty Time; later items
                                    // replace it only when their Time is non-empty and
                                    // SFDateUtil.dateCompare(latestTime, Time) is positive. With
                                    // Times "", T1, T2, the first item leaves it "", the second
                                    // sets T1, and the third is compared with T1.
                                    if(TextUtils.isEmpty(latestTime))//第一遍取值
                                        latestTime=array.getJSONObject(i).optString("Time");
                                    else {//不是第一遍取值，则需要比较
                                        //非空
                                        if (!TextUtils.isEmpty(array.getJSONObject(i).optString("Time")) &&
                                                SFDateUtil.dateCompare(latestTime, array.getJSONObject(i).optString("Time")) > 0) {
                                            latestTime = array.getJSONObject(i).optString("Time");//取最新时间
                                        }
                                    }

                                    dataList.add(map);
                                }
                                // Shows "" when no item had a Time.
                                timeView.setText(latestTime);
                                adapter.notifyDataSetChanged();
                            } else {
                                // When Result is false the service's Message is shown and the list
                                // stays empty.
                                toast(result.getString("Message"));
                            }
                        } else
                            toast(R.string.Load_Error);
                    } catch (JSONException e) {
                        // Rows added before the failing item stay in dataList and are shown by
                        // this notify.
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        toast(R.string.Load_Error);
                    }
                }
                else{
                    if(objString !=null){
                        // Cast relies on the two-request reply being an array.
                        JSONArray result = (JSONArray)objString;
                        String timeFasting;
                        String timeSpot;
                        latestTime="";
                        timeSpot="";
                        JSONObject jsonObjSpot; //血糖2小时返回数据
                        JSONObject jsonObjFasting;//血糖空腹血糖返回数据
                        try {
                             // An array with fewer than two entries throws here, leading to
                             // Load_Error with no rows added.
                             jsonObjSpot = result.getJSONObject(1);
                             jsonObjFasting = result.getJSONObject(0);
                            // Each half is handled on its own: a half whose Result is false adds
                            // no rows and leaves its time "".
                            if(jsonObjFasting.getBoolean("Result")){//空腹血糖数据正常

                                JSONArray array = jsonObjFasting.getJSONArray("Value");
                                for(int i = 0; i < array.length(); i++){
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("Name", array.getJSONObject(i).getString("Name"));
                                    map.put("Unit", array.getJSONObject(i).optString("Unit"));
                                    map.put("Key", array.getJSONObject(i).getString("Key"));
                                    map.put("Value", array.getJSONObject(i).optString("Value"));
                                    // Same time rule as the single-request branch, kept in
                                    // latestTime for the first half and in timeSpot for the
                                    // second.
                                    if(TextUtils.isEmpty(latestTime))//第一遍取值
                                        latestTime = TextUtils.isEmpty(array.getJSONObject(i).optString("Time")) ? "" :
                                            array.getJSONObject(i).optString("Time");//取一个时间
                                    else
                                        latestTime = ( !TextUtils.isEmpty(array.getJSONObject(i).optString("Time")) && SFDateUtil
                                            .dateCompare(latestTime, array.getJSONObject(i).optString("Time")) > 0 ) ?
                                            array.getJSONObject(i).optString("Time") :
                                            latestTime;//非空且时间大于上一个时间才取
                                    dataList.add(map);
                                }

                            }
                            if(jsonObjSpot.getBoolean("Result")){//2小时数据
                                JSONArray array = jsonObjSpot.getJSONArray("Value");
                                for(int i = 0; i < array.length(); i++){
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("Name", array.getJSONObject(i).getString("Name"));
                                    map.put("Unit", array.getJSONObject(i).optString("Unit"));
                                    map.put("Key", array.getJSONObject(i).getString("Key"));
                                    map.put("Value", array.getJSONObject(i).optString("Value"));

                                    if(TextUtils.isEmpty(timeSpot))//第一遍取值
                                        timeSpot = TextUtils.isEmpty(array.getJSONObject(i).optString("Time")) ? "" :
                                            array.getJSONObject(i).optString("Time");//取一个时间

                                    else
                                        timeSpot = ( !TextUtils.isEmpty(array.getJSONObject(i).optString("Time")) && SFDateUtil
                                            .dateCompare(timeSpot, array.getJSONObject(i).optString("Time")) > 0 ) ?
                                            array.getJSONObject(i).optString("Time") :
                                            timeSpot;//非空且时间大于上一个时间才取

                                    // Rows of the second half follow those of the first, so the
                                    // list order matches the request order.
                                    dataList.add(map);
                                }

                                //都有数据的情况下选出相对较晚的时间
                                if(SFDateUtil.dateCompare(latestTime,timeSpot) > 0)
                                    timeView.setText(timeSpot);
                                else
                                    timeView.setText(latestTime);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            toast(R.string.Load_Error);
                        }
                    }
                    else {
                        toast(R.string.Load_Error);
                    }
                }
                // Reached after every branch, including the caught errors, since none of them
                // returns early.
                DialogUtil.removeDialog(ViewDataActivity.this);
            }

            @Override
            protected void onFailure(String mString) {
                // The failure text from the queue is shown as a toast after the dialog is removed.
                super.onFailure(mString);
                DialogUtil.removeDialog(ViewDataActivity.this);
                toast(mString);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the editor reloads the same subject; other results leave the list as
        // it is.
        if (requestCode == 1 && resultCode == 1) {
            loadData(subjectName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_viewdata);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        Intent _intent = getIntent();
        typeName = _intent.getStringExtra("typename");
        subjectName = _intent.getStringExtra("subjectname");
        // Defaults to false, so a missing extra gives the user's own editable view.
        isFamily = getIntent().getBooleanExtra("CFamily",false);
        uid = getIntent().getStringExtra("UID");

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(subjectName);

        timeView = (TextView) findViewById(R.id.txtTime);
        editLayout = (LinearLayout) findViewById(R.id.lineEdit);
        // In family view the edit entry is hidden and never gets a click listener.
        if(isFamily){
            editLayout.setVisibility(View.GONE);
        }else
            editLayout.setOnClickListener(clickListener);


        listView = (ListView) findViewById(R.id.lvViewData);
        dataList = new ArrayList<HashMap<String, String>>();
        adapter = new ViewDataAdapter(ViewDataActivity.this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only rows whose Value passes isNumberDecimal open a history; empty or text
                // values do nothing on tap.
                if (SFCheckUtil.isNumberDecimal(dataList.get(position).get("Value"))) {
                    Intent intentHistory = new Intent(ViewDataActivity.this, DataHistoryActivity.class);
                    // In two-request mode this row comes from the second request, so its history
                    // is asked for with that type and subject rather than the screen's own.
                    if(dataList.get(position).get("Name").equals("血糖值(餐后2小时)")){//用于空腹血糖与2小时血糖的曲线图转向
                        intentHistory.putExtra("typename","一般检查");
                        intentHistory.putExtra("subjectname","餐后2小时血糖");
                    }else{
                        intentHistory.putExtra("typename", typeName);
                        intentHistory.putExtra("subjectname", subjectName);
                    }
                    // Name and Key pick the item inside the subject; UID and CFamily carry the
                    // family context on to the history screen.
                    intentHistory.putExtra("itemname", dataList.get(position).get("Name"));
                    intentHistory.putExtra("itemkey",dataList.get(position).get("Key"));
                    intentHistory.putExtra("UID",uid);
                    intentHistory.putExtra("CFamily",isFamily);
                    startActivity(intentHistory);
                }
            }
        });

        // First load; later loads come only from onActivityResult.
        loadData(subjectName);
    }
}
