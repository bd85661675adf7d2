/*
 * Shows two lists of games behind a radio filter: games the user took part in (requests with
 * bGPBZ=false) and running games (bGPBZ=true). myGames and runGames hold every page loaded for
 * each tab, and shownGames, the list bound to the adapter, is refilled from whichever of them
 * matches showMyGames. initViews sends both first pages in one request to loadHistory, which
 * parses a two-element array. Pull-up and pull-down then go through loadGames for the current tab
 * only, pull-up using that tab's list size as the row offset. Tapping a row opens GamePalyActivity
 * with that game's id, name and tab.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.GameHistoryAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.GameItem;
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
 * 历史游戏
 */
public class GameHistoryActivity extends BaseActivity implements
        PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener
{
    /**
     * 返回按钮
     */
    private ImageView backImage;
    /**
     * 标题标签
     */
    private TextView titleText;
    /**
     * 为空时显示
     */
    private TextView emptyView;
    /**
     * 筛选游戏
     */
    private RadioGroup filterGroup;
    /**
     * 显示游戏信息
     */
    private ListView historyList;
    /**
     * 下拉刷新控件
     */
    private PullToRefreshView refreshView;
    /**
     * 历史游戏列表适配器
     */
    private GameHistoryAdapter adapter;

    /**
     * String型请求参数
     */
    private String requestParams;
    /**
     * 显示参与过游戏标识符
     */
    private boolean showMyGames = true;
    /**
     * 展示的游戏信息列表
     */
    private List<GameItem> shownGames = new ArrayList<>();
    /**
     * 参与过的游戏
     */
    private List<GameItem> myGames = new ArrayList<>();
    /**
     * 全部运行游戏
     */
    private List<GameItem> runGames = new ArrayList<>();
    /**
     * 点击事件监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only the back image uses this listener; it finishes without setting a result.
            switch (v.getId())
            {
                case R.id.imgBack:
                    finish();
                    break;
            }
        }
    };
    /**
     * 返回的json数据
     */
    private JSONObject response = null;

    /**
     * 界面初始化
     */
    private void initViews()
    {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        historyList = (ListView) findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        filterGroup = (RadioGroup) findViewById(R.id.rdoDateType);

        titleText.setText(R.string.History_Game);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        // The adapter is bound to shownGames before any data arrives; every later change mutates
        // that list and then calls notifyDataSetChanged.
        adapter = new GameHistoryAdapter(this, shownGames);
        historyList.setEmptyView(emptyView);
        emptyView.setVisibility(View.VISIBLE);
        historyList.setAdapter(adapter);

        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                // The checked id is read from the group instead of the callback argument; any
                // other id leaves the list as it is. Switching tabs sends no request, it only
                // copies the already loaded pages into shownGames.
                if (filterGroup.getCheckedRadioButtonId() == R.id.rbMyGame)
                {
                    showMyGames = true;
                    if (!shownGames.isEmpty())
                        shownGames.clear();
                    shownGames.addAll(myGames);
                    adapter.notifyDataSetChanged();
                }
                else if (filterGroup.getCheckedRadioButtonId() == R.id.rbRunGame)
                {
                    showMyGames = false;
                    if (!shownGames.isEmpty())
                        shownGames.clear();
                    shownGames.addAll(runGames);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes shownGames, the list the adapter shows; isMyGame carries the
                // tab active at the moment of the tap.
                Intent intent = new Intent(GameHistoryActivity.this, GamePalyActivity.class);
                intent.putExtra("iBSID", shownGames.get(position).getiBSID());
                intent.putExtra("sBSMC", shownGames.get(position).getsBSMC());
                intent.putExtra("isMyGame",showMyGames);
                startActivity(intent);
            }
        });
        // Two request lines joined by CRLF, first bGPBZ=false and then bGPBZ=true, each for rows 0
        // to 9; loadHistory reads reply element 0 for the first and element 1 for the second.
        requestParams = "method=3103&guid=" + getGUID() + "&bGPBZ=false&startRowIndex=0&maximumRows=10\r\n" +
                "method=3103&guid=" + getGUID() + "&bGPBZ=true&startRowIndex=0&maximumRows=10";
        loadHistory("3103", requestParams);
    }

    /**
     * 加载游戏历史信息
     *
     * @param json 正在进行的游戏参数和参与过的游戏参数
     */
    private void loadHistory(String method, String json)
    {
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, json, null, true, true, new SFResonseListener()
        {
            @Override
            protected void onFailure(String error)
            {
                // On failure nothing is parsed and both lists stay as they were.
                super.onFailure(error);
                DialogUtil.removeDialog(GameHistoryActivity.this);
                toast(error);
            }

            @Override
            protected void onSuccess(Object o)
            {
                if (o != null)
                {
                    // The reply is cast to a JSONArray here, while loadGames casts its reply to a
                    // JSONObject.
                    JSONArray array = (JSONArray) o;
                    try
                    {
                        // Both elements are fetched first, so a reply with fewer than two elements
                        // throws and only Load_Error is shown.
                        JSONObject myPlayInfo = array.getJSONObject(0);
                        JSONObject runningGameInfo = array.getJSONObject(1);
                        // getBoolean and getString throw on missing keys; since both blocks share
                        // one try, a throw in this first block also skips the running-games block.
                        if (myPlayInfo.getBoolean("Result"))
                        {
                            // Pages are appended to myGames rather than replacing it; these items
                            // take their picture from PHOTO and are marked bRunGame false.
                            JSONArray myPlays = myPlayInfo.getJSONArray("Value");
                            if (myPlays != null && myPlays.length() > 0)
                            {
                                for (int i = 0; i < myPlays.length(); i++)
                                {
                                    GameItem item = new GameItem();
                                    JSONObject json = myPlays.getJSONObject(i);
                                    item.setsBSMC(json.optString("BSMC", ""));
                                    item.setsPHOTO(json.optString("PHOTO", ""));
                                    item.setiBSID(json.optInt("BSID", 0));
                                    item.setiCJRS(json.optInt("CJRS", 0));
                                    item.setiRSXZ(json.optInt("RSXZ", 0));
                                    item.setsKSRQ(json.optString("KSRQ", ""));
                                    item.setsJSRQ(json.optString("JSRQ", ""));
                                    item.setbRunGame(false);
                                    myGames.add(item);
                                }
                            }
                            // myGames is shown here only while showMyGames is set; otherwise
                            // runGames is shown once it has been parsed below.
                            if (showMyGames)
                            {
                                shownGames.addAll(myGames);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            toast(myPlayInfo.getString("Message"));
                        }
                        // Parsed even when the first element's Result was false, so each tab fills
                        // on its own unless an exception was thrown.
                        if (runningGameInfo.getBoolean("Result"))
                        {
                            JSONArray runningGames = runningGameInfo.getJSONArray("Value");
                            if (runningGames != null && runningGames.length() > 0)
                            {
                                for (int i = 0; i < runningGames.length(); i++)
                                {
                                    GameItem item = new GameItem();
                                    JSONObject json = runningGames.getJSONObject(i);
                                    item.setsBSMC(json.optString("BSMC", ""));
                                    // Running games take their picture from FQICON instead of
                                    // PHOTO and are marked bRunGame true.
                                    item.setsPHOTO(json.optString("FQICON", ""));
                                    item.setiBSID(json.optInt("BSID", 0));
                                    item.setiCJRS(json.optInt("CJRS", 0));
                                    item.setiRSXZ(json.optInt("RSXZ", 0));
                                    item.setsKSRQ(json.optString("KSRQ", ""));
                                    item.setsJSRQ(json.optString("JSRQ", ""));
                                    item.setbRunGame(true);
                                    runGames.add(item);
                                }
                            }
                            if (!showMyGames)
                            {
                                shownGames.addAll(runGames);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            toast(runningGameInfo.getString("Message"));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                }
                else
                    toast(R.string.Load_Error);

                // Reached on every success path, including a null reply and a caught exception, so
                // the dialog is removed only after parsing.
                DialogUtil.removeDialog(GameHistoryActivity.this);
            }
        });
    }

    /**
     * 加载游戏历史
     *
     * @param method 请求方法名称
     * @param json 请求参数
     * @param showMyGames 是否加载参与过的游戏
     */
    private void loadGames(String method, String json, final boolean showMyGames)
    {
        // The showMyGames parameter hides the field of the same name: it fixes which list the page
        // is parsed into when the request is made, while GameHistoryActivity.this.showMyGames
        // picks what is displayed when the reply arrives. If the tab changed in between, the page
        // still lands in the requested tab's list and the visible tab is redrawn from its own
        // list.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, json, null, true, true, new SFResonseListener()
        {
            @Override
            protected void onFailure(String error)
            {
                DialogUtil.removeDialog(GameHistoryActivity.this);
                toast(error);
            }

            @Override
            protected void onSuccess(Object o)
            {
                DialogUtil.removeDialog(GameHistoryActivity.this);
                // shownGames is emptied just before it is refilled from the whole cache, so
                // a new page appears after the earlier ones.
                if (o != null)
                {
                    response = (JSONObject) o;
                    try
                    {
                        // A missing or non-boolean Result throws into the catch and shows
                        // Load_Error.
                        Boolean result = response.getBoolean("Result");
                        if (result)
                        {
                            JSONArray array = response.getJSONArray("Value");
                            if (array != null && array.length() > 0)
                            {
                                if (showMyGames)
                                {
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        GameItem item = new GameItem();
                                        JSONObject json = array.getJSONObject(i);
                                        item.setsBSMC(json.optString("BSMC", ""));
                                        item.setsPHOTO(json.optString("PHOTO", ""));
                                        item.setiBSID(json.optInt("BSID", 0));
                                        item.setiCJRS(json.optInt("CJRS", 0));
                                        item.setiRSXZ(json.optInt("RSXZ", 0));
                                        item.setsKSRQ(json.optString("KSRQ", ""));
                                        item.setsJSRQ(json.optString("JSRQ", ""));
                                        item.setbRunGame(false);
                                        myGames.add(item);
                                    }
                                    shownGames.clear();
                                    shownGames.addAll(GameHistoryActivity.this.showMyGames ? myGames : runGames);
                                    adapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        GameItem item = new GameItem();
                                        JSONObject json = array.getJSONObject(i);
                                        item.setsBSMC(json.optString("BSMC", ""));
                                        item.setsPHOTO(json.optString("FQICON", ""));
                                        item.setiBSID(json.optInt("BSID", 0));
                                        item.setiCJRS(json.optInt("CJRS", 0));
                                        item.setiRSXZ(json.optInt("RSXZ", 0));
                                        item.setsKSRQ(json.optString("KSRQ", ""));
                                        item.setsJSRQ(json.optString("JSRQ", ""));
                                        item.setbRunGame(true);
                                        runGames.add(item);
                                    }
                                    shownGames.clear();
                                    shownGames.addAll(GameHistoryActivity.this.showMyGames ? myGames : runGames);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                            else
                            {
                                // An empty page, such as one past the last row, adds nothing, but
                                // shownGames is still refilled from the current tab's list; after
                                // a pull-down cleared that list, the tab ends up empty.
                                shownGames.clear();
                                if (GameHistoryActivity.this.showMyGames)
                                    shownGames.addAll(myGames);
                                else
                                    shownGames.addAll(runGames);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            toast(response.optString("Message"));
                        }
                    }
                    catch (JSONException e)
                    {
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gamehistory);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // initViews both wires the views and sends the first request, so it must run after
        // setContentView.
        initViews();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        // Like pull-down, waits 1000 ms and stops the indicator right after the request is queued
        // rather than after the reply.
        refreshView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (showMyGames)
                {
                    // The offset is the size of the current tab's list: with 10 games in myGames
                    // the request asks for up to 10 rows starting at row 10. Using that list
                    // instead of shownGames keeps the offset right after tab switches.
                    requestParams = "method=3103&guid=" + getGUID() + "&bGPBZ=false&startRowIndex=" + myGames.size() + "&maximumRows=10";
                    loadGames("3103", requestParams, showMyGames);
                }
                else
                {
                    requestParams = "method=3103&guid=" + getGUID() + "&bGPBZ=true&startRowIndex=" + runGames.size() + "&maximumRows=10";
                    loadGames("3103", requestParams, showMyGames);
                }
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        refreshView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (showMyGames)
                {
                    // The list is emptied before the request while shownGames still shows the old
                    // rows, which loadGames replaces when the reply comes. If the request fails,
                    // shownGames keeps the old rows while myGames is empty, so a later pull-up
                    // asks again from row 0.
                    if (!myGames.isEmpty())
                        myGames.clear();
                    requestParams = "method=3103&guid=" + getGUID() + "&bGPBZ=false&startRowIndex=0&maximumRows=10";
                    loadGames("3103", requestParams, showMyGames);
                }
                else
                {
                    // Same order for running games: runGames is emptied first and rows 0 to 9 with
                    // bGPBZ=true are requested.
                    if (!runGames.isEmpty())
                        runGames.clear();
                    requestParams = "method=3103&guid=" + getGUID() + "&bGPBZ=true&startRowIndex=0&maximumRows=10";
                    loadGames("3103", requestParams, showMyGames);
                }
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
