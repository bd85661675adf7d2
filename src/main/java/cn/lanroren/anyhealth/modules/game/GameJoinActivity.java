/*
 * Lists games for the game id passed in iGPID, loaded through method "3104" in pages of 10 into
 * the items list behind the adapter. The isMyGame extra selects which photo key is read and the
 * bRunGame value given to each item. onResume clears the list and reloads the first page, so the
 * list is refreshed on first start and on every return to this screen. Pull-down clears and
 * reloads; pull-up appends the next page. Tapping a row opens GamePalyActivity with that row's
 * ids.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.GameJionAdapter;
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
 * @Desciption 参加活动页面
 */
public class GameJoinActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private ImageView backImage;
    private TextView txtTitle, tvEmpty;
    private ListView listView;
    private GameJionAdapter adapter;
    private PullToRefreshView refreshView;
    private String requestUrl;
    /**
     * Shared by the adapter and all three loaders. Its size is the paging offset, and it is
     * cleared only by header refresh and onResume.
     */
    private List<GameItem> items = new ArrayList<GameItem>();
    private JSONObject result;
    /**
     * Both flags and gpid come from the intent in onCreate with defaults false/false/0, and go
     * into every request.
     */
    private boolean orgFlag = false, isMyGame = false;
    private int gpid;

    private void loadGameList(final String method, String soanode) {
        DialogUtil.showProgressDialog(GameJoinActivity.this, R.drawable.progress_circular,
                getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, soanode,
                null, true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String fault) {
                        DialogUtil.removeDialog(GameJoinActivity.this);
                        toast(fault);
                    }

                    @Override
                    protected void onSuccess(Object soapObject) {
                        DialogUtil.removeDialog(GameJoinActivity.this);
                        if (soapObject != null) {
                            result = (JSONObject) soapObject;
                            try {
                                if (result.getBoolean("Result")) {
                                    // The branches differ only in the photo key (PHOTO or FQICON)
                                    // and bRunGame (false or true); all other fields map the same
                                    // way.
                                    if (isMyGame) {
                                        JSONArray array = result.getJSONArray("Value");
                                        // An empty or absent page adds nothing, and no all-loaded
                                        // message is shown.
                                        if (array != null && array.length() > 0)
                                            for (int i = 0; i < array.length(); i++) {
                                                GameItem item = new GameItem();
                                                JSONObject jsonObject = array.getJSONObject(i);
                                                item.setsBSMC(jsonObject.optString("BSMC", ""));
                                                item.setsPHOTO(jsonObject.optString("PHOTO", ""));
                                                item.setiBSID(jsonObject.optInt("BSID",0));
                                                item.setiCJRS(jsonObject.optInt("CJRS", 0));
                                                item.setiRSXZ(jsonObject.optInt("RSXZ", 0));
                                                item.setsKSRQ(jsonObject.optString("KSRQ", ""));
                                                item.setsJSRQ(jsonObject.optString("JSRQ", ""));
                                                item.setbRunGame(false);
                                                items.add(item);
                                            }
                                    } else {
                                        JSONArray array = result.getJSONArray("Value");
                                        if (array != null && array.length() > 0)
                                            for (int i = 0; i < array.length(); i++) {
                                                GameItem item = new GameItem();
                                                JSONObject jsonObject = array.getJSONObject(i);
                                                item.setsBSMC(jsonObject.optString("BSMC", ""));
                                                item.setsPHOTO(jsonObject.optString("FQICON", ""));
                                                item.setiBSID(jsonObject.optInt("BSID",0));
                                                item.setiCJRS(jsonObject.optInt("CJRS", 0));
                                                item.setiRSXZ(jsonObject.optInt("RSXZ", 0));
                                                item.setsKSRQ(jsonObject.optString("KSRQ", ""));
                                                item.setsJSRQ(jsonObject.optString("JSRQ", ""));
                                                item.setbRunGame(true);
                                                items.add(item);
                                            }
                                    }
                                    // Runs for every successful response, including empty pages.
                                    adapter.notifyDataSetChanged();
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
        backImage = (ImageView) findViewById(R.id.imgBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        listView = (ListView) findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        backImage.setOnClickListener(clickListener);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        txtTitle.setText(R.string.Join_Game);
        adapter = new GameJionAdapter(this, items);
        listView.setEmptyView(tvEmpty);
        tvEmpty.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(GameJoinActivity.this, GamePalyActivity.class);
                intent.putExtra("isMyGame",isMyGame);
                // Passes this screen's gpid together with the tapped row's BSID and BSMC;
                // bGameJoinActivity marks where the launch came from.
                intent.putExtra("iGPID",gpid);
                intent.putExtra("iBSID",items.get(position).getiBSID());
                intent.putExtra("sBSMC",items.get(position).getsBSMC());
                intent.putExtra("bGameJoinActivity",true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gamejoin);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        orgFlag = getIntent().getBooleanExtra("bOrgFlag", false);
        isMyGame = getIntent().getBooleanExtra("isMyGame", false);
        // initView does not load data. The first request is sent from onResume, which follows
        // onCreate.
        gpid = getIntent().getIntExtra("iGPID", 0);
        initView();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pages forward from the current count. For example, 10 loaded items request
                // startRowIndex=10 with maximumRows 10.
                requestUrl = "method=3104&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iGPID=" + gpid + "&bIncludeNotStop=true&startRowIndex=" + items.size() + "&maximumRows=" + 10;
                loadGameList("3104", requestUrl);
                // Runs right after the request is queued, so the footer closes before the response
                // arrives.
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears the list and notifies the adapter first, so stale rows are not shown
                // while the first page reloads.
                if (!items.isEmpty()) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                requestUrl = "method=3104&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iGPID=" + gpid + "&bIncludeNotStop=true&startRowIndex=" + 0 + "&maximumRows=" + 10;
                loadGameList("3104", requestUrl);
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing here means items come back from a fresh load on each resume rather than being
        // appended a second time.
        if (!items.isEmpty())
            items.clear();
        adapter.notifyDataSetChanged();
        requestUrl = "method=3104&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iGPID=" + gpid + "&bIncludeNotStop=true&startRowIndex=" + 0 + "&maximumRows=" + 10;
        loadGameList("3104", requestUrl);
    }
}
