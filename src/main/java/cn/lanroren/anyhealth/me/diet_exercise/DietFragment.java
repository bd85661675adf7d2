/*
 * Shows and edits one day's diet record for a user inside the hosting DietExerciseActivity. The
 * day's meals and calorie total are first taken from the fragment arguments; after that, request
 * 2092 reloads them into six fixed meal slots whenever the date changes, an edit is saved, or the
 * search screen reports a result. Tapping a food opens an edit popup whose horizontal scroll
 * offset sets the amount; save and delete both go through request 2093 and then reload the day. A
 * popup calendar moves between months with buttons or swipes, marks days that have records via
 * request 2094, and picking a day loads it. The month offset, the marked-date list and the swipe
 * lock are shared between the calendar methods and the network callbacks.
 */
package cn.lanroren.anyhealth.me.diet_exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.DietCalendarAdapter;
import cn.lanroren.anyhealth.adapter.DietFragmentAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.DietData;
import cn.lanroren.anyhealth.util.SpecialCalendar;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.SFViewFlipper;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饮食记录
 *
 */
public class DietFragment extends Fragment {
    private View rootView;
    private DietFragmentAdapter adapter;
    private ArrayList<DietData.DietDataInfo> dietValues = new ArrayList<DietData.DietDataInfo>();//所有记录
    private ArrayList<DietData.DietDataInfo> mealList = new ArrayList<DietData.DietDataInfo>();//分餐次记录
    /**
     * Last parsed response of request 2092; its Value list becomes dietValues.
     */
    private DietData dietData;//餐次记录
    private Context context;
    private Bundle arguments;//上一页的传值
    private ImageView backImage;//返回键
    private TextView titleText;
    private ImageView dateImage;//日期小图标
    private TextView dateText;//当前显示日期
    private ExpandableListView expandableList;//用菜信息记录列表
    private TextView calorieText;//热量总值
    private TextView iconText;//单位图标
    private Button commandButton;//分析按钮
    /**
     * Sum of every item's SSRL, each rounded half up to a whole number before adding; it is reset
     * to 0 and rebuilt on each successful load.
     */
    private int totalCalories = 0;//当前热量总值
    private int statusBarHeight;
    private View groupView;
    private String guid;//用户id
    /**
     * Only written, by loadDietData: it ends up holding the SSCB of the last entry in dietValues.
     */
    private int lastMealType;//最后编辑餐次类型
    /**
     * Semicolon-separated "SSCB,CPID,SSSL" triples for every item of the day, as handed to the
     * analysis screen; an empty or null value blocks analysis.
     */
    private String dietDataString;//以文本方式保存的所有数据

    /**
     * 气泡日历
     */
    // 用来计算手势的触发
    private GestureDetector gestureDetector = null;
    // 日历gridview
    private GridView calendarGrid;
    // 弹出气泡窗口
    private View datePopupView;
    // 每一个月的Adapter,用于显示每个月的日历
    private DietCalendarAdapter calendarAdapter = null;
    // 用于实现显示上一月或者下一月的ViewFlipper
    private SFViewFlipper viewFlipper = null;
    // 获取手机日期
    private int year = 0;
    private int month = 0;
    private int day = 0;
    // 获取当前日期
    private String today = "";
    /**
     * Day-of-month parsed from the tapped calendar cell, compared against today's day when the
     * shown month is the current one.
     */
    private int selectedDay;//选择的日期
    // 判断日历是否显示上一月或者下一月的数据
    private static int monthOffset = 0;
    /**
     * Static like monthOffset above, so both are shared by every instance of this fragment.
     * dayOffset is only read in this class, so it keeps its initial 0; monthOffset is reset to 0
     * each time the calendar opens.
     */
    private static int dayOffset = 0;
    // 气泡日历上方日历颜色LinearLayout
    private LinearLayout colorLayout;
    // 日历中有记录的日期
    private List<String> markedDates = new ArrayList<String>();
    // 标记日历是否能够左右滑动,false禁止左右滑动,true可以左右滑动
    private boolean flipEnabled = true;
    // 记录SFViewFlipper的child位置
    private int flipIndex = 0;
    // 用于存储动态布局中的日历组件数据
    private View calendarGridView;
    private Button nutritionButton;//营养详情
    private ImageLoader imageLoader;
    private TextView currentMonthText;// 显示当前年月的textview
    private ImageView prevMonthButton;// 跳转到上一个月的按钮
    private ImageView nextMonthButton;// 跳走到下一个月的按钮
    /**
     * Calories per unit of the food being edited, multiplied by the scrolled amount to preview
     * calories.
     */
    private float unitRatio;//标准单位热量
    /**
     * Rebuilt on every child tap; save, delete and close all dismiss this same view through
     * DialogUtil.
     */
    private View popupView;//记录编辑窗口
    private TextView numText;//编辑弹出窗口中数量
    private TextView unitText;//编辑弹出窗口中单位图标
    private TextView unitSuffixText;//编辑弹出窗口中单位名称
    private TextView saveText;//编辑弹出窗口中保存
    private TextView cancelText;//编辑弹出窗口中删除
    private TextView calorieValueText;//编辑弹出窗口中热量
    private TextView amountText;//编辑弹出窗口中食量
    private ImageView closeImage;//编辑弹出窗口中的关闭
    private SFHorizontalScrollView scrollView;//滑动
    private SFCircleImageView foodImage;//编辑弹出窗口中的图片
    private TextView dietNameText;//编辑弹出窗口中的食物名称

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a DietExerciseActivity, because the casts below and in every callback
        // rely on its getGUID, getStatusBarHeight and toast methods.
        context = (BaseActivity) this.getActivity();
        rootView = inflater.inflate(R.layout.fragment_diet, container, false);
        // The user id is read once here and reused in every request URL built later.
        guid = ((DietExerciseActivity) context).getGUID();
        groupView = rootView.findViewById(R.id.vGroup);
        backImage = (ImageView) rootView.findViewById(R.id.imgBack);
        dateImage = (ImageView) rootView.findViewById(R.id.imgDate);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        dateText = (TextView) rootView.findViewById(R.id.txtDate);
        calorieText = (TextView) rootView.findViewById(R.id.txtSSRL);
        iconText = (TextView) rootView.findViewById(R.id.txtIcon);
        commandButton = (Button) rootView.findViewById(R.id.btnCommand);
        // The status-bar spacer view is hidden when the activity reports a height of 0.
        if (((DietExerciseActivity) context).getStatusBarHeight() == 0) {
            groupView.setVisibility(View.GONE);
        }
        // The date text starts as today's date in yyyy-MM-dd form; each later request reads the
        // day back from this TextView, so it is the single source of the shown date.
        String mData = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date());
        dateText.setText(mData);
        expandableList = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        // Passing null removes the expand/collapse arrow; groups are expanded in code and group
        // clicks are consumed below.
        expandableList.setGroupIndicator(null);
        // Must run after the views above are found, because readArguments fills the list and the
        // calorie text.
        readArguments();  // 读取上一页面数据
        bindListeners();  //绑定事件监听器
        return rootView;
    }


    /**
     * 读取上一页面传入数据
     */
    private void readArguments() {
        // The arguments bundle is required: a missing bundle or missing "mDietDataNewInfo" list
        // would fail on the calls below.
        arguments = this.getArguments();
        mealList = (ArrayList<DietData.DietDataInfo>) arguments.getSerializable("mDietDataNewInfo");
        totalCalories = arguments.getInt("mSSRL");//获取传过来的总热量值
        statusBarHeight = arguments.getInt("statusBarHeight");
        dietDataString = arguments.getString("sSSLIST");
        // The adapter receives bindOnClick, so each meal slot's add button opens the food search
        // for that slot.
        adapter = new DietFragmentAdapter(context, mealList, bindOnClick);
        expandableList.setAdapter(adapter);
        // Every group is expanded, so each meal's foods are visible without tapping.
        for (int mTestPosition = 0; mTestPosition < mealList.size(); mTestPosition++) {
            expandableList.expandGroup(mTestPosition);
        }
        // Totals longer than four digits, for example 12345, are shown at text size 35; shorter
        // ones keep the layout's size.
        if (String.valueOf(totalCalories).length() > 4) {
            calorieText.setText(String.valueOf(totalCalories));//设置热量
            calorieText.setTextSize(35);
        } else {
            calorieText.setText("" + totalCalories);//设置热量
        }
        // mutate() gives this button its own drawable state, so the 125 alpha does not change
        // other views that share the same background.
        commandButton.getBackground().mutate().setAlpha(125);
        titleText.setText(R.string.SSJL);
    }

    /**
     * 加载饮食记录信息 更新列表
     */
    private void loadDietData() {
        // The request carries the user id and the day currently in dateText; the result replaces
        // both lists and the total.
        String mDietUrl = "method=2092&guid=" + guid + "&iVer=2&dtSSRQ=" + this.dateText.getText().toString() + "&iGetType=4";
        // The progress dialog is removed in onFailure and at the end of onSuccess, whatever the
        // outcome.
        DialogUtil.showProgressDialog(context, R.drawable.progress_circular, context.getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall("2092", context, mDietUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                ((DietExerciseActivity) context).toast(errorMessage);
                DialogUtil.removeDialog(context);
            }

            @Override
            protected void onSuccess(Object response) {
                // A null response, a false Result, or a JSON error each end in a toast, leaving
                // the lists as they were.
                if (null != response) {
                    JSONObject object = (JSONObject) response;
                    try {
                        if (object.getBoolean("Result") == true) {
                            Gson gson = new Gson();
                            dietData = gson.fromJson(response.toString(), DietData.class);  //解析json数据
                            // The old list is cleared and the field then points to the freshly
                            // parsed list.
                            if (!dietValues.isEmpty()) {
                                dietValues.clear();
                            }
                            if (!mealList.isEmpty()) {
                                mealList.clear();
                            }
                            // mealList itself is cleared and refilled rather than replaced, then
                            // filled with six placeholders with SSCB 1 to 6 and a null Value, one
                            // per meal slot in display order.
                            dietValues = dietData.Value;//所有记录
                            // Placeholder slots keep Value null; the showFoodEditPopup code reads
                            // Value of a group, so it relies on taps only reaching slots that came
                            // from the server.
                            DietData.DietDataInfo info1 = new DietData.DietDataInfo();
                            info1.SSCB = 1;
                            info1.SSCB_Text = "早餐";
                            info1.Value = null;
                            mealList.add(info1);
                            DietData.DietDataInfo info2 = new DietData.DietDataInfo();
                            info2.SSCB = 2;
                            info2.SSCB_Text = "早加餐";
                            info2.Value = null;
                            mealList.add(info2);
                            DietData.DietDataInfo info3 = new DietData.DietDataInfo();
                            info3.SSCB = 3;
                            info3.SSCB_Text = "午餐";
                            info3.Value = null;
                            mealList.add(info3);
                            DietData.DietDataInfo info4 = new DietData.DietDataInfo();
                            info4.SSCB = 4;
                            info4.SSCB_Text = "午加餐";
                            info4.Value = null;
                            mealList.add(info4);//所有记录
                            DietData.DietDataInfo info5 = new DietData.DietDataInfo();
                            info5.SSCB = 5;
                            info5.SSCB_Text = "晚餐";
                            info5.Value = null;
                            mealList.add(info5);
                            DietData.DietDataInfo info6 = new DietData.DietDataInfo();
                            info6.SSCB = 6;
                            info6.SSCB_Text = "晚加餐";
                            info6.Value = null;
                            mealList.add(info6);
                            // Each placeholder is swapped for the server entry with the same SSCB,
                            // keeping the slot's index; with entries for SSCB 1 and 5, slots 0 and
                            // 4 are replaced and the other four stay empty.
                            for (int i = 0; i < mealList.size(); i++) {
                                for (int j = 0; j < dietValues.size(); j++) {
                                    if (mealList.get(i).SSCB == dietValues.get(j).SSCB) {
                                        mealList.remove(i);
                                        mealList.add(i, dietValues.get(j));
                                    }
                                }
                            }
                            // The adapter is told about the in-place change, then every group is
                            // expanded again.
                            adapter.notifyDataSetChanged();
                            for (int n = 0; n < mealList.size(); n++) {
                                expandableList.expandGroup(n);
                            }
                            // Reset before summing, so reloading the same day does not add the
                            // total twice.
                            totalCalories = 0;
                            //--遍历json数据，获取总量
                            for (int i = 0; i < dietValues.size(); i++) {
                                lastMealType = dietValues.get(i).SSCB;//记录最后一餐编辑餐次类型
                                // Each item's SSRL is rounded half up to zero decimals before
                                // adding: 120.5 and 80.4 give 121 + 80 = 201.
                                for (int j = 0; j < dietValues.get(i).Value.size(); j++) {
                                    totalCalories += Integer.valueOf(new BigDecimal(dietValues.get(i).Value.get(j).SSRL).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                                }
                            }
                            //--将用餐数据保存为SSLIST格式
                            StringBuilder builder = new StringBuilder();
                            // Every item adds "SSCB,CPID,SSSL;" in dietValues order, for example
                            // "1,101,150;3,205,200;".
                            for (int k = 0; k < dietValues.size(); k++) {
                                int nType = dietValues.get(k).SSCB;
                                for (int l = 0; l < dietValues.get(k).Value.size(); l++) {
                                    builder.append(dietValues.get(k).SSCB + ",").append(dietValues.get(k).Value.get(l).CPID + ",").append(dietValues.get(k).Value.get(l).SSSL + ";");

                                }
                            }
                            dietDataString = builder.toString();
                            // The trailing semicolon is cut only when something was appended; an
                            // empty day leaves an empty string, which blocks analysis.
                            if (!TextUtils.isEmpty(builder)) {
                                dietDataString = dietDataString.substring(0, dietDataString.length() - 1);
                            }
                            //--热量总量
                            if (String.valueOf(totalCalories).length() > 4) {
                                calorieText.setText("" + totalCalories + "");
                                calorieText.setTextSize(35);
                            } else {
                                calorieText.setText("" + totalCalories + "");
                            }
                            iconText.setText("Kcal");
                        } else {
                            ((DietExerciseActivity) context).toast(object.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((DietExerciseActivity) context).toast(R.string.Load_Error);
                    }
                } else {
                    ((DietExerciseActivity) context).toast(R.string.Load_Error);
                }
                DialogUtil.removeDialog(context);
            }
        });
    }

    /**
     * 事件监听器
     */
    private void bindListeners() {
        // Back finishes the whole host activity, not just this fragment.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DietExerciseActivity) context).finish();
            }
        });
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
                // Returning true marks the group click as handled, so the list never collapses a
                // meal slot.
                return true;
            }
        });
        //弹出编辑窗口，显示食物信息
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The popup is built first, then shown; its delayed scroll runs after this show
                // call.
                showFoodEditPopup(groupPosition, childPosition);
                DialogUtil.showFragment(popupView);
                return false;
            }
        });
        dateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar view is rebuilt and its month request sent before the popup is
                // shown.
                showCalendarPopup();
                DialogUtil.showFragment(datePopupView);

            }
        });
        commandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analysis needs at least one recorded item; the text built by loadDietData, or
                // taken from the arguments, is passed on as "mData".
                if (!TextUtils.isEmpty(dietDataString)) {
                    Intent intent = new Intent(context, DietAnalysisActivity.class);
                    intent.putExtra("mData", dietDataString);
                    startActivity(intent);
                } else {
                    ((DietExerciseActivity) context).toast("分析前请先录入用餐数据");
                }
            }
        });
    }

    /**
     * 记录编辑弹出窗口
     */
    private void showFoodEditPopup(final int groupPosition, final int childPosition) {
        // A new popup layout is inflated on every tap, so the view fields below always refer to
        // the latest popup.
        popupView = LayoutInflater.from(((DietExerciseActivity) context).getBaseContext()).inflate(R.layout.popupwindow_deit, null);
        scrollView = (SFHorizontalScrollView) popupView.findViewById(R.id.diet_scroll);
        closeImage = (ImageView) popupView.findViewById(R.id.ivClose);
        foodImage = (SFCircleImageView) popupView.findViewById(R.id.imgMID);
        dietNameText = (TextView) popupView.findViewById(R.id.tvDietName);
        amountText = (TextView) popupView.findViewById(R.id.tvSSSL);
        calorieValueText = (TextView) popupView.findViewById(R.id.tvSSRL);
        cancelText = (TextView) popupView.findViewById(R.id.tvCancel);
        saveText = (TextView) popupView.findViewById(R.id.tvSave);
        numText = (TextView) popupView.findViewById(R.id.tvNum);
        unitText = (TextView) popupView.findViewById(R.id.tvDW);
        unitSuffixText = (TextView) popupView.findViewById(R.id.tvDWS);
        nutritionButton = (Button) popupView.findViewById(R.id.btnNutrition);
        // Amount of the tapped item; it seeds the amount texts and the initial scroll position.
        final int sssl = mealList.get(groupPosition).Value.get(childPosition).SSSL;
        String sDW = (mealList.get(groupPosition).Value.get(childPosition).SLDW_Text);
        final Handler handler = new Handler();
        // Each 10 units of amount map to 5 dp of scroll, so 150 scrolls to 75 dp; it runs 800 ms
        // later, after the click handler has shown the popup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 滚动到当前食用量的位置
                scrollView.scrollTo((int) SFMobileUtil.dip2px(context, 5.0f * sssl / 10.0f), 0);
            }
        }, 800);

        // Only "g" and "ml" get a unit label; any other unit leaves the layout's default text. A
        // null SLDW_Text would throw here.
        if (sDW.equals("g")) {
            unitText.setText(" 克");
        } else if (sDW.equals("ml")) {
            unitText.setText(" 毫升");
        }

        // The stored calories are shown rounded half up to a whole number, matching the rounding
        // used for the total.
        calorieValueText.setText(String.valueOf(new BigDecimal(mealList.get(groupPosition).Value.get(childPosition).SSRL).setScale(0, BigDecimal.ROUND_HALF_UP)));
        amountText.setText("" + sssl + "");
        numText.setText("" + sssl + "");
        unitSuffixText.setText("  大卡");
        cancelText.setText("删除");
        imageLoader = ImageLoader.getInstance();
        // The image is requested from the media URL with the item's CPTP as the id parameter.
        imageLoader.displayImage(Constant.Media_URL + "?id=" + mealList.get(groupPosition).Value.get(childPosition).CPTP, foodImage);
        dietNameText.setText(mealList.get(groupPosition).Value.get(childPosition).CPMC);
        // Needed by the scroll-stop listener below to turn a scrolled amount into calories.
        unitRatio = mealList.get(groupPosition).Value.get(childPosition).DWRL;//标准单位的热量值
        // Opens the nutrition screen with the item's CPID, as a string, and CPMC.
        nutritionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DietNutritionActivity.class);
                intent.putExtra("mCPID", String.valueOf(mealList.get(groupPosition).Value.get(childPosition).CPID));
                intent.putExtra("mCPMC", mealList.get(groupPosition).Value.get(childPosition).CPMC);
                startActivity(intent);
            }
        });
        //删除记录
        cancelText.setOnClickListener(new View.OnClickListener() {
            // Deleting sends the same request as saving, with amount 0 and calories 0 for this
            // slot and item on the shown date.
            @Override
            public void onClick(View v) {
                int iSSCB = mealList.get(groupPosition).SSCB;//餐次
                int iCPID = mealList.get(groupPosition).Value.get(childPosition).CPID;//菜品id
                String mDietUrl = "method=2093&guid=" + guid + "&iVer=2&dtSSRQ=" + DietFragment.this.dateText.getText().toString() + "&iSSCB=" + iSSCB + "&iCPID=" + iCPID + "&iSSSL=0" + "&dblSSRL=0";
                // false marks a delete, so the success toast reports a removal.
                getUrlEditDelectData("2093", mDietUrl, false);
                // The popup is dismissed at once here; on success the callback also dismisses it.
                DialogUtil.removeDialog(popupView);
            }
        });
        //关闭窗口
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
        // Lifting the finger starts the scroll view's stop-detection task, which later calls
        // onScrollChange; returning false lets the scroll view handle the touch as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.startScrollerTask();
                }
                return false;
            }
        });
        scrollView.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
            @Override
            public void onScrollChange(int x) {
                // An offset of 0 zeroes all three texts. Otherwise the px offset becomes dp, is
                // integer-divided by 5 and times 10, so the amount moves in steps of 10: 23 dp
                // gives 23/5 = 4, then 40. The preview calories are amount times unitRatio,
                // rounded half up: 40 × 1.25 = 50.
                if (x == 0) {
                    numText.setText(String.valueOf(0));
                    amountText.setText(String.valueOf(0));
                    calorieValueText.setText(String.valueOf(0));
                } else {
                    //食用dp
                    int n = SFMobileUtil.px2dip(context, x) / 5 * 10;
                    numText.setText(String.valueOf(n));
                    amountText.setText(String.valueOf(n));
                    //1g多少热量dw_rl
                    float dw = unitRatio;
                    //大卡
                    float rl = n * dw;
                    // The float goes through its decimal string before rounding, so the value
                    // rounded is the one printed for the float.
                    calorieValueText.setText("" + new BigDecimal("" + rl).setScale(0, BigDecimal.ROUND_HALF_UP));
                }
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the amount text is not "0", the numbers shown in the popup are sent as the
                // new amount and calories.
                if (!amountText.getText().equals(String.valueOf(0))) {
                    int iSSCB = mealList.get(groupPosition).SSCB;
                    int iCPID = mealList.get(groupPosition).Value.get(childPosition).CPID;
                    // Both texts were written as plain integers by the code above, so parseInt
                    // reads them back.
                    int iSSLS = Integer.parseInt(numText.getText().toString());
                    int iSSRL = Integer.parseInt(calorieValueText.getText().toString());
                    String mDietUrl = "method=2093&guid=" + guid + "&iVer=2&dtSSRQ=" + DietFragment.this.dateText.getText().toString() + "&iSSCB=" + iSSCB + "&iCPID=" + iCPID + "&iSSSL=" + iSSLS + "&dblSSRL=" + iSSRL + "";
                    // true marks a save, so the success toast reports a change.
                    getUrlEditDelectData("2093", mDietUrl, true);
                } else {
                    ((DietExerciseActivity) context).toast("请输入食用数据");
                }

            }
        });
    }

    /**
     * 餐次添加按钮监听
     */
    public View.OnClickListener bindOnClick = new View.OnClickListener() {
        // Attached through the adapter to each meal slot's add control; request code 2 comes back
        // to onActivityResult.
        @Override
        public void onClick(View v) {
            // The clicked view's tag, cast to String, is passed on as the meal slot.
            String meal = (String) v.getTag();
            Intent intent = new Intent(context, DietSearchActivity.class);// 页面跳转
            intent.putExtra("sscb", meal);
            // The shown date is passed on, so the search screen records for that day.
            intent.putExtra("date", dateText.getText().toString());
            startActivityForResult(intent, 2);
        }
    };

    /**
     * 气泡日历
     */
    private void showCalendarPopup() {
        // A new calendar popup is inflated on every open, so the flipper starts empty and the
        // offset is reset below.
        datePopupView = LayoutInflater.from(((DietExerciseActivity) context).getBaseContext()).inflate(R.layout.popupwindow_date, null);
        colorLayout = (LinearLayout) datePopupView.findViewById(R.id.llcolor);
        prevMonthButton = (ImageView) datePopupView.findViewById(R.id.prevMonth);
        nextMonthButton = (ImageView) datePopupView.findViewById(R.id.nextMonth);
        currentMonthText = (TextView) datePopupView.findViewById(R.id.currentMonth);
        viewFlipper = (SFViewFlipper) datePopupView.findViewById(R.id.flipper);
        // Like the command button, the color strip gets its own mutated drawable before its alpha
        // is lowered to 50.
        colorLayout.getBackground().mutate().setAlpha(50);
        //实例化手势监听
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
        // 获取手机当前时间
        Date date = new Date();
        // Today's year, month and day are parsed from the formatted string and kept as the base
        // for all month offsets.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 获取手机日期
        today = sdf.format(date);
        // 分割得到年月日
        year = Integer.parseInt(today.split("-")[0]);
        month = Integer.parseInt(today.split("-")[1]);
        day = Integer.parseInt(today.split("-")[2]);
        // Each open starts at the current month, whatever month was shown last time.
        monthOffset = 0;
        viewFlipper.removeAllViews();
		/* 创建日历的adapter，并将日历组件填充到第一个child组件中。 */
        calendarAdapter = new DietCalendarAdapter(context, context.getResources(), monthOffset, dayOffset, year, month, day, markedDates);
        // initCalendarGrid must run before the adapter is set, because it creates the grid and its
        // host view.
        initCalendarGrid();
        calendarGrid.setAdapter(calendarAdapter);
        // The first grid goes in as the flipper's only child, at index 0.
        viewFlipper.addView(calendarGridView, 0);
        addTextToTopTextView(currentMonthText);
        // mMonthDays returns "start,end" for the shown month; the two halves become the range
        // parameters of request 2094.
        String mUrl = mMonthDays(monthOffset, dayOffset, year, month, day);
        getCalendarUrlData("2094", "guid=" + guid + "&method=2094&iVer=2&dtKSRQ=" + mUrl.split(",")[0] + "&dtJSRQ=" + mUrl.split(",")[1]);
        //设置按钮监听
        prevMonthButton.setOnClickListener(new View.OnClickListener() {

            // The buttons pass the field flipIndex, which stays 0 in this class, and unlike swipes
            // they do not check flipEnabled.
            @Override
            public void onClick(View v) {
                showPreviousMonth(flipIndex);

            }
        });
        nextMonthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextMonth(flipIndex);
            }
        });
    }

    /**
     * 初始化日历的组件布局
     */
    private void initCalendarGrid() {
        // Each call creates a new grid view, so the listeners below are attached again for every
        // month shown.
        calendarGridView = LayoutInflater.from(context).inflate(R.layout.calendar_deit_gridview, null);
        calendarGrid = (GridView) calendarGridView.findViewById(R.id.gv_calendar);
        calendarGrid.setOnTouchListener(new View.OnTouchListener() {
            // 将gridview中的触摸事件回传给gestureDetector
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the grid go to the gesture detector, so horizontal flings over the
                // days can change month.
                return DietFragment.this.gestureDetector.onTouchEvent(event);
            }
        });
        // 日历gridview中的每一个item点击事件
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            // 当日历中的每一天被点击时,做出相应的操作
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are accepted only inside a window 7 cells from the adapter's start and end
                // positions; with start 10 and end 40, positions 3 to 33 pass.
                int startPosition = calendarAdapter.getStartPositon();// 起始
                int endPosition = calendarAdapter.getEndPosition();// 终止
                if (startPosition <= position + 7 && position <= endPosition - 7) {
                    // The cell's text is split on "-" and the third piece is read as the day of
                    // month.
                    selectedDay = Integer.parseInt(parent.getItemAtPosition(position).toString().split("-")[2]);
                    // 若是当前月点击，不能选择今天以后的日期

                    if (monthOffset == 0) {
                        // In the current month only today or earlier can be chosen; a later day
                        // toasts a warning and the popup stays open.
                        if (day >= selectedDay) {
                            dateText.setText(parent.getItemAtPosition(position).toString());
                            // Choosing a day writes it to dateText first, because loadDietData
                            // reads the date from there.
                            loadDietData();
                            DialogUtil.removeDialog(datePopupView);
                        } else if (day < selectedDay) {
                            ((DietExerciseActivity) context).toast("不能提前记录哦!");
                        }
                    } else if (monthOffset > 0) {
                        ((DietExerciseActivity) context).toast("不能提前记录哦!");
                    } else if (monthOffset < 0) {//监听上一月日期
                        // Any day in an earlier month is allowed; later months were rejected just
                        // above.
                        dateText.setText(parent.getItemAtPosition(position).toString());
                        loadDietData();
                        DialogUtil.removeDialog(datePopupView);
                    }
                }
            }
        });
    }

    // 手势监听，重载onFling方法，用于监听左右滑动屏幕的手势
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A horizontal travel of more than 120 px between down and up decides the direction; a
         * shorter fling is ignored and returns false.
         */
        @Override
        // 左右滑动屏幕事件
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 向左滑动操作，显示下一月
            if ((e1.getX() - e2.getX()) > 120) {
                // flipEnabled is cleared before flipping, so further swipes are ignored until the
                // month's request 2094 sets it back in a callback.
                if (flipEnabled) {
                    flipEnabled = false;
                    showNextMonth(0);
                    return true;
                }
            } else if (e1.getX() - e2.getX() < -120) {
                if (flipEnabled) {
                    flipEnabled = false;
                    // 向右滑动操作，显示上一月
                    showPreviousMonth(0);
                    return true;
                }
            }
            // Reached for short flings or while a flip is still waiting for its data.
            return false;
        }
    }

    /**
     * 显示上一个月的内容
     */
    private void showPreviousMonth(int flipIndex) {
        // A new grid and view are created first, so the new month goes into a fresh flipper child.
        initCalendarGrid();
        // The offset changes before the adapter is built, so the adapter and the range request
        // both use the new month.
        monthOffset--;
        // Marks from the old month are dropped, so the new month shows none until request 2094
        // returns.
        if (!markedDates.isEmpty()) {
            markedDates.clear();
        }
        calendarAdapter = new DietCalendarAdapter(context, context.getResources(), monthOffset, dayOffset, year, month, day, markedDates);
        calendarGrid.setAdapter(calendarAdapter);
        addTextToTopTextView(currentMonthText);
        // The new grid is added after the current child, the flipper animates to it, then the old
        // child at index 0 is removed, so exactly one grid remains.
        viewFlipper.addView(calendarGridView, flipIndex + 1);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
        viewFlipper.showPrevious();
        viewFlipper.removeViewAt(0);
        // The range of the newly shown month is requested; its callbacks refresh the marks and
        // clear the swipe lock.
        String mUrl = mMonthDays(monthOffset, dayOffset, year, month, day);
        getCalendarUrlData("2094", "guid=" + guid + "&method=2094&iVer=2&dtKSRQ=" + mUrl.split(",")[0] + "&dtJSRQ=" + mUrl.split(",")[1]);
    }

    /**
     * 显示下一个月的内容
     */
    private void showNextMonth(int flipIndex) {
        // Same steps as showPreviousMonth with the offset increased and the animations reversed.
        initCalendarGrid();
        monthOffset++;
        if (!markedDates.isEmpty()) {
            markedDates.clear();
        }
        calendarAdapter = new DietCalendarAdapter(context, context.getResources(), monthOffset, dayOffset, year, month, day, markedDates);
        calendarGrid.setAdapter(calendarAdapter);
        addTextToTopTextView(currentMonthText);
        viewFlipper.addView(calendarGridView, flipIndex + 1);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
        // showNext moves to the child added at flipIndex + 1 before the old one at 0 is removed.
        viewFlipper.showNext();
        viewFlipper.removeViewAt(0);
        String mUrl = mMonthDays(monthOffset, dayOffset, year, month, day);
        getCalendarUrlData("2094", "guid=" + guid + "&method=2094&iVer=2&dtKSRQ=" + mUrl.split(",")[0] + "&dtJSRQ=" + mUrl.split(",")[1]);
    }

    /**
     * 加载当前年月
     */
    public void addTextToTopTextView(TextView view) {
        // Reads year and month from the current calendarAdapter, so callers replace the adapter
        // first and then refresh the title.
        StringBuffer textDate = new StringBuffer();
        /* 包括当前年月 */
        textDate.append(calendarAdapter.getShowYear()).append("年").append(calendarAdapter.getShowMonth()).append("月").append("\t");
        // The title reads as year, 年, month, 月, followed by a tab.
        view.setText(textDate);
    }

    /**
     * 获取日历中有记录的日期
     */
    public void getCalendarUrlData(String aId, String mUrl) {
        // Every outcome, failure, false Result or JSON error, sets flipEnabled back to true, so
        // swipes never stay locked.
        SFAccessQueue.getInstance().setOnTextCall(aId, context, mUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorMessage) {
                flipEnabled = true;
                ((DietExerciseActivity) context).toast(errorMessage);
            }

            @Override
            protected void onSuccess(Object response) {
                try {
                    // The response is cast straight to JSONObject; a null response would fail
                    // here, outside the JSON catch.
                    JSONObject object = (JSONObject) response;
                    boolean result = object.getBoolean("Result");
                    if (result == true) {
                        flipEnabled = true;
                        // The list is cleared before refilling, so a repeated reply does not add
                        // the same dates twice.
                        if (!markedDates.isEmpty()) {
                            markedDates.clear();
                        }
                        JSONArray mDietValues = object.optJSONArray("Value");
                        if (mDietValues.length() != 0) {
                            for (int i = 0; i < mDietValues.length(); i++) {
                                // For each array element, the text before the first comma is kept,
                                // then the part after its first colon; an element printed as
                                // {"d":5,"n":2} yields 5.
                                String mValue = mDietValues.get(i).toString().split(",")[0];
                                mValue = mValue.split(":")[1];
                                markedDates.add(mValue);
                            }
                        }
                        // A new adapter with the filled list replaces the one built without marks,
                        // and the title is refreshed from it.
                        calendarAdapter = new DietCalendarAdapter(context, context.getResources(), monthOffset, dayOffset, year, month, day, markedDates);
                        calendarGrid.setAdapter(calendarAdapter);
                        addTextToTopTextView(currentMonthText);
                    } else {
                        flipEnabled = true;
                        ((DietExerciseActivity) context).toast(object.getString("Message"));
                    }
                } catch (JSONException e) {
                    flipEnabled = true;
                    ((DietExerciseActivity) context).toast(e.getMessage());

                }
            }
        });
    }

    /**
     * Pads a one-character number with a leading zero: "3" becomes "03", while "12" is returned as
     * is.
     */
    public String getChangeDate(String data) {
        String data1 = "";
        if (data.length() == 1)
            data1 = "0" + data;
        else
            data1 = data;
        return data1;
    }

    /**
     * 修改或删除记录
     */
    public void getUrlEditDelectData(String aId, String mUrl, final Boolean aisSave) {
        // Shared by save and delete; aisSave only picks the success toast.
        DialogUtil.showProgressDialog(context, R.drawable.progress_circular, context.getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(aId, context, mUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorMessage) {
                DialogUtil.removeDialog(context);
                ((DietExerciseActivity) context).toast(errorMessage);
            }

            @Override
            protected void onSuccess(Object response) {
                if (null != response) {
                    // The progress dialog is removed before the result is read, so every branch
                    // below ends with it gone.
                    DialogUtil.removeDialog(context);
                    JSONObject object = (JSONObject) response;
                    try {
                        if (object.getBoolean("Result") == true) {
                            // A successful change reloads the shown day, which also rebuilds
                            // dietDataString and the total.
                            loadDietData();
                            if (aisSave) {
                                ((DietExerciseActivity) context).toast("修改成功");
                            } else {
                                ((DietExerciseActivity) context).toast("已成功删除本条记录");
                            }
                            // A false Result leaves the edit popup open with the server's message.
                            DialogUtil.removeDialog(popupView);
                        } else {

                            ((DietExerciseActivity) context).toast(object.optString("Message"));
                        }
                    } catch (JSONException e) {
                        DialogUtil.removeDialog(context);
                        ((DietExerciseActivity) context).toast("加载失败");
                    }
                } else {
                    DialogUtil.removeDialog(context);
                    ((DietExerciseActivity) context).toast("加载失败");
                }
            }
        });
    }

    /**
     * Returns "yyyy-MM-01,yyyy-MM-last" for the month monthOffset months away from mYear/mMonth.
     * Every branch below reassigns initYear, so dayOffset does not change the range.
     */
    public String mMonthDays(int monthOffset, int dayOffset, int mYear, int mMonth, int mDay) {
        StringBuilder builder = new StringBuilder();
        int year = mYear + dayOffset;
        // The raw offset month can fall outside 1 to 12, for example 0 or 13, and is normalized
        // below.
        int month = mMonth + monthOffset;// 偏移后的月份
        int initYear = year;
        int initMonth = 0;
        // Positive results: 13 gives month 1 of the next year, 24 gives month 12 of the next year,
        // since 24/12 - 1 = 1.
        if (month > 0) {
            if (month % 12 == 0) {
                initMonth = 12;
                initYear = mYear + (month / 12 - 1);
            } else {
                initMonth = month % 12;
                initYear = mYear + month / 12;
            }
        } else {
            // Zero or negative results: January with an offset of -1 gives 0, so month 12 of the
            // previous year; -12 gives 12 and mYear - 2, which is 13 months before January.
            initMonth = month % 12 + 12;
            initYear = mYear - 1 + (month / 12);
        }
        SpecialCalendar sc = new SpecialCalendar();
        // The month's length comes from SpecialCalendar using the normalized year's leap-year
        // flag, so February differs between years.
        int mDaysInMonth = sc.getDaysOfMonth(sc.isLeapYear(initYear), initMonth);// 得到当前月的天数
        // Only the month is zero-padded; the start day is the literal "01" and the end day is the
        // month's length.
        return builder.append(initYear).append("-").append(getChangeDate(String.valueOf(initMonth))).append("-").append("01").append(",").append(initYear).append("-").append(getChangeDate(String.valueOf(initMonth))).append("-").append(mDaysInMonth).toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 is handled and the request code is not checked; the returned extras
        // must be present, and their "result" flag set to true triggers a reload of the shown day.
        if (resultCode == 2) {
            Bundle extras = data.getExtras();
            if (extras.getBoolean("result")) {
                loadDietData();
            }
        }
    }

}
