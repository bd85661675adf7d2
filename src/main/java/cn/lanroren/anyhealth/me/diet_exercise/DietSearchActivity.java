/*
 * Activity for finding foods, logging an eaten amount of one to a meal, and keeping a short list
 * of recently opened foods. On start, initData shows the stored recent foods if DataHelper reports
 * any, otherwise an empty search list. The title-bar button becomes a search trigger while text is
 * typed; searchDiet sends request 2091, and getUrlData appends the results to dietItems, the list
 * that both adapters and every click handler index by selectedPosition. Tapping an item runs
 * showDietPopup, which records the food as most recent in DataHelper and selectedIds, then builds
 * a bottom panel where a horizontal scroll sets the amount and the computed energy. Saving sends
 * request 2093 through getUrlAddData; a success sets added, which onSetResult hands back to the
 * caller as the boolean extra "result" under result code 2.
 */
package cn.lanroren.anyhealth.me.diet_exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.DietSearchAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.model.DietSearchData;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 食物搜索、添加界面
 * 
 */
public class DietSearchActivity extends BaseActivity {
    private ImageView imgBack, closeImage, clearSearchIcon; // 返回键，关闭键，清除图标
    private TextView titleText, rightButtonText, emptyText, initDietAddText;
    private TextView dietNameText, amountText, energyText, cancelText, saveText, numText,
            unitText, unitsText;
    private EditText searchEdit; // 搜索输入框
    private RelativeLayout searchLayout1, searchLayout2;
    private ListView dietAddList, initDietAddList; // 食物添加列表
    private SFHorizontalScrollView dietScrollView;
    private SFCircleImageView dietImage;
    private Button nutritionButton;
    /**
     * Root of the food detail panel. It is inflated again on every item tap in showDietPopup, and
     * the cancel, close and successful-save paths pass it to DialogUtil.removeDialog.
     */
    private View popupView;
    /**
     * mealType is the meal name from the "sscb" extra, shown as the title and mapped by
     * getDietSSCB to the code sent on save; date is sent unchanged as dtSSRQ.
     */
    private String mealType,date;

    /**
     * initData may replace this with the stored list, and search results are appended in place, so
     * an adapter built over it shows new items after notifyDataSetChanged.
     */
    private ArrayList<DietSearchData.DietSearchDataInfo> dietItems = new ArrayList<DietSearchData.DietSearchDataInfo>(); // 接收网络请求返回的数据
    private DietSearchData searchData; // 搜索返回数据类
    private DietSearchAdapter dietAddAdapter;
    private DietSearchAdapter initDietAddAdapter;

    private ImageLoader imageLoader;
    /**
     * DWRL of the food in the open panel, multiplied by the scrolled amount in grams or
     * milliliters to give the energy shown in kcal.
     */
    private float unitRatio;
    private String searchQuery;

    private InputMethodManager inputMethodManager = null;
    /**
     * Index into dietItems of the tapped row, so the visible list's adapter must be backed by
     * dietItems.
     */
    private int selectedPosition = 0;
    /**
     * Set by the membership loop in showDietPopup and cleared again in its repeat branch, so each
     * tap starts from false.
     */
    private boolean alreadyAdded = false;
    /**
     * Kept newest first and seeded from the stored entries in initData; index 10 is the entry
     * dropped from storage when the list grows past ten.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<Integer>(); // 添加过程中的食物集合
    private boolean added = false; // 是否已经添加过

    /**
     * 初始化控件
     */
    private void initViews() {
        // Only views of activity_dietsearch are bound here; the panel's views are looked up each
        // time showDietPopup inflates it.
        imgBack = (ImageView) findViewById(R.id.imgBack);
        clearSearchIcon = (ImageView) findViewById(R.id.imgClearSearchIcon);
        titleText = (TextView) findViewById(R.id.txtTitle);
        rightButtonText = (TextView) findViewById(R.id.txtBtn);
        emptyText = (TextView) findViewById(R.id.txtlvempty);
        initDietAddText = (TextView) findViewById(R.id.txtInitDietAdd);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        searchLayout1 = (RelativeLayout) findViewById(R.id.rlSearch1);
        searchLayout2 = (RelativeLayout) findViewById(R.id.rlSearch2);
        dietAddList = (ListView) findViewById(R.id.lvDietAdd);
        initDietAddList = (ListView) findViewById(R.id.lvInitDietAdd);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The caller passes the meal name under "sscb" and the diary day under "date"; a null
        // mealType would make getDietSSCB throw on save.
        mealType = getIntent().getStringExtra("sscb");
        date = getIntent().getStringExtra("date");
        titleText.setText(mealType);
        // With stored recent foods, those are shown in the second list with its clear-history
        // label; otherwise the search list starts empty with a hint.
        if (DataHelper.queryCJSSCFData(this)) {
            initDietAddList.setVisibility(View.VISIBLE);
            initDietAddText.setVisibility(View.VISIBLE);
            dietAddList.setVisibility(View.GONE);
            // dietItems now refers to the list returned by DataHelper, so initDietAddAdapter and
            // later searches share it.
            dietItems = (ArrayList<DietSearchData.DietSearchDataInfo>) DataHelper
                    .queryCJSSCFInfos(this);
            initDietAddAdapter = new DietSearchAdapter(this, dietItems);
            initDietAddList.setAdapter(initDietAddAdapter);
            // Seeding selectedIds lets showDietPopup treat a re-opened stored food as a repeat and
            // only move it to the front.
            for (int i = 0; i < dietItems.size(); i++) {
                selectedIds.add(dietItems.get(i).CPID);
            }
        } else {
            dietAddAdapter = new DietSearchAdapter(this, dietItems);
            dietAddList.setAdapter(dietAddAdapter);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.Diet_read_Info);
            // The hint text shows whenever the adapter has no rows.
            dietAddList.setEmptyView(emptyText);
        }
    }

    private void initListeners() {
        // The result is set before finish so the caller learns whether any record was added.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetResult();
                finish();
            }
        });
        // Swaps the tap-to-search bar for the editable one and puts the cursor in it; the keyboard
        // is left to the focus request.
        searchLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout2.setVisibility(View.VISIBLE);
                rightButtonText.setVisibility(View.VISIBLE);
                searchLayout1.setVisibility(View.GONE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
            }
        });
        rightButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set by the TextWatcher below: "Seach" while text is present,
                // "Cancel" when empty, so one button both searches and closes the bar.
                if (rightButtonText.getText()
                        .equals(DietSearchActivity.this.getResources().getString(R.string.Seach))) {
                    // Hiding the keyboard uses the token of whichever view has focus at that
                    // moment.
                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    initDietAddList.setVisibility(View.GONE);
                    initDietAddText.setVisibility(View.GONE);
                    dietAddList.setVisibility(View.VISIBLE);
                    dietAddList.setSelection(0);
                    // Clearing first makes each search replace the earlier results, because
                    // getUrlData only appends.
                    dietItems.clear();
                    searchDiet();

                } else {
                    // Empty text: the bar collapses back to its tap-to-search form, and the lists
                    // are left as they were.
                    searchLayout2.setVisibility(View.GONE);
                    rightButtonText.setVisibility(View.GONE);
                    searchLayout1.setVisibility(View.VISIBLE);
                }

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic setText, keeping the clear icon
                // and button label in step with the text.
                if (TextUtils.isEmpty(s.toString())) {
                    clearSearchIcon.setVisibility(View.GONE);
                    rightButtonText.setText(getString(R.string.Cancel));
                } else {
                    clearSearchIcon.setVisibility(View.VISIBLE);
                    rightButtonText.setText(getString(R.string.Seach));
                }
            }
        });
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                clearSearchIcon.setVisibility(View.GONE);
                rightButtonText.setText(getResources().getString(R.string.Cancel));

            }
        });
        // Hides the keyboard so the panel is not covered, then records the row and opens the panel
        // for it.
        dietAddList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                selectedPosition = position;
                showDietPopup();
                DialogUtil.showFragment(popupView);
            }
        });
        // Same as the search list, but the keyboard is hidden using the search field's token.
        initDietAddList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                selectedPosition = position;
                showDietPopup();
                DialogUtil.showFragment(popupView);
            }
        });
        initDietAddText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clear-history label empties storage and the shared list; only when
                // DataHelper reports success is the view switched to an empty search list.
                if (DataHelper.deleteCJSSCFInfo(DietSearchActivity.this)) {
                    dietItems.clear();
                    initDietAddAdapter.notifyDataSetChanged();
                    // The new search adapter wraps the same dietItems, so searchDiet will not
                    // create another one.
                    dietAddAdapter = new DietSearchAdapter(DietSearchActivity.this, dietItems);
                    dietAddList.setAdapter(dietAddAdapter);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.Diet_read_Info);
                    dietAddList.setEmptyView(emptyText);
                    initDietAddText.setVisibility(View.GONE);
                }
            }
        });

    }

    // 显示食谱底部详细信息条
    private void showDietPopup() {
        // A fresh panel per tap means its listeners and texts never carry state from a previous
        // food.
        popupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_deit, null);
        dietScrollView = (SFHorizontalScrollView) popupView.findViewById(R.id.diet_scroll);
        closeImage = (ImageView) popupView.findViewById(R.id.ivClose);
        dietImage = (SFCircleImageView) popupView.findViewById(R.id.imgMID);
        dietNameText = (TextView) popupView.findViewById(R.id.tvDietName);
        amountText = (TextView) popupView.findViewById(R.id.tvSSSL);
        energyText = (TextView) popupView.findViewById(R.id.tvSSRL);
        cancelText = (TextView) popupView.findViewById(R.id.tvCancel);
        saveText = (TextView) popupView.findViewById(R.id.tvSave);
        numText = (TextView) popupView.findViewById(R.id.tvNum);
        unitText = (TextView) popupView.findViewById(R.id.tvDW);
        unitsText = (TextView) popupView.findViewById(R.id.tvDWS);
        nutritionButton = (Button) popupView.findViewById(R.id.btnNutrition);
        // Marks alreadyAdded when the tapped CPID is already among the recent ids.
        if (!selectedIds.isEmpty()) {
            for (int i = 0; i < selectedIds.size(); i++) {
                if (selectedIds.get(i) == dietItems.get(selectedPosition).CPID) {
                    alreadyAdded = true;
                }
            }
        }
        // A food not yet in the recent list is stored with its id, name, energy ratio, picture id
        // and unit text, and its id goes to the front.
        if (!alreadyAdded) {
            Boolean.valueOf(DataHelper.insertCJSSCFInfo(DietSearchActivity.this,
                    dietItems.get(selectedPosition).CPID, dietItems.get(selectedPosition).CPMC,
                    dietItems.get(selectedPosition).DWRL, dietItems.get(selectedPosition).CPTP,
                    dietItems.get(selectedPosition).SLDW_Text));
            selectedIds.add(0, dietItems.get(selectedPosition).CPID);
        } else {
            // A repeat item has its stored record deleted and inserted again, so the stored entry
            // moves to the newest position, and its id moves to the front of selectedIds.
            DataHelper.deleteCJSSCFSSID(this, dietItems.get(selectedPosition).CPID);
            Boolean.valueOf(DataHelper.insertCJSSCFInfo(DietSearchActivity.this,
                    dietItems.get(selectedPosition).CPID, dietItems.get(selectedPosition).CPMC,
                    dietItems.get(selectedPosition).DWRL, dietItems.get(selectedPosition).CPTP,
                    dietItems.get(selectedPosition).SLDW_Text));
            selectedIds.remove(Integer.valueOf(dietItems.get(selectedPosition).CPID));
            selectedIds.add(0, dietItems.get(selectedPosition).CPID);
            alreadyAdded = false;
        }
        // Example: eleven ids mean index 10 is the eleventh-newest, and its stored record is
        // deleted so storage holds ten.
        if (selectedIds.size() > 10) {
            DataHelper.deleteCJSSCFSSID(DietSearchActivity.this, selectedIds.get(10));
        }
        imageLoader = ImageLoader.getInstance();
        // The picture is fetched from Constant.Media_URL with the food's CPTP as the id query
        // parameter.
        imageLoader.displayImage(Constant.Media_URL + "?id="
                + dietItems.get(selectedPosition).CPTP, dietImage);
        dietNameText.setText(dietItems.get(selectedPosition).CPMC);
        unitRatio = dietItems.get(selectedPosition).DWRL;
        String unit = dietItems.get(selectedPosition).SLDW_Text;
        // Only "g" and "ml" get a Chinese label; any other unit text leaves the label from the
        // layout. SLDW_Text must be non-null.
        if (unit.equals("g")) {
            unitText.setText(" 克");
        } else if (unit.equals("ml")) {
            unitText.setText(" 毫升");
        }
        // The panel opens at zero amount and zero energy until the user scrolls.
        numText.setText("0");
        amountText.setText("0");
        energyText.setText("0");
        unitsText.setText("  大卡");
        // Cancel and the close icon both dismiss the panel without saving.
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
        // Returning false leaves scrolling to the view itself; lifting the finger starts its
        // scroller task, and the listener below gets the offset.
        dietScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dietScrollView.startScrollerTask();
                }
                return false;
            }
        });
        dietScrollView.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {

            @Override
            public void onScrollChange(int scrlX) {
                // An offset of zero resets all readouts, which also makes save refuse with a
                // toast.
                if (scrlX == 0) {
                    numText.setText("0");
                    amountText.setText("0");
                    energyText.setText("0");
                } else {
                    // Example: an offset of 73 dip gives 73 / 5 = 14 whole steps, so num is "140",
                    // shown both as the scale number and as the amount.
                    int number = SFMobileUtil.px2dip(DietSearchActivity.this, scrlX);
                    // 10g或10ml一个刻度
                    String num = String.valueOf((number / 5) * 10);
                    numText.setText(num);
                    amountText.setText(num);
                    float dblSSRL = unitRatio;
                    // With a DWRL of 1.2, 140 × 1.2 gives 168.0 kcal.
                    float energy = Integer.valueOf(num) * dblSSRL;
                    BigDecimal b = new BigDecimal("" + energy);
                    // Rounded half up to a whole number, so 84.5 shows as 85; save later parses
                    // this text as an int.
                    energyText.setText("" + b.setScale(0, BigDecimal.ROUND_HALF_UP));
                }
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save only proceeds once a nonzero amount has been scrolled in.
                if (!amountText.getText().equals(String.valueOf(0))) {
                    int iCPID = dietItems.get(selectedPosition).CPID;
                    int iSSSL = Integer.valueOf(amountText.getText().toString());
                    int dblSSRL = Integer.valueOf(energyText.getText().toString());
                    // Request 2093 carries the session guid, date, meal code, food id, amount and
                    // rounded energy; on success the panel closes but the activity stays open for
                    // more entries.
                    String query = "method=2093&guid=" + getGUID() + "&iVer=2&dtSSRQ=" + date + "&iSSCB="
                            + getDietSSCB(mealType) + "&iCPID=" + iCPID + "&iSSSL=" + iSSSL + "&dblSSRL=" + dblSSRL;
                    getUrlAddData("2093", query);
                } else {
                    toast("请输入食用数据");
                }

            }
        });
        nutritionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the nutrition screen for the food in the panel, passing its id as a string
                // and its name.
                Intent intent = new Intent(DietSearchActivity.this, DietNutritionActivity.class);
                intent.putExtra("mCPID",
                        String.valueOf(dietItems.get(selectedPosition).CPID));
                intent.putExtra("mCPMC", dietItems.get(selectedPosition).CPMC);
                startActivity(intent);
            }
        });
    }

    private void searchDiet() {
        // Creates the search adapter when initData took the stored-list branch and history was
        // never cleared.
        if (dietAddAdapter == null) {
            dietAddAdapter = new DietSearchAdapter(this, dietItems);
            dietAddList.setAdapter(dietAddAdapter);
        }
        // Hides the hint while results load; getUrlData shows it again with a no-results message
        // if nothing comes back.
        emptyText.setVisibility(View.GONE);
        // The trimmed text is URL-encoded before it is appended to the query.
        String queryCP = searchEdit.getText().toString().trim();
        try {
            queryCP = URLEncoder.encode(queryCP, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
        }
        // Request 2091 with the session guid and the encoded query; the string is also kept in
        // searchQuery.
        searchQuery = "guid=" + getGUID() + "&method=2091&iVer=2&sQuery=" + queryCP;
        getUrlData("2091", searchQuery);
    }

    // 获取饮食类型
    public int getDietSSCB(String mealType) {
        // Maps the six meal names to codes 1 to 6 in order, for example "午餐" gives 3; any other
        // name gives 0.
        int sscb = 0;
        if (mealType.equals("早餐")) {
            sscb = 1;
        } else if (mealType.equals("早加餐")) {
            sscb = 2;
        } else if (mealType.equals("午餐")) {
            sscb = 3;
        } else if (mealType.equals("午加餐")) {
            sscb = 4;
        } else if (mealType.equals("晚餐")) {
            sscb = 5;
        } else if (mealType.equals("晚加餐")) {
            sscb = 6;
        }
        return sscb;
    }

    public void getUrlAddData(String method,String query){
        // A progress dialog covers the request and is removed in every success and failure branch
        // below.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
                getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, query, null, true, 
                true, new SFResonseListener() {
                    
            @Override
            protected void onSuccess(Object object) {
                if (object != null) {
                    DialogUtil.removeDialog(DietSearchActivity.this);
                    JSONObject json = (JSONObject) object;
                    try {
                        // Only a true "Result" counts as added; otherwise the server's "Message"
                        // is shown and the panel stays open.
                        if (json.getBoolean("Result")) {
                            toast("添加成功，您可以继续添加记录");
                            DialogUtil.removeDialog(popupView);
                            // Once set, added stays true for the activity's life, so onSetResult
                            // reports true after any successful save.
                            if (!added) {
                                added = true;
                            }
                        } else {
                            toast(json.optString("Message"));
                        }
                    } catch (JSONException e) {
                        DialogUtil.removeDialog(DietSearchActivity.this);
                        toast("加载失败");
                    }
                } else {
                    DialogUtil.removeDialog(DietSearchActivity.this);
                    toast("加载失败");
                }                    
            }
            
            @Override
            protected void onFailure(String errorMessage) {
                DialogUtil.removeDialog(DietSearchActivity.this);
                toast(errorMessage);
            }
        });
    }
    public void getUrlData(String method,String query) {
        // Same progress-dialog and response handling as getUrlAddData, but a success fills the
        // result list.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
                getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, query, null, true, 
                true, new SFResonseListener() {
                    
            @Override
            protected void onSuccess(Object object) {
                if (object != null) {
                    DialogUtil.removeDialog(DietSearchActivity.this);
                    JSONObject json = (JSONObject) object;
                    try {
                        if (json.getBoolean("Result")) {
                            // An empty "Value" array switches the hint to the no-results message
                            // instead of parsing.
                            if (json.getJSONArray("Value").length() > 0) {
                                Gson gson = new Gson();
                                // The whole response is parsed by Gson into DietSearchData, and
                                // its Value items are appended to the list the adapter shows.
                                searchData = gson.fromJson(object.toString(),
                                        DietSearchData.class);
                                for (int i = 0; i < searchData.Value.size(); i++) {
                                    dietItems.add(searchData.Value.get(i));
                                }
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(R.string.Diet_Search_Info);
                                dietAddList.setEmptyView(emptyText);
                            }
                            // Runs for both the found and the empty case, so the list and its
                            // empty view refresh either way.
                            dietAddAdapter.notifyDataSetChanged();
                        } else {
                            toast(json.optString("Message"));
                        }
                    } catch (JSONException e) {
                        DialogUtil.removeDialog(DietSearchActivity.this);
                        toast("加载失败");
                    }
                } else {
                    DialogUtil.removeDialog(DietSearchActivity.this);
                    toast("加载失败");
                }
                    
            }
            
            @Override
            protected void onFailure(String errorMessage) {
                DialogUtil.removeDialog(DietSearchActivity.this);
                toast(errorMessage);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_dietsearch);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // Views must be bound before initData fills them and initListeners attaches handlers to
        // them.
        initViews();
        initData();
        initListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is refreshed on every key press before default handling, so a back press that
        // finishes the activity returns the current added flag.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    public void onSetResult() {
        Intent result = new Intent();
        if (added) {
            result.putExtra("result", true);
        } else {
            result.putExtra("result", false);
        }
        // The caller receives result code 2 whether or not anything was added; the "result" extra
        // tells which.
        setResult(2, result);
    }

}
