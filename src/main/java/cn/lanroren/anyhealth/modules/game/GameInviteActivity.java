/*
 * Shows a list of friends or games that can be invited to an activity, then sends the checked
 * entries as one invite. The isMyGame extra picks which list is loaded: method "3131" or "3102".
 * Both lists are fetched in pages of 10 into the shared items list that backs the adapter. Tapping
 * a row toggles its checkbox and keeps selectedUids in step. The send button joins those ids with
 * commas and posts them through method "3107". A successful send sets result code 2 and closes the
 * screen.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.GameInviteAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.GameInviteItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desciption 活动邀请好友好友页面
 */
public class GameInviteActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener {

    private ImageView imgBack;
    private TextView txtTitle, tvEmpty;
    private Button btnSendInvite;
    private ListView listView;
    private GameInviteAdapter adapter;
    private PullToRefreshView refreshView;
    private String requestUrl;
    /**
     * Backs the adapter and only ever grows here; its size is used as the startRowIndex of the
     * next page.
     */
    private List<GameInviteItem> items = new ArrayList<GameInviteItem>();
    private JSONObject result;
    /**
     * Ids in tap order. A row is appended when its box becomes checked and removed (first match)
     * when unchecked.
     */
    private List<String> selectedUids = new ArrayList<String>();
    /**
     * 邀请所需参数
     */
    private int bsid;
    /**
     * Read from the launching intent in onCreate, together with bsid and isMyGame. All three must
     * be set before initView builds the first request.
     */
    private boolean orgFlag = false;
    private String selectedUidList = "";
    private boolean isMyGame = false;


    /**
     * 设置返回结果
     */
    public void onSetResult() {
        // Result code 2 with isUpdateData=false is set on every exit path: the back image, any key
        // press and a successful invite.
        Intent intent = new Intent();
        intent.putExtra("isUpdateData", false);
        setResult(2, intent);
    }

    /**
     * 获取运动邀请好友数据的请求写在这(即是我邀请好友还是好友邀请我)
     */
    private void loadInviteList(final String method, String soanode) {
        // The progress dialog is removed in both callbacks. A null response also removes it and
        // otherwise does nothing.
        DialogUtil.showProgressDialog(GameInviteActivity.this, R.drawable.progress_circular,
                getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, soanode,
                null, true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String fault) {
                        DialogUtil.removeDialog(GameInviteActivity.this);
                        toast(fault);
                    }

                    @Override
                    protected void onSuccess(Object soapObject) {
                        DialogUtil.removeDialog(GameInviteActivity.this);
                        if (soapObject != null) {
                            result = (JSONObject) soapObject;
                            try {
                                // getBoolean throws if "Result" is missing or not boolean, which
                                // lands in the catch and shows Load_Error.
                                if (result.getBoolean("Result")) {
                                    JSONArray array = result.getJSONArray("Value");
                                    // Both branches fill the same GameInviteItem type from
                                    // different keys. In the else branch GPID goes into sUID and
                                    // ICON into sPHOTO, so the ids later sent as aiGPLIST are
                                    // these GPID values.
                                    if (isMyGame) { //我发布的活动
                                        if (array != null && array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                GameInviteItem item = new GameInviteItem();
                                                JSONObject jsonObject = array.getJSONObject(i);
                                                item.setsPHOTO(jsonObject.optString("PHOTO", ""));
                                                item.setsKHNC(jsonObject.optString("KHNC", ""));
                                                item.setsUID(jsonObject.optString("UID", ""));
                                                item.setiKHXB(jsonObject.optInt("KHXB", 0));
                                                item.setsKHBZ(jsonObject.optString("KHBZ", ""));
                                                item.setsKHFZ(jsonObject.optString("KHFZ", ""));
                                                item.setsQY1(jsonObject.optString("QY1", ""));
                                                item.setsQY2(jsonObject.optString("QY2", ""));
                                                // Falls back to the screen's own flag when the row
                                                // carries no isMyGame field.
                                                item.setisMyGame(jsonObject.optBoolean("isMyGame", isMyGame));
                                                items.add(item);
                                            }
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // An empty page toasts AllLoad only when earlier pages
                                            // exist. An empty first page stays silent and the
                                            // empty view shows instead.
                                            if (items.size() > 0)
                                                toast(R.string.AllLoad);
                                        }
                                    } else {//好友发布的活动
                                        if (array != null && array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                GameInviteItem item = new GameInviteItem();
                                                JSONObject jsonObject = array.getJSONObject(i);
                                                item.setsPHOTO(jsonObject.optString("ICON", ""));
                                                item.setsUID(jsonObject.optString("GPID", ""));
                                                item.setsGNAME(jsonObject.optString("GNAME", ""));
                                                item.setsGDESC(jsonObject.optString("GDESC", ""));
                                                item.setiCYSL(jsonObject.optInt("CYSL", 0));
                                                item.setisMyGame(jsonObject.optBoolean("isMyGame", isMyGame));
                                                items.add(item);
                                            }
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            if (items.size() > 0)
                                                toast(R.string.AllLoad);
                                        }
                                    }
                                } else {
                                    // When Result is false, the server's Message is shown and the
                                    // list is left unchanged.
                                    toast(result.optString("Message"));
                                }
                            } catch (JSONException e) {
                                toast(R.string.Load_Error);
                            }
                        }
                    }
                });
    }

    /**
     * 发送邀请
     */
    private void sendInvite(final String method, String soanode) {
        // Unlike loading, no progress dialog is shown here, so repeated taps can queue several
        // requests.
        SFAccessQueue.getInstance().setOnTextCall(method, this, soanode,
                null, true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String fault) {
                        toast(fault);
                    }

                    @Override
                    protected void onSuccess(Object soapObject) {
                        if (soapObject != null) {
                            result = (JSONObject) soapObject;
                            try {
                                if (result.getBoolean("Result")) {
                                    toast("邀请发送成功，等待好友加入");
                                    // The result is set before finish(), so the caller receives
                                    // code 2 after a successful invite.
                                    onSetResult();
                                    finish();
                                } else {
                                    toast(result.optString("Message"));
                                }
                            } catch (JSONException e) {
                                toast(R.string.Load_Error);
                            }
                        }
                    }
                });
    }

    public void initView() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        listView = (ListView) findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        btnSendInvite = (Button) findViewById(R.id.btnSendInvite);
        imgBack.setOnClickListener(clickListener);
        btnSendInvite.setOnClickListener(clickListener);
        refreshView.setOnFooterRefreshListener(this);
        txtTitle.setText(R.string.Invite);
        // The adapter must exist before loadInviteList runs, because the success callback calls
        // notifyDataSetChanged on it.
        adapter = new GameInviteAdapter(this, items);
        listView.setEmptyView(tvEmpty);
        tvEmpty.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter having stored a GameInviteAdapter.ViewHolder as each row
                // view's tag.
                GameInviteAdapter.ViewHolder holder = (GameInviteAdapter.ViewHolder) view.getTag();
                holder.cbSelItem.toggle();
                // The new checkbox state is copied into the item so it matches the view, and the
                // id is added to or removed from selectedUids accordingly.
                items.get(position).setbSel(holder.cbSelItem.isChecked());
                if (holder.cbSelItem.isChecked())
                    selectedUids.add(items.get(position).getsUID());
                else
                    selectedUids.remove(items.get(position).getsUID());
            }
        });
        if (isMyGame) { //我发布的活动
            // Requests the first page: startRowIndex 0, maximumRows 10.
            requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iType=1&startRowIndex=" + 0 + "&maximumRows=" + 10;
            loadInviteList("3131", requestUrl);
        } else { //好友发布的活动
            requestUrl = "method=3102&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iBSID=" + bsid + "&startRowIndex=" + 0 + "&maximumRows=" + 10;
            loadInviteList("3102", requestUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gameinvite);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        bsid = getIntent().getIntExtra("iBSID", 0);
        orgFlag = getIntent().getBooleanExtra("bOrgFlag", false);
        isMyGame = getIntent().getBooleanExtra("isMyGame", false);
        initView();
    }

    /**
     * 邀请好友
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                onSetResult();
                finish();
            } else if (v.getId() == R.id.btnSendInvite) {
                // Builds the list with commas only between entries. For example, ids a, b, c
                // produce "a,b,c" and a single id x produces "x".
                if (!selectedUids.isEmpty()) {
                    selectedUidList = "";
                    for (int i = 0; i < selectedUids.size(); i++) {
                        if (i == selectedUids.size() - 1)
                            selectedUidList += selectedUids.get(i);
                        else
                            selectedUidList += selectedUids.get(i) + ",";
                    }
                    // The same method, 3107, is used in both cases; only the parameter name
                    // differs, asUIDLIST or aiGPLIST.
                    if (isMyGame) { //我发布的游戏
                        requestUrl = "method=3107&guid=" + getGUID() + "&iBSID=" + bsid + "&asUIDLIST=" + selectedUidList;
                    } else {//好友发布的活动
                        requestUrl = "method=3107&guid=" + getGUID() + "&iBSID=" + bsid + "&aiGPLIST=" + selectedUidList;
                    }
                    sendInvite("3107", requestUrl);
                } else toast("请选择好友");
            }
        }
    };

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Requests the next page after a 1000 ms delay, using the current item count as the
        // offset. For example, 20 loaded items give startRowIndex=20.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isMyGame) { //我发布的活动
                    requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iType=1&startRowIndex=" + items.size() + "&maximumRows=" + 10;
                    loadInviteList("3131", requestUrl);
                } else { //好友发布的活动
                    requestUrl = "method=3102&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iBSID=" + bsid + "&startRowIndex=" + items.size() + "&maximumRows=" + 10;
                    loadInviteList("3102", requestUrl);
                }
                // Runs right after the request is queued, so the footer closes before the response
                // arrives.
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result on every key press before handing the event to the base class.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }
}
