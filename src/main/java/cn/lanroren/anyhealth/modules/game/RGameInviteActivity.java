/*
 * Lets the user pick friends to invite to a group. Friends are loaded in pages of 10 through
 * method 3131, where each page starts at the number of items already loaded, and are appended to
 * the list the adapter shows. Tapping a row toggles its checkbox and adds or removes that friend's
 * UID in selectedIds. The send button joins the selected UIDs with commas and posts method 3226.
 * On success the screen sets dataChanged, reports result code 2 with isUpdateData and finishes,
 * and the back image and key presses also report that result.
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
 * <p>邀请好友页面</p>
 *
 */
public class RGameInviteActivity extends BaseActivity
        implements PullToRefreshView.OnFooterRefreshListener {
    //头部的控件
    private ImageView backButton;
    private TextView titleView, emptyView;

    //其他控件
    private ListView listView;
    private Button sendButton;
    private PullToRefreshView refreshView;
    private GameInviteAdapter adapter;

    //其他变量和成员
    private List<GameInviteItem> items;
    private JSONObject response;
    /**
     * selectedUids is rebuilt from selectedIds on each send, as a comma-separated string.
     */
    private String requestUrl, selectedUids = "";
    private boolean isOrgFlag = false, dataChanged = false;
    /**
     * UIDs are kept in the order they were tapped; unticking a row removes that UID again.
     */
    private List<String> selectedIds;
    private int groupId;

    /**
     * Both lists exist before onCreate, so the adapter and loadFriends work on the same items
     * instance.
     */
    public RGameInviteActivity() {
        items = new ArrayList<GameInviteItem>();
        selectedIds = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传入参数的主题id并在setContentView()方法执行之前设置
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_rgameinvite);
        /*
         * 设置沉浸布局的主题栏，用沉浸式替换以前的狭义上状态栏
         */
        setImmerseLayout(findViewById(R.id.relTitleLay));
        groupId = getIntent().getIntExtra("iGPID", 0);
        isOrgFlag = getIntent().getBooleanExtra("bOrgFlag", false);
        initView();
    }

    public void initView() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleView = (TextView) findViewById(R.id.txtTitle);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        listView = (ListView) findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        sendButton = (Button) findViewById(R.id.btnSendInvite);

        //Add Listener.
        backButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        refreshView.setOnFooterRefreshListener(this);

        titleView.setText(R.string.Invite);
        adapter = new GameInviteAdapter(this, items);
        // The ListView switches to emptyView by itself whenever the adapter holds no rows.
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Relies on each row's tag being a GameInviteAdapter.ViewHolder. The checkbox is
                // toggled directly, and its new state is copied into the item's bSel flag.
                GameInviteAdapter.ViewHolder holder = (GameInviteAdapter.ViewHolder) view.getTag();
                GameInviteItem item = (GameInviteItem) adapterView.getItemAtPosition(position);
                holder.cbSelItem.toggle();
                if (holder.cbSelItem.isChecked()) {
                    item.setbSel(true);
                    selectedIds.add(items.get(position).getsUID());
                } else {
                    item.setbSel(false);
                    // remove(Object) drops the first equal UID string from the selection.
                    selectedIds.remove(items.get(position).getsUID());
                }
            }
        });
        // The first page asks for rows 0 to 9; onFooterRefresh asks for later pages.
        requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + isOrgFlag + "&iType=1&iGPID=" + groupId
                + "&startRowIndex=0&maximumRows=10";
        loadFriends("3131", requestUrl);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                onSetResult();
                finish();
            } else if (v.getId() == R.id.btnSendInvite) {
                // With nothing selected, no request is sent and the user is asked to pick friends.
                if (!selectedIds.isEmpty()) {
                    selectedUids = "";
                    // Only the last UID gets no trailing comma; for example, ["a","b","c"] becomes
                    // "a,b,c".
                    for (int i = 0; i < selectedIds.size(); i++) {
                        if (i == selectedIds.size() - 1) {
                            selectedUids += selectedIds.get(i);
                        } else {
                            selectedUids += selectedIds.get(i) + ",";
                        }
                    }
                    requestUrl = "method=3226&guid=" + getGUID() + "&iGPID=" + groupId
                            + "&asUID=" + selectedUids;
                    sendInvite("3226", requestUrl);
                } else {
                    toast("请选择好友");
                }
            }
        }
    };

    private void loadFriends(String method, String requestUrl) {
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, requestUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                DialogUtil.removeDialog(RGameInviteActivity.this);
                toast(error);
            }

            @Override
            protected void onSuccess(Object object) {
                DialogUtil.removeDialog(RGameInviteActivity.this);
                if(object!=null) {
                    response = (JSONObject) object;
                    try{
                        if (response.getBoolean("Result")) {
                            JSONArray value = response.getJSONArray("Value");
                            // An empty page on a non-empty list means every friend is loaded
                            // (AllLoad). On a still-empty list nothing is shown except the empty
                            // view.
                            if (null != value && value.length() > 0) {
                                for (int i = 0; i < value.length(); i++) {
                                    GameInviteItem item = new GameInviteItem();
                                    JSONObject object1 = value.getJSONObject(i);
                                    item.setsPHOTO(object1.optString("PHOTO", ""));
                                    item.setsKHNC(object1.optString("KHNC", ""));
                                    item.setsUID(object1.optString("UID", ""));
                                    item.setiKHXB(object1.optInt("KHXB", 0));
                                    item.setsKHBZ(object1.optString("KHBZ", ""));
                                    item.setsKHFZ(object1.optString("KHFZ", ""));
                                    item.setsQY1(object1.optString("QY1", ""));
                                    item.setsQY2(object1.optString("QY2", ""));
                                    // A missing isMyGame field defaults to true.
                                    item.setisMyGame(object1.optBoolean("isMyGame", true));
                                    items.add(item);
                                }
                                // New rows are appended and never replace earlier ones, so
                                // items.size() stays the offset for the next page.
                                adapter.notifyDataSetChanged();
                            } else {
                                if (items.size() > 0)
                                    toast(R.string.AllLoad);
                            }
                        } else {
                            toast(response.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    private void sendInvite(String method, String requestUrl) {
        SFAccessQueue.getInstance().setOnTextCall(method, this, requestUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                toast(error);
            }

            @Override
            protected void onSuccess(Object object) {
                if(object!=null) {
                    response = (JSONObject) object;
                    try{
                        // On success the result is set with isUpdateData true and the screen
                        // closes; the home page then reloads its details in its result-code-2
                        // branch.
                        if (response.getBoolean("Result")) {
                            toast("邀请发送成功，等待好友加入");
                            dataChanged = true;
                            onSetResult();
                            finish();
                        } else {
                            toast(response.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // After a 1000 ms delay, the next page is requested from startRowIndex = items.size(); for
        // example, after 10 loaded rows it asks for rows 10 to 19. The refresh footer is closed as
        // soon as the request is queued, without waiting for the reply.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + isOrgFlag + "&iType=1&iGPID=" + groupId
                        + "&startRowIndex=" + items.size() + "&maximumRows=10";
                loadFriends("3131", requestUrl);
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press sets the result first, so pressing Back still returns the isUpdateData
        // flag.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replies with result code 2, which the home page's onActivityResult handles as a return from
     * this screen.
     */
    public void onSetResult() {
        Intent intent = new Intent();
        if (dataChanged) {
            intent.putExtra("isUpdateData", true);
        } else {
            intent.putExtra("isUpdateData", false);
        }
        setResult(2, intent);
    }
}
