/*
 * Loads a list of experts from the server with request method 2024 and shows them in a list that a
 * radio group filters into all, health or nutrition. When a response succeeds, its groups are
 * split by their PDMC text into `healthInfos` and `nutritionInfos`, and `allInfos` is built from
 * those two. `displayedInfos` is then refilled for the current `filterType`. The radio group only
 * copies from these prebuilt lists and makes no new request. Tapping an expert opens
 * `MyQuizActivity`, passing a DID taken from the view tag and a PDID chosen from the filter and
 * the tapped index.
 */
package cn.lanroren.anyhealth.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.HQASExpertAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.HQASExpertData;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HQASExpertFragment extends Fragment {

    public View mView;
    public Context mActivity;
    private ListView listView;
    private HQASExpertAdapter adapter;
    /**
     * Raw groups from the last successful response, each carrying a PDMC name and a YHList of
     * experts.
     */
    private ArrayList<HQASExpertData.HQASExpertDataInfo> allItems = new ArrayList<HQASExpertData.HQASExpertDataInfo>();
    /**
     * Always `healthInfos` followed by `nutritionInfos`, in that order; the click handler relies
     * on this order when the filter is "all".
     */
    private ArrayList<HQASExpertData.HQASExpertDataInfos> allInfos = new ArrayList<HQASExpertData.HQASExpertDataInfos>();
    private ArrayList<HQASExpertData.HQASExpertDataInfos> healthInfos = new ArrayList<HQASExpertData.HQASExpertDataInfos>();
    private ArrayList<HQASExpertData.HQASExpertDataInfos> nutritionInfos = new ArrayList<HQASExpertData.HQASExpertDataInfos>();
    /**
     * The same list object is given to the adapter, so it is only ever cleared and refilled in
     * place; reassigning it would leave the adapter showing the old list.
     */
    private ArrayList<HQASExpertData.HQASExpertDataInfos> displayedInfos = new ArrayList<HQASExpertData.HQASExpertDataInfos>();
    private HQASExpertData expertData;
    private RadioGroup radioGroup;
    private RadioButton radioAll;
    private RadioButton radioHealth;
    private RadioButton radioNutrition;
    // 筛选条件
    private int filterType = 0;

    /**
     * The GUID comes from the host activity cast to `HQASActivity`, so this fragment only works
     * inside that activity; no progress dialog is shown for this load.
     */
    private void loadExperts() {

        final String url = "method=2024&guid=" + ((HQASActivity)mActivity).getGUID() + "&iVer=2";
        requestData("2024", url, false);

    }

    /**
     * The call returns at once; results arrive later through the listener, and both the success
     * and failure paths remove the progress dialog whether or not one was shown.
     */
    private void requestData(String method, String url, boolean isShowProgress) {

        if (isShowProgress) {
            DialogUtil.showProgressDialog(mActivity, R.drawable.progress_circular,
                    getResources().getString(R.string.Loading));
        }
        SFResonseListener onTextCall = new SFResonseListener() {
            @Override
            protected void onFailure(String content) {
                super.onFailure(content);
                DialogUtil.removeDialog(mActivity);
                ((HQASActivity) mActivity).toast(content);
            }

            @Override
            protected void onSuccess(Object content) {
                DialogUtil.removeDialog(mActivity);
                // A null response leaves every list and the adapter unchanged.
                if (content != null) {
                    JSONObject obj = (JSONObject) content;
                    try {
                        // A missing "Result" key throws `JSONException`, which is caught below and
                        // reported as a load error.
                        if (obj.getBoolean("Result")) {

                            Gson gson = new Gson();
                            expertData = gson.fromJson(content.toString(), HQASExpertData.class);

                            // Every derived list is cleared before refilling, so repeated loads do
                            // not duplicate entries.
                            allItems.clear();
                            healthInfos.clear();
                            nutritionInfos.clear();
                            allInfos.clear();
                            allItems.addAll(expertData.Value);

                            // Groups whose PDMC matches neither category are dropped, and several
                            // groups with the same PDMC are appended one after another.
                            for (int z = 0; z < allItems.size(); z++) {
                                if (allItems.get(z).PDMC.equals("健康咨询")) {
                                    healthInfos.addAll(allItems.get(z).YHList);
                                }
                                else if (allItems.get(z).PDMC.equals("营养咨询")) {
                                    nutritionInfos.addAll(allItems.get(z).YHList);
                                }
                            }

                            // For example, 3 health and 2 nutrition experts give `allInfos`
                            // indices 0–2 for health and 3–4 for nutrition.
                            allInfos.addAll(healthInfos);
                            allInfos.addAll(nutritionInfos);

                            // current filter
                            displayedInfos.clear();
                            // Reapplies the filter in force, so a response that arrives after the
                            // user switched tabs still shows the chosen category.
                            if (filterType == 1) {
                                displayedInfos.addAll(healthInfos);
                            }
                            else if (filterType == 2) {
                                displayedInfos.addAll(nutritionInfos);
                            }
                            else {
                                displayedInfos.addAll(allInfos);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // error message
                            ((HQASActivity) mActivity).toast(obj.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((HQASActivity) mActivity).toast(R.string.Load_Error);
                    }
                }
            }
        };
        SFAccessQueue.getInstance().setOnTextCall(method, mActivity, url, null, true, true, onTextCall);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mActivity = (BaseActivity) getActivity();
        mView = inflater.inflate(R.layout.view_hqas_expert, container, false);

        listView = (ListView) mView.findViewById(R.id.lvRFExpert);
        radioGroup = (RadioGroup) mView.findViewById(R.id.rdGroup);
        radioAll = (RadioButton) mView.findViewById(R.id.rdBtn1);
        radioHealth = (RadioButton) mView.findViewById(R.id.rdBtn2);
        radioNutrition = (RadioButton) mView.findViewById(R.id.rdBtn3);



        // `displayedInfos` is empty here and is filled only when the response arrives;
        // `bindOnClick` is handed to the adapter for the item views.
        adapter = new HQASExpertAdapter(mActivity, displayedInfos, bindOnClick);
        listView.setAdapter(adapter);

        // The request is started before the radio listener is set, but the filter is read only
        // when the response arrives, so a later tab change is still honoured.
        loadExperts();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs rebuilds the shown list from data already loaded; a checked id
                // matching no button leaves the list empty.
                if (!displayedInfos.isEmpty()) {
                    displayedInfos.clear();
                }
                if (radioAll.getId() == checkedId) {
                    filterType = 0;
                    displayedInfos.addAll(allInfos);
                    adapter.notifyDataSetChanged();
                }
                else if (radioHealth.getId() == checkedId) {
                    filterType = 1;
                    displayedInfos.addAll(healthInfos);
                    adapter.notifyDataSetChanged();
                }
                else if (radioNutrition.getId() == checkedId) {
                    filterType = 2;
                    displayedInfos.addAll(nutritionInfos);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return mView;
    }

    /**
     * Expects each clicked view's tag to be a string of the form "type,index".
     */
    public View.OnClickListener bindOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strNYID = (String) v.getTag();
            // type
            String type = strNYID.split(",")[0];
            // index, get the position selected
            int index = Integer.valueOf(strNYID.split(",")[1]);

            Intent intent = new Intent(mActivity, MyQuizActivity.class);

            intent.putExtra("DID", type);

            // expert type
            // 0 - 全部的情况, 遍历allInfos
            // 1 - 健康类型
            // 2 - 营养类型
            if (filterType == 0) {
                // The index is read as a position in `allInfos`: with 3 health experts, index 3
                // gives PDID 2 (nutrition) and index 1 gives PDID 1 (health).
                if (healthInfos.size() <= index) {
                    intent.putExtra("PDID", 2);
                }
                else {
                    intent.putExtra("PDID", 1);
                }
            }
            else {
                // Under filter 1 or 2 the filter value itself is the PDID.
                intent.putExtra("PDID", filterType);
            }

            startActivity(intent);

        }
    };



}
