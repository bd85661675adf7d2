/*
 * Collects the inputs for one health assessment and submits them to the server. onCreate reads the
 * category from the PGLB extra and starts LoadDataTask. That task requests the user's sex and
 * birth date (request 3021) and loads the AssessmentModel. loadParams then fetches saved values
 * for every parameter group in one batched request 3327 and binds them through ParamGroupAdapter.
 * Tapping the assessment row runs startAssessment, which reads the shown gender, age or birth date
 * and each filled parameter value back out of the views and posts request 3315. Returning from an
 * edit screen with result code 1 reloads the affected data.
 */
package cn.lanroren.anyhealth.modules;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.ParamGroupAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.me.healthdata.InputDataActivity;
import cn.lanroren.anyhealth.me.healthdata.SelfInfoActivity;
import cn.lanroren.anyhealth.model.Assessment;
import cn.lanroren.anyhealth.model.AssessmentModel;
import cn.lanroren.anyhealth.model.ParamGroup;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.anyhealth.web.WebViewActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.base.util.SFUrlUtil;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentDataActivity extends BaseActivity {
    /**
     * Category code from the PGLB extra; codes 61 to 68 count as birth-date based, which changes
     * both what the form shows and what it sends.
     */
    private int assessmentType;
    private ImageView backImage, logoImage, helpImage;
    private LinearLayout assessmentLayout, historyLayout;
    private RelativeLayout editInfoLayout;
    private TextView titleText, oldTitleText, oldValueText, genderText;
    private ListView paramListView;
    /**
     * Groups from the AssessmentModel entry for assessmentType, set in onPostExecute; loadParams
     * needs this list set and non-empty.
     */
    private List<ParamGroup> paramGroups;
    private AssessmentModel assessmentModel = null;
    private ParamGroupAdapter paramAdapter = null;
    private String assessmentName;


    /**
     * Shared by the header views and by ParamGroupAdapter, which receives it in loadParams, so the
     * rows' edit buttons (relEdit) land here too; views are told apart by id and carry their data
     * in tags.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) {
                Intent intent = new Intent(AssessmentDataActivity.this, WebViewActivity.class);
                // The tag holds the help file name that onPostExecute places on helpImage; it is
                // appended to the MT/help/ path before the guid is added.
                intent.putExtra("url", SFUrlUtil.DisposeURLParam("MT/help/" + v.getTag().toString(), getGUID()));
                startActivity(intent);
            } else if (v.getId() == R.id.relEditInfo) {
                Intent intent = new Intent(AssessmentDataActivity.this, SelfInfoActivity.class);
                // Request code 2: onActivityResult reloads sex and birth date when
                // SelfInfoActivity returns result code 1.
                startActivityForResult(intent, 2);
            } else if (v.getId() == R.id.relEdit) {
                // The row tag has the form type,subject, so a tag A,B sends typename A and
                // subjectname B; request code 1 reloads the parameter values when the editor
                // returns result code 1.
                String[] paramNames = v.getTag().toString().split(",");
                Intent intent = new Intent(AssessmentDataActivity.this, InputDataActivity.class);
                intent.putExtra("typename", paramNames[0]);
                intent.putExtra("subjectname", paramNames[1]);
                startActivityForResult(intent, 1);
            } else if (v.getId() == R.id.lineHistory) {
                Intent intent = new Intent(AssessmentDataActivity.this, AssessmentHistoryActivity.class);
                // History opens for the fixed category 61 with its fixed title, whatever
                // assessmentType is; for category 61 itself the history row is hidden in onCreate.
                intent.putExtra("PGMC", "生理年龄评估历史");
                intent.putExtra("PGLB", "61");
                startActivity(intent);
            } else if (v.getId() == R.id.lineAssessment) {
                startAssessment();
            }
        }
    };

    //开始评估
    private void startAssessment() {
        // The dialog stays up until the submitAssessment callback removes it, on success or on
        // failure.
        DialogUtil.showProgressDialog(AssessmentDataActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Assessment_Ing));
        String queryStr = "method=3315&iPGLB=";
        // Every birth-date based type is submitted as category 61, so type 64 sends iPGLB=61,
        // while a type such as 70 sends iPGLB=70.
        if (isBirthdateBased(assessmentType))
            queryStr += "61";
        else
            queryStr += assessmentType;
        // Gives a string such as method=3315&iPGLB=61&KHXB=1&CSRQ=...&key=value; submitAssessment
        // then appends the guid.
        queryStr = queryStr + "&" + buildParamQuery();
        submitAssessment(queryStr);
    }


    //提交评估数据
    private void submitAssessment(String queryStr) {
        SFAccessQueue.getInstance().setOnTextCall("3315", this, queryStr + "&guid=" + getGUID(), null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                DialogUtil.removeDialog(AssessmentDataActivity.this);
            }

            @Override
            protected void onSuccess(Object res) {
                if (res != null) {
                    JSONObject json = (JSONObject) res;
                    try {
                        // When Result is false the server's Message is shown as sent; a missing
                        // field in the reply falls into the JSONException branch.
                        if (json.getBoolean("Result")) {
                            // Only CLBZ 3 opens the result screen, through the implicit action
                            // "cn.lanroren.anyhealth.me.Assessment" plus the local type, with Value
                            // as PGID. Type 64 opens Assessment64 even though it was submitted as
                            // 61. Any other CLBZ shows the incomplete tip.
                            if (json.getInt("CLBZ") == 3) {
                                Intent intent = new Intent();
                                intent.putExtra("PGID", String.valueOf(json.getInt("Value")));
                                intent.setAction("cn.lanroren.anyhealth.me.Assessment" + assessmentType);
                                startActivity(intent);
                            } else {
                                // The positive button leaves for the category 61 history and
                                // closes this form; the negative button does nothing.
                                DialogUtil.showAlertDialog(AssessmentDataActivity.this, R.mipmap.ic_launcher,
                                        getString(R.string.Tip), getString(R.string.Assessment_UnComplete), true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                                            @Override
                                            public void onNegativeClick() {

                                            }

                                            @Override
                                            public void onPositiveClick() {
                                                Intent intent = new Intent(AssessmentDataActivity.this, AssessmentHistoryActivity.class);
                                                intent.putExtra("PGLB", "61");
                                                intent.putExtra("PGMC", "生理年龄评估历史");
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                            }
                        } else {
                            toast(json.getString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Assessment_Failed);
                    }
                } else {
                    toast(R.string.Assessment_Failed);
                }
                // Reached after the success, server-error, parse-error and empty-reply branches
                // alike, so the progress dialog from startAssessment is closed here.
                DialogUtil.removeDialog(AssessmentDataActivity.this);
            }
        });

    }

    //判断是否是基于生日的评估类别
    private boolean isBirthdateBased(int param) {
        // Membership test for the contiguous range 61 to 68; every other value, including the
        // default 0, counts as age based.
        if (param == 61 || param == 62 || param == 63 || param == 64 || param == 65 || param == 66 || param == 67||param==68)
            return true;
        else
            return false;
    }

    //生成查询参数字符串
    private String buildParamQuery() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("KHXB=");
        // Only text equal to 男 sends 1; any other text, including the default sex, sends 2.
        if (genderText.getText().equals("男"))
            stringBuilder.append("1");
        else
            stringBuilder.append("2");
        // The same view holds either a birth date or an age, depending on loadPatientInfo, so the
        // key is chosen with the same test.
        if (isBirthdateBased(assessmentType)) {
            stringBuilder.append("&CSRQ=").append(oldValueText.getText().toString());
        } else {
            stringBuilder.append("&AGE=").append(oldValueText.getText().toString());
        }
        try {
            // Walks each group row's nested SFListView and each value row inside it; the key comes
            // from the value view's tag, so tag X with text 5 appends &X=5, and empty values are
            // skipped.
            for (int i = 0; i < paramListView.getCount(); i++) {
                SFListView paramValueList = (SFListView) paramListView.getChildAt(i).findViewById(R.id.lvParam);
                for (int j = 0; j < paramValueList.getCount(); j++) {
                    TextView txtParamVal = (TextView) paramValueList.getChildAt(j).findViewById(R.id.txtParamVal);
                    if (!TextUtils.isEmpty(txtParamVal.getText().toString())) {
                        // The builder already starts with KHXB, so a separator is added before
                        // each pair.
                        if (!TextUtils.isEmpty(stringBuilder.toString()))
                            stringBuilder.append("&");
                        stringBuilder.append(txtParamVal.getTag().toString()).append("=").append(txtParamVal.getText().toString());
                    }
                }
            }
        } catch (Exception e) {

        }
        return stringBuilder.toString();
    }

    //加载用户信息
    private void loadPatientInfo() {
        // Success fills the gender and age or birth-date views that buildParamQuery reads later;
        // it does not close the progress dialog, which loadParams closes.
        SFAccessQueue.getInstance().setOnTextCall("3021", this, "method=3021&guid=" + getGUID(), null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errString) {
                super.onFailure(errString);
                toast(errString);
                DialogUtil.removeDialog(AssessmentDataActivity.this);
            }

            @Override
            protected void onSuccess(Object res) {
                try {
                    JSONObject json = (JSONObject) res;
                    if (json != null && json.getBoolean("Result")) {
                        // A missing sex field falls back to the Def_KHXB string.
                        genderText.setText(json.optString("sex", getResources().getString(R.string.Def_KHXB)));
                        //评估对象是基于生日的
                        if (isBirthdateBased(assessmentType)) {
                            oldValueText.setText(json.getString("birthdate"));
                        } else {
                            // Age-based categories show the age that SFDateUtil.getAge derives
                            // from the birth date, instead of the date itself.
                            oldValueText.setText(String.valueOf(SFDateUtil.getAge(json.getString("birthdate"))));
                        }
                    } else {
                        toast(R.string.Load_Error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    //加载参数
    private void loadParams() {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        // Builds one request line per group, joined by CRLF with no trailing separator: three
        // groups give lines for groups 0 and 1, each followed by CRLF, then group 2. With an empty
        // list, get(0) below throws.
        for (; i < paramGroups.size() - 1; i++) {
            stringBuilder.append("method=3327" + "&guid=" + getGUID() + "&sType=" + paramGroups.get(i).getTypeName() + "&sSubject=" + paramGroups.get(i).getName());
            stringBuilder.append("\r\n");
        }
        stringBuilder.append("method=3327" + "&guid=" + getGUID() + "&sType=" + paramGroups.get(i).getTypeName() + "&sSubject=" + paramGroups.get(i).getName());
        // The whole batch goes out as one call with an empty method key.
        SFAccessQueue.getInstance().setOnTextCall("", this, stringBuilder.toString(), null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errString) {
                super.onFailure(errString);
                DialogUtil.removeDialog(AssessmentDataActivity.this);
            }

            @Override
            protected void onSuccess(Object res) {
                try {
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    if (res != null) {
                        // A batch of several lines comes back as a JSON array of per-group results
                        // and a single line as one object; both shapes feed the same Key/Value
                        // map.
                        if (SFStringUtil.getJSONType(res.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_ARRAY) {
                            JSONArray jsonArr = ((JSONArray) res);
                            for (int j = 0; j < jsonArr.length(); j++) {
                                JSONObject json = jsonArr.getJSONObject(j);
                                if (json != null && json.getBoolean("Result")) {
                                    JSONArray paramArr = json.getJSONArray("Value");
                                    for (int i = 0; i < paramArr.length(); i++) {
                                        // The first value seen for a Key wins, and later groups
                                        // that repeat the key are ignored.
                                        if (!paramMap.containsKey(paramArr.getJSONObject(i).getString("Key")))
                                            paramMap.put(paramArr.getJSONObject(i).getString("Key"), paramArr.getJSONObject(i).optString("Value"));
                                    }
                                }
                            }
                        } else if (SFStringUtil.getJSONType(res.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_OBJECT) {
                            JSONObject json = ((JSONObject) res);
                            if (json != null && json.getBoolean("Result")) {
                                JSONArray paramArr = json.getJSONArray("Value");
                                for (int i = 0; i < paramArr.length(); i++) {
                                    if (!paramMap.containsKey(paramArr.getJSONObject(i).getString("Key")))
                                        paramMap.put(paramArr.getJSONObject(i).getString("Key"), paramArr.getJSONObject(i).optString("Value"));
                                }
                            }
                        }
                    }
                    // A fresh adapter is bound on every load, so a reload after editing replaces
                    // all rows; an empty map still builds the rows without values.
                    paramAdapter = new ParamGroupAdapter(AssessmentDataActivity.this, paramGroups, paramMap, clickListener);
                    paramListView.setAdapter(paramAdapter);
                    // Closes the loading dialog shown in LoadDataTask.onPreExecute.
                    DialogUtil.removeDialog(AssessmentDataActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from a child screen triggers a reload; any other result leaves the
        // form as it is.
        if (requestCode == 1) {
            if (resultCode == 1) {
                loadParams();
            }
        } else if (requestCode == 2) {
            if (resultCode == 1) {
                loadPatientInfo();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_assessmentdata);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        oldTitleText = (TextView) findViewById(R.id.txtOldTitle);
        oldValueText = (TextView) findViewById(R.id.txtOldValue);
        helpImage = (ImageView) findViewById(R.id.imgOpe);
        helpImage.setOnClickListener(clickListener);
        helpImage.setBackgroundResource(R.drawable.bg_selector_i);
        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing.
        assessmentType = intent.getIntExtra("PGLB", 0);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        historyLayout = (LinearLayout) findViewById(R.id.lineHistory);
        historyLayout.setOnClickListener(clickListener);
        // Category 61 gets its own logo and the CSSJ label, and its history row is hidden.
        if (assessmentType == 61) {
            logoImage.setImageResource(R.mipmap.logo_assessment61);
            oldTitleText.setText(R.string.CSSJ);
            historyLayout.setVisibility(View.GONE);
        }
        editInfoLayout = (RelativeLayout) findViewById(R.id.relEditInfo);
        editInfoLayout.setOnClickListener(clickListener);
        genderText = (TextView) findViewById(R.id.txtGender);
        assessmentName = intent.getStringExtra("PGMC");
        titleText.setText(assessmentName);
        paramListView = (ListView) findViewById(R.id.lvParams);
        assessmentLayout = (LinearLayout) findViewById(R.id.lineAssessment);
        assessmentLayout.setOnClickListener(clickListener);
        // Loading starts last, after every view that the callbacks write to has been found.
        new LoadDataTask(this).execute();
    }


    /**
     * Runs loadPatientInfo and AssessmentModel.getInstance off the UI thread, then on the UI
     * thread reads this category's entry, tags the help button with its help file and loads the
     * parameter values.
     */
    class LoadDataTask extends AsyncTask<Void, Void, Void> {
        BaseActivity activity;

        public LoadDataTask(BaseActivity _activity) {
            activity = _activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadPatientInfo();
            assessmentModel = AssessmentModel.getInstance(activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The entry is looked up with the raw assessmentType, not the 61 mapping used when
            // submitting.
            Assessment assessment = assessmentModel.getDataItem(assessmentType);
            helpImage.setTag(assessment.getHelpFile());
            paramGroups = assessment.getItems();
            loadParams();
        }

        @Override
        protected void onPreExecute() {
            DialogUtil.showProgressDialog(activity, R.drawable.progress_circular, getResources().getString(R.string.Loading));
            super.onPreExecute();
        }
    }
}
