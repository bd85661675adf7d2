/*
 * Lists exercises in three categories, pages them from service method 2101, searches them by
 * keyword, and lets the user log a chosen exercise with service method 2103. A category tab or
 * footer refresh calls loadData, which appends a page of pageSize rows to exerciseList; the search
 * button calls loadSearchData, which replaces that list with matches. Both list views read the
 * same exerciseList, so a tapped position indexes it directly: initDialog fills a dialog with that
 * row, and scrolling in the dialog sets a quantity and its calories. A successful save sets
 * hasAdded, which onSetResult passes back to the caller when the page is left.
 */
package cn.lanroren.anyhealth.me.diet_exercise;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.ExerciseSearchAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.ExerciseSearchData;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：ExerciseSearchActivity
 * 类描述：运动的搜索页面
 */
public class ExerciseSearchActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private ImageView imgBack, imgClearSearch, ivYY, ivWY, ivLS;
    private TextView txtTitle, txtBtn, txtEmpty, tvYY, tvWY, tvLS;
    private EditText etSearch;
    private RelativeLayout rlSearch1, rlSearch2, rlYY, rlWY, rlLS;
    /**
     * Record date taken from the "date" intent extra; it is sent unchanged as dtYDRQ when a record
     * is saved.
     */
    private String strDate;
    private InputMethodManager imm = null;
    //搜索栏是否处于开启状态
    private boolean isSearchOpen = false;
    /**
     * Last parsed response from either load; only its Value list is used, and only right after
     * parsing.
     */
    private ExerciseSearchData searchData;
    /**
     * Shared backing list for both adapter and searchAdapter, so both list views show the same
     * rows and a clicked position from either view indexes this list.
     */
    private ArrayList<ExerciseSearchData.ExerciseSearchDataInfo> exerciseList = new ArrayList<>();
    private PullToRefreshView pullSports;
    private ListView lvRFExercise, lvExercise;
    /**
     * Rows asked for per category request (maximumRows); search requests send no paging values.
     */
    private final int pageSize = 10;
    /**
     * Category of the selected tab, 1, 2 or 3, sent as iYDZL.
     */
    private int exerciseType = 1;
    /**
     * Category whose rows fill exerciseList; loadData compares it with exerciseType to decide
     * whether to clear before appending, and a search sets it to 0 so that no tab matches.
     */
    private int lastExerciseType = 1;
    /**
     * Becomes true after the first successful save and is never reset here; onSetResult reports
     * it.
     */
    private boolean hasAdded = false;
    private ExerciseSearchAdapter adapter, searchAdapter;
    private String urlParam;
    private View dialogView;
    private SFHorizontalScrollView scrollView;
    private SFCircleImageView imgIcon;
    private TextView tvName;
    private TextView tvSSSL, tvSSRL;
    private TextView tvCancel, tvSave, tvNum, tvYDDW, tvSSDW;
    private ImageView ivClose;
    /**
     * User body weight from the "weight" intent extra, 60 when the extra is absent; it multiplies
     * every calorie figure.
     */
    private Float weight;

    private ImageLoader imageLoader;
    /**
     * Per-unit calorie value (DWRL) of the row open in the dialog; the scroll listener reads it.
     */
    private float unitCalorie;

    /**
     * 函数名称：initView
     * 函数描述：关联控件
     */
    private void initView() {
        //标题栏xml关联
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgClearSearch = (ImageView) findViewById(R.id.imgClearSearchIcon);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtBtn = (TextView) findViewById(R.id.txtBtn);
        txtEmpty = (TextView) findViewById(R.id.txtlvempty);

        //搜索区域xml关联
        etSearch = (EditText) findViewById(R.id.etSearch);
        rlSearch1 = (RelativeLayout) findViewById(R.id.rlSearch1);
        rlSearch2 = (RelativeLayout) findViewById(R.id.rlSearch2);
        lvExercise = (ListView) findViewById(R.id.lvExercise);

        //内容区xml关联
        pullSports = (PullToRefreshView) findViewById(R.id.pullSports);
        lvRFExercise = (ListView) findViewById(R.id.lvRFExercise);

        //三种状态切换的xml关联
        rlYY = (RelativeLayout) findViewById(R.id.rlYY);
        rlWY = (RelativeLayout) findViewById(R.id.rlWY);
        rlLS = (RelativeLayout) findViewById(R.id.rlLS);
        tvYY = (TextView) findViewById(R.id.tvYY);
        tvWY = (TextView) findViewById(R.id.tvWY);
        tvLS = (TextView) findViewById(R.id.tvLS);
        ivYY = (ImageView) findViewById(R.id.ivYY);
        ivWY = (ImageView) findViewById(R.id.ivWY);
        ivLS = (ImageView) findViewById(R.id.ivLS);
    }


    //设置Dialog弹窗
    private void initDialog(final int position) {

        //动态加载xml文件
        dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_exercise, null);
        scrollView = (SFHorizontalScrollView) dialogView.findViewById(R.id.diet_scroll);
        ivClose = (ImageView) dialogView.findViewById(R.id.ivClose);
        imgIcon = (SFCircleImageView) dialogView.findViewById(R.id.imgMID);
        tvName = (TextView) dialogView.findViewById(R.id.tvDietName);
        tvSSSL = (TextView) dialogView.findViewById(R.id.tvSSSL);
        tvSSRL = (TextView) dialogView.findViewById(R.id.tvSSRL);

        tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        tvSave = (TextView) dialogView.findViewById(R.id.tvSave);
        tvNum = (TextView) dialogView.findViewById(R.id.tvNum);
        tvYDDW = (TextView) dialogView.findViewById(R.id.tvYDDW);
        tvSSDW = (TextView) dialogView.findViewById(R.id.tvSSDW);

        //赋值
        tvCancel.setText("取消");

        imageLoader = ImageLoader.getInstance();
        // The icon is loaded from the media URL with the row's ICON value as the id query
        // parameter.
        imageLoader.displayImage(Constant.Media_URL + "?id=" + exerciseList.get(position).ICON, imgIcon);

        tvName.setText(exerciseList.get(position).YDMC);
        tvYDDW.setText(exerciseList.get(position).SLDW);
        tvSSDW.setText("  " + "大卡");
        // Quantity, quantity copy and calories all start at "0"; the save button refuses while the
        // quantity still reads "0".
        tvNum.setText("0");
        tvSSSL.setText("0");
        tvSSRL.setText("0");
        // Captured here so the scroll listener uses the tapped row's value instead of reading the
        // list again.
        unitCalorie = exerciseList.get(position).DWRL;


        //***************Dialg事件触发*********************
        //取消按钮弹窗
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(dialogView);
            }
        });
        //关闭按钮
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(dialogView);
            }
        });
        //***************Dialg事件触发*********************

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // On finger lift the scroll view starts its own stop-detection task; returning
                    // false leaves normal touch handling and scrolling to the view.
                    scrollView.startScrollerTask();
                }
                return false;
            }
        });

        scrollView.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
            @Override
            public void onScrollChange(int initialScrollPos) {
                // Scrolled back to the start means no quantity, so all three figures reset to "0".
                if (initialScrollPos == 0) {
                    tvNum.setText("0");
                    tvSSSL.setText("0");
                    tvSSRL.setText("0");
                } else {
                    // The pixel offset is converted to dip and divided by 5, so every 5 dip of
                    // scroll is one unit; an offset that converts to 150 dip shows 30.
                    String pos = String.valueOf(SFMobileUtil.px2dip(ExerciseSearchActivity.this, initialScrollPos) / 5);
                    tvNum.setText(pos);
                    tvSSSL.setText(pos);
                    // This local shadows the weight field, so the body weight is reached through
                    // ExerciseSearchActivity.this.weight on the next line.
                    float weight = unitCalorie;
                    // Calories are units times unit calorie times body weight, e.g. 30 units × 0.1
                    // × 60 kg = 180.
                    float ssrl = Integer.valueOf(pos) * weight * ExerciseSearchActivity.this.weight;
                    // The float is rounded half up to a whole number of kilocalories, e.g. 88.5
                    // shows 89.
                    tvSSRL.setText(String.valueOf(new BigDecimal(ssrl).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));

                }
            }
        });

        //保存按钮逻辑
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求接口
                if (!tvSSSL.getText().equals(String.valueOf(0))) {
                    int num = Integer.parseInt(tvNum.getText().toString());

                    // Save request: record date, the row's exercise id YDID and the selected unit
                    // count as iYDSL; the row is the one at the position given when the dialog was
                    // opened.
                    String param = "method=2103&guid=" + getGUID() + "&iVer=2&dtYDRQ=" + strDate + "&iYDID=" + exerciseList.get(position).YDID + "&iYDSL=" + num;
                    getUrlAddData("2103", param);
                } else {
                    toast("请输入参数");
                }
            }
        });
    }

    /**
     * 函数名称：initData
     * 函数描述：数据加载与处理
     */
    private void initData() {
        //运动状态切换事件触发
        rlYY.setOnClickListener(this);
        rlWY.setOnClickListener(this);
        rlLS.setOnClickListener(this);

        strDate = this.getIntent().getStringExtra("date");
        // Read before the adapter is built, because the adapter receives the weight.
        weight = getIntent().getFloatExtra("weight", 60);

        //标题栏数据赋值
        txtTitle.setText("运动");

        adapter = new ExerciseSearchAdapter(this, exerciseList, weight);
        lvRFExercise.setAdapter(adapter);
        // The empty view stands in for the list whenever the adapter has no rows.
        lvRFExercise.setEmptyView(txtEmpty);

        //加载数据
        loadData();
    }

    /**
     * 函数名称：initEvent
     * 函数描述：页面事件触发
     */
    private void initEvent() {
        //刷新组件的两类事件处理
        pullSports.setOnHeaderRefreshListener(this);
        pullSports.setOnFooterRefreshListener(this);

        //标题栏事件触发
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetResult();
                finish();
            }
        });
        //搜索区域事件触发
        rlSearch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search swaps the collapsed bar for the input bar, shows the action
                // button and focuses the field; isSearchOpen then makes item taps hide the
                // keyboard.
                rlSearch2.setVisibility(View.VISIBLE);
                txtBtn.setVisibility(View.VISIBLE);
                rlSearch1.setVisibility(View.GONE);
                etSearch.setFocusable(true);
                etSearch.setFocusableInTouchMode(true);
                etSearch.requestFocus();
                isSearchOpen = true;
            }
        });
        txtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one button serves as Search or Cancel; the TextWatcher below sets its text
                // to Search when the field has text and Cancel when it is empty, and this text
                // picks the branch.
                if (txtBtn.getText().equals(getResources().getString(R.string.Seach))) {
                    imm = (InputMethodManager) ExerciseSearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ExerciseSearchActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // A new adapter over the same exerciseList is put on the overlay list each
                    // time, and the overlay is shown above the category list until a tab is
                    // clicked.
                    searchAdapter = new ExerciseSearchAdapter(ExerciseSearchActivity.this, exerciseList, weight);
                    lvExercise.setAdapter(searchAdapter);
                    lvExercise.setEmptyView(txtEmpty);
                    lvExercise.setVisibility(View.VISIBLE);
                    //加载数据
                    loadSearchData();
                    // Dims the label and hides the indicator of the tab stored in
                    // lastExerciseType, since search results take that tab's place; a value of 0
                    // matches no case.
                    switch (lastExerciseType) {
                        case 1:
                            tvYY.setTextColor(ContextCompat.getColor(ExerciseSearchActivity.this, R.color.font_white_translucence));
                            ivYY.setVisibility(View.GONE);
                            break;
                        case 2:
                            tvWY.setTextColor(ContextCompat.getColor(ExerciseSearchActivity.this, R.color.font_white_translucence));
                            ivWY.setVisibility(View.GONE);
                            break;
                        case 3:
                            tvLS.setTextColor(ContextCompat.getColor(ExerciseSearchActivity.this, R.color.font_white_translucence));
                            ivLS.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    //恢复原状
                    imm = (InputMethodManager) ExerciseSearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ExerciseSearchActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    rlSearch2.setVisibility(View.GONE);
                    txtBtn.setVisibility(View.GONE);
                    rlSearch1.setVisibility(View.VISIBLE);
                }
            }
        });


        //获取文本框中的内容变化值
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text hides the clear icon and turns the button into Cancel; any text shows
                // the icon and turns it into Search.
                if (TextUtils.isEmpty(s.toString())) {
                    imgClearSearch.setVisibility(View.GONE);
                    txtBtn.setText(getString(R.string.Cancel));
                } else {
                    imgClearSearch.setVisibility(View.VISIBLE);
                    txtBtn.setText(getString(R.string.Seach));
                }
            }
        });

        //清除按钮
        imgClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged above, which applies the same
                // visibility and label.
                etSearch.setText("");
                imgClearSearch.setVisibility(View.GONE);
                txtBtn.setText(getResources().getString(R.string.Cancel));
            }
        });


        //列表项点击事件触发
        lvRFExercise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //运动弹窗事件触发
                //隐藏键盘
                if (isSearchOpen) {
                    imm = (InputMethodManager) ExerciseSearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ExerciseSearchActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The dialog must be built before it is shown, since showFragment receives the
                // newly inflated dialogView.
                initDialog(i);
                DialogUtil.showFragment(dialogView);
            }
        });

        lvExercise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //运动弹窗事件触发
                //隐藏键盘
                if (isSearchOpen) {
                    imm = (InputMethodManager) ExerciseSearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ExerciseSearchActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Search results live in the same exerciseList, so the position from this overlay
                // list indexes the correct row.
                initDialog(i);
                DialogUtil.showFragment(dialogView);
            }
        });
    }

    /**
     * 函数名称：loadData
     * 函数描述：加载数据
     */
    private void loadData() {
        // A different category means the rows belong elsewhere, so they are dropped; the same
        // category keeps them and the new page is appended.
        if (exerciseType != lastExerciseType) {
            exerciseList.clear();
        }
        // Stored now so that the next call, such as a footer refresh, compares against this
        // category.
        lastExerciseType = exerciseType;
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
                getResources().getString(R.string.Loading));
        // The adapter's row count becomes startRowIndex, so each call asks for the page after the
        // rows shown, e.g. with 20 rows it requests rows 20 to 29; it is read after any clear
        // above.
        int count = adapter.getCount();

        urlParam = "method=2101&guid=" + getGUID() + "&iVer=2&iYDZL=" + exerciseType + "&startRowIndex=" + count + "&maximumRows=" + pageSize;

        // The reply is handled in the listener; every branch of it removes the progress dialog
        // shown above.
        SFAccessQueue.getInstance().setOnTextCall("2101", this, urlParam, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object obj) {
                if (obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;
                    try {
                        Boolean result = jsonObject.getBoolean("Result");
                        if (result) {
                            Gson gson = new Gson();
                            // The whole JSON reply is mapped with Gson, and its Value rows are
                            // appended in server order.
                            searchData = gson.fromJson(obj.toString(), ExerciseSearchData.class);
                            //加入集合
                            exerciseList.addAll(searchData.Value);

                            // Only the empty view is shown when the combined list is empty,
                            // otherwise the refreshable list.
                            if (exerciseList.isEmpty()) {
                                txtEmpty.setVisibility(View.VISIBLE);
                                pullSports.setVisibility(View.GONE);
                            } else {
                                txtEmpty.setVisibility(View.GONE);
                                pullSports.setVisibility(View.VISIBLE);
                            }

                            adapter.notifyDataSetChanged();
                            DialogUtil.removeDialog(ExerciseSearchActivity.this);
                        } else {
                            //不加载数据
                            DialogUtil.removeDialog(ExerciseSearchActivity.this);
                            // With Result false the list stays as it was and the server's Message
                            // is shown.
                            toast(jsonObject.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.removeDialog(ExerciseSearchActivity.this);
                        toast(R.string.Load_Error);
                    }
                } else {
                    DialogUtil.removeDialog(ExerciseSearchActivity.this);
                    toast(R.string.Load_Error);
                }
            }

            @Override
            protected void onFailure(String arg0) {
                DialogUtil.removeDialog(ExerciseSearchActivity.this);
                toast(arg0);
            }

        });
    }

    /**
     * 函数名称：loadSearchData
     * 函数描述：按输入的关键字搜索运动数据
     */
    private void loadSearchData() {
        //加载
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
                getResources().getString(R.string.Loading));
        // The keyword is URL-encoded and sent without a category or paging values.
        String s = "method=2101&guid=" + getGUID() + "&iVer=2&sQuery=" + Uri.encode(etSearch.getText().toString());

        SFAccessQueue.getInstance().setOnTextCall("2101", this, s, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object obj) {

                if (obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;

                    try {
                        Boolean result = jsonObject.getBoolean("Result");
                        if (result) {
                            // The results replace the list rather than append to it, so the
                            // next tab load clears them and starts again from row 0.
                            exerciseList.clear();
                            lastExerciseType = 0;
                            Gson gson = new Gson();
                            searchData = gson.fromJson(obj.toString(), ExerciseSearchData.class);
                            //加入集合
                            exerciseList.addAll(searchData.Value);

                            if (exerciseList.isEmpty()) {
                                txtEmpty.setVisibility(View.VISIBLE);
                                pullSports.setVisibility(View.GONE);
                            } else {
                                txtEmpty.setVisibility(View.GONE);
                                pullSports.setVisibility(View.VISIBLE);
                            }

                            // Both adapters share the replaced list, so both are told it changed.
                            searchAdapter.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                } else {
                    toast(R.string.Load_Error);
                }
                // Runs after every reply, whether parsed, failed to parse or null, so the progress
                // dialog always closes; a Result of false changes nothing and shows no message.
                DialogUtil.removeDialog(ExerciseSearchActivity.this);
            }
        });
    }


    /***
     * 通过接口添加运动数据
     */
    public void getUrlAddData(String strServiceName, String strUrlParam) {

        DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
                getResources().getString(R.string.Loading));


        SFAccessQueue.getInstance().setOnTextCall(strServiceName, this, strUrlParam, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String arg0) {
                DialogUtil.removeDialog(ExerciseSearchActivity.this);
                toast(arg0);
            }

            @Override
            protected void onSuccess(Object arg0) {
                if (arg0 != null) {
                    // The progress dialog is removed before parsing, so the JSON error branch
                    // removes it a second time.
                    DialogUtil.removeDialog(ExerciseSearchActivity.this);
                    JSONObject jo = (JSONObject) arg0;
                    try {
                        Boolean result = jo.getBoolean("Result");
                        if (result) {
                            // Only the first success changes the flag; later ones leave it true.
                            if (!hasAdded) {
                                hasAdded = true;
                            }
                            toast("添加成功，您可以继续添加记录");
                            // The exercise dialog closes only on success; when Result is false it
                            // stays open with its values so the user can try again.
                            DialogUtil.removeDialog(dialogView);
                        } else {
                            toast(jo.optString("Message"));
                        }
                    } catch (JSONException e) {
                        DialogUtil.removeDialog(ExerciseSearchActivity.this);
                        toast("加载失败");
                    }
                } else {
                    DialogUtil.removeDialog(ExerciseSearchActivity.this);
                    toast("加载失败");
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        //清除状态
        switch (v.getId()) {
            case R.id.rlYY:
                tvYY.setTextColor(Color.WHITE);
                tvWY.setTextColor(ContextCompat.getColor(ExerciseSearchActivity.this, R.color.font_white_translucence));
                tvLS.setTextColor(ContextCompat.getColor(ExerciseSearchActivity.this, R.color.font_white_translucence));
                ivYY.setVisibility(View.VISIBLE);
                ivWY.setVisibility(View.GONE);
                ivLS.setVisibility(View.GONE);
                exerciseType = 1;
                lvExercise.setVisibility(View.GONE);
                //加载数据
                loadData();
                break;
            case R.id.rlWY:
                tvYY.setTextColor(ContextCompat.getColor(ExerciseSearchActivity.this, R.color.font_white_translucence));
                tvWY.setTextColor(Color.WHITE);
                tvLS.setTextColor(ContextCompat.getColor(ExerciseSearchActivity.this, R.color.font_white_translucence));
                ivYY.setVisibility(View.GONE);
                ivWY.setVisibility(View.VISIBLE);
                ivLS.setVisibility(View.GONE);
                exerciseType = 2;
                lvExercise.setVisibility(View.GONE);
                //加载数据
                loadData();
                break;
            case R.id.rlLS:
                tvYY.setTextColor(ContextCompat.getColor(ExerciseSearchActivity.this, R.color.font_white_translucence));
                tvWY.setTextColor(ContextCompat.getColor(ExerciseSearchActivity.this, R.color.font_white_translucence));
                tvLS.setTextColor(Color.WHITE);
                ivYY.setVisibility(View.GONE);
                ivWY.setVisibility(View.GONE);
                ivLS.setVisibility(View.VISIBLE);
                exerciseType = 3;
                lvExercise.setVisibility(View.GONE);
                //加载数据
                loadData();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, because the layout is inflated with the
        // theme in effect at that time.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_exercise_search);

        // Title bar passed to the base class helper for immersive layout handling.
        setImmerseLayout(findViewById(R.id.relTitleLay));
        //关联控件
        initView();

        //数据处理
        initData();

        //事件处理
        initEvent();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a 1000 ms delay the next page is requested; the footer is marked complete as soon
        // as loadData returns, which may be before the reply arrives.
        pullSports.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                pullSports.onFooterRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Pull-down refresh is registered but does nothing.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set on any key press, before the base class handles the key, so Back
        // (which finishes the activity) carries the current result.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The caller gets result code 3 and a "result" extra equal to hasAdded, so it can tell whether
     * any record was saved.
     */
    public void onSetResult() {
        Intent i = new Intent();

        if (hasAdded) {
            i.putExtra("result", true);
        } else {
            i.putExtra("result", false);
        }
        // Called both here and from the title back button, so either exit path delivers the same
        // result.
        setResult(3, i);
    }
}
