/*
 * Shows the user's own questions, paged from the server with request method 2021, filtered by
 * answer state through a radio group. The first page and the paging key come from the fragment
 * arguments. A pull on the header reloads from the first page, and a pull on the footer appends
 * the next page using `minDataKey`, which each non-empty response updates. Every request goes
 * through `requestQuizzes`, and `isPullToRefresh` decides whether the list is cleared first or
 * added to. Returning from the quiz screens either reloads the list or replaces the one tapped row
 * in place.
 */
package cn.lanroren.anyhealth.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.HQASMyAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.HQASMyData;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HQASMyFragment extends Fragment
        implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private View rootView;
    private Context activity;
    private Button quizButton;
    private RadioGroup filterGroup;
    private RadioButton radioAll;
    private RadioButton radioAnswered;
    private RadioButton radioUnanswered;
    // list view
    private ListView listView;
    private HQASMyAdapter adapter;
    /**
     * The initializer is replaced in `onCreateView` by the list from the arguments, and the
     * adapter is built on that object, so later code only changes it in place.
     */
    private ArrayList<HQASMyData.HQASMyDataInfo> quizList = new ArrayList<HQASMyData.HQASMyDataInfo>();
    private HQASMyData myData;
    private int pageIndex;
    // no data layout
    private TextView emptyView;
    /**
     * Index in `quizList` of the last tapped row, read back in `onActivityResult` to replace that
     * row.
     */
    private int selectedPosition;
    private HQASMyData.HQASMyDataInfo updatedQuiz;
    // filter
    private int filterState;
    // empty String
    private String emptyMessage;
    // url
    private String requestUrl;
    // smallest data key, used for loading more
    private String minDataKey;
    // argument
    private Bundle arguments;
    // refresh view
    private PullToRefreshView refreshView;


    // bind listeners
    private void bindListeners() {
        // quiz button
        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 1; `onActivityResult` handles it by checking result code 1.
                Intent intent = new Intent(activity, MyQuizActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // filter
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice sets the text for an empty result and the `filterState` sent as
                // iWTZT, then reloads from the first page.
                if (radioAll.getId() == checkedId) {
                    emptyMessage = activity.getResources().getString(R.string.HQAS_empty_all_answer);
                    filterState = 0;
                    reloadQuizzes();
                }
                else if (radioAnswered.getId() == checkedId) {
                    emptyMessage = activity.getResources().getString(R.string.HQAS_empty_yes_answer);
                    filterState = 1;
                    reloadQuizzes();
                }
                else if (radioUnanswered.getId() == checkedId) {
                    emptyMessage = activity.getResources().getString(R.string.HQAS_empty_no_answer);
                    filterState = 2;
                    reloadQuizzes();
                }
            }
        });
        // refresh
        refreshView.setOnFooterRefreshListener(this);
        // The fragment itself implements both refresh callbacks.
        refreshView.setOnHeaderRefreshListener(this);
        // item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                Intent intent = new Intent(activity, HQASQuizActivity.class);
                // WTID and WTZT of the tapped row go to the quiz screen, started with request code
                // 2.
                intent.putExtra("WTID", quizList.get(position).WTID);
                intent.putExtra("WTZT", quizList.get(position).WTZT);
                startActivityForResult(intent, 2);
            }
        });
    }

    // 请求数据
    private void requestQuizzes(String method, String url, boolean isShowProgress, boolean isPullToRefresh) {

        if (isShowProgress) {
            DialogUtil.showProgressDialog(activity, R.drawable.progress_circular,
                    getResources().getString(R.string.Loading));
        }
        // With true, the list is cleared before sending so the response replaces it; with false,
        // the response is appended after the rows already shown.
        if (isPullToRefresh) {
            // remove all data
            quizList.clear();
            adapter.notifyDataSetChanged();
        }
        SFResonseListener onTextCall = new SFResonseListener() {
            @Override
            protected void onFailure(String content) {
                super.onFailure(content);
                DialogUtil.removeDialog(activity);
                ((HQASActivity) activity).toast(content);
            }

            @Override
            protected void onSuccess(Object content) {
                DialogUtil.removeDialog(activity);
                if (content != null) {
                    JSONObject obj = (JSONObject) content;
                    try {
                        if (obj.getBoolean("Result")) {
                            JSONArray jsonArray = obj.getJSONArray("Value");
                            // A non-empty page is parsed from the whole object, and its
                            // `Min_DataKey` becomes the cursor for the next footer load; an empty
                            // page leaves `minDataKey` unchanged.
                            if (jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                myData = gson.fromJson(content.toString(), HQASMyData.class);
                                quizList.addAll(myData.Value);
                                minDataKey = String.valueOf(myData.Min_DataKey);
                            }
                            else {
                                // for emptyView
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText(emptyMessage);
                                // `ListView` shows this view only while its adapter has no rows,
                                // so an empty extra page under rows already shown does not hide
                                // them.
                                listView.setEmptyView(emptyView);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // error message
                            ((HQASActivity) activity).toast(obj.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((HQASActivity) activity).toast(R.string.Load_Error);
                    }
                }
            }
        };
        SFAccessQueue.getInstance().setOnTextCall(method, activity, url, null, true, true, onTextCall);
    }

    private void reloadQuizzes() {

        // `reloadQuizzes` clears the rows, then requests the first page, because the URL has no
        // iDataKey, with a progress dialog.
        pageIndex = 0;
        if (!quizList.isEmpty()) {
            quizList.clear();
            adapter.notifyDataSetChanged();
        }
        // For example, `filterState` 1 gives
        // "method=2021&guid=<GUID>&iVer=2&iWTZT=1&bQueryBack=true".
        requestUrl = "method=2021&guid=" + ((HQASActivity)activity).getGUID() + "&iVer=2&iWTZT=" + filterState + "&bQueryBack=true";
        requestQuizzes("2021", requestUrl, true, true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on the result code, not the request code; both branches need `data` with
        // extras, and they act only when "result" is true.
        if (resultCode == 2) {
            Bundle bundle = data.getExtras();
            boolean result = bundle.getBoolean("result");
            if (result) {
                // mark the selected question as a follow-up
                updatedQuiz = new HQASMyData.HQASMyDataInfo();
                updatedQuiz.WTZT_Text = "追问";
                updatedQuiz.WTID = quizList.get(selectedPosition).WTID;
                updatedQuiz.ZTSJ = quizList.get(selectedPosition).ZTSJ;
                updatedQuiz.WTZT = 3;
                updatedQuiz.TWNR = quizList.get(selectedPosition).TWNR;
                // replace the old with the new
                quizList.remove(selectedPosition);
                quizList.add(selectedPosition, updatedQuiz);
                adapter.notifyDataSetChanged();
            }
        }
        else if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            boolean result = bundle.getBoolean("result");
            if (result) {
                // After a new question is posted, the list reloads from the first page under the
                // current filter.
                reloadQuizzes();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = (BaseActivity) getActivity();
        rootView = inflater.inflate(R.layout.view_hqas_my, container, false);

        listView = (ListView) rootView.findViewById(R.id.lvRFMy);
        quizButton = (Button) rootView.findViewById(R.id.btnQuiz);
        emptyView = (TextView) rootView.findViewById(R.id.txtlvempty);
        filterGroup = (RadioGroup) rootView.findViewById(R.id.rdGroup);
        radioAll = (RadioButton) rootView.findViewById(R.id.rdBtn1);
        radioAnswered = (RadioButton) rootView.findViewById(R.id.rdBtn2);
        radioUnanswered = (RadioButton) rootView.findViewById(R.id.rdBtn3);
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pullSports);

        // get the arguments
        arguments = getArguments();
        // The arguments must be present and are expected to carry "mData" as the starting cursor
        // for footer loads.
        minDataKey = arguments.getString("mData");

        // default
        emptyMessage = activity.getResources().getString(R.string.HQAS_empty_all_answer);
        pageIndex = 0;
        filterState = 0;

        // get the data from Serializable
        quizList = (ArrayList<HQASMyData.HQASMyDataInfo>)arguments.getSerializable("mHQASMyDataInfo");

        adapter = new HQASMyAdapter(activity, quizList);
        listView.setAdapter(adapter);

        // empty view
        if (quizList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(emptyMessage);
            listView.setEmptyView(emptyView);
        }

        // Listeners are bound only after every view and the adapter exist, since they use those
        // fields.
        bindListeners();
        return rootView;
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a 2000 ms delay, requests the page after `minDataKey` under the current filter and
        // appends it to the list.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestUrl = "method=2021&guid=" + ((HQASActivity)activity).getGUID() + "&iVer=2&iWTZT=" + filterState + "&bQueryBack=true&iDataKey=" + minDataKey;
                requestQuizzes("2021", requestUrl, true, false);
                // The footer spinner is stopped right after the request is queued, not when the
                // response arrives.
                refreshView.onFooterRefreshComplete();
            }
        }, 2000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a 2000 ms delay, reloads the first page like `reloadQuizzes` but without resetting
        // `pageIndex`; the header spinner is stopped once the request is queued.
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                requestUrl = "method=2021&guid=" + ((HQASActivity)activity).getGUID() + "&iVer=2&iWTZT=" + filterState + "&bQueryBack=true";
                requestQuizzes("2021", requestUrl, true, true);
                refreshView.onHeaderRefreshComplete();
            }
        }, 2000);
    }
}
