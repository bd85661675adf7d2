/*
 * Screen listing the user's games in two tabs, backed by three lists filled from one batched
 * server request. onResume clears every list and calls loadGames, whose success callback parses a
 * three-element response into myGames, runGames and runGameItems, updates the organisation header,
 * and copies the active tab's list into displayedGames, the list shown by gameAdapter. Switching
 * tabs refills displayedGames from myGames or runGames and swaps which pair of buttons is visible.
 * One click listener handles header, menu and button clicks, opening other screens with extras or
 * a dialog built by initPopupView over runGameItems, where isCreateMode picks the target screen.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.pedometer.DataManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends BaseActivity {
    private RadioButton myGameRadio, runGameRadio;
    private ImageView backImage, opeImage, iconImage, logoImage;
    private TextView titleText, companyText, emptyText;
    private ListView gameListView, runGameListView;
    private RadioGroup dateTypeGroup;
    private RelativeLayout gameLayout;
    private Button myJoinButton, myCreateButton, runJoinButton, runCreateButton, creatGameButton, specialButton;
    private GameAdapter gameAdapter;
    private PopupWGameAdapter popupGameAdapter;
    private ImageLoader imageLoader;
    private SFPopupWindow popupWindow;
    private View popupView;
    private ImageView popupCloseView;
    private TextView popupEmptyView;

    private JSONObject json = null;
    /**
     * Organisation object from the first response element's ORG key; its DWBH, DWMC and ICON
     * values are copied into orgId, orgName and orgIcon.
     */
    private JSONObject orgJson = null;

    /**
     * Compared against 10000 in loadGames: any other value shows the organisation header and sets
     * hasOrg.
     */
    private int orgId;

    private String orgName;
    private String orgIcon;
    /**
     * Rebuilt in every onResume with the current GUID before being sent.
     */
    private String requestParams;

    /**
     * Parsed from response element 0 and kept apart from displayedGames so a tab switch can refill
     * the shown list without a new request.
     */
    private List<GameItem> myGames = new ArrayList<>();
    private List<GameItem> runGames = new ArrayList<>();
    /**
     * Items from response element 2 that pass the SELF/DWBH filter; shared with each
     * PopupWGameAdapter built in initPopupView and indexed directly by popup list position.
     */
    private List<RGameItem> runGameItems = new ArrayList<>();
    /**
     * The list object handed to GameAdapter in initView; the code clears and refills it in place
     * and then calls notifyDataSetChanged, never assigning a new list.
     */
    private List<GameItem> displayedGames = new ArrayList<>();

    /**
     * Tracks the checked tab so onSuccess adds only that tab's items to displayedGames and
     * onResume re-checks the same radio button.
     */
    private boolean isMyGameTab = true;
    private boolean loaded = true;
    /**
     * Set by the run join/create buttons just before initPopupView; the dialog's item click reads
     * it to choose GameCreatActivity or GameJoinActivity.
     */
    private boolean isCreateMode = false;
    private final int initialMode = 1;
    /**
     * False until a load finds an ORG whose DWBH is not 10000; forwarded as the isQY extra.
     */
    private boolean hasOrg = false;

    /**
     * One listener shared by the header views, the tab buttons and the drop-down menu rows,
     * dispatching on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.imgOpe) {


                // The menu is inflated anew on every click and its two rows get this same
                // listener, so the llMyRunGroup and llHistoryGame branches below only run after
                // this branch has created popupWindow.
                View menuView = LayoutInflater.from(DataManager.mContext).inflate(R.layout.item_menu_game, null);
                LinearLayout myRunLayout = (LinearLayout) menuView.findViewById(R.id.llMyRunGroup);
                LinearLayout historyLayout = (LinearLayout) menuView.findViewById(R.id.llHistoryGame);

                myRunLayout.setOnClickListener(clickListener);
                historyLayout.setOnClickListener(clickListener);


                popupWindow = new SFPopupWindow(GameActivity.this, menuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, menuView.findViewById(R.id.pop_layout).getTop());


                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);


                // A background drawable is set so the outside-touch setting can close the window;
                // the BitmapDrawable with a null bitmap draws nothing.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

                // Anchored under the imgOpe icon and shifted 65 dp to the left, converted to
                // pixels for the current screen.
                popupWindow.showAsDropDown(findViewById(R.id.imgOpe), (int) SFMobileUtil.dip2px(GameActivity.this, -65), 0);
            } else if (view.getId() == R.id.llMyRunGroup) {

                Intent intent = new Intent(GameActivity.this, RGameActivity.class);
                intent.putExtra("isQY", hasOrg);
                startActivity(intent);

                // Dismissed after starting the next screen so the menu is not left open when the
                // user returns.
                popupWindow.dismiss();
            } else if (view.getId() == R.id.llHistoryGame) {

                Intent intent = new Intent(GameActivity.this, GameHistoryActivity.class);
                startActivity(intent);

                popupWindow.dismiss();
            } else if (view.getId() == R.id.btnMyJionGame) {

                // Personal join path: isMyGame true and bOrgFlag false.
                Intent intent = new Intent(GameActivity.this, GameJoinActivity.class);
                intent.putExtra("isMyGame", true);
                intent.putExtra("bOrgFlag", false);

                startActivity(intent);

            } else if (view.getId() == R.id.btnMyCreatGame) {

                // Personal create path; bGPBZ false matches the first list request built in
                // onResume.
                Intent intent = new Intent(GameActivity.this, GameCreatActivity.class);
                intent.putExtra("isMyGame", true);
                intent.putExtra("bOrgFlag", false);
                intent.putExtra("bGPBZ", false);

                startActivity(intent);

            } else if (view.getId() == R.id.btnRunJionGame) {
                // The mode must be set before building the dialog because its item-click handler
                // reads the field when a row is tapped.
                isCreateMode = false;
                initPopupView();
                DialogUtil.showFragment(popupView);
            } else if (view.getId() == R.id.btnRunCreatGame) {
                isCreateMode = true;
                initPopupView();
                DialogUtil.showFragment(popupView);
            } else if (view.getId() == R.id.btnGame) {

                // The special-games button is the only path in this listener that sends bOrgFlag
                // true.
                Intent intent = new Intent(GameActivity.this, GameSpecialActivity.class);
                intent.putExtra("bOrgFlag", true);

                startActivity(intent);
            }
        }
    };

    /**
     * Builds a new dialog view on each call and wires a fresh PopupWGameAdapter to the shared
     * runGameItems list, so the dialog shows whatever the latest load left there.
     */
    private void initPopupView() {
        popupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_game, null);

        runGameListView = (ListView) popupView.findViewById(R.id.lvRunGame);
        popupCloseView = (ImageView) popupView.findViewById(R.id.imgClose);
        popupEmptyView = (TextView) popupView.findViewById(R.id.tvEmpty);
        creatGameButton = (Button) popupView.findViewById(R.id.btnCreatGame);

        popupGameAdapter = new PopupWGameAdapter(this, runGameItems);

        runGameListView.setEmptyView(popupEmptyView);
        // Shown up front; after setEmptyView the ListView itself hides or shows it as the
        // adapter's count changes.
        popupEmptyView.setVisibility(View.VISIBLE);

        runGameListView.setAdapter(popupGameAdapter);


        popupCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(popupView);
            }
        });

        runGameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Both branches pass the tapped item's iGPID; create mode also sets bGPBZ true,
                // like the second list request, and opens GameCreatActivity, otherwise
                // GameJoinActivity opens.
                if (isCreateMode) {

                    Intent intent = new Intent(GameActivity.this, GameCreatActivity.class);
                    intent.putExtra("isMyGame", false);
                    intent.putExtra("bGPBZ", true);
                    intent.putExtra("bOrgFlag", false);
                    intent.putExtra("iGPID", runGameItems.get(position).getiGPID());

                    startActivity(intent);
                } else {

                    Intent intent = new Intent(GameActivity.this, GameJoinActivity.class);
                    intent.putExtra("bOrgFlag", false);
                    intent.putExtra("isMyGame", false);
                    intent.putExtra("iGPID", runGameItems.get(position).getiGPID());

                    startActivity(intent);
                }

                // The dialog is removed after either choice, so each later button press rebuilds
                // it through initPopupView.
                DialogUtil.removeDialog(popupView);
            }
        });

        creatGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a new group from the dialog forwards hasOrg as isQY, the same way the
                // menu's group row does.
                Intent intent = new Intent(GameActivity.this, RGameCreateOneActivity.class);
                intent.putExtra("isQY", hasOrg);
                startActivity(intent);
                DialogUtil.removeDialog(popupView);
            }
        });
    }

    /**
     * Shows a progress dialog, sends num and param through SFAccessQueue and handles the reply in
     * the listener; both callbacks remove the progress dialog.
     */
    private void loadGames(String num, String param) {
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(num, this, param, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error_msg) {
                super.onFailure(error_msg);
                DialogUtil.removeDialog(GameActivity.this);
                toast(error_msg);
            }

            @Override
            protected void onSuccess(Object response) {
                if (response != null) {
                    // The response is read by position: elements 0, 1 and 2 answer the three lines
                    // of requestParams in order, and an array with fewer than three elements
                    // raises a JSONException, caught below.
                    JSONArray jsonArray = (JSONArray) response;
                    try {
                        JSONObject myGameObject = jsonArray.getJSONObject(0);
                        JSONObject runGameObject = jsonArray.getJSONObject(1);
                        JSONObject runRGameObject = jsonArray.getJSONObject(2);
                        // Each element carries its own Result flag, so one failed part shows its
                        // Message toast while the other parts are still parsed.
                        if (myGameObject.getBoolean("Result")) {

                            if (myGameObject.has("ORG")) {
                                orgJson = myGameObject.getJSONObject("ORG");
                                if (orgJson != null) {
                                    orgId = orgJson.getInt("DWBH");
                                    // Example: DWBH 10000 takes the else branch, showing imgIcons
                                    // and the default background and hiding rlGame; DWBH 42 shows
                                    // rlGame with DWMC as the company name and the ICON image, or
                                    // the default background when ICON is empty.
                                    if (orgId != 10000) {

                                        orgName = orgJson.getString("DWMC");
                                        orgIcon = orgJson.getString("ICON").replaceAll("\\/", "/");
                                        gameLayout.setVisibility(View.VISIBLE);
                                        iconImage.setVisibility(View.GONE);
                                        companyText.setText(orgName);
                                        if (!TextUtils.isEmpty(orgIcon)) {
                                            imageLoader.displayImage(orgIcon, logoImage);
                                        } else {
                                            logoImage.setBackgroundResource(R.mipmap.match_top_bjair);
                                        }
                                        hasOrg = true;
                                    } else {
                                        iconImage.setVisibility(View.VISIBLE);
                                        logoImage.setBackgroundResource(R.mipmap.match_top_bjair);
                                        gameLayout.setVisibility(View.GONE);
                                        hasOrg = false;
                                    }
                                }
                            } else {
                                // A response without an ORG key is handled the same way as DWBH
                                // 10000.
                                iconImage.setVisibility(View.VISIBLE);
                                logoImage.setBackgroundResource(R.mipmap.match_top_bjair);
                                gameLayout.setVisibility(View.GONE);
                                hasOrg = false;
                            }

                            JSONArray myGameArray = myGameObject.getJSONArray("Value");
                            // The opt getters keep missing fields from throwing: an absent BSLX or
                            // BSZT becomes 1, other numbers 0, booleans false and strings empty.
                            if (myGameArray != null && myGameArray.length() > 0) {
                                for (int i = 0; i < myGameArray.length(); i++) {
                                    GameItem gameItem = new GameItem();

                                    JSONObject itemObject = myGameArray.getJSONObject(i);
                                    gameItem.setbSELF(itemObject.optBoolean("SELF", false));
                                    gameItem.setbGFBZ(itemObject.optBoolean("GFBZ", false));
                                    gameItem.setbRunGame(itemObject.optBoolean("bRunGame", false));
                                    gameItem.setiBSID(itemObject.optInt("BSID", 0));
                                    gameItem.setiZJF(itemObject.optInt("ZJF", 0));
                                    gameItem.setiCJRS(itemObject.optInt("CJRS", 0));
                                    gameItem.setiBSLX(itemObject.optInt("BSLX", 1));
                                    gameItem.setiBSZT(itemObject.optInt("BSZT", 1));
                                    gameItem.setiRSXZ(itemObject.optInt("RSXZ", 0));
                                    gameItem.setsKSRQ(itemObject.optString("KSRQ", ""));
                                    gameItem.setsJSRQ(itemObject.optString("JSRQ", ""));
                                    gameItem.setsBSMC(itemObject.optString("BSMC", ""));
                                    gameItem.setsSJSM(itemObject.optString("SJSM", ""));
                                    gameItem.setsFQKHNC(itemObject.optString("FQKHNC", ""));
                                    gameItem.setsBSJJ(itemObject.optString("BSJJ", ""));
                                    gameItem.setsPHOTO(itemObject.optString("PHOTO", ""));

                                    myGames.add(gameItem);
                                }
                            }
                            // Only the visible tab is pushed to the adapter; the other list waits
                            // until the radio listener copies it in.
                            if (isMyGameTab) {
                                displayedGames.addAll(myGames);
                                gameAdapter.notifyDataSetChanged();
                            }
                        } else {
                            toast(myGameObject.getString("Message"));
                        }

                        if (runGameObject.getBoolean("Result")) {
                            JSONArray runGameArray = runGameObject.getJSONArray("Value");
                            if (runGameArray != null && runGameArray.length() > 0) {
                                for (int i = 0; i < runGameArray.length(); i++) {
                                    GameItem rRGameItem = new GameItem();

                                    JSONObject itemObject = runGameArray.getJSONObject(i);
                                    rRGameItem.setbSELF(itemObject.optBoolean("SELF", false));
                                    rRGameItem.setbGFBZ(itemObject.optBoolean("GFBZ", false));
                                    // Unlike the first list, bRunGame defaults to true here and
                                    // the photo comes from FQICON rather than PHOTO.
                                    rRGameItem.setbRunGame(itemObject.optBoolean("bRunGame", true));
                                    rRGameItem.setiBSID(itemObject.optInt("BSID", 0));
                                    rRGameItem.setiZJF(itemObject.optInt("ZJF", 0));
                                    rRGameItem.setiCJRS(itemObject.optInt("CJRS", 0));
                                    rRGameItem.setiBSLX(itemObject.optInt("BSLX", 1));
                                    rRGameItem.setiBSZT(itemObject.optInt("BSZT", 1));
                                    rRGameItem.setiRSXZ(itemObject.optInt("RSXZ", 0));
                                    rRGameItem.setsKSRQ(itemObject.optString("KSRQ", ""));
                                    rRGameItem.setsJSRQ(itemObject.optString("JSRQ", ""));
                                    rRGameItem.setsBSMC(itemObject.optString("BSMC", ""));
                                    rRGameItem.setsSJSM(itemObject.optString("SJSM", ""));
                                    rRGameItem.setsFQKHNC(itemObject.optString("FQKHNC", ""));
                                    rRGameItem.setsBSJJ(itemObject.optString("BSJJ", ""));
                                    rRGameItem.setsPHOTO(itemObject.optString("FQICON", ""));

                                    runGames.add(rRGameItem);
                                }
                            }
                            if (!isMyGameTab) {
                                displayedGames.addAll(runGames);
                                gameAdapter.notifyDataSetChanged();
                            }
                        } else {
                            toast(runGameObject.getString("Message"));
                        }


                        if (runRGameObject.getBoolean("Result")) {
                            JSONArray rGameArray = runRGameObject.getJSONArray("Value");
                            if (rGameArray != null && rGameArray.length() > 0) {
                                for (int i = 0; i < rGameArray.length(); i++) {
                                    RGameItem runGameItem = new RGameItem();

                                    JSONObject itemObject = rGameArray.getJSONObject(i);
                                    // Keeps only items with SELF true and DWBH 0; for example SELF
                                    // true with DWBH 5 is skipped, and so is an item with no SELF
                                    // key, since optBoolean then returns false, while a missing
                                    // DWBH reads as 0 and passes.
                                    if (!itemObject.optBoolean("SELF") || itemObject.optInt("DWBH") != 0) {
                                        continue;
                                    }
                                    runGameItem.setbSELF(itemObject.optBoolean("SELF", false));
                                    runGameItem.setbJRYZ(itemObject.optBoolean("JRYZ", false));
                                    runGameItem.setbRZBZ(itemObject.optBoolean("RZBZ", false));
                                    runGameItem.setiGPID(itemObject.optInt("GPID", 0));
                                    runGameItem.setiDWBH(itemObject.optInt("DWBH", 0));
                                    runGameItem.setiCYSL(itemObject.optInt("CYSL", 1));
                                    runGameItem.setiFLAG(itemObject.optInt("FLAG", 0));
                                    runGameItem.setiSLXZ(itemObject.optInt("SLXZ", 0));
                                    runGameItem.setsGNAME(itemObject.optString("GNAME", ""));
                                    runGameItem.setsKHNC(itemObject.optString("KHNC", ""));
                                    runGameItem.setsGDESC(itemObject.optString("GDESC", ""));
                                    runGameItem.setsICON(itemObject.optString("ICON", ""));
                                    runGameItem.setsDWMC(itemObject.optString("DWMC", ""));

                                    runGameItems.add(runGameItem);

                                }
                            }
                        } else {
                            toast(runRGameObject.getString("Message"));
                        }
                        // Reached only when all three parts were handled without a JSONException.
                        loaded = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                } else {

                    toast(R.string.Load_Error);
                }
                // Runs after the parsed, failed-parse and null-response paths, so the progress
                // dialog closes in each of them.
                DialogUtil.removeDialog(GameActivity.this);
            }
        });
    }

    /**
     * Must run before any load completes, because onSuccess writes to gameLayout, companyText,
     * iconImage and logoImage and notifies gameAdapter, all assigned here; onCreate calling it
     * before onResume keeps that order.
     */
    public void initView() {
        myGameRadio = (RadioButton) findViewById(R.id.rbMyGame);
        runGameRadio = (RadioButton) findViewById(R.id.rbRunGame);
        backImage = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.txtTitle);
        companyText = (TextView) findViewById(R.id.tvCompany);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        opeImage = (ImageView) findViewById(R.id.imgOpe);
        iconImage = (ImageView) findViewById(R.id.imgIcons);
        logoImage = (ImageView) findViewById(R.id.imgLOGO);
        gameListView = (ListView) findViewById(R.id.lvRFGame);
        dateTypeGroup = (RadioGroup) findViewById(R.id.rdoDateType);
        myJoinButton = (Button) findViewById(R.id.btnMyJionGame);
        myCreateButton = (Button) findViewById(R.id.btnMyCreatGame);
        runJoinButton = (Button) findViewById(R.id.btnRunJionGame);
        runCreateButton = (Button) findViewById(R.id.btnRunCreatGame);
        specialButton = (Button) findViewById(R.id.btnGame);
        gameLayout = (RelativeLayout) findViewById(R.id.rlGame);

        opeImage.setBackgroundResource(R.drawable.bg_selector_sportmore);
        opeImage.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
        specialButton.setOnClickListener(clickListener);
        myJoinButton.setOnClickListener(clickListener);
        myCreateButton.setOnClickListener(clickListener);
        runJoinButton.setOnClickListener(clickListener);
        runCreateButton.setOnClickListener(clickListener);

        titleText.setText(R.string.Game);
        gameAdapter = new GameAdapter(this, displayedGames);
        gameListView.setEmptyView(emptyText);
        emptyText.setVisibility(View.VISIBLE);
        gameListView.setAdapter(gameAdapter);

        // Fires when the checked radio changes; it reads the group's current checked id rather
        // than checkedId, then swaps the contents of displayedGames and which join/create pair of
        // buttons is visible.
        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbMyGame) {
                    isMyGameTab = true;
                    if (!displayedGames.isEmpty()) {
                        displayedGames.clear();
                    }
                    displayedGames.addAll(myGames);
                    gameAdapter.notifyDataSetChanged();
                    myJoinButton.setVisibility(View.VISIBLE);
                    myCreateButton.setVisibility(View.VISIBLE);
                    runJoinButton.setVisibility(View.GONE);
                    runCreateButton.setVisibility(View.GONE);
                } else if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbRunGame) {
                    isMyGameTab = false;
                    if (!displayedGames.isEmpty()) {
                        displayedGames.clear();
                    }
                    displayedGames.addAll(runGames);
                    gameAdapter.notifyDataSetChanged();
                    myJoinButton.setVisibility(View.GONE);
                    myCreateButton.setVisibility(View.GONE);
                    runJoinButton.setVisibility(View.VISIBLE);
                    runCreateButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Opens GamePalyActivity for the tapped row, passing its iBSID and iBSZT and the current
        // tab as isMyGame; position indexes displayedGames because that is the list given to the
        // adapter.
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GameActivity.this, GamePalyActivity.class);
                intent.putExtra("iBSID", displayedGames.get(position).getiBSID());
                intent.putExtra("iBSZT", displayedGames.get(position).getiBSZT());
                intent.putExtra("isMyGame", isMyGameTab);
                intent.putExtra("bOrgFlag", false);
                intent.putExtra("bGameActivity", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_game);
        setImmerseLayout(findViewById(R.id.relTitleLay));


        // Fetched before any load, since onSuccess uses it to show the organisation icon.
        imageLoader = ImageLoader.getInstance();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every visit reloads from scratch: the lists are emptied first so the success callback's
        // add calls do not duplicate items from the previous visit.
        if (!myGames.isEmpty() || !runGames.isEmpty() || !runGameItems.isEmpty() || !displayedGames.isEmpty()) {
            myGames.clear();
            runGames.clear();
            runGameItems.clear();
            displayedGames.clear();
        }
        // Three request lines joined by CRLF: method 3101 with bGPBZ false, method 3101 with bGPBZ
        // true, then method 3211, each with the current GUID; num is passed empty.
        requestParams = "method=" + 3101 + "&guid=" + getGUID() + "&bOrgFlag=" + false + "&bGPBZ=" + false + "\r\nmethod=" + 3101 + "&guid=" + getGUID() + "&bOrgFlag=" + false + "&bGPBZ=" + true + "\r\nmethod=" + 3211 + "&guid=" + getGUID();
        loadGames("", requestParams);
        // Re-checking the remembered tab restores its button set; calling setChecked on a button
        // that is already checked does not fire the group listener, so in that case displayedGames
        // is filled only by onSuccess.
        if (isMyGameTab) {
            myGameRadio.setChecked(true);
        } else {
            runGameRadio.setChecked(true);
        }
    }
}
