/*
 * Lets the user fill in a competition-creation form and submit it to the server as request method
 * 3106. onCreate reads the intent extras and calls initViews, which binds two parallel sets of
 * fields and routes every tap through one click listener; isMyGame decides which scroll view is
 * made visible and which set createGame reads. Tapping a row opens a text dialog or a wheel picker
 * whose OK handler writes the choice back into a TextView and, for limits and categories, into
 * index fields such as limitIndex and categoryValue. createGame validates the shown texts and
 * builds the query string from those views and fields. requestCreateGame sends it and closes the
 * screen when the response's Result is true.
 */
package cn.lanroren.anyhealth.modules.game;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields: views found once in initViews, dialog and wheel views rebuilt on
 * each open, and picker results (limitIndex, categoryValue, modelType and their Alt twins) that
 * createGame turns into request parameters.
 */
public class GameCreatActivity extends BaseActivity {
    private TextView startDateView;
    private TextView startDateAltView;
    private TextView endDateView;
    private TextView endDateAltView;
    private TextView gameNameView;
    private TextView gameNameAltView;
    private TextView userLimitView;
    private TextView userLimitAltView;
    private TextView introView;
    private TextView introAltView;
    private TextView rewardView;
    private TextView rewardAltView;
    private TextView categoryView;
    private TextView categoryAltView;
    private TextView peopleView;
    private TextView peopleAltView;
    private TextView originatorCollateralView;
    private TextView participantCollateralView;
    private TextView titleView;
    private TextView dialogTitleView;

    private Switch modelSwitch;
    private Switch modelAltSwitch;
    private RelativeLayout startDateLayout;
    private RelativeLayout endDateLayout;
    private RelativeLayout originatorCollateralLayout;
    private RelativeLayout participantCollateralLayout;
    private RelativeLayout introLayout;
    private RelativeLayout categoryLayout;
    private RelativeLayout rewardLayout;
    private RelativeLayout gameNameLayout;
    private RelativeLayout startDateAltLayout;
    private RelativeLayout endDateAltLayout;
    private RelativeLayout gameNameAltLayout;
    private RelativeLayout introAltLayout;
    private RelativeLayout categoryAltLayout;
    private RelativeLayout rewardAltLayout;
    private ScrollView runGameScroll;
    private ScrollView myGameScroll;
    private ImageView backImage;
    private Button wheelOkButton;
    private Button wheelCancelButton;
    private Button createGameButton;

    private LinearLayout userLimitLayout;
    private LinearLayout userLimitAltLayout;

    /**
     * Replaced on every open of a dialog or wheel; OK handlers and the showFragment calls read
     * these fields, so they always refer to the most recently built view.
     */
    private View dialogView;
    private View wheelContentView;

    private EditText inputEdit;

    private ShareUtil shareUtil;

    private boolean isMyGame;
    private boolean orgFlag, gpBzFlag;
    /**
     * Defaults match the first wheel entry and the unchecked switch: categoryValue 1 is wheel
     * index 0 plus 1, limitIndex 0 is "无限制", modelType 1 is the off state; the Alt values start at
     * 11, 0 and 1 on the same rules.
     */
    private int categoryValue = 1,limitIndex = 0,modelType = 1;
    private int limitAltIndex = 0,categoryAltValue = 11, modelAltType = 1;
    /**
     * Shared by the date methods: initDefaultDates, initWheelDefaultDate and initWheelSpecifyDate
     * write the selected values, and initWheelDatePicker reads all four when building the wheels,
     * so they must be set before it runs.
     */
    private int currentYear = 2014, selectedYear = 1900, selectedMonth = 1, selectedDay = 1;
    /**
     * Taken from the iGPID extra and sent only in the request built for isMyGame false.
     */
    private int gameId;
    private JSONObject responseJson = null;
    private String requestUrl = null;
    private boolean unusedFlagOne = false, unusedFlagTwo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gamecreat);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        shareUtil = new ShareUtil(this, "SFAnyhealth");
        // Missing extras fall back to isMyGame true, both flags false and gameId 0; the two flags
        // are forwarded unchanged as bOrgFlag and bGPBZ.
        isMyGame = getIntent().getBooleanExtra("isMyGame", true);
        orgFlag = getIntent().getBooleanExtra("bOrgFlag", false);
        gameId = getIntent().getIntExtra("iGPID", 0);
        gpBzFlag = getIntent().getBooleanExtra("bGPBZ", false);
        // Must come after setContentView, since it looks views up in that layout, and after the
        // extras are read, since it checks isMyGame.
        initViews();
    }

    /**
     * One listener serves every tappable row; it compares the tapped view's id and opens the
     * matching picker. Ids ending in "s" belong to the second set of views, which createGame reads
     * when isMyGame is false, so each of those rows reuses the same helper with the Alt TextView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.relBSXM) {
                // true selects the BSXM array and stores the pick in categoryValue.
                initWheelArrayStr(categoryView, true);
            } else if (v.getId() == R.id.relStartDate) {//开始日期
                initWheelDefaultDate(startDateView);
            } else if (v.getId() == R.id.relEndDate) {//结束日期
                initWheelSpecifyDate(endDateView);
            } else if (v.getId() == R.id.relOriginatorCollateral) {//发起者押注
                initWheelOriginatorCollateral();
            } else if (v.getId() == R.id.relParticipantCollateral) {//参与者押注
                initWheelParticipantCollateral();
            } else if (v.getId() == R.id.llUserLimit) {
                // true adds the 200 and 300 entries and stores the pick in limitIndex.
                initWheelArrayStr(userLimitView, peopleView, true);
            } else if (v.getId() == R.id.relIntro) {//比赛简介
                // Intro and reward accept up to 100 characters, the name up to 30, enforced by the
                // dialog's LengthFilter.
                initDialogInput(R.string.Intro, introView, 100);
            } else if (v.getId() == R.id.relGameReward) {//比赛奖励
                initDialogInput(R.string.Game_Reward, rewardView, 100);
            } else if (v.getId() == R.id.relBSMC) {//比赛名称
                initDialogInput(R.string.Game_Names, gameNameView, 30);
            } else if (v.getId() == R.id.relBSXMs) {
                initWheelArrayStr(categoryAltView, false);
            } else if (v.getId() == R.id.relStartDates) {//开始日期
                initWheelDefaultDate(startDateAltView);
            } else if (v.getId() == R.id.relEndDates) {//结束日期
                initWheelSpecifyDate(endDateAltView);
            } else if (v.getId() == R.id.llUserLimits) {
                // false keeps the list at 0 to 100 and stores the pick in limitAltIndex.
                initWheelArrayStr(userLimitAltView, peopleAltView, false);
            } else if (v.getId() == R.id.relIntros) {//比赛简介
                initDialogInput(R.string.Intro, introAltView, 100);
            } else if (v.getId() == R.id.relGameRewards) {//比赛奖励
                initDialogInput(R.string.Game_Reward, rewardAltView, 100);
            } else if (v.getId() == R.id.relBSMCs) {//比赛名称
                initDialogInput(R.string.Game_Names, gameNameAltView, 30);
            }else if(v.getId() == R.id.btnCreatGame){
                createGame();
            }
        }
    };

    private void initViews() {
        startDateView = (TextView) findViewById(R.id.txtStartDate);
        endDateView = (TextView) findViewById(R.id.txtEndDate);
        gameNameView = (TextView) findViewById(R.id.txtBSMC);
        gameNameAltView = (TextView) findViewById(R.id.txtBSMCs);
        originatorCollateralView = (TextView) findViewById(R.id.txtOriginatorCollateral);
        participantCollateralView = (TextView) findViewById(R.id.txtParticipantCollateral);
        userLimitView = (TextView) findViewById(R.id.txtUserLimit);
        introView = (TextView) findViewById(R.id.txtIntro);
        rewardView = (TextView) findViewById(R.id.txtGameReward);
        categoryView = (TextView) findViewById(R.id.txtBSXM);
        peopleView = (TextView) findViewById(R.id.txtPeople);
        startDateAltView = (TextView) findViewById(R.id.txtStartDates);
        endDateAltView = (TextView) findViewById(R.id.txtEndDates);
        userLimitAltView = (TextView) findViewById(R.id.txtUserLimits);
        introAltView = (TextView) findViewById(R.id.txtIntros);
        rewardAltView = (TextView) findViewById(R.id.txtGameRewards);
        categoryAltView = (TextView) findViewById(R.id.txtBSXMs);
        peopleAltView = (TextView) findViewById(R.id.txtPeoples);
        dialogTitleView = (TextView) findViewById(R.id.txtDialogTitle);
        modelSwitch = (Switch) findViewById(R.id.swtModel);
        gameNameAltLayout = (RelativeLayout) findViewById(R.id.relBSMCs);
        // Every id that clickListener checks needs setOnClickListener here, otherwise its branch
        // in the listener can never be reached.
        gameNameAltLayout.setOnClickListener(clickListener);
        gameNameLayout = (RelativeLayout) findViewById(R.id.relBSMC);
        gameNameLayout.setOnClickListener(clickListener);
        userLimitLayout = (LinearLayout) findViewById(R.id.llUserLimit);
        userLimitLayout.setOnClickListener(clickListener);
        userLimitAltLayout = (LinearLayout) findViewById(R.id.llUserLimits);
        userLimitAltLayout.setOnClickListener(clickListener);
        startDateLayout = (RelativeLayout) findViewById(R.id.relStartDate);
        startDateLayout.setOnClickListener(clickListener);
        endDateLayout = (RelativeLayout) findViewById(R.id.relEndDate);
        endDateLayout.setOnClickListener(clickListener);
        originatorCollateralLayout = (RelativeLayout) findViewById(R.id.relOriginatorCollateral);
        originatorCollateralLayout.setOnClickListener(clickListener);
        participantCollateralLayout = (RelativeLayout) findViewById(R.id.relParticipantCollateral);
        participantCollateralLayout.setOnClickListener(clickListener);
        introLayout = (RelativeLayout) findViewById(R.id.relIntro);
        introLayout.setOnClickListener(clickListener);
        categoryLayout = (RelativeLayout) findViewById(R.id.relBSXM);
        categoryLayout.setOnClickListener(clickListener);
        rewardLayout = (RelativeLayout) findViewById(R.id.relGameReward);
        rewardLayout.setOnClickListener(clickListener);

        startDateAltLayout = (RelativeLayout) findViewById(R.id.relStartDates);
        startDateAltLayout.setOnClickListener(clickListener);
        endDateAltLayout = (RelativeLayout) findViewById(R.id.relEndDates);
        endDateAltLayout.setOnClickListener(clickListener);
        introAltLayout = (RelativeLayout) findViewById(R.id.relIntros);
        introAltLayout.setOnClickListener(clickListener);
        categoryAltLayout = (RelativeLayout) findViewById(R.id.relBSXMs);
        categoryAltLayout.setOnClickListener(clickListener);
        rewardAltLayout = (RelativeLayout) findViewById(R.id.relGameRewards);
        rewardAltLayout.setOnClickListener(clickListener);

        modelAltSwitch = (Switch) findViewById(R.id.swtModels);


        createGameButton = (Button) findViewById(R.id.btnCreatGame);
        backImage = (ImageView) findViewById(R.id.imgBack);
        titleView = (TextView) findViewById(R.id.txtTitle);
        runGameScroll = (ScrollView) findViewById(R.id.svRunGame);
        myGameScroll = (ScrollView) findViewById(R.id.svMyGame);

        backImage.setOnClickListener(clickListener);
        createGameButton.setOnClickListener(clickListener);
        titleView.setText(R.string.Creat_Game);
        // Only the false case changes visibility; with isMyGame true both scroll views keep
        // whatever the layout gives them.
        if (!isMyGame) {
            myGameScroll.setVisibility(View.GONE);
            runGameScroll.setVisibility(View.VISIBLE);
        }

        // Fills the four date views before any date wheel can open, because the date pickers parse
        // these texts and would fail on an empty one.
        initDefaultDates();
        // The switch state becomes the iBSLX parameter: checked sends 2, unchecked 1. Only changes
        // are reported, so modelType keeps its default 1 until the user toggles it.
        modelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    modelType = 2;
                } else {
                    modelType = 1;
                }
            }
        });
        // Same mapping for the second form, feeding modelAltType.
        modelAltSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    modelAltType = 2;
                } else {
                    modelAltType = 1;
                }
            }
        });
    }

    /**
     * 初始化输入字符dialog
     *
     * @param strId       标题
     * @param contentView 传递的内容TextView
     * @param size        输入最大长度
     */
    private void initDialogInput(int strId, final TextView contentView, int size) {
        // A new dialog view is inflated per call, and contentView is captured by the listeners, so
        // OK writes into the row that opened this dialog.
        dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
        dialogTitleView = (TextView) dialogView.findViewById(R.id.txtDialogTitle);
        dialogTitleView.setText(strId);
        inputEdit = (EditText) dialogView.findViewById(R.id.edtString);
        // Replaces any filters with a single length cap, so typed or pasted text beyond size
        // characters is cut off.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(size)});

        Button okButton = (Button) dialogView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text as typed, including an empty string; createGame later rejects an
                // empty name.
                contentView.setText(inputEdit.getText());
                DialogUtil.removeDialog(dialogView.getContext());
            }
        });
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(dialogView.getContext());
            }
        });
        DialogUtil.showDialog(dialogView);
        SFMobileUtil.openKeyboard(getBaseContext());
    }

    /**
     * 初始化日期选择wheel
     *
     * @param currentDateView 存放当前日期的TextView
     */
    private void initWheelDefaultDate(TextView currentDateView) {
        // The current year is refreshed on each open and passed to WheelUtil together with the
        // date parsed from the view.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The view's text must split on "-" into at least three integer parts, like the
        // year-month-day texts initDefaultDates writes; otherwise parseInt or the array index
        // throws and the wheel never opens.
        String[] strDate = currentDateView.getText().toString().split("-");
        selectedYear = Integer.parseInt(strDate[0]);
        selectedMonth = Integer.parseInt(strDate[1]);
        selectedDay = Integer.parseInt(strDate[2]);
        // Builds the wheels into wheelContentView; the showFragment call after it depends on that
        // field having just been replaced.
        initWheelDatePicker(currentDateView, false);
        DialogUtil.showFragment(wheelContentView);
    }

    /**
     * 初始化人数限制选择wheel
     *
     * @param currentStrView    存放当前人数限制的TextView
     * @param resultStrView     显示人数单位的TextView
     * @param isOriginatorCheck 是否为我的比赛
     */
    private void initWheelArrayStr(TextView currentStrView, TextView resultStrView, boolean isOriginatorCheck) {
        // Stays 0 when the view is empty, so the wheel starts at "无限制".
        int selectPosition = 0;
        if (!TextUtils.isEmpty(currentStrView.getText())) {
            String strValue = currentStrView.getText().toString();
            strValue = strValue.equals("无限制") ? String.valueOf(0) : strValue;
            // Maps the shown limit back to its wheel index, with "无限制" read as 0: 0 gives
            // (0-10)/10+1 = 0, "10" gives 1, "100" gives 10, "200" 11 and "300" 12. Integer division
            // truncates toward zero, which is what makes the "无限制" case land on index 0.
            selectPosition = Integer.parseInt(strValue) > 100 ? Integer.parseInt(strValue) / 100 + 9 : (Integer.parseInt(strValue) - 10) / 10 + 1;
        }
        // The position in this list is what the OK handler stores and createGame converts back:
        // entries 1 to 10 stand for position times 10, and the optional 200 and 300 sit at
        // positions 11 and 12.
        List<String> lists = new ArrayList<>();
        lists.add("无限制");
        for (int i = 10; i <= 100; i += 10) {
            lists.add(String.valueOf(i));
        }
        if (isOriginatorCheck) {
            lists.add("200");
            lists.add("300");
        }
        // Final copies let the anonymous OK listener read the arguments.
        final TextView currentView = currentStrView;
        final TextView contentView = resultStrView;
        final boolean originatorCheck = isOriginatorCheck;
        ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter(lists.toArray(new String[]{}), lists.size());
        wheelContentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        final WheelView wheelView = (WheelView) wheelContentView.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xFF03A86D);

        wheelOkButton = (Button) wheelContentView.findViewById(R.id.btnOK);
        wheelOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);

                // The flag decides which field receives the index, so the two forms keep separate
                // limits.
                if (originatorCheck) {
                    limitIndex = wheelView.getCurrentItem();
                    switch (limitIndex) {
                        // Index 0 shows "无限制" and clears the unit label; any other index shows the
                        // entry with the People string as unit.
                        case 0:
                            currentView.setText("无限制");
                            contentView.setText("");
                            break;
                        default:
                            String tempString = wheelView.getAdapter().getItem(limitIndex);
                            currentView.setText(tempString);
                            contentView.setText(R.string.People);
                            break;
                    }
                } else {
                    limitAltIndex = wheelView.getCurrentItem();
                    switch (limitAltIndex) {
                        case 0:
                            currentView.setText("无限制");
                            contentView.setText("");
                            break;
                        default:
                            String tempString = wheelView.getAdapter().getItem(limitAltIndex);
                            currentView.setText(tempString);
                            contentView.setText(R.string.People);
                            break;
                    }
                }
            }
        });
        wheelCancelButton = (Button) wheelContentView.findViewById(R.id.btnCancel);
        // Hands the cancel button and the starting position to WheelUtil; the OK button is wired
        // above and is not passed.
        WheelUtil.initWheelArrayStr(getBaseContext(), wheelAdapter, 18, R.drawable.wheel_select_line, selectPosition, wheelView, wheelCancelButton);
        DialogUtil.showFragment(wheelContentView);
    }

    /**
     * 初始化押注字符选择wheel
     *
     * @param currentStrView 存放当前押注字符的TextView
     * @param adapter        数据适配器
     */
    private void initWheelArrayStr(final TextView currentStrView, ArrayWheelAdapter adapter, int selectPosition) {
        // Unlike the other wheels, this overload gives the target view and both buttons to
        // WheelUtil and sets no listener itself. It also does not show the wheel, so callers must
        // call showFragment on wheelContentView after it returns.
        wheelContentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        WheelView wheelView = (WheelView) wheelContentView.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xFF03A86D);
        Button okButton = (Button) wheelContentView.findViewById(R.id.btnOK);
        Button cancelButton = (Button) wheelContentView.findViewById(R.id.btnCancel);

        WheelUtil.initWheelArrayStr(getBaseContext(), adapter, currentStrView, 18, R.drawable.wheel_select_line, selectPosition, wheelView, okButton, cancelButton);
    }

    /**
     * 初始化比赛选项选择wheel
     *
     * @param currentStrView 存放当前比赛项目的TextView
     * @param isMainType     是否为我的比赛
     */
    private void initWheelArrayStr(final TextView currentStrView, final boolean isMainType) {
        // isMainType picks the BSXM array for the first form and RBSXM for the second.
        final String[] strArray;
        if(isMainType){
            strArray=getResources().getStringArray(R.array.BSXM);
        }else{
            strArray=getResources().getStringArray(R.array.RBSXM);
        }
        ArrayWheelAdapter gameTypeAdapter = new ArrayWheelAdapter(strArray);
        int gameTypePosition=0;
        // Keeps the last index whose entry equals the shown text, or 0 when none matches, so the
        // wheel opens on the current choice.
        for(int i=0;i<strArray.length;i++){
            if(currentStrView.getText().equals(strArray[i])){
                gameTypePosition=i;
            }
        }

        wheelContentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        final WheelView wheelView = (WheelView) wheelContentView.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xFF03A86D);
        wheelOkButton = (Button) wheelContentView.findViewById(R.id.btnOK);
        wheelOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                if(isMainType){
                    // The first form numbers categories from 1: wheel index 0 becomes 1, index 3
                    // becomes 4. The shown text is read back from the same index after undoing the
                    // offset.
                    categoryValue = wheelView.getCurrentItem() + 1;
                    String tempString = wheelView.getAdapter().getItem(categoryValue-1);
                    currentStrView.setText(tempString);
                }else {
                    // The second form numbers from 11: index 0 sends 11, index 2 sends 13.
                    categoryAltValue = wheelView.getCurrentItem() + 11;
                    String tempString = wheelView.getAdapter().getItem(categoryAltValue - 11);
                    currentStrView.setText(tempString);
                }
            }
        });
        wheelCancelButton = (Button) wheelContentView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(getBaseContext(), gameTypeAdapter,  18, R.drawable.wheel_select_line, gameTypePosition, wheelView, wheelCancelButton);
        DialogUtil.showFragment(wheelContentView);
    }

    /**
     * 初始化日期选择wheel
     *
     * @param dateView 存放当前日期的TextView
     */
    private void initWheelSpecifyDate(TextView dateView) {
        // Reads the end-date view under the same three-part rule as initWheelDefaultDate and
        // passes isAfter false in the same way.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        String[] strDate = dateView.getText().toString().split("-");
        selectedYear = Integer.parseInt(strDate[0]);
        selectedMonth = Integer.parseInt(strDate[1]);
        selectedDay = Integer.parseInt(strDate[2]);
        initWheelDatePicker(dateView, false);
        DialogUtil.showFragment(wheelContentView);
    }

    /**
     * 初始化日期选择wheel
     *
     * @param currentDateTextView 存放当前日期的TextView
     */
    private void initWheelDatePicker(TextView currentDateTextView, boolean isAfter) {
        wheelContentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);
        WheelView wheelViewYear = (WheelView) wheelContentView.findViewById(R.id.wheelDateYear);
        WheelView wheelViewMonth = (WheelView) wheelContentView.findViewById(R.id.wheelDateMonth);
        WheelView wheelViewDate = (WheelView) wheelContentView.findViewById(R.id.wheelDateDay);
        wheelViewDate.setValueTextColor(0xFF03A86D);
        wheelViewMonth.setValueTextColor(0xFF03A86D);
        wheelViewYear.setValueTextColor(0xFF03A86D);
        Button buttonOK = (Button) wheelContentView.findViewById(R.id.btnOK);
        Button buttonCancel = (Button) wheelContentView.findViewById(R.id.btnCancel);
        int iBirthYear = 1;
        // WheelUtil receives the target view, both buttons and the selected date fields, so the
        // year, month and day wheels start at the date the caller parsed.
        WheelUtil.initWheelDatePicker(getBaseContext(), currentDateTextView, 18,
                R.drawable.wheel_select_line, wheelViewYear, wheelViewMonth, wheelViewDate,
                buttonOK, buttonCancel, selectedYear, selectedMonth, selectedDay, currentYear, iBirthYear,
                isAfter);
    }

    /**
     * 初始化日期为后一天到后一周之间
     */
    private void initDefaultDates() {
        Calendar c = Calendar.getInstance();
        // Start is tomorrow; Calendar.add carries over month and year ends, and MONTH is
        // zero-based, hence the +1 below.
        c.add(Calendar.DATE, 1);
        selectedYear = c.get(Calendar.YEAR);
        selectedMonth = c.get(Calendar.MONTH) + 1;
        selectedDay = c.get(Calendar.DATE);
        startDateView.setText(SFDateUtil.DateTimeFormat(selectedYear + "-" + selectedMonth + "-" + selectedDay));
        startDateAltView.setText(SFDateUtil.DateTimeFormat(selectedYear + "-" + selectedMonth + "-" + selectedDay));

        // Six more days put the end seven days after today: with today as day D, start is D+1 and
        // end is D+7.
        c.add(Calendar.DAY_OF_YEAR, 6);
        endDateView.setText(SFDateUtil.DateTimeFormat(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE)));
        endDateAltView.setText(SFDateUtil.DateTimeFormat(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE)));
    }

    /**
     * 初始化比赛发起者押注字符
     */
    private void initWheelOriginatorCollateral() {
        // Preselects the entry equal to the shown collateral text, else index 0, then builds the
        // wheel through the adapter overload.
        String[] stringArray = getResources().getStringArray(R.array.OriginatorCollateral);
        int selectPosition=0;
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(stringArray);
        for(int i=0;i<stringArray.length;i++){
            if(originatorCollateralView.getText().equals(stringArray[i])){
                selectPosition=i;
            }
        }
        initWheelArrayStr(originatorCollateralView, adapter,selectPosition);
        // Shown here, because that overload only builds the view.
        DialogUtil.showFragment(wheelContentView);
    }

    /**
     * 初始化比赛参与者押注字符
     */
    private void initWheelParticipantCollateral() {
        // Same flow as the originator case, using the ParticipantCollateral array and view.
        final String[] stringArray = getResources().getStringArray(R.array.ParticipantCollateral);
        int selectPosition=0;
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(stringArray);
        for(int i=0;i<stringArray.length;i++){
            if(participantCollateralView.getText().equals(stringArray[i])){
                selectPosition=i;
            }
        }
        initWheelArrayStr(participantCollateralView, adapter,selectPosition);
        DialogUtil.showFragment(wheelContentView);
    }

    /**
     * 创建比赛
     */
    private void createGame() {
        // Checks run in a fixed order and stop at the first failure, each with its own toast: name
        // present and not the placeholder, end date present, isAfter on the start date, start
        // within 30 days by daysBetweenNow, and end not before start by daysBetween. Only the
        // first form asks for confirmation before sending.
        if (isMyGame) {
            if (!TextUtils.isEmpty(gameNameView.getText())&&!gameNameView.getText().toString().equals("请输入比赛名称")) {
                if (TextUtils.isEmpty(endDateView.getText())) {
                    toast("结束日期不能为空！");
                } else {
                    if (SFDateUtil.isAfter(startDateView.getText().toString(), "yyyy-MM-dd")) {
                        toast("开始日期应晚于当前日期！");
                    } else if (SFDateUtil.daysBetweenNow(startDateView.getText().toString()) > 30) {
                        toast("开始日期应在30天之内！");
                    } else {
                        // The comparison is >= 0, so a result of 0 passes and only a negative
                        // result is rejected.
                        if (SFDateUtil.daysBetween(startDateView.getText().toString(), endDateView.getText().toString()) >= 0) {
                            // Both collateral texts must be integers, or parseInt throws. The
                            // dialog shows their sum as the points creation will cost; 20 and 30
                            // give 50.
                            String scoreNumber =
                                    "" + (Integer.parseInt(originatorCollateralView.getText().toString()) + Integer.parseInt(participantCollateralView.getText().toString()));
                            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "创建比赛需支出"+scoreNumber+"积分，是否确定创建比赛？", new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    // The reward placeholder is sent as an empty sJSSM rather than
                                    // as literal text.
                                    String JSJL = rewardView.getText().toString();
                                    if (rewardView.getText().toString().equals("说明比赛奖励方案")) {
                                        JSJL = "";
                                    }
                                    // Free text goes through Uri.encode, while dates and numbers
                                    // are appended raw. iRSXZ undoes the limit wheel index:
                                    // indexes up to 10 give index times 10 (0 for "无限制", 7 gives
                                    // 70), 11 gives 200 and 12 gives 300.
                                    requestUrl = "method=3106&guid=" + getGUID()
                                            + "&bOrgFlag=" + orgFlag + "&bGPBZ=" + gpBzFlag
                                            + "&sBSMC=" + Uri.encode(gameNameView.getText().toString())
                                            + "&iBSLX=" + modelType
                                            + "&iBSJF=" + Integer.valueOf(originatorCollateralView.getText().toString())
                                            + "&iCJJF=" + Integer.valueOf(participantCollateralView.getText().toString())
                                            + "&dtKSRQ=" + startDateView.getText().toString()
                                            + "&dtJSRQ=" + endDateView.getText().toString()
                                            + "&sJSSM=" + Uri.encode(JSJL)
                                            + "&iRSXZ=" + (limitIndex > 10 ? (limitIndex - 9) * 100 : limitIndex * 10)
                                            + "&iBSXM=" + categoryValue;
                                    // Sent only from the positive button; onNegativeClick leaves
                                    // the form as it is.
                                    requestCreateGame("3106", requestUrl);
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                        } else {
                            toast("结束日期应晚于开始日期！");
                        }
                    }
                }
            } else {
                toast("比赛名称不能为空");
            }
        } else {
            // Same validation chain as the first form, applied to the Alt views.
            if (!TextUtils.isEmpty(gameNameAltView.getText())&&!gameNameAltView.getText().toString().equals("请输入比赛名称")) {
                if (TextUtils.isEmpty(endDateAltView.getText())) {
                    toast("结束日期不能为空！");
                } else {
                    if (SFDateUtil.isAfter(startDateAltView.getText().toString(), "yyyy-MM-dd")) {
                        toast("开始日期应晚于当前日期！");
                    } else if (SFDateUtil.daysBetweenNow(startDateAltView.getText().toString()) > 30) {
                        toast("开始日期应在30天之内！");
                    } else {
                        if (SFDateUtil.daysBetween(startDateAltView.getText().toString(), endDateAltView.getText().toString()) >= 0) {
                            // The request goes out as soon as validation passes, with no
                            // confirmation dialog.
                            String JSJL = rewardAltView.getText().toString();
                            if (rewardAltView.getText().toString().equals("说明比赛奖励方案")) {
                                JSJL = "";
                            }
                            // This request adds iGPID and leaves out iBSJF and iCJJF.
                            // limitAltIndex only reaches 10, so iRSXZ here ranges from 0 to 100 in
                            // steps of 10.
                            requestUrl = "method=3106&guid=" + getGUID()
                                    + "&bOrgFlag=" + orgFlag + "&bGPBZ=" + gpBzFlag
                                    + "&iGPID=" + gameId
                                    + "&sBSMC=" + Uri.encode(gameNameAltView.getText().toString())
                                    + "&iBSLX=" + modelAltType
                                    + "&dtKSRQ=" + startDateAltView.getText().toString()
                                    + "&dtJSRQ=" + endDateAltView.getText().toString()
                                    + "&sJSSM=" + Uri.encode(JSJL)
                                    + "&iRSXZ=" + limitAltIndex * 10
                                    + "&iBSXM=" + categoryAltValue;
                            requestCreateGame("3106", requestUrl);
                        } else {
                            toast("结束日期应晚于开始日期！");
                        }
                    }
                }
            } else {
                toast("比赛名称不能为空");
            }
        }
    }

    /**
     * 创建比赛
     *
     * @param method     接口方法
     * @param requestUrl 接口参数
     */
    private void requestCreateGame(String method, String requestUrl) {
        // Both the failure and the success callback remove this progress dialog first, before
        // anything else.
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method, this, requestUrl, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                DialogUtil.removeDialog(GameCreatActivity.this);
                toast(error);
            }

            @Override
            protected void onSuccess(Object responseObject) {
                DialogUtil.removeDialog(GameCreatActivity.this);
                // A null response only closes the progress dialog and keeps the screen open with
                // no message.
                if (responseObject != null) {
                    responseJson = (JSONObject) responseObject;
                    try {
                        // getBoolean throws JSONException when Result is absent or not a boolean
                        // or "true"/"false" string, which lands in the catch and shows Load_Error.
                        // On true the screen finishes; on false the server's Message is shown, and
                        // optString yields an empty string when Message is missing.
                        if (responseJson.getBoolean("Result")) {
                            toast("创建成功");
                            finish();
                        } else {
                            toast(responseJson.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }
}
