/*
 * Lists the user's run groups fetched by call 3211 and lets the user open a group's home page,
 * join a group or create one. onResume reloads through loadGames, which clears gameItems, then
 * fetches and refills it for the adapter. Screens opened for a result can return an "isUpdateData"
 * extra; onActivityResult turns it into updateNeeded, which the next onResume reads to skip one
 * reload before resetting it to true. qyFlag comes from the launching intent and is passed on to
 * the join and create screens.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.RGameAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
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
 * @ClassName: RGameActivity.java
 * @Description:跑动活动主界面
 */
public class RGameActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private TextView emptyView;
    private ListView gameListView;//主界面列表view
    private RGameAdapter adapter;
    private String requestBody;
    /**
     * Read in onCreate from the "isQY" extra, defaulting to false.
     */
    private boolean qyFlag;//true:表示点击的企业，false表示个人；
    private final int homeRequestCode=1;
    private final int joinRequestCode=2;
    private List<RGameItem> gameItems=new ArrayList<RGameItem>();
    private JSONObject responseJson=null;
    /**
     * Starts true so the first onResume loads. Example: a child returns result code 1 with
     * isUpdateData false, onActivityResult runs before onResume and sets this false, and onResume
     * then skips the reload and sets it back to true.
     */
    private boolean updateNeeded=true;
    private Button joinButton,createButton;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if(view.getId()==R.id.btnJionGame){
                //参与活动
                Intent intent=new Intent(RGameActivity.this,RGameJionActivity.class);
                intent.putExtra("isQY",qyFlag);
                // Join is started for a result, while create uses startActivity; returning from
                // create brings no result, updateNeeded is still true, and the list reloads.
                startActivityForResult(intent,joinRequestCode);
            }else if(view.getId()==R.id.btnCreatGame){
                //新建活动
                Intent intent=new Intent(RGameActivity.this,RGameCreateOneActivity.class);
                intent.putExtra("isQY",qyFlag);
                startActivity(intent);
            }
        }
    };
    private void initViews() {
        backButton=(ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText=(TextView)findViewById(R.id.txtTitle);
        emptyView=(TextView)findViewById(R.id.tvEmpty);
        gameListView=(ListView)findViewById(R.id.lvRFGame);
        joinButton=(Button)findViewById(R.id.btnJionGame);
        createButton=(Button)findViewById(R.id.btnCreatGame);
        joinButton.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);
        titleText.setText(R.string.My_Run_Group);
        adapter=new RGameAdapter(this,gameItems);
        gameListView.setEmptyView(emptyView);
        emptyView.setVisibility(View.VISIBLE);
        gameListView.setAdapter(adapter);
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(RGameActivity.this,RGameHomePageActivity.class);
                intent.putExtra("iGPID",gameItems.get(position).getiGPID());
                intent.putExtra("iCYSL",gameItems.get(position).getiCYSL());
                // DWBH above 0 sends bOrgFlag true, e.g. DWBH 3 gives true and DWBH 0 gives false.
                if(gameItems.get(position).getiDWBH()>0)
                    intent.putExtra("bOrgFlag", true);
                else
                    intent.putExtra("bOrgFlag", false);
                startActivityForResult(intent,homeRequestCode);
            }
        });
    }
    /**
     * 加载跑动活动列表
     */
    private void loadGames(String method, String param) {
        // Cleared before the request so stale rows disappear while loading, because the reply only
        // appends.
        if(!gameItems.isEmpty()){
            gameItems.clear();
            adapter.notifyDataSetChanged();
        }
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, param, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String e) {
                DialogUtil.removeDialog(RGameActivity.this);
                toast(e);
            }
            @Override
            protected void onSuccess(Object response) {
                // The dialog is removed before parsing, so a parse failure leaves only a toast.
                DialogUtil.removeDialog(RGameActivity.this);
                if(response!=null) {
                    responseJson = (JSONObject)response;
                    try {
                        if (responseJson.getBoolean("Result")) {
                            JSONArray value = responseJson.getJSONArray("Value");
                            // An empty Value leaves the list empty, and the empty view shows.
                            if (value != null && value.length() > 0) {
                                for (int i = 0; i < value.length(); i++) {
                                    RGameItem item = new RGameItem();
                                    JSONObject json = value.getJSONObject(i);
                                    item.setbSELF(json.optBoolean("SELF",false));
                                    item.setbJRYZ(json.optBoolean("JRYZ",false));
                                    item.setbRZBZ(json.optBoolean("RZBZ",false));
                                    item.setiGPID(json.optInt("GPID", 0));
                                    item.setiDWBH(json.optInt("DWBH", 0));
                                    // CYSL defaults to 1; other numbers default to 0, flags to
                                    // false and strings to empty.
                                    item.setiCYSL(json.optInt("CYSL", 1));
                                    item.setiFLAG(json.optInt("FLAG", 0));
                                    item.setiSLXZ(json.optInt("SLXZ", 0));
                                    item.setsGNAME(json.optString("GNAME",""));
                                    item.setsKHNC(json.optString("KHNC",""));
                                    item.setsGDESC(json.optString("GDESC",""));
                                    item.setsICON(json.optString("ICON",""));
                                    item.setsDWMC(json.optString("DWMC",""));
                                    gameItems.add(item);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // optString yields an empty message when Message is absent, so this
                            // branch does not throw.
                            toast(responseJson.optString("Message"));
                        }
                    }catch (JSONException e){
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Compares the child's result code with 1 and 2; both read isUpdateData. Any other code
        // leaves updateNeeded as it stood, which is true after any earlier onResume, so the list
        // reloads.
        if (resultCode == homeRequestCode) {
            if(intent.getExtras().getBoolean("isUpdateData"))
                updateNeeded=true;
            else
                updateNeeded=false;
        }else if(resultCode==joinRequestCode){
            if(intent.getExtras().getBoolean("isUpdateData"))
                updateNeeded=true;
            else
                updateNeeded=false;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_rgame);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        qyFlag=getIntent().getBooleanExtra("isQY",false);
        initViews();
    }
    @Override
    protected void onResume(){
        super.onResume();
        if(updateNeeded){
            // A single call, with its method number passed both as the method argument and inside
            // the body.
            requestBody = "method=3211&guid=" + getGUID();
            loadGames("3211", requestBody);
        }else{
            updateNeeded=true;
        }
    }
}
