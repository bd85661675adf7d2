/*
 * Shows the user's games in two tabs, games they created or joined and games tied to run
 * activities, plus a popup of run activities they can join or build a game from. Each onResume
 * empties every list and sends one batched request of three calls. requestData splits the
 * three-part reply into myGames, runGames and joinableGames, then copies the current tab's list
 * into displayedItems, the only list the main adapter reads. The radio group swaps displayedItems
 * and the visible button pair, and isMyGameTab tells the async reply which list to show. The popup
 * is rebuilt on each open, and isCreateMode picks which screen a tapped row opens.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.GameAdapter;
import cn.lanroren.anyhealth.adapter.PopupWGameAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.GameItem;
import cn.lanroren.anyhealth.model.RGameItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GameSpecialActivity.java
 * @Description:游戏界面
 */
public class GameSpecialActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleText;
    private TextView emptyView;
    private ListView gameListView;//主界面列表view
    private GameAdapter gameAdapter;//游戏adapter
    private String requestBody;
    /**
     * Read from the launching intent's "bOrgFlag" extra in onCreate, defaulting to true, and
     * written into both 3101 calls of the request body.
     */
    private boolean orgFlag=true;//借口参数
    /**
     * Kept across onResume, so both the reply handler and the reselected radio button restore the
     * tab the user last viewed.
     */
    private boolean isMyGameTab=true;//true:我的游戏;false跑动游戏
    /**
     * Set by the run-tab buttons just before the popup opens; the popup's row click reads it to
     * open the create screen when true or the join screen when false.
     */
    private boolean isCreateMode=false;//创建模型
    private final int defaultFlag=1;
    private JSONObject responseJson=null;
    private RadioGroup dateTypeGroup;
    private List<GameItem> myGames=new ArrayList<GameItem>();//存放自己创办或参与的
    private List<GameItem> runGames=new ArrayList<GameItem>();//跑动的
    /**
     * The adapter holds this list object, so it is cleared and refilled in place rather than
     * replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<GameItem> displayedItems=new ArrayList<GameItem>();//提供给adpter的
    private boolean dataLoaded=true;
    private RadioButton myGameRadio,runGameRadio;
    //PopWindow
    private PopupWGameAdapter popupAdapter;//刷选adapter
    /**
     * Filled only from the third part of the reply and shared by reference with the popup adapter,
     * so a popup opened after the reply lists the rows already loaded.
     */
    private List<RGameItem> joinableGames=new ArrayList<RGameItem>();//存放用户所有可参与的活动
    private TextView popupEmptyView;
    private View popupView;
    private ImageView closeImage;
    private Button createGameButton;
    private ListView runGameListView;
    private Button myJoinButton,myCreateButton,runJoinButton,runCreateButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shared by the back image and all four action buttons and dispatches on view id; the
            // my-games buttons open their screens directly, while the run-tab buttons first open
            // the popup so the user can pick a run activity.
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if(view.getId()==R.id.btnMyJionGame){
                //我要参与游戏
                Intent intent=new Intent(GameSpecialActivity.this,GameJoinActivity.class);
                intent.putExtra("isMyGame", true);//true:我的游戏;false跑动游戏
                intent.putExtra("bOrgFlag",true);
                startActivity(intent);
            }else if(view.getId()==R.id.btnMyCreatGame){
                //我要创建游戏
                Intent intent=new Intent(GameSpecialActivity.this,GameCreatActivity.class);
                intent.putExtra("isMyGame", true);//true:我的游戏;false跑动游戏
                intent.putExtra("bOrgFlag",true);
                // bGPBZ false marks a plain game here, while the popup's create path sends true
                // together with the chosen iGPID.
                intent.putExtra("bGPBZ", false);
                startActivity(intent);
            }else if(view.getId()==R.id.btnRunJionGame){
                //活动参与
                isCreateMode=false;
                // popupView is only assigned inside initPopup, so it must run before showFragment
                // is given the view.
                initPopup();
                DialogUtil.showFragment(popupView);
            }else if(view.getId()==R.id.btnRunCreatGame){
                //活动新建
                isCreateMode=true;
                initPopup();
                DialogUtil.showFragment(popupView);
            }
        }
    };
    /**
     * 加载Txt格式数据
     */
    private void requestData(String method, String param) {
        // The dialog is removed at the end of onSuccess, after both the parse and the catch, or in
        // onFailure.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        // The method argument is left empty because the body carries three method lines; the reply
        // arrives as a JSONArray holding one result object per line, in the same order.
        SFAccessQueue.getInstance().setOnTextCall(method, this, param, null, true, true, new SFResonseListener(){
            @Override
            protected void onSuccess(Object response) {
                if (response != null) {
                    // Example: a reply of
                    // [{Result:true,Value:[a,b]},{Result:true,Value:[]},{Result:false,Message:m}]
                    // yields two myGames, no runGames and a toast of m. A reply with fewer than
                    // three entries makes getJSONObject throw, and the whole reply ends in the
                    // Load_Error toast.
                    JSONArray jsonObj=(JSONArray)response;
                    try {
                         JSONObject json1=jsonObj.getJSONObject(0);//自己创建或参与得
                         JSONObject json2=jsonObj.getJSONObject(1);//正在跑动得
                         JSONObject json3=jsonObj.getJSONObject(2);//当前用户可参与得
                        //1、自己创建或参与得活动
                        if (json1.getBoolean("Result")) {
                            JSONArray array = json1.getJSONArray("Value");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    GameItem item = new GameItem();
                                    JSONObject json = array.getJSONObject(i);
                                    // Missing keys fall back to defaults: BSLX and BSZT to 1,
                                    // other numbers to 0, flags to false and strings to empty.
                                    item.setbSELF(json.optBoolean("SELF",false));
                                    item.setbGFBZ(json.optBoolean("GFBZ",false));
                                    item.setbRunGame(json.optBoolean("bRunGame",false));
                                    item.setiBSID(json.optInt("BSID", 0));
                                    item.setiZJF(json.optInt("ZJF", 0));
                                    item.setiCJRS(json.optInt("CJRS", 0));
                                    item.setiBSLX(json.optInt("BSLX", 1));
                                    item.setiBSZT(json.optInt("BSZT", 1));
                                    item.setiRSXZ(json.optInt("RSXZ", 0));
                                    item.setsKSRQ(json.optString("KSRQ",""));
                                    item.setsJSRQ(json.optString("JSRQ",""));
                                    item.setsBSMC(json.optString("BSMC",""));
                                    item.setsSJSM(json.optString("SJSM",""));
                                    item.setsFQKHNC(json.optString("FQKHNC",""));
                                    item.setsBSJJ(json.optString("BSJJ",""));
                                    item.setsPHOTO(json.optString("PHOTO",""));
                                    myGames.add(item);
                                }
                            }
                            // Only the shown tab's list is copied into displayedItems; the other
                            // tab picks up its list when the radio group switches.
                            if(isMyGameTab){
                                displayedItems.addAll(myGames);
                                gameAdapter.notifyDataSetChanged();
                            }
                        } else {
                            toast(json1.getString("Message"));
                        }
                        //2、我正在跑动得活动
                        if(json2.getBoolean("Result")){
                            JSONArray array = json2.getJSONArray("Value");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    GameItem item = new GameItem();
                                    JSONObject json = array.getJSONObject(i);
                                    item.setbSELF(json.optBoolean("SELF",false));
                                    item.setbGFBZ(json.optBoolean("GFBZ",false));
                                    // Differs from part one: bRunGame defaults to true here, and
                                    // the photo comes from FQICON instead of PHOTO.
                                    item.setbRunGame(json.optBoolean("bRunGame",true));
                                    item.setiBSID(json.optInt("BSID", 0));
                                    item.setiZJF(json.optInt("ZJF", 0));
                                    item.setiCJRS(json.optInt("CJRS", 0));
                                    item.setiBSLX(json.optInt("BSLX", 1));
                                    item.setiBSZT(json.optInt("BSZT", 1));
                                    item.setiRSXZ(json.optInt("RSXZ", 0));
                                    item.setsKSRQ(json.optString("KSRQ",""));
                                    item.setsJSRQ(json.optString("JSRQ",""));
                                    item.setsBSMC(json.optString("BSMC",""));
                                    item.setsSJSM(json.optString("SJSM",""));
                                    item.setsFQKHNC(json.optString("FQKHNC",""));
                                    item.setsBSJJ(json.optString("BSJJ",""));
                                    item.setsPHOTO(json.optString("FQICON",""));
                                    runGames.add(item);
                                }
                            }
                            if(!isMyGameTab){
                                displayedItems.addAll(runGames);
                                gameAdapter.notifyDataSetChanged();
                            }
                        }else{
                            toast(json2.getString("Message"));
                        }
                        //3、当前用户可参与的
                        if(json3.getBoolean("Result")){
                            JSONArray array = json3.getJSONArray("Value");
                            if (array != null && array.length() >0) {
                                for (int i = 0; i < array.length(); i++) {
                                    RGameItem item = new RGameItem();
                                    JSONObject json = array.getJSONObject(i);
                                    // Keeps only rows with SELF true and DWBH above 0. For
                                    // example, SELF true with DWBH 0, or DWBH 5 with SELF false,
                                    // is skipped, and a row missing either key reads as false or 0
                                    // and is skipped too.
                                    if(json.optBoolean("SELF")&&json.optInt("DWBH")>0) {//表示已经加入到组中的活动
                                        item.setbSELF(json.optBoolean("SELF", false));
                                        item.setbJRYZ(json.optBoolean("JRYZ", false));
                                        item.setbRZBZ(json.optBoolean("RZBZ", false));
                                        item.setiGPID(json.optInt("GPID", 0));
                                        item.setiDWBH(json.optInt("DWBH", 0));
                                        item.setiCYSL(json.optInt("CYSL", 1));
                                        item.setiFLAG(json.optInt("FLAG", 0));
                                        item.setiSLXZ(json.optInt("SLXZ", 0));
                                        item.setsGNAME(json.optString("GNAME", ""));
                                        item.setsKHNC(json.optString("KHNC", ""));
                                        item.setsGDESC(json.optString("GDESC", ""));
                                        item.setsICON(json.optString("ICON", ""));
                                        item.setsDWMC(json.optString("DWMC", ""));
                                        joinableGames.add(item);
                                    }
                                }
                            }
                        }else{
                            toast(json3.getString("Message"));
                        }
                        dataLoaded=true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                } else {
                    toast(R.string.Load_Error);
                }
                DialogUtil.removeDialog(GameSpecialActivity.this);
            }

            @Override
            protected void onFailure(String e) {
                super.onFailure(e);
                DialogUtil.removeDialog(GameSpecialActivity.this);
                toast(e);
            }
        });
    }
    public void initView(){
        myGameRadio=(RadioButton)findViewById(R.id.rbMyGame);
        runGameRadio=(RadioButton)findViewById(R.id.rbRunGame);
        backImage = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.txtTitle);
        emptyView=(TextView)findViewById(R.id.tvEmpty);
        gameListView=(ListView)findViewById(R.id.lvRFGame);
        dateTypeGroup=(RadioGroup)findViewById(R.id.rdoDateType);
        myJoinButton=(Button)findViewById(R.id.btnMyJionGame);
        myCreateButton=(Button)findViewById(R.id.btnMyCreatGame);
        runJoinButton=(Button)findViewById(R.id.btnRunJionGame);
        runCreateButton=(Button)findViewById(R.id.btnRunCreatGame);

        backImage.setOnClickListener(clickListener);
        myJoinButton.setOnClickListener(clickListener);
        myCreateButton.setOnClickListener(clickListener);
        runJoinButton.setOnClickListener(clickListener);
        runCreateButton.setOnClickListener(clickListener);

        titleText.setText(R.string.Game);
        // The adapter wraps displayedItems itself, which is why that list is only ever mutated in
        // place.
        gameAdapter=new GameAdapter(this,displayedItems);
        gameListView.setEmptyView(emptyView);
        emptyView.setVisibility(View.VISIBLE);
        gameListView.setAdapter(gameAdapter);
        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup view, int checkedId) {
                // Each branch clears displayedItems and refills it from its tab's source list,
                // then shows that tab's two buttons and hides the other pair.
                if(dateTypeGroup.getCheckedRadioButtonId()==R.id.rbMyGame){
                    isMyGameTab=true;
                    if(!displayedItems.isEmpty()){
                        displayedItems.clear();
                    }
                    displayedItems.addAll(myGames);
                    gameAdapter.notifyDataSetChanged();
                    myJoinButton.setVisibility(View.VISIBLE);
                    myCreateButton.setVisibility(View.VISIBLE);
                    runJoinButton.setVisibility(View.GONE);
                    runCreateButton.setVisibility(View.GONE);
                }else if(dateTypeGroup.getCheckedRadioButtonId()==R.id.rbRunGame){
                    isMyGameTab=false;
                    if(!displayedItems.isEmpty()){
                        displayedItems.clear();
                    }
                    displayedItems.addAll(runGames);
                    gameAdapter.notifyDataSetChanged();
                    myJoinButton.setVisibility(View.GONE);
                    myCreateButton.setVisibility(View.GONE);
                    runJoinButton.setVisibility(View.VISIBLE);
                    runCreateButton.setVisibility(View.VISIBLE);
                }
            }
        });
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(GameSpecialActivity.this,GamePalyActivity.class);
                // position indexes displayedItems, which holds the current tab's rows, so the game
                // screen receives the tapped row's id, status, SELF flag and name along with the
                // tab.
                intent.putExtra("iBSID",displayedItems.get(position).getiBSID());
                intent.putExtra("iBSZT",displayedItems.get(position).getiBSZT());
                intent.putExtra("bSELF",displayedItems.get(position).getbSELF());
                intent.putExtra("sBSMC",displayedItems.get(position).getsBSMC());
                intent.putExtra("isMyGame",isMyGameTab);
                intent.putExtra("bOrgFlag",true);
                intent.putExtra("bGameActivity", true);
                startActivity(intent);
            }
        });
    }
    //初始化PopWindow
    private void initPopup(){
        // Each open builds a new view, adapter and set of listeners, and the new adapter wraps
        // joinableGames directly.
        popupView= LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_game, null);//布局
        runGameListView=(ListView)popupView.findViewById(R.id.lvRunGame);
        closeImage=(ImageView)popupView.findViewById(R.id.imgClose);
        popupEmptyView=(TextView)popupView.findViewById(R.id.tvEmpty);
        createGameButton=(Button)popupView.findViewById(R.id.btnCreatGame);
        popupAdapter=new PopupWGameAdapter(this,joinableGames);
        runGameListView.setEmptyView(popupEmptyView);
        popupEmptyView.setVisibility(View.VISIBLE);
        runGameListView.setAdapter(popupAdapter);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
        runGameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both branches pass the tapped activity's iGPID and close the popup after
                // launching.
                if(isCreateMode){
                    //选择跑动游戏新建
                    Intent intent=new Intent(GameSpecialActivity.this,GameCreatActivity.class);
                    intent.putExtra("isMyGame", false);
                    intent.putExtra("bOrgFlag",true);
                    // bGPBZ true ties the new game to the selected run activity, matching the
                    // second 3101 call's flag.
                    intent.putExtra("bGPBZ", true);
                    intent.putExtra("iGPID",joinableGames.get(position).getiGPID());
                    startActivity(intent);
                    DialogUtil.removeDialog(popupView);
                }else{
                    //用户选择跑动游戏参与
                    Intent intent=new Intent(GameSpecialActivity.this,GameJoinActivity.class);
                    intent.putExtra("bOrgFlag",true);
                    intent.putExtra("iGPID",joinableGames.get(position).getiGPID());
                    startActivity(intent);
                    DialogUtil.removeDialog(popupView);
                }
            }
        });
        createGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens run-activity creation as an enterprise (isQY true), whichever mode the
                // popup was opened in.
                Intent intent=new Intent(GameSpecialActivity.this,RGameCreateOneActivity.class);
                intent.putExtra("isQY", true);
                startActivity(intent);
                DialogUtil.removeDialog(popupView);
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the layout inflates with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gamespecial);
        setImmerseLayout(findViewById(R.id.relTitleLay));//设置沉浸式状态栏颜色
        orgFlag = getIntent().getBooleanExtra("bOrgFlag", true);
        initView();
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Every list is emptied before reloading, so returning from a child screen does not append
        // a second copy of the old rows.
        if(!myGames.isEmpty()||!runGames.isEmpty()||!joinableGames.isEmpty()||!displayedItems.isEmpty()){
            myGames.clear();
            runGames.clear();
            joinableGames.clear();
            displayedItems.clear();
            gameAdapter.notifyDataSetChanged();
        }
        // Three CRLF-separated calls, whose order fixes the reply order: 3101 with bGPBZ=false
        // fills part one, 3101 with bGPBZ=true fills part two, and 3211 fills the joinable list.
        requestBody = "method=3101&guid=" + getGUID() +"&bOrgFlag="+orgFlag+"&bGPBZ=false\r\n"+
                      "method=3101&guid=" + getGUID() +"&bOrgFlag="+orgFlag+"&bGPBZ=true\r\n"+
                      "method=3211&guid=" + getGUID();
        requestData("", requestBody);
        // Reselects the remembered tab. Checking a button that is already checked raises no change
        // event, so in that case the reply handler, not the listener, refills displayedItems.
        if(isMyGameTab){
            myGameRadio.setChecked(true);
        }else{
            runGameRadio.setChecked(true);
        }
    }
}
