/*
 * Loads assessment items from the server with a method 3318 request, shows them in a list with the
 * user's age and gender, and posts the entered values back with method 3315 when the button is
 * pressed. onCreate sets up the views and then calls loadData, whose response fills dataList
 * through loadParamGroups with one map per item, each tagged with its group's SJLX. The button
 * handler resets changedKeys, params, dataTypes and groups before calling submit. submit then
 * calls validateInput, which checks the rows and also fills those four collections. On a
 * successful reply cacheResults stores each changed group in app.anyhealthCache, and a CLBZ of 3
 * starts the next screen with the returned Value as LSID.
 */
package cn.lanroren.anyhealth.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.HASDataAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HASDataActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private Button pgButton;

    private Intent intent;
    private HealthApp app;
    private ShareUtil shareUtil;

    private ScrollView scrollView;
    private ListView listView;
    private HASDataAdapter adapter;
    /**
     * One map per list row; rows are appended in place and the adapter is then notified.
     */
    private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

    /**
     * Derived from CSRQ with SFDateUtil.getAge and sent back as AGE.
     */
    private int age;
    private TextView ageView;
    /**
     * Holds 1 until the 3318 reply arrives, then takes the stored "khxb" preference.
     */
    private int gender = 1; //2:女，1:男
    private TextView genderView;
    /**
     * The raw CSRQ string from the 3318 reply, sent back unchanged as CSRQ.
     */
    private String birthDate;

    private boolean isWhole; //是否是全部数据
    /**
     * Taken from the PGLB extra (default 1); sent as iPGLB in both requests and appended to the
     * action of the next screen.
     */
    private int assessmentType;
    /**
     * Example: changed rows with SJLX 1, 1, 2, 1 in list order give [1, 2, 1], because a new entry
     * is added only when the type differs from the last one recorded.
     */
    private List<Integer> dataTypes = new ArrayList<Integer>(); //每一组数据的类型
    private List<HashMap<String, String>> groups = new ArrayList<HashMap<String, String>>(); //所有组的数据均存入此集合，即dataTypes中类型的个数应该与本集合的元素个数相同
    /**
     * Maps each changed row's Key to its entered text for the run of rows being built; replaced
     * whenever the SJLX changes.
     */
    private HashMap<String, String> currentGroup = null; //当前分组的数据
    // 已修改指标的键，逗号分隔
    private StringBuilder changedKeys = null;
    // 提交的指标参数
    private StringBuilder params = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        this.setContentView(R.layout.activity_hasdata);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        intent = getIntent();
        app = (HealthApp) getApplication();
        shareUtil = new ShareUtil(getBaseContext(), "SFAnyhealth");
        initViews();
        // Runs after initViews because its callback writes to ageView, genderView and adapter.
        loadData();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(intent.getStringExtra("PGMC"));
        // assessmentType must be set here, before loadData puts it into the request.
        assessmentType = intent.getIntExtra("PGLB", 1);

        pgButton = (Button) findViewById(R.id.btnPG);
        pgButton.setOnClickListener(clickListener);

        listView = (ListView) findViewById(R.id.lvHASData);
        adapter = new HASDataAdapter(this, dataList);
        listView.setAdapter(adapter);

        scrollView = (ScrollView) findViewById(R.id.scrollV);
        scrollView.smoothScrollTo(0, 0);

        ageView = (TextView) findViewById(R.id.txtAge);

        genderView = (TextView) findViewById(R.id.txtKHXB);
    }

    /**
     * Shows a dialog titled with the app name; both click handlers are empty, so it only informs
     * the user.
     */
    private void showMessage(String message) {
        DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), message, false, true, false, new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    private void loadData() {
        // The progress dialog is removed in both the success and the failure callbacks.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall("3318", HASDataActivity.this,
                "method=3318" + "&iPGLB=" + assessmentType + "&guid=" + getGUID(),
                null, true, true, new SFResonseListener() {

                    @Override
                    protected void onFailure(String throwable) {
                        super.onFailure(throwable);
                        DialogUtil.removeDialog(HASDataActivity.this);
                        toast(throwable);
                    }

                    @Override
                    protected void onSuccess(Object value) {
                        DialogUtil.removeDialog(HASDataActivity.this);
                        try {
                            JSONObject jo = (JSONObject) value;
                            // getBoolean throws if Result is missing; the catch only prints the
                            // error, so the list stays empty.
                            if (jo.getBoolean("Result")) {
                                birthDate = jo.optString("CSRQ");
                                // Age is computed on the device from CSRQ, not read from the
                                // reply.
                                age = SFDateUtil.getAge(birthDate);
                                ageView.setText(String.valueOf(age));

                                // Gender comes from the local "khxb" preference, not from the
                                // reply; any value other than 1 or 2 leaves genderView unchanged.
                                gender = shareUtil.getIntValue("khxb", 1);
                                if (gender == 1)
                                    genderView.setText("男");
                                else if (gender == 2)
                                    genderView.setText("女");

                                isWhole = jo.optBoolean("IsWhole");
                                JSONArray array = jo.optJSONArray("ParamGroups");
                                loadParamGroups(array);
                                // Called once after every group has been added, so the list
                                // refreshes a single time.
                                adapter.notifyDataSetChanged();
                            } else {
                                toast(jo.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * @Title: loadParamGroups
     * @Description: 加载评估指标
     */
    private void loadParamGroups(JSONArray array) {
        // Flattens every group's Params into one row per item, group by group, copying the group's
        // SJLX into each row so validateInput can regroup them later.
        for (int i = 0; i < array.length(); i++) {
            JSONArray jArray = array.optJSONObject(i).optJSONArray("Params");
            for (int j = 0; j < jArray.length(); j++) {
                HashMap<String, String> params = new HashMap<String, String>();
                // A Name with a space is split: "A B" with Unit "u" gives Name "A" and Unit
                // "(B)u"; only the first two space-separated parts are used.
                if (!jArray.optJSONObject(j).optString("Name").contains(" ")) {
                    params.put("Name", jArray.optJSONObject(j).optString("Name"));
                    params.put("Unit", jArray.optJSONObject(j).optString("Unit"));
                } else {
                    String itemName = jArray.optJSONObject(j).optString("Name").split(" ")[0];
                    String itemName2 = "("
                            + jArray.optJSONObject(j).optString("Name").split(" ")[1] + ")";
                    params.put("Name", itemName);
                    params.put("Unit", itemName2
                            + jArray.optJSONObject(j).optString("Unit"));
                }
                params.put("Key", jArray.optJSONObject(j).optString("Key"));
                // The stored value; validateInput compares the entered text with it to decide
                // whether a row changed.
                params.put("Value", jArray.optJSONObject(j).optString("Value"));
                // Kept as a string; validateInput treats only the exact text "true" as required.
                params.put("NotNull", jArray.optJSONObject(j).optString("NotNull"));
                params.put("Time", jArray.optJSONObject(j).optString("Time"));
                params.put("SJLX", array.optJSONObject(i).optString("SJLX"));
                params.put("IsChange", "false");
                // dataList is not cleared first; loadData runs only from onCreate, so rows are
                // added once per activity instance.
                this.dataList.add(params);
            }
        }
    }

    /**
     * Sends method 3315 with the profile fields, every non-empty item and the changed keys.
     * changedKeys and params must be fresh builders and dataTypes and groups empty, as the button
     * handler leaves them.
     */
    private void submit() {
        // validateInput fills params and changedKeys while it checks the rows, so the request is
        // built only after it returns true; on false nothing is sent.
        if (validateInput()) {
            StringBuilder uploadParams = new StringBuilder();
            uploadParams.append("method=3315").append("&iPGLB=").append(assessmentType).append("&guid=").append(getGUID())
                    .append("&KHXB=").append(gender).append("&CSRQ=").append(birthDate).append("&AGE=").append(age).append(params.toString());
            if (!TextUtils.isEmpty(changedKeys.toString())) {
                // Drops the trailing comma, e.g. "K1,K2," becomes "K1,K2"; aBCZD is omitted when
                // no row changed.
                uploadParams.append("&aBCZD=").append(changedKeys.toString().substring(0, changedKeys.length() - 1));
            }

            SFAccessQueue.getInstance().setOnTextCall("3315", HASDataActivity.this, uploadParams.toString(), null, true, true, new SFResonseListener() {
                @Override
                protected void onFailure(String throwable) {
                    super.onFailure(throwable);
                    toast(throwable);
                }

                @Override
                protected void onSuccess(Object value) {
                    try {
                        JSONObject jO = (JSONObject) value;
                        if (jO.getBoolean("Result")) {
                            // The cache is updated on any Result of true, whether or not CLBZ is
                            // 3.
                            cacheResults(); //缓存字段
                            int result = jO.optInt("CLBZ");
                            // For any CLBZ other than 3 the user stays on this screen with no
                            // message.
                            if (result == 3) {
                                Intent intent = new Intent();
                                // The target is resolved by action alone, e.g. assessmentType 2
                                // gives the prefix followed by "2".
                                intent.setAction("cn.lanroren.anyhealth.modules.ms_mg.Assessment" + String.valueOf(assessmentType));
                                intent.putExtra("LSID", jO.optString("Value"));
                                startActivity(intent);
                                // Finishing here means back from the next screen does not return
                                // to this form.
                                finish();
                            }
                        } else {
                            toast(jO.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * @Title: validateInput
     * @Description: 验证输入值的合法性
     */
    private boolean validateInput() {
        // Reads each row's entered text from the list's i-th child view and pairs it with
        // dataList.get(i).
        for (int i = 0; i < dataList.size(); i++) {
            View view = listView.getChildAt(i);
            EditText aEditText = (EditText) view.findViewById(R.id.edtItemValue);
            TextView textView = (TextView) view.findViewById(R.id.txtItemName);
            // A required row with empty text stops validation with a message naming the item.
            if (dataList.get(i).get("NotNull").equals("true")) {
                if (TextUtils.isEmpty(aEditText.getText())) {
                    showMessage("请完善" + textView.getText() + "数据！");
                    return false;
                }
            }

            // The exact text "0" is rejected for every row, required or not; "0.0" or "00" pass
            // because the check is a string comparison.
            if (aEditText.getText().toString().equals("0")) {
                showMessage("请输入正确的" + textView.getText() + "数据！");
                return false;
            }

            // Only non-empty rows are sent, each as "&Key=text"; empty optional rows are left out.
            if (!TextUtils.isEmpty(aEditText.getText())
                    && !aEditText.getText().toString().equals("0")) {
                params.append("&").append(dataList.get(i).get("Key")).append("=").append(aEditText.getText().toString());
                // A row counts as changed when its text differs from the loaded Value as a string,
                // so Value "5" with text "5.0" counts as changed.
                if (!aEditText.getText().toString().equals(dataList.get(i).get("Value"))) { //如果数据有更新则放进去
                    changedKeys.append(dataList.get(i).get("Key")).append(",");
                    if (dataTypes.size() == 0) {
                        currentGroup = new HashMap<String, String>();
                        dataTypes.add(Integer.valueOf(dataList.get(i).get("SJLX")));
                    } else {
                        // A change in SJLX closes the open group and opens a new one, so
                        // non-adjacent rows of the same type end up in separate groups.
                        if (!Integer.valueOf(dataList.get(i).get("SJLX")).equals(dataTypes.get(dataTypes.size() - 1))) {
                            dataTypes.add(Integer.valueOf(dataList.get(i).get("SJLX")));
                            groups.add(currentGroup);
                            currentGroup = new HashMap<String, String>();
                        }
                    }
                    // Within a group a repeated Key keeps the last entered text.
                    currentGroup.put(dataList.get(i).get("Key"), aEditText.getText().toString());
                }
                // The open group is closed at the last row when that row is non-empty, otherwise
                // after the loop.
                if ((i + 1) == dataList.size()) {
                    groups.add(currentGroup);
                }
            }
        }

        // Closes the open group when the last row was empty and so did not close it inside the
        // loop.
        if (dataTypes.size() > groups.size()) {
            groups.add(currentGroup);
        }

        // A false return leaves params and changedKeys partly filled; the button handler replaces
        // them before the next attempt.
        return true;
    }

    /**
     * @return void
     * @Title: cacheResults
     * @Description: 评估成功后缓存字段
     */
    private void cacheResults() {
        // Writes only when every recorded type has a matching group; group i is cached under
        // dataTypes.get(i).
        if (dataTypes.size() == groups.size()) {
            for (int i = 0; i < groups.size(); i++) {
                // 更新缓存
                int type = dataTypes.get(i);
                HashMap<String, String> map = groups.get(i);
                app.anyhealthCache.setCacheData(type, map);
            }
        }
    }

    /**
     * Back closes the screen. The assessment button resets the shared collections so values from
     * an earlier or failed attempt are not sent again.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.imgBack)
                finish();
            else if (id == R.id.btnPG) {
                changedKeys = new StringBuilder();
                params = new StringBuilder();
                dataTypes.clear();
                groups.clear();
                submit();
            }
        }
    };
}
