/*
 * Shows the user's uploaded body-check records as a paged list, fetched with request "3331" ten
 * rows at a time into items, a list of maps that the adapter shares. onResume and pull-down reload
 * from offset 0, and pull-up appends starting at items.size(). Each row's buttons branch on the
 * record's CLJG value. They can file the record as an archive (request "3336", then either "3337"
 * or BodyCheckAskForActivity), open its photos in the image viewer, edit it in
 * BodyCheckTakeActivity, or delete it with request "3334" after a confirmation dialog. The
 * toolbar's add button also opens BodyCheckTakeActivity, with no record id.
 */
package cn.lanroren.anyhealth.modules.bodycheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.BodyCheckListAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.gallery.ViewIMGAty;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyCheckListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private LinearLayout emptyLayout;
    private ImageView backImage,opeImage;
    private TextView titleText;
    private ListView listView;

    private BodyCheckListAdapter adapter;
    private PullToRefreshView refreshView;
    //使用一个HashMap<String,Object>来作为适配器的数据
    private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    /**
     * The fixed offset of the first page. reloadList resets rowIndex to it.
     */
    private final int pageStart=0;
    /**
     * Offset sent as startRowIndex. For example, with 20 rows loaded a footer refresh requests
     * rows starting at 20.
     */
    private int rowIndex=0;
    /**
     * Holds the latest list response. requestList stores it here and parseRecords reads it, so
     * parseRecords only works after a successful response has been stored.
     */
    private JSONObject resultJson;

    //加载列表
    private void reloadList(){
        // Resets the offset and empties the list. The adapter is notified of the emptied list at
        // once and again when the response arrives.
        rowIndex=pageStart;
        if(!items.isEmpty()){items.clear();adapter.notifyDataSetChanged();}
        // Each reload asks for the first page only, with a fixed page size of 10.
        String params="method=3331&startRowIndex="+rowIndex+"&maximumRows=10";
        // Passing true makes requestList show the progress dialog. Footer paging passes false.
        requestList("3331",params,true);

    }
    /**
     * 删除
     */
    private void deleteRecord(final int deletePos) {
        // deletePos is an index into items at call time. The row it points to then is removed when
        // the server confirms.
        final HashMap<String, Object> deleteRow = items.get(deletePos);
        // The record id is read from the row map as text, so it works whatever type parseRecords
        // stored.
        String params = "method=3334&iSCID=" + deleteRow.get("SCID").toString() + "&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnTextCall("3334", this, params, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                toast(errorMessage);
            }

            @Override
            protected void onSuccess(Object result) {
                if (result != null) {
                    JSONObject resultJson = (JSONObject) result;

                    try {
                        if (resultJson.getBoolean("Result")) {
                            // The row is removed by object and not by position, so rows that
                            // shifted meanwhile do not cause the wrong one to be removed. If a
                            // reload has cleared items, nothing is removed.
                            items.remove(deleteRow);
                            adapter.notifyDataSetChanged();
                        } else {
                            toast(resultJson.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * The clear flag only decides whether the progress dialog is shown; items are emptied by
     * reloadList. New rows are appended by parseRecords.
     */
    private void requestList(String method,String params,boolean clear){
        if (clear) {
            DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        }

        SFAccessQueue.getInstance().setOnTextCall(method, this, params + "&guid=" + getGUID(), null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                DialogUtil.removeDialog(BodyCheckListActivity.this);
                toast(errorMessage);
            }

            @Override
            protected void onSuccess(Object result) {
                // The dialog is dismissed on every response, even when paging never showed it.
                DialogUtil.removeDialog(BodyCheckListActivity.this);
                if (result != null) {
                    resultJson = (JSONObject) result;
                    try{
                        if (resultJson.getBoolean("Result"))
                            parseRecords();
                        else toast(resultJson.optString("Message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The adapter is notified after any non-null response, whether Result was true
                    // or false.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 解析体检记录
     */
    private void parseRecords() {
        try {
            // getJSONArray throws if "Value" is missing, and then no rows are added. An empty page
            // shows the all-loaded toast only when rows are already present, so an empty first
            // page just leaves the empty view showing.
            JSONArray recorders = resultJson.getJSONArray("Value");
            if (recorders != null && recorders.length() > 0) {
                for (int i = 0; i < recorders.length(); i++) {
                    HashMap<String, Object> record = new HashMap<String, Object>();
                    // SCID and SCSJ are read with get, so a record without them throws and stops
                    // parsing, keeping the rows added before it. BGMC defaults to "", CLJG and
                    // CLJG_Text may be stored as null, and CLSJ is added only when present.
                    record.put("SCID", recorders.getJSONObject(i).get("SCID"));
                    record.put("BGMC", recorders.getJSONObject(i).has("BGMC")?recorders.getJSONObject(i).get("BGMC"):"");
                    record.put("CLJG", recorders.getJSONObject(i).opt("CLJG"));
                    record.put("CLJG_Text", recorders.getJSONObject(i).opt("CLJG_Text"));
                    record.put("SCSJ", recorders.getJSONObject(i).get("SCSJ"));
                    if(recorders.getJSONObject(i).has("CLSJ"))
                        record.put("CLSJ", recorders.getJSONObject(i).get("CLSJ"));
                    // The photo list is stored as JSON text together with its length, and the view
                    // button parses it back.
                    if(recorders.getJSONObject(i).has("ZPLIST")){
                        JSONArray pics=recorders.getJSONObject(i).getJSONArray("ZPLIST");
                        record.put("ZPLIST",pics.toString());
                        record.put("ZPCOUNT",pics.length());
                    }
                    items.add(record);
                }
            } else {
                if (items.size() > 0) toast(R.string.AllLoad);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The outer Result only confirms the request. The nested "GDSF" object's Result decides what
     * happens next.
     */
    private void openDetail(final int archiveId) {
        SFAccessQueue.getInstance().setOnTextCall("3336", this, "method=3336&iSCID=" + archiveId + "&guid=" + getGUID(), null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                toast(errorMessage);
            }

            @Override
            protected void onSuccess(Object result) {
                if (result != null) {
                    try {
                        if (((JSONObject) result).getBoolean("Result")) {
                            JSONObject resultJson = ((JSONObject) result).getJSONObject("GDSF");
                            if (resultJson.getBoolean("Result")) {
                                // If the service is available, the archive is submitted right away
                                // with no extra screen.
                                uploadArchive(archiveId);
                            } else {
                                // Otherwise the GDSF JSON, mode 1 and the record id are passed as
                                // the FWLB, GDSF and SCID extras that BodyCheckAskForActivity
                                // reads.
                                Intent intent = new Intent(BodyCheckListActivity.this, BodyCheckAskForActivity.class);
                                intent.putExtra("GDSF", resultJson.toString());
                                intent.putExtra("FWLB", 1);
                                intent.putExtra("SCID", archiveId);
                                startActivity(intent);
                            }
                        } else {
                            toast(((JSONObject) result).getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void uploadArchive(int archiveId) {
        // Same request and result handling as BodyCheckAskForActivity.submitArchive, except that
        // this list stays open under the archive screen.
        SFAccessQueue.getInstance().setOnTextCall("3337", this, "method=3337&iSCID=" + archiveId + "&guid=" + getGUID(), null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                toast(errorMessage);
            }

            @Override
            protected void onSuccess(Object result) {
                if (result != null) {
                    JSONObject resultJson = (JSONObject) result;
                    try {
                        if (resultJson.getBoolean("Result")) {
                            toast(R.string.Bodycheck_Success_DZH);
                            gotoActivity(BodyCheckArchiveActivity.class);
                        } else {
                            toast(resultJson.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    toast(R.string.Bodycheck_Error_DZH);
                }
            }
        });
    }

    //列表项中按钮的点击事件
    private View.OnClickListener itemClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's position is kept as text in the button's tag and used as an index into
            // items. CLJG is unboxed with an int cast, so the stored value must be an Integer.
            int childViewId= Integer.parseInt(v.getTag().toString());
            int nowRecordLJZT=(int)items.get(childViewId).get("CLJG");
            if(v.getId()==R.id.btnGD){
                //体检档案管理
                int archiveId=(int)items.get(childViewId).get("SCID");
                // Only CLJG 1 starts archiving. Values 2 to 5 show a status message, and any other
                // value does nothing.
                switch (nowRecordLJZT){
                    case 1:
                        openDetail(archiveId);
                        break;
                    case 2:
                    case 3:
                        toast(R.string.BodyCheck_CLJG2and3);
                        break;
                    case 4:
                        toast(R.string.BodyCheck_CLJG4);
                        break;
                    case 5:
                        toast(R.string.BodyCheck_CLJG5);
                        break;
                }
            }
            else if(v.getId()==R.id.btnLook){
                //查看
                Intent intent=new Intent(BodyCheckListActivity.this, ViewIMGAty.class);
                // The viewer gets the guid, the local cache folder and the photo names, and opens
                // at the first one. A row without ZPLIST passes an empty array.
                intent.putExtra("Guid",getGUID());
                intent.putExtra("LocalPath", Constant.Cache);
                List<String> files=new ArrayList<String>();
                try {
                    if (items.get(childViewId).containsKey("ZPLIST")){
                        JSONArray array=new JSONArray(items.get(childViewId).get("ZPLIST").toString());
                        for(int j=0;j<array.length();j++){
                            files.add(array.get(j).toString());
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
                intent.putExtra("FileName",files.toArray(new String[0]));
                intent.putExtra("ImageIndex",0);
                startActivity(intent);
            }else if(v.getId()==R.id.btnEdit){
                //编辑
                switch (nowRecordLJZT){
                    case 2:
                    case 3:
                        toast(R.string.BodyCheck_CLJG2and3);
                        break;
                    case 4:
                        toast(R.string.BodyCheck_CLJG4);
                        break;
                }
                // Editing is allowed only for CLJG 1 and 5. The record id is passed as a String,
                // and when the user returns, onResume reloads the list.
                if(nowRecordLJZT==1||nowRecordLJZT==5){
                    Intent intent=new Intent();
                    intent.putExtra("SCID",items.get(childViewId).get("SCID").toString());
                    intent.setClass(BodyCheckListActivity.this,BodyCheckTakeActivity.class);
                    startActivityForResult(intent,0);
                }
            }
            else if(v.getId()==R.id.btnDel){
                // Deletion is allowed for CLJG 1, 4 and 5. childViewId is captured here, and
                // deleteRecord reads that position when the user confirms.
                if(nowRecordLJZT==1||nowRecordLJZT==4||nowRecordLJZT==5){
                    DialogUtil.showAlertDialog(BodyCheckListActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), getResources().getString(R.string.Delete_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            deleteRecord(childViewId);
                        }

                        @Override
                        public void onNegativeClick() {
                            // Cancelling leaves the list unchanged.
                            return;
                        }
                    });
                }
                else{
                    toast(R.string.BodyCheck_CLJG2and3);
                }
            }
        }
    };

    //标题栏按钮的点击事件
    private View.OnClickListener toolbarClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.imgBack)
                finish();
            else if(v.getId()==R.id.imgOpe)
            {
                Intent intent=new Intent();
                intent.setClass(BodyCheckListActivity.this,BodyCheckTakeActivity.class);
                // Opens the same take screen as edit but with no SCID, so it starts as a new
                // record.
                startActivityForResult(intent,0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bodychecklist);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(toolbarClickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.BodyCheck_Upload_title);
        opeImage=(ImageView) findViewById(R.id.imgOpe);
        opeImage.setBackgroundResource(R.drawable.img_selector_add);
        opeImage.setOnClickListener(toolbarClickListener);
        emptyLayout=(LinearLayout)findViewById(R.id.lLayoutempty);
        listView=(ListView)findViewById(R.id.lvBodyChecklst);
        // The adapter and this activity share the same items list, so any change followed by
        // notifyDataSetChanged shows up in the ListView. While items is empty, the empty view is
        // displayed.
        adapter = new BodyCheckListAdapter(this, items, itemClickListener);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyLayout);

        refreshView = (PullToRefreshView) findViewById(R.id.BodyCheckRefreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The load starts one second after the pull, and the footer is marked complete once the
        // request is queued, not when the response arrives.
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The next page starts after the rows already loaded.
                rowIndex = items.size();
                String params="method=3331&startRowIndex="+rowIndex+"&maximumRows=10";
                requestList("3331",params,false);
                refreshView.onFooterRefreshComplete();
            }

        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down clears the list and loads the first page again after the same one-second
        // delay.
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                reloadList();
                refreshView.onHeaderRefreshComplete();
            }

        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen becomes visible, including the first start and every return
        // from the take, viewer or archive screens.
        reloadList();
    }
}
