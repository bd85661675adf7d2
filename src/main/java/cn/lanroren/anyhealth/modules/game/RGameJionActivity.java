/*
 * Lists running groups the user can join, fetched ten rows at a time from method 3212 through
 * SFAccessQueue and shown in a pull-to-refresh ListView. onCreate reads the isQY extra into
 * qYItem, which picks one of two modes. In public-only mode, loadGKGames appends straight into the
 * displayed list. In dual mode, loadBothGames and later loadGamePage fill separate public and
 * enterprise caches, then copy one of them into the displayed list. The radio group, the pull
 * gestures and a returning child screen all change gameJionItems, the list the adapter shows, and
 * then call notifyDataSetChanged; isGkGame records which cache is on screen.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.RGameJionAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.RGameJionItem;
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
 * Registers itself as both header and footer listener of the PullToRefreshView in initViews. A
 * header pull reloads the first page and a footer pull fetches the next one.
 */
public class RGameJionActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{

    private PullToRefreshView pullToRefreshView;

    /**
     * The list handed to RGameJionAdapter. Every change to what is on screen goes through this
     * list followed by notifyDataSetChanged, and item clicks index into it by position.
     */
    private List<RGameJionItem> gameJionItems = new ArrayList<RGameJionItem>();
    /**
     * Cache of public groups in dual mode. Its size is the next startRowIndex for the public tab.
     */
    private List<RGameJionItem> gkJionItems = new ArrayList<RGameJionItem>();
    /**
     * Cache of enterprise groups, filled only in dual mode and copied into gameJionItems when the
     * enterprise tab is chosen.
     */
    private List<RGameJionItem> qyJionItems = new ArrayList<RGameJionItem>();

    /**
     * Read once from the isQY intent extra in onCreate before initViews runs, and forwarded to the
     * create screen.
     */
    private boolean qYItem;     //false,只有公开跑团，true,既有公开跑团，也有企业跑团

    private RGameJionAdapter gameJionAdapter;

    private TextView titleText;
    private TextView textViewEmpty;

    /**
     * Holds the last single-object response parsed by loadGKGames or loadGamePage; it is only read
     * inside those callbacks.
     */
    private JSONObject jsonObject = null;

    /**
     * Last query string sent. Each loader rebuilds it, and in dual mode two queries are joined
     * with a CRLF into one request.
     */
    private String url;

    /**
     * Decides which cache paging and header refresh use, and whether an item click adds bOrgFlag.
     * It is reset to true when a child screen reports updated data.
     */
    private boolean isGkGame = true;      //是否是公开跑团列表

    /**
     * Request code for the group home page. onActivityResult does not check it and tests only
     * resultCode.
     */
    private final int requestCode = 1;

    /**
     * Starts false and becomes true once a child activity reports updated data; onSetResult passes
     * it back to the screen that started this one.
     */
    private boolean isUpdateData = false;

    private Button btnCreateRGame;

    private ListView listViewRFGame;

    private RadioGroup radioGroup;

    //加载公开跑团
    private void loadGKGames(String method, String param){
        // The progress dialog stays up until one of the two callbacks removes it.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, param, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorstr) {
                DialogUtil.removeDialog(RGameJionActivity.this);
                toast(errorstr);
            }

            @Override
            protected void onSuccess(Object obj) {
                DialogUtil.removeDialog(RGameJionActivity.this);
                if (obj != null) {
                    jsonObject = (JSONObject) obj;
                    try {
                        // getBoolean throws when Result is missing, which lands in the catch and
                        // shows Load_Error.
                        boolean result = jsonObject.getBoolean("Result");
                        if(result){
                            RGameJionItem gameJionItem;
                            JSONArray jsonArray = jsonObject.getJSONArray("Value");
                            if(jsonArray != null && jsonArray.length() > 0){
                                // Each element is appended, never replacing earlier rows, so
                                // footer paging in public-only mode extends the list; header
                                // refresh clears gameJionItems before calling here. Missing fields
                                // fall back to defaults, with CYSL defaulting to 1 and the other
                                // numbers to 0.
                                for (int i = 0; i < jsonArray.length(); i++){
                                    gameJionItem = new RGameJionItem();
                                    JSONObject gameJionObject = jsonArray.getJSONObject(i);
                                    gameJionItem.setiGPID(gameJionObject.optInt("GPID", 0));
                                    gameJionItem.setsGNAME(gameJionObject.optString("GNAME", ""));
                                    gameJionItem.setsGDESC(gameJionObject.optString("GDESC", ""));
                                    gameJionItem.setsICON(gameJionObject.optString("ICON", ""));
                                    gameJionItem.setsKHNC(gameJionObject.optString("KHNC", ""));
                                    gameJionItem.setbJRYZ(gameJionObject.optBoolean("JRYZ", false));
                                    gameJionItem.setbRZBZ(gameJionObject.optBoolean("RZBZ", false));
                                    gameJionItem.setiCYSL(gameJionObject.optInt("CYSL", 1));
                                    gameJionItem.setiSLXZ(gameJionObject.optInt("SLXZ", 0));
                                    gameJionItem.setiSFBZ(gameJionObject.optInt("SFBZ", 0));
                                    gameJionItems.add(gameJionItem);
                                }
                            }
                            gameJionAdapter.notifyDataSetChanged();
                        } else {
                            toast(jsonObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    //加载公开和企业两种跑团
    private void loadBothGames(String method, String param){
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));

        SFAccessQueue.getInstance().setOnTextCall(method, this, param, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorstr) {
                super.onFailure(errorstr);
                DialogUtil.removeDialog(RGameJionActivity.this);
                toast(errorstr);
            }

            @Override
            protected void onSuccess(Object result) {
                if (result != null) {
                    // The dual request is read as an array whose index 0 is the public result and
                    // index 1 the enterprise result, matching the order of the two query lines;
                    // fewer than two entries throws JSONException and shows Load_Error.
                    JSONArray resultArray = (JSONArray) result;
                    try {
                        JSONObject gkResult = resultArray.getJSONObject(0);
                        JSONObject qyResult = resultArray.getJSONObject(1);

                        RGameJionItem gameJionItem;
                        // 用来获取公开跑团的
                        boolean gkFlag = gkResult.getBoolean("Result");
                        if (gkFlag) {
                            JSONArray gonkaiArray = gkResult.getJSONArray("Value");
                            if (gonkaiArray != null && gonkaiArray.length() > 0){
                                for (int i = 0; i < gonkaiArray.length(); i++){
                                    gameJionItem = new RGameJionItem();
                                    JSONObject gonkaiObject = gonkaiArray.getJSONObject(i);
                                    gameJionItem.setiGPID(gonkaiObject.optInt("GPID", 0));
                                    gameJionItem.setsGNAME(gonkaiObject.optString("GNAME", ""));
                                    gameJionItem.setsGDESC(gonkaiObject.optString("GDESC", ""));
                                    gameJionItem.setsICON(gonkaiObject.optString("ICON", ""));
                                    gameJionItem.setsKHNC(gonkaiObject.optString("KHNC", ""));
                                    gameJionItem.setbJRYZ(gonkaiObject.optBoolean("JRYZ", false));
                                    gameJionItem.setbRZBZ(gonkaiObject.optBoolean("RZBZ", false));
                                    gameJionItem.setiCYSL(gonkaiObject.optInt("CYSL", 1));
                                    gameJionItem.setiSLXZ(gonkaiObject.optInt("SLXZ", 0));
                                    gameJionItem.setiSFBZ(gonkaiObject.optInt("SFBZ", 0));
                                    gkJionItems.add(gameJionItem);
                                }
                            }
                            // Only the public cache is copied to the screen, because isGkGame
                            // starts true. Enterprise items wait in qyJionItems until the radio
                            // group switches.
                            gameJionItems.addAll(gkJionItems);
                            gameJionAdapter.notifyDataSetChanged();
                        } else {
                            // getString throws if Message is absent, which skips the enterprise
                            // parsing below and jumps to the catch.
                            String message = gkResult.getString("Message");
                            toast(message);
                        }
                        // 用来获取企业跑团的
                        boolean qyFlag = qyResult.getBoolean("Result");
                        if (qyFlag) {
                            JSONArray qiyeArray = qyResult.getJSONArray("Value");
                            if (qiyeArray != null && qiyeArray.length() > 0){
                                for (int i = 0; i < qiyeArray.length(); i++){
                                    gameJionItem = new RGameJionItem();
                                    JSONObject qiyeObject = qiyeArray.getJSONObject(i);
                                    gameJionItem.setiGPID(qiyeObject.optInt("GPID", 0));
                                    gameJionItem.setsGNAME(qiyeObject.optString("GNAME", ""));
                                    gameJionItem.setsGDESC(qiyeObject.optString("GDESC", ""));
                                    gameJionItem.setsICON(qiyeObject.optString("ICON", ""));
                                    gameJionItem.setsKHNC(qiyeObject.optString("KHNC", ""));
                                    gameJionItem.setbJRYZ(qiyeObject.optBoolean("JRYZ", false));
                                    gameJionItem.setbRZBZ(qiyeObject.optBoolean("RZBZ", false));
                                    gameJionItem.setiCYSL(qiyeObject.optInt("CYSL", 1));
                                    gameJionItem.setiSLXZ(qiyeObject.optInt("SLXZ", 0));
                                    gameJionItem.setiSFBZ(qiyeObject.optInt("SFBZ", 0));
                                    qyJionItems.add(gameJionItem);
                                }
                            }
                        } else {
                            String message = qyResult.getString("Message");
                            toast(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                } else {
                    toast(R.string.Load_Error);
                }
                // Removed after the try on the success path, so the dialog closes whether parsing
                // succeeded, threw or the result was null.
                DialogUtil.removeDialog(RGameJionActivity.this);
            }
        });
    }

    //初始化控件
    private void initViews(){
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);
        titleText = (TextView)findViewById(R.id.txtTitle);
        textViewEmpty = (TextView)findViewById(R.id.tvEmpty);
        btnCreateRGame = (Button)findViewById(R.id.btnCreateRGame);
        btnCreateRGame.setOnClickListener(clickListener);

        listViewRFGame = (ListView)findViewById(R.id.lvRFGame);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        radioGroup = (RadioGroup)findViewById(R.id.rdoDateType);

        if (!qYItem){           //只有公开跑团,不显示切换
            radioGroup.setVisibility(View.GONE);
            // First page: startRowIndex=0 with maximumRows=10, and iMinCYSL=1 on every query this
            // screen sends.
            url = "method=3212&guid=" + getGUID() + "&bOrgFlag=false&iMinCYSL=1&startRowIndex=0&maximumRows=10";
            loadGKGames("3212", url);
        } else {                //公开和企业跑团，显示切换
            // Two complete queries on separate lines, public then enterprise, sent as one request.
            // loadBothGames relies on this order when it reads the result array.
            url = "method=3212&guid=" + getGUID() + "&bOrgFlag=false&iMinCYSL=1&startRowIndex=0&maximumRows=10" + "\r\n" +
                    "method=3212&guid=" + getGUID() + "&bOrgFlag=true&iMinCYSL=1&startRowIndex=0&maximumRows=10";
            loadBothGames("3212", url);
        }
        titleText.setText(R.string.Jion_Run_Group_Games);

        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        gameJionAdapter = new RGameJionAdapter(RGameJionActivity.this, gameJionItems);
        // The empty view shows whenever the adapter has no rows, including while the first load is
        // still pending.
        listViewRFGame.setEmptyView(textViewEmpty);
        textViewEmpty.setVisibility(View.VISIBLE);
        listViewRFGame.setAdapter(gameJionAdapter);
        //点击跳转到跑团主页
        listViewRFGame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RGameJionActivity.this, RGameHomePageActivity.class);
                // position indexes gameJionItems, which at that moment holds whichever cache the
                // current tab copied in.
                intent.putExtra("iGPID", gameJionItems.get(position).getiGPID());
                intent.putExtra("iCYSL", gameJionItems.get(position).getiCYSL());
                if (!isGkGame){   // isGkGame为false，是企业跑团
                    intent.putExtra("bOrgFlag", true);
                }
                // Started for a result so onActivityResult can reload when the home page reports
                // changes.
                startActivityForResult(intent, requestCode);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group itself. Each branch empties the displayed
                // list and refills it from the matching cache, so switching tabs sends no network
                // request.
                if (radioGroup.getCheckedRadioButtonId() == R.id.rbGKGame){     //选中公开跑团
                    isGkGame = true;
                    if (!gameJionItems.isEmpty()){
                        gameJionItems.clear();
                    }
                    gameJionItems.addAll(gkJionItems);
                    gameJionAdapter.notifyDataSetChanged();
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.rbQYGame){
                    isGkGame = false;
                    if (!gameJionItems.isEmpty()){
                        gameJionItems.clear();
                    }
                    gameJionItems.addAll(qyJionItems);
                    gameJionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //返回的页面要求更新数据时重新加载
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 with isUpdateData true triggers a reload; any other result leaves the
        // lists as they are.
        if(resultCode == 1 && data.getExtras().getBoolean("isUpdateData")){
            isUpdateData = true;
            isGkGame = true;
            // check fires the change listener, which copies the public cache into gameJionItems.
            // The clears below then wipe both the display and the caches before reloading from row
            // 0.
            radioGroup.check(R.id.rbGKGame);
            if(!gameJionItems.isEmpty()){
                gameJionItems.clear();
            }
            if(!gkJionItems.isEmpty()){
                gkJionItems.clear();
            }
            if (!qyJionItems.isEmpty()){
                qyJionItems.clear();
            }
            gameJionAdapter.notifyDataSetChanged();
            if (!qYItem){           //只有公开跑团
                radioGroup.setVisibility(View.GONE);
                url = "method=3212&guid=" + getGUID() + "&bOrgFlag=false&iMinCYSL=1&startRowIndex=0&maximumRows=10";
                loadGKGames("3212", url);
            } else {                //公开和企业跑团
                url = "method=3212&guid=" + getGUID() + "&bOrgFlag=false&iMinCYSL=1&startRowIndex=0&maximumRows=10" + "\r\n" +
                        "method=3212&guid=" + getGUID() + "&bOrgFlag=true&iMinCYSL=1&startRowIndex=0&maximumRows=10";
                loadBothGames("3212", url);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(RGameJionActivity.this);
        setContentView(R.layout.activity_rgamejion);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // qYItem must be set before initViews, which uses it to choose the loader and whether the
        // radio group is shown.
        qYItem = getIntent().getBooleanExtra("isQY", false);
        initViews();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back image stores the result before finish so the caller receives it.
            if(v.getId() == R.id.imgBack){
                onSetResult();
                finish();
            } else if (v.getId() == R.id.btnCreateRGame){
                // Started without requesting a result, so returning from the create screen does
                // not reach onActivityResult and does not reload this list.
                Intent intent = new Intent(RGameJionActivity.this, RGameCreateOneActivity.class);
                intent.putExtra("isQY", qYItem);
                startActivity(intent);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key, not only back, so the result is stored before the default handling,
        // which finishes the activity on back.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Always reports result code 2 with the isUpdateData flag, which is true only after a child
     * asked for a reload.
     */
    public void onSetResult(){
        Intent intent = new Intent();
        if(isUpdateData){
            intent.putExtra("isUpdateData",true);
        } else {
            intent.putExtra("isUpdateData",false);
        }
        setResult(2, intent);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The work runs after a 1000 ms delay posted on the refresh view.
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!qYItem){           // 只有公开跑团
                    // The next page starts at the number of rows already loaded: after a first
                    // page of 10, startRowIndex=10 asks for the following 10.
                    url = "method=3212&guid=" + getGUID() + "&bOrgFlag=false&iMinCYSL=1&startRowIndex=" + gameJionItems.size() + "&maximumRows=10";
                    loadGKGames("3212", url);
                } else {
                    if (isGkGame){
                        // Dual mode pages each cache on its own, so the offset comes from
                        // gkJionItems or qyJionItems rather than from the displayed list.
                        url = "method=3212&guid=" + getGUID() + "&bOrgFlag=false&iMinCYSL=1&startRowIndex=" + gkJionItems.size() + "&maximumRows=10";
                        loadGamePage("3212", url, isGkGame);
                    }
                    else {      // isGkGame为false，企业跑团
                        url = "method=3212&guid=" + getGUID() + "&bOrgFlag=true&iMinCYSL=1&startRowIndex=" + qyJionItems.size() + "&maximumRows=10";
                        loadGamePage("3212", url, isGkGame);
                    }
                }
                // Called as soon as the load call returns, without waiting for its callback, so
                // the footer indicator can stop before the data arrives.
                pullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!qYItem){           // 只有公开跑团
                    // Public-only mode clears the displayed list here because loadGKGames only
                    // appends.
                    if (!gameJionItems.isEmpty()){
                        gameJionItems.clear();
                        gameJionAdapter.notifyDataSetChanged();
                    }
                    url = "method=3212&guid=" + getGUID() + "&bOrgFlag=false&iMinCYSL=1&startRowIndex=0&maximumRows=10";
                    loadGKGames("3212", url);
                } else {
                    if (isGkGame){
                        // Clearing the cache makes loadGamePage rebuild it from row 0. The
                        // displayed list is cleared by loadGamePage itself when the response
                        // arrives.
                        if (!gkJionItems.isEmpty()){
                            gkJionItems.clear();
                        }
                        url = "method=3212&guid=" + getGUID() + "&bOrgFlag=false&iMinCYSL=1&startRowIndex=0&maximumRows=10";
                        loadGamePage("3212", url, isGkGame);
                    }
                    else {      // isGkGame为false，企业跑团
                        if (!qyJionItems.isEmpty()){
                            qyJionItems.clear();
                        }
                        url = "method=3212&guid=" + getGUID() + "&bOrgFlag=true&iMinCYSL=1&startRowIndex=0&maximumRows=10";
                        loadGamePage("3212", url, isGkGame);
                    }
                }
                // Like the footer, completion is signalled without waiting for the response.
                pullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    //加载跑团
    private void loadGamePage(String method, String param, final boolean isUpdate){
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));

        SFAccessQueue.getInstance().setOnTextCall(method, this, param, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorstr) {
                // On failure the displayed list and caches are left untouched, so the previous
                // rows stay visible.
                DialogUtil.removeDialog(RGameJionActivity.this);
                toast(errorstr);
            }

            @Override
            protected void onSuccess(Object obj) {
                DialogUtil.removeDialog(RGameJionActivity.this);

                // The displayed list is rebuilt from the cache on every success: the new page is
                // appended to the cache and the whole cache is copied back. With 10 cached public
                // rows and a 10-row page, the cache reaches 20 and the screen shows all 20.
                if(!gameJionItems.isEmpty()){
                    gameJionItems.clear();
                }

                if (obj != null) {
                    jsonObject = (JSONObject) obj;
                    try {
                        boolean result = jsonObject.getBoolean("Result");
                        if(result){
                            RGameJionItem gameJionItem;
                            JSONArray jsonArray = jsonObject.getJSONArray("Value");
                            if(jsonArray != null && jsonArray.length() > 0){
                                if (isUpdate){      // isUpdate为true，加载的是公开跑团
                                    for (int i = 0; i < jsonArray.length(); i++){
                                        gameJionItem = new RGameJionItem();
                                        JSONObject gameJionObject = jsonArray.getJSONObject(i);
                                        gameJionItem.setiGPID(gameJionObject.optInt("GPID", 0));
                                        gameJionItem.setsGNAME(gameJionObject.optString("GNAME", ""));
                                        gameJionItem.setsGDESC(gameJionObject.optString("GDESC", ""));
                                        gameJionItem.setsICON(gameJionObject.optString("ICON", ""));
                                        gameJionItem.setsKHNC(gameJionObject.optString("KHNC", ""));
                                        gameJionItem.setbJRYZ(gameJionObject.optBoolean("JRYZ", false));
                                        gameJionItem.setbRZBZ(gameJionObject.optBoolean("RZBZ", false));
                                        gameJionItem.setiCYSL(gameJionObject.optInt("CYSL", 1));
                                        gameJionItem.setiSLXZ(gameJionObject.optInt("SLXZ", 0));
                                        gameJionItem.setiSFBZ(gameJionObject.optInt("SFBZ", 0));
                                        gkJionItems.add(gameJionItem);
                                    }
                                    gameJionItems.addAll(gkJionItems);
                                    // Both paths notify the existing adapter, which shows
                                    // gameJionItems.
                                    gameJionAdapter.notifyDataSetChanged();
                                } else {    // isUpdate为false，加载的是企业跑团
                                    for (int i = 0; i < jsonArray.length(); i++){
                                        gameJionItem = new RGameJionItem();
                                        JSONObject gameJionObject = jsonArray.getJSONObject(i);
                                        gameJionItem.setiGPID(gameJionObject.optInt("GPID", 0));
                                        gameJionItem.setsGNAME(gameJionObject.optString("GNAME", ""));
                                        gameJionItem.setsGDESC(gameJionObject.optString("GDESC", ""));
                                        gameJionItem.setsICON(gameJionObject.optString("ICON", ""));
                                        gameJionItem.setsKHNC(gameJionObject.optString("KHNC", ""));
                                        gameJionItem.setbJRYZ(gameJionObject.optBoolean("JRYZ", false));
                                        gameJionItem.setbRZBZ(gameJionObject.optBoolean("RZBZ", false));
                                        gameJionItem.setiCYSL(gameJionObject.optInt("CYSL", 1));
                                        gameJionItem.setiSLXZ(gameJionObject.optInt("SLXZ", 0));
                                        gameJionItem.setiSFBZ(gameJionObject.optInt("SFBZ", 0));
                                        qyJionItems.add(gameJionItem);
                                    }
                                    gameJionItems.addAll(qyJionItems);
                                    gameJionAdapter.notifyDataSetChanged();
                                }

                            } else {    // 下拉刷新或者是上拉加载更多的时候，json数据为空，就用之前设置的加载。
                                if (isUpdate){
                                    // An empty page adds nothing to the cache, so the screen
                                    // simply shows the cache again.
                                    gameJionItems.addAll(gkJionItems);
                                } else {
                                    gameJionItems.addAll(qyJionItems);
                                }
                                gameJionAdapter.notifyDataSetChanged();
                            }
                        } else {
                            toast(jsonObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Load_Error);
                    }
                }
                // When Result was false, parsing threw, or obj was null, the list cleared above is
                // still empty. It is refilled from the cache here to keep the earlier rows; it
                // stays empty only if the cache is empty too.
                if (gameJionItems.isEmpty()) {
                    gameJionItems.addAll(isUpdate ? gkJionItems : qyJionItems);
                }
                // Notifies once more on every success so that the refill above reaches the screen.
                gameJionAdapter.notifyDataSetChanged();
            }
        });
    }


}
