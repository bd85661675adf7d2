/*
 * Lets the user enter values for the data items of one examination subject and submit them.
 * onCreate reads the type and subject from the Intent, loadDataItems asks remote method 3327 for
 * that subject's items and fills itemList, and initViews binds itemList to a DataItemAdapter.
 * saveData reads the typed values back from the list rows, checks required and zero values, and
 * sends them with method 3328 only if both checks pass. A successful save stores the values in the
 * app cache under the returned data type, sets result 1 and closes, while the back button sets
 * result 0.
 */
package cn.lanroren.anyhealth.me.healthdata;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.DataItemAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputDataActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private SFListView listView;
    private Button saveButton;

    private Intent intent;

    /**
     * Each map holds Key, Name, Unit, Value and NotNull strings for one item; the adapter reads
     * this same list, which loadDataItems creates and initViews hands over.
     */
    private List<HashMap<String, String>> itemList;
    private DataItemAdapter adapter;

    private String typeName;
    private String subjectName;

    /**
     * SJLX from the item list reply; used as the cache key for values saved in saveData, and stays
     * 0 if the reply lacks it.
     */
    private int dataType;

    private HealthApp app;
    private ShareUtil shareUtil;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                // Result code 0 tells the caller nothing was saved; a confirmed save returns 1.
                setResult(0);
                finish();
            } else if (v.getId() == R.id.btnSave) {
                saveData();
            }
        }
    };

    private void loadDataItems() {
        itemList = new ArrayList<HashMap<String, String>>();
        DialogUtil.showProgressDialog(InputDataActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall("3327", InputDataActivity.this, "method=3327&guid=" + getGUID() + "&sType=" + typeName + "&sSubject=" + subjectName, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                DialogUtil.removeDialog(InputDataActivity.this);
                toast(errorMsg);
            }

            @Override
            protected void onSuccess(Object o) {
                try {
                    JSONObject jitem = (JSONObject) o;
                    if (jitem != null && jitem.getBoolean("Result")) {
                        // Missing Unit and Value become empty strings through optString and
                        // NotNull defaults to "false", so every added map has all five keys; a
                        // missing Key or Name throws JSONException and ends the loop.
                        dataType = jitem.optInt("SJLX");
                        JSONArray items = jitem.getJSONArray("Value");
                        for (int i = 0; i < items.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("Key", items.getJSONObject(i).getString("Key"));
                            map.put("Name", items.getJSONObject(i).getString("Name"));
                            map.put("Unit", items.getJSONObject(i).optString("Unit"));
                            map.put("Value", items.getJSONObject(i).optString("Value"));
                            map.put("NotNull", items.getJSONObject(i).optString("NotNull", "false"));
                            itemList.add(map);
                        }
                    } else {
                        toast(jitem.getString("Message"));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                DialogUtil.removeDialog(InputDataActivity.this);
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(subjectName);
        listView = (SFListView) findViewById(R.id.lvDataItem);
        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(clickListener);

        adapter = new DataItemAdapter(InputDataActivity.this, itemList);
        listView.setAdapter(adapter);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch branch returning the raw
     * text is not expected to run.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void saveData() {
        // notNullString collects the names of required items left empty, zeroString the names of
        // items whose text is exactly 0, and params the request for items that have a value.
        StringBuilder notNullString = new StringBuilder();
        StringBuilder zeroString = new StringBuilder();
        StringBuilder params = new StringBuilder();

        // Sent values are also kept here so they can be cached once the server confirms the save.
        final HashMap<String, String> cacheMap=new HashMap<>();

        params.append("method=3328&guid=");
        params.append(getGUID());
        params.append("&sType=");
        params.append(typeName);
        params.append("&sSubject=");
        params.append(subjectName);

        for (int i = 0; i < listView.getCount(); i++) {
            // Row views are read directly: the EditText's tag is used as the parameter name and
            // the label's tag is parsed as the required flag.
            View view = listView.getChildAt(i);
            EditText dataValue = (EditText) view.findViewById(R.id.edtDataItem);
            TextView dataText = (TextView) view.findViewById(R.id.txtDataItem);
            // The checks are exclusive and ordered: a required empty item is reported as missing,
            // a text of exactly 0 is reported as zero (so 0.0 or 00 passes), any other non-empty
            // text is sent, and an empty optional item is skipped.
            if (Boolean.parseBoolean(dataText.getTag().toString()) && TextUtils.isEmpty(dataValue.getText().toString())) {
                if (!TextUtils.isEmpty(notNullString.toString())) {
                    notNullString.append(",");
                }
                String strName = dataText.getText().toString();
                // The label is cut before its first "( ", e.g. "Weight( kg)" is reported as
                // "Weight".
                if (strName.contains("( ")) {
                    strName = strName.substring(0, strName.indexOf("( "));
                }

                notNullString.append(strName);
            } else if(dataValue.getText().toString().equals("0")){
                if(!TextUtils.isEmpty(zeroString.toString())){
                    zeroString.append(",");
                }
                String strName = dataText.getText().toString();
                if (strName.contains("( ")) {
                    strName = strName.substring(0, strName.indexOf("( "));
                }
                zeroString.append(strName);
            }else if (!TextUtils.isEmpty(dataValue.getText().toString())) {
                params.append("&");
                cacheMap.put(dataValue.getTag().toString(),dataValue.getText().toString());
                params.append(dataValue.getTag().toString());
                params.append("=");
                params.append(encodeValue(dataValue.getText().toString()));
            }
        }
        // The request is sent only when no item was missing or zero; otherwise one alert lists the
        // offending names, and missing required items take precedence over zero values.
        if (TextUtils.isEmpty(notNullString.toString())&&TextUtils.isEmpty(zeroString.toString())) {
            SFAccessQueue.getInstance().setOnTextCall("3328", InputDataActivity.this, params.toString(), null, true, true, new SFResonseListener() {
                @Override
                protected void onFailure(String errorMsg) {
                    super.onFailure(errorMsg);
                    toast(errorMsg);
                }

                @Override
                protected void onSuccess(Object obj) {
                    if (obj != null) {
                        JSONObject jsonRuslt = (JSONObject) obj;
                        try {
                            if (jsonRuslt.getBoolean("Result")) {
                                setResult(1);
                                //加入缓存
                                app.anyhealthCache.setCacheData(dataType,cacheMap);
                                finish();
                            } else {
                                toast(jsonRuslt.getString("Message"));
                            }
                        } catch (Exception ex) {

                        }
                    }
                }
            });
        } else if(!TextUtils.isEmpty(notNullString.toString())){
            notNullString.append("为必要数据，请录入后保存！");
            // Both alert listeners do nothing, so closing the alert leaves the user on the form to
            // correct the values.
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), notNullString.toString(), false, true, false, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {

                }

                @Override
                public void onNegativeClick() {

                }
            });
        }else{
            zeroString.append("的数据不能为0，请重新录入保存！");
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), zeroString.toString(), false, true, false, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {

                }

                @Override
                public void onNegativeClick() {

                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_inputdata);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        app = (HealthApp) getApplication();
        shareUtil = new ShareUtil(InputDataActivity.this, "SFAnyhealth");

        intent = getIntent();
        typeName = intent.getStringExtra("typename");
        subjectName = intent.getStringExtra("subjectname");
        // loadDataItems has to come before initViews because it creates itemList, which initViews
        // passes to the adapter; in the reverse order the adapter would be built with a null list.
        loadDataItems();

        initViews();

        // Keeps the soft keyboard hidden on entry and resizes the window when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
