/*
 * Lists the user's sign-in records one page at a time through method 3252. Pulling down reloads
 * the first page and pulling up appends the next one. startRow is the index of the next row to
 * request: it moves ahead by pageSize for each page and back by one after a deletion. A long press
 * confirms, then deletes a record through method 3254, and the shared records list shown by the
 * adapter loses that row. The share text captures the title bar and the list as one PNG under
 * Constant.Cache and shares it.
 */
package cn.lanroren.anyhealth.me.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.MyDKJLPICAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.MyDKFASignData;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;
import cn.lanroren.ext.share.SFShare;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDKFAInfoActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {


    private ImageView backButton;
    private TextView shareView;
    private TextView titleView;
    private ListView listView;
    private RelativeLayout titleLayout;
    private PullToRefreshView refreshView;

    private MyDKFASignData signData;
    private ArrayList<MyDKFASignData.MyDKFASignInfo> records;
    private MyDKJLPICAdapter recordAdapter;
    private SFShare shareHelper;
    private String requestUrl;
    private int startRow = 0;
    private int pageSize = 20;
    /**
     * Stored for the asynchronous delete callback, which removes that row.
     */
    private int deletePosition;

    /**
     * The first request asks for startRowIndex 0 and maximumRows 0 + 20. startRow becomes 20
     * before the reply, because a replace load does not advance it.
     */
    private void initData() {
        this.records = new ArrayList();
        titleView.setText(R.string.Sign_Record);
        shareView.setText(R.string.Share);
        backButton.setOnClickListener(this);
        shareView.setOnClickListener(this);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        this.requestUrl = "guid=" + getGUID() + "&method=3252" + "&startRowIndex=" + this.startRow + "&maximumRows=" + (startRow + pageSize);
        this.startRow += pageSize;
        getUrlData("3252", requestUrl,false);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleView = (TextView) findViewById(R.id.txtTitle);
        shareView = (TextView) findViewById(R.id.txtContent);
        listView = (ListView) findViewById(R.id.lvPicInfo);
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        refreshView = (PullToRefreshView) findViewById(R.id.mydkinfoRefreshview);
    }

    /**
     * On Result true, the row at deletePosition leaves records and startRow drops by one, so the
     * next appended page starts one row earlier. The progress dialog is removed in each branch.
     */
    public void getDelectUrlData(final String method, String params, final boolean flag) {
        DialogUtil.showProgressDialog(MyDKFAInfoActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Deleting));
        SFAccessQueue.getInstance().setOnTextCall(method, this, params, null, true, true, new SFResonseListener() {
            protected void onSuccess(Object response) {
                if (response != null) {
                    DialogUtil.removeDialog(MyDKFAInfoActivity.this);
                    JSONObject mJSONObject = (JSONObject) response;
                    try {
                        if (mJSONObject.getBoolean("Result")) {
                            toast(R.string.Delete_Success);
                            records.remove(deletePosition);
                            startRow--;
                            recordAdapter.notifyDataSetChanged();
                        } else {
                            toast(mJSONObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        DialogUtil.removeDialog(MyDKFAInfoActivity.this);
                        toast(R.string.Delete_Error);
                    }
                } else {
                    DialogUtil.removeDialog(MyDKFAInfoActivity.this);
                    toast(R.string.Delete_Error);
                }
            }

            protected void onFailure(String error) {
                DialogUtil.removeDialog(MyDKFAInfoActivity.this);
                toast(error);
            }
        });
    }

    /**
     * With flag true the page is appended and startRow advances; with flag false the list and
     * adapter are replaced and the caller manages startRow. Each branch removes the progress
     * dialog.
     */
    public void getUrlData(final String method, String params, final boolean flag) {
        DialogUtil.showProgressDialog(MyDKFAInfoActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, params, null, true, true, new SFResonseListener() {
            protected void onSuccess(Object response) {
                if (response != null) {
                    DialogUtil.removeDialog(MyDKFAInfoActivity.this);
                    JSONObject mJSONObject = (JSONObject) response;
                    try {
                        if (mJSONObject.getBoolean("Result")) {
                            Gson gson = new Gson();
                            signData = gson.fromJson(response.toString(), MyDKFASignData.class);
                            // Appending creates recordAdapter if no earlier replace load built it.
                            if (flag == true) {
                                records.addAll(signData.Value);
                                if (recordAdapter == null) {
                                    recordAdapter = new MyDKJLPICAdapter(MyDKFAInfoActivity.this, records);
                                    listView.setAdapter(recordAdapter);
                                }
                                recordAdapter.notifyDataSetChanged();
                                // Scrolls to the first appended row: with 20 rows loaded, startRow
                                // is 20, the new rows start at index 20, and startRow then becomes
                                // 40.
                                listView.setSelection(startRow);
                                startRow += pageSize;
                            } else {
                                if (!records.isEmpty()) {
                                    records.clear();
                                }
                                // records now points at the parsed list, so a new adapter is built
                                // over it; the list just cleared is the one the old adapter held.
                                records = signData.Value;
                                recordAdapter = new MyDKJLPICAdapter(MyDKFAInfoActivity.this, records);
                                listView.setAdapter(recordAdapter);
                                recordAdapter.notifyDataSetChanged();
                            }
                        } else {
                            toast(mJSONObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        DialogUtil.removeDialog(MyDKFAInfoActivity.this);
                        toast("加载失败");
                    }
                } else {
                    DialogUtil.removeDialog(MyDKFAInfoActivity.this);
                    toast("加载失败");
                }
            }

            protected void onFailure(String error) {
                DialogUtil.removeDialog(MyDKFAInfoActivity.this);
                toast(error);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtContent:
                // Draws the title bar and the refresh view to bitmaps, combines them, saves the
                // result under a random UUID name and hands that path to SFShare.
                shareHelper = new SFShare(this, Constant.WX_APP_ID, Constant.QQ_APP_ID, 2);
                String filename = UUID.randomUUID().toString();
                List picList = new ArrayList();
                picList.add(SFBitMapUtil.createViewBitmap(titleLayout));
                picList.add(SFBitMapUtil.createViewBitmap(refreshView));
                SFBitMapUtil.savePic(SFBitMapUtil.combineBitmap(picList, this,-1), Constant.Cache, filename + ".png");
                shareHelper.SharePic(Constant.Cache + filename + ".png");
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);//设置当前主题
        setContentView(R.layout.activity_mydkfainfo);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        initData();
        // A confirmed long press sends 3254 with the record's DKID; returning true consumes the
        // long press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                DialogUtil.showAlertDialog(MyDKFAInfoActivity.this, R.mipmap.ic_launcher, "提醒", "您是否确定删除本条记录？", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                    public void onPositiveClick() {
                        DialogUtil.removeDialog(MyDKFAInfoActivity.this);
                        String params = "guid=" + getGUID() + "&method=3254" + "&iDKID=" + records.get(position).DKID;
                        getDelectUrlData("3254", params, false);
                        deletePosition = position;
                    }

                    public void onNegativeClick() {
                        DialogUtil.removeDialog(MyDKFAInfoActivity.this);
                    }
                });
                return true;
            }
        });
    }

    /**
     * After a 2000 ms delay, appends the page at startRow, restarting from row 0 if no load has
     * built an adapter yet. The footer closes once the request is queued, not when it completes.
     */
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            public void run() {
                if (recordAdapter == null) {
                    startRow = 0;
                }
                // maximumRows here is pageSize, whereas initData sends startRow + pageSize; both
                // give 20 for the first page.
                requestUrl = "guid=" + getGUID() + "&method=3252" + "&startRowIndex=" + startRow + "&maximumRows=" + pageSize;
                getUrlData("3252", requestUrl, true);
                refreshView.onFooterRefreshComplete();
            }
        }, 2000);
    }

    /**
     * After 2000 ms, reloads from row 0 and sets startRow to 20 before the reply, so the next
     * footer pull asks from row 20.
     */
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            public void run() {
                startRow = 0;
                requestUrl = "guid=" + getGUID() + "&method=3252" + "&startRowIndex=" + startRow + "&maximumRows=" + pageSize;
                startRow += pageSize;
                getUrlData("3252", requestUrl,false);
                refreshView.onHeaderRefreshComplete();
            }
        }, 2000);
    }
}
