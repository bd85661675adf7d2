/*
 * Shows a form for creating a reminder or, when started with an existing one, showing it read-only
 * with a delete option. onCreate only looks up and wires the views. The first onResume fills them
 * from the intent extras or from the current date and time, and builds the weekday, month-day and
 * type lists. Two shared listeners drive the rest: the pickers write into their text views, the
 * grids toggle flags in shared item maps, and the confirm button packs those flags into a repeat
 * code and sends method 2132. On success it sets the local alarm, returns a result and finishes;
 * delete sends iTXBZ=3 and removes the local alarm.
 */
package cn.lanroren.anyhealth.me.alarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.RepeatTypeAdapter;
import cn.lanroren.anyhealth.adapter.TXLBAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.AlarmSet;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增/查看叫醒信息
 */
public class AlarmAddActivity extends BaseActivity {

    /** 返回按钮 */
    private ImageView backButton;
    /** 标题 */
    private TextView titleText;
    /** 完成按钮 */
    private ImageView okButton;
    /** 叫醒内容 */
    private EditText contentEdit;
    /** 星期 */
    private GridView dayGrid;
    /** 叫醒类型 */
    private GridView typeGrid;
    /** 日期单选按钮 */
    private RadioGroup repeatTypeGroup;
    /** 一次性按钮 */
    private RadioButton oneRadio;
    /** 依星期按钮 */
    private RadioButton weekRadio;
    /** 依月份按钮 */
    private RadioButton monthRadio;
    /** 开始日期 */
    private TextView beginDateText;
    /** 开始时间 */
    private TextView beginTimeText;
    /** 删除叫醒按钮 */
    private Button deleteButton;
    /** 时间选择器 */
    private View pickerView;

    /** 叫醒类型 */
    private int alarmType;
    /** 叫醒Id */
    private int alarmId;
    /** 叫醒内容 */
    private String content;
    /** 原叫醒内容 */
    private String originalContent;
    /** 叫醒周期代码 */
    private String repeatCode = "O";
    /** 叫醒时间 */
    private String alarmTime;
    /** 是否编辑模式 */
    private Boolean isEditMode = false;

    /** 周设置列表 */
    private List<HashMap<String, String>> weekItems;
    /** 月设置列表 */
    private List<HashMap<String, String>> monthItems;
    /** 按周期显示集合 */
    private List<HashMap<String, String>> dayItems;
    /** 叫醒类型集合 */
    private List<HashMap<String, String>> typeItems;

    /** 叫醒类型适配器 */
    private TXLBAdapter txlbAdapter;
    /** 叫醒日期适配器 */
    private RepeatTypeAdapter repeatTypeAdapter;

    /** 周 */
    private String[] weekdayNames = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    /**
     * Only finds and wires views here. weekItems stays null until the first onResume, which uses
     * that null as its first-time flag, and the lists behind both grids start empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_alarmadd);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // Keeps the soft keyboard hidden when the screen opens, even though contentEdit can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        backButton = (ImageView) this.findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText = (TextView) this.findViewById(R.id.txtTitle);
        titleText.setText(R.string.Notification_Add);
        okButton = (ImageView) this.findViewById(R.id.imgOpe);
        okButton.setBackgroundResource(R.drawable.bg_selector_ok);
        okButton.setOnClickListener(clickListener);

        contentEdit = (EditText) this.findViewById(R.id.etTXNR);

        // The day grid's adapter reads dayItems. The radio listener later refills dayItems with
        // the same map objects held in weekItems or monthItems, so a toggle in the grid also
        // changes those lists.
        dayGrid = (SFGridView) this.findViewById(R.id.gvDay);
        dayItems = new ArrayList<HashMap<String, String>>();
        repeatTypeAdapter = new RepeatTypeAdapter(this, dayItems);
        dayGrid.setAdapter(repeatTypeAdapter);
        // Hidden at first because a one-time reminder has no days to pick; the radio listener
        // shows it for weekly or monthly repeats.
        dayGrid.setVisibility(View.GONE);
        dayGrid.setOnItemClickListener(itemClickListener);
        dayGrid.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除选中样式

        // The type grid reads typeItems, which loadTypeData fills with one item per reminder type,
        // each with its own check flag.
        typeGrid = (SFGridView) this.findViewById(R.id.gvType);
        typeItems = new ArrayList<HashMap<String, String>>();
        txlbAdapter = new TXLBAdapter(this, typeItems);
        typeGrid.setAdapter(txlbAdapter);
        typeGrid.setOnItemClickListener(itemClickListener);
        typeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除选中样式

        repeatTypeGroup = (RadioGroup) this.findViewById(R.id.rdoRepeatType);
        oneRadio = (RadioButton) this.findViewById(R.id.rb_one);
        weekRadio = (RadioButton) this.findViewById(R.id.rb_week);
        monthRadio = (RadioButton) this.findViewById(R.id.rb_month);
        // Each switch rewrites repeatCode as a bare letter. For week or month it copies references
        // to the stored maps into dayItems, not new maps, so flags set before a switch come back
        // on switching back. The listener also runs when repeatTypeGroup.check changes the
        // selection in onResume, which overwrites the code read from the intent with its letter.
        repeatTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_one) {
                    // Switching to one-time only hides the grid. The flags keep their values, but
                    // the save appends no digits to "O".
                    repeatCode = "O";
                    dayGrid.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_week) {
                    repeatCode = "W";
                    dayGrid.setVisibility(View.VISIBLE);
                    dayItems.clear();
                    // weekItems and monthItems are built by loadRepeatData during the first
                    // onResume, before any check call or user tap can reach this listener.
                    for (int i = 0; i < weekItems.size(); i++) {
                        dayItems.add(weekItems.get(i));
                    }
                    repeatTypeAdapter.notifyDataSetChanged();
                } else {
                    repeatCode = "M";
                    dayGrid.setVisibility(View.VISIBLE);
                    dayItems.clear();
                    for (int i = 0; i < monthItems.size(); i++) {
                        dayItems.add(monthItems.get(i));
                    }
                    repeatTypeAdapter.notifyDataSetChanged();
                }
            }

        });

        // Tapping the date or time text opens a wheel picker that writes the chosen value back
        // into that same text view.
        beginDateText = (TextView) this.findViewById(R.id.txtBeginDate);
        beginDateText.setOnClickListener(clickListener);

        beginTimeText = (TextView) this.findViewById(R.id.txtBeginTime);
        beginTimeText.setOnClickListener(clickListener);
        // The delete button gets its listener and becomes visible only when an existing reminder
        // is shown.
        deleteButton = (Button) findViewById(R.id.btnDelNotifi);

    }

    @Override
    protected void onResume() {
        // The form is built from the intent on the first resume only, so later resumes keep the
        // user's input. In add mode the date and time start at now.
        if (weekItems != null) {
            super.onResume();
            return;
        }
        Intent itt = getIntent();
        // A TXID extra means an existing reminder is shown. All extras are read as strings, and
        // TXID and TXLX must parse as integers or parseInt throws NumberFormatException.
        if (itt.hasExtra("TXID")) {
            titleText.setText(R.string.Notification_View);
            isEditMode = true;
            alarmId = Integer.parseInt(itt.getStringExtra("TXID"));
            alarmType = Integer.parseInt(itt.getStringExtra("TXLX"));
            content = itt.getStringExtra("TXNR");
            originalContent = content;
            // TXZQ is the stored repeat code, such as "O", "D", "W0111110" or "M" followed by 31
            // digits. It must be read before loadRepeatData, which decodes it into flags.
            repeatCode = itt.getStringExtra("TXZQ");
            alarmTime = itt.getStringExtra("TXSJ");
            contentEdit.setText(content);

            // loadRepeatData must run before the check calls below, because they fire the radio
            // listener, which copies weekItems or monthItems into dayItems and would fail on null
            // lists.
            loadRepeatData();
            if (repeatCode.equals("O")) {
                repeatTypeGroup.check(R.id.rb_one);
            } else if (repeatCode.indexOf("W") != -1 || repeatCode.indexOf("D") != -1) {
                repeatTypeGroup.check(R.id.rb_week);
                dayGrid.setVisibility(View.VISIBLE);
            } else if (repeatCode.indexOf("M") != -1) {
                repeatTypeGroup.check(R.id.rb_month);
                dayGrid.setVisibility(View.VISIBLE);
            }
            // alarmTime is expected in the form "yyyy-MM-dd HH:mm…". Characters 0 to 10 give the
            // date and 11 to 15 the hour and minute, so it must be at least 16 characters long.
            beginDateText.setText(alarmTime.substring(0, 11).trim());

            beginTimeText.setText(alarmTime.substring(11, 16).trim());

            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(clickListener);

            // Redraws the day grid with the maps the radio listener put into dayItems.
            repeatTypeAdapter.notifyDataSetChanged();

            // The view is read-only: the confirm button is hidden and the inputs are disabled,
            // leaving back and delete as the active actions.
            okButton.setVisibility(View.INVISIBLE);
            typeGrid.setEnabled(false);
            contentEdit.setEnabled(false);

            // Disabling a RadioGroup does not disable its child buttons, so each radio is disabled
            // as well.
            repeatTypeGroup.setEnabled(false);
            oneRadio.setEnabled(false);
            weekRadio.setEnabled(false);
            monthRadio.setEnabled(false);
            dayGrid.setEnabled(false);

            beginDateText.setEnabled(false);
            beginTimeText.setEnabled(false);

        } else {
            titleText.setText(R.string.Notification_Add);
            // A new reminder starts as one-time, so loadRepeatData sets every weekday and
            // month-day flag to 0.
            repeatCode = "O";
            loadRepeatData();
            repeatTypeGroup.check(R.id.rb_one);
            deleteButton.setVisibility(View.GONE);
            // Default type for a new reminder; loadTypeData marks the item whose key equals this
            // value.
            alarmType = 6;
            Calendar cal = Calendar.getInstance();

            // The date and time are written as yyyy-MM-dd and HH:mm, the same forms the pickers
            // parse and the save request sends.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            beginDateText.setText(sf.format(cal.getTime()));

            sf = new SimpleDateFormat("HH:mm");
            beginTimeText.setText(sf.format(cal.getTime()));
        }

        // Runs after alarmType is set in either branch, so the matching type item is marked as
        // checked.
        loadTypeData();
        super.onResume();
    }

    /** 按日期类型加载数据 */
    private void loadRepeatData() {

        // A weekly code is "W" plus one digit per day from Sunday to Saturday, in weekdayNames
        // order. For example, "W0100010" marks Monday and Friday. The code needs all seven digits
        // after its letter, or charAt throws StringIndexOutOfBoundsException.
        weekItems = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < 7; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("Key", weekdayNames[i]);
            // indexOf finds the letter anywhere in the code, not only at its start.
            if (repeatCode != null && repeatCode.indexOf("W") != -1) {
                item.put("Value", String.valueOf(repeatCode.charAt(i + 1)));
            } else if (repeatCode != null && repeatCode.indexOf("D") != -1) {
                item.put("Value", "1");
            } else {
                item.put("Value", "0");
            }
            weekItems.add(item);
        }

        // Keys are the two-digit day numbers "01" to "31". In a monthly code the M sits at index
        // 0, so digit i is day i. For example, "M1" followed by 30 zeros selects only day 01. A
        // monthly code must therefore be 32 characters long, and any other code leaves every month
        // flag at 0.
        monthItems = new ArrayList<HashMap<String, String>>();
        for (int i = 1; i <= 31; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("Key", String.format("%02d", i));

            if (repeatCode != null && repeatCode.indexOf("M") != -1) {
                item.put("Value", String.valueOf(repeatCode.charAt(i)));
            } else {
                item.put("Value", "0");
            }
            monthItems.add(item);
        }

    }

    /** 监听 */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back returns RESULT_OK with IsRefresh 0, where a successful save or delete returns
            // 1.
            if (view.getId() == R.id.imgBack) {
                Intent intent = new Intent(AlarmAddActivity.this, AlarmSettingActivity.class);
                intent.putExtra("IsRefresh", 0);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (view.getId() == R.id.txtBeginDate) {
                // The show method must run first: it inflates a fresh pickerView, which
                // showFragment then displays.
                showDatePicker();
                DialogUtil.showFragment(pickerView);

            } else if (view.getId() == R.id.txtBeginTime) {
                showTimePicker();
                DialogUtil.showFragment(pickerView);

            } else if (view.getId() == R.id.imgOpe) {
                // Empty content is rejected before the date check or any request.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    toast(R.string.Notification_Content_Empty);
                    return;
                }

                // The chosen date is compared with today's date formatted as yyyy-MM-dd. A
                // positive result from SFDateUtil.dateCompare blocks the save.
                long even = SFDateUtil.dateCompare(beginDateText.getText().toString(), SFDateUtil.getStringByFormat(
                        Calendar.getInstance().getTime(), "yyyy-MM-dd"));
                if (even > 0) {
                    toast(R.string.Notification_Alarm_Error);
                    return;
                }

                // repeatCode is reset to the bare letter of the checked radio button, so the digits
                // are appended here in grid order.
                int checkedId = repeatTypeGroup.getCheckedRadioButtonId();
                repeatCode = checkedId == R.id.rb_one ? "O" : checkedId == R.id.rb_week ? "W" : "M";
                // Week digits come from dayItems, which the radio listener filled with the week
                // maps in Sunday-to-Saturday order. For example, Monday and Wednesday checked
                // gives "W0101000".
                if (repeatCode.equals("W")) {
                    // 每周所有天都选中时按每天处理
                    boolean isAllChecked = true;
                    // weekItems holds the same maps that the grid toggles through dayItems, so
                    // this check sees the user's current choices.
                    for (int i = 0; i < weekItems.size(); i++) {
                        if (weekItems.get(i).get("Value").equals("0")) {
                            isAllChecked = false;
                            break;
                        }
                    }

                    if (isAllChecked) {
                        repeatCode = "D";
                    } else {
                        for (int i = 0; i < dayItems.size(); i++) {
                            repeatCode += dayItems.get(i).get("Value");
                        }
                    }
                } else if (repeatCode.equals("M")) {
                    // A monthly code is "M" plus 31 digits in day order, the same layout
                    // loadRepeatData decodes.
                    for (int i = 0; i < dayItems.size(); i++) {
                        repeatCode += dayItems.get(i).get("Value");
                    }
                }
                // Add and edit both send method 2132 with iTXBZ=1. The add request carries no
                // iTXID and takes the new id from the reply's Value.
                if (!isEditMode) {
                    DialogUtil.showProgressDialog(AlarmAddActivity.this, R.drawable.progress_circular,
                            getResources().getString(R.string.Saving));
                    // Only the free text goes through Uri.encode. The start is the date and time
                    // joined by a single space, without seconds.
                    SFAccessQueue.getInstance().setOnTextCall("2132",
                            AlarmAddActivity.this,
                            "method=2132&guid=" + getGUID() + "&iTXLX=" + alarmType + "&iTXBZ=1&sTXNR="
                                    + Uri.encode(contentEdit.getText().toString()) + "&sTXZQ=" + repeatCode + "&dtTXSJ="
                                    + beginDateText.getText().toString().trim()
                                    + " "
                                    + beginTimeText.getText().toString().trim(), null, true, true,
                            new SFResonseListener() {
                                @Override
                                protected void onSuccess(Object obj) {
                                    DialogUtil.removeDialog(AlarmAddActivity.this);
                                    // A null reply or a missing Result key shows Save_Error;
                                    // Result false shows the server's Message instead.
                                    if (obj != null) {
                                        JSONObject result = (JSONObject) obj;
                                        try {
                                            boolean resu = result.getBoolean("Result");
                                            // The local alarm gets the id returned in Value, and
                                            // its start time has ":00" appended for seconds.
                                            if (resu) {
                                                // 设置本地叫醒
                                                AlarmSet.SetAlarm(AlarmAddActivity.this, result.getInt("Value"), alarmType, contentEdit.getText().toString(), repeatCode, beginDateText
                                                        .getText().toString().trim()
                                                        + " "
                                                        + beginTimeText.getText().toString().trim() + ":00");

                                                // IsRefresh 1 tells the calling screen that
                                                // something was saved, as opposed to the 0 sent by
                                                // back.
                                                Intent intent = new Intent(AlarmAddActivity.this, AlarmSettingActivity.class);
                                                intent.putExtra("IsRefresh", 1);
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                            } else {
                                                toast(result.getString("Message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            toast(R.string.Save_Error);
                                        }
                                    } else {
                                        toast(R.string.Save_Error);
                                    }
                                }

                                @Override
                                protected void onFailure(String message) {
                                    // The progress dialog is removed on failure too, before the
                                    // error text is shown.
                                    DialogUtil.removeDialog(AlarmAddActivity.this);
                                    toast(message);
                                }
                            });
                } else {
                    DialogUtil.showProgressDialog(AlarmAddActivity.this, R.drawable.progress_circular,
                            getResources().getString(R.string.Saving));
                    // The edit request adds iTXID, and the same alarmId is passed to
                    // AlarmSet.SetAlarm, because the reply supplies no new id here.
                    SFAccessQueue.getInstance().setOnTextCall("2132",
                            AlarmAddActivity.this,
                            "method=2132&guid=" + getGUID() + "&iTXID=" + alarmId + "&iTXLX=" + alarmType
                                    + "&iTXBZ=1&sTXNR=" + Uri.encode(contentEdit.getText().toString()) + "&sTXZQ=" + repeatCode
                                    + "&dtTXSJ=" + beginDateText.getText().toString().trim()
                                    + " "
                                    + beginTimeText.getText().toString().trim(), null, true, true,
                            new SFResonseListener() {
                                @Override
                                protected void onSuccess(Object obj) {
                                    DialogUtil.removeDialog(AlarmAddActivity.this);
                                    if (obj != null) {
                                        JSONObject result = (JSONObject) obj;
                                        try {
                                            boolean resu = result.getBoolean("Result");
                                            if (resu) {
                                                // 设置本地叫醒
                                                AlarmSet.SetAlarm(AlarmAddActivity.this, alarmId, alarmType, contentEdit.getText().toString(), repeatCode, beginDateText
                                                        .getText().toString().trim()
                                                        + " "
                                                        + beginTimeText.getText().toString().trim() + ":00");

                                                Intent intent = new Intent(AlarmAddActivity.this, AlarmSettingActivity.class);
                                                intent.putExtra("IsRefresh", 1);
                                                setResult(Activity.RESULT_OK, intent);

                                                finish();
                                            } else {
                                                toast(result.getString("Message"));
                                            }
                                        } catch (JSONException e) {
                                            toast(R.string.Save_Error);
                                        }
                                    } else {
                                        toast(R.string.Save_Error);
                                    }
                                }

                                @Override
                                protected void onFailure(String message) {
                                    DialogUtil.removeDialog(AlarmAddActivity.this);
                                    toast(message);
                                }
                            });
                }
            } else if (view.getId() == R.id.btnDelNotifi) {
                // Deletion asks for confirmation first, and only the positive button sends a
                // request.
                DialogUtil.showAlertDialog(AlarmAddActivity.this, R.mipmap.ic_launcher,
                        getResources().getString(R.string.app_name), getResources().getString(R.string.Delete_Confirm),
                        new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {

                                DialogUtil.showProgressDialog(AlarmAddActivity.this, R.drawable.progress_circular,
                                        getResources().getString(R.string.Deleting));
                                // A delete sends only the id with iTXBZ=3: no content, type,
                                // repeat code or time.
                                SFAccessQueue.getInstance().setOnTextCall("2132",
                                        AlarmAddActivity.this,
                                        "method=2132&guid=" + getGUID() + "&iTXID=" + alarmId + "&iTXBZ=3",
                                        null, true, true, new SFResonseListener() {
                                            @Override
                                            protected void onSuccess(Object obj) {
                                                DialogUtil.removeDialog(AlarmAddActivity.this);
                                                if (obj != null) {
                                                    JSONObject result = (JSONObject) obj;
                                                    try {
                                                        boolean resu = result.getBoolean("Result");
                                                        // The local alarm is found by
                                                        // SFStringUtil.GetHashCode of the id followed by the
                                                        // content. For example, id 12 and content "Walk"
                                                        // give "12Walk". content is the value read from the
                                                        // intent, not the text field.
                                                        if (resu) {
                                                            // 移除本地叫醒
                                                            AlarmSet.RemoveAlarm(AlarmAddActivity.this, SFStringUtil.GetHashCode(alarmId + content));
                                                            Intent intent = new Intent(AlarmAddActivity.this,
                                                                    AlarmSettingActivity.class);
                                                            intent.putExtra("IsRefresh", 1);
                                                            setResult(Activity.RESULT_OK, intent);
                                                            finish();

                                                        } else {
                                                            toast(result.getString("Message"));
                                                        }
                                                    } catch (JSONException e) {
                                                        toast(R.string.Delete_Error);
                                                    }
                                                } else {
                                                    toast(R.string.Delete_Error);
                                                }
                                            }

                                            @Override
                                            protected void onFailure(String message) {
                                                DialogUtil.removeDialog(AlarmAddActivity.this);
                                                toast(message);
                                            }
                                        });
                            }

                            // Cancelling only closes the dialog; nothing is sent or changed.
                            @Override
                            public void onNegativeClick() {

                            }
                        });

            }
        }
    };

    /**
     * Builds one item per entry of two parallel resource arrays: the integer key and its label.
     * values needs at least as many entries as keys. The list is cleared first so a repeat call
     * does not duplicate items. Only items whose key equals alarmType get Check "1", so no item is
     * marked if none matches.
     */
    private void loadTypeData() {
        typeItems.clear();
        String[] values = this.getResources().getStringArray(R.array.notification_type);
        int[] keys = this.getResources().getIntArray(R.array.notification_type_val);

        for (int i = 0; i < keys.length; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("Key", String.valueOf(keys[i]));
            item.put("Value", values[i]);
            if (alarmType == keys[i]) {
                item.put("Check", "1");
            } else {
                item.put("Check", "0");
            }
            typeItems.add(item);
        }
    }

    /** 日期选择器 */
    private void showDatePicker() {
        // Starts the wheels at the date already in beginDateText, split on '-' into year, month
        // and day, or at today when the text is empty. Calendar months count from 0, so adding 1
        // gives both sources a 1-based month.
        Calendar c = Calendar.getInstance();
        int y = 0;
        int m = 0;
        int d = 0;
        if (TextUtils.isEmpty(beginDateText.getText())) {
            y = c.get(Calendar.YEAR);
            m = c.get(Calendar.MONTH) + 1;
            d = c.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] str = beginDateText.getText().toString().split("-");
            y = Integer.parseInt(str[0]);
            m = Integer.parseInt(str[1]);
            d = Integer.parseInt(str[2]);
        }

        // A new picker layout is inflated on every call and kept in pickerView for the click
        // listener to show.
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);
        WheelView yy = (WheelView) pickerView.findViewById(R.id.wheelDateYear);
        WheelView mm = (WheelView) pickerView.findViewById(R.id.wheelDateMonth);
        WheelView dd = (WheelView) pickerView.findViewById(R.id.wheelDateDay);
        dd.setValueTextColor(0xFF03A86D);
        mm.setValueTextColor(0xFF03A86D);
        yy.setValueTextColor(0xFF03A86D);
        Button ok = (Button) pickerView.findViewById(R.id.btnOK);
        Button cancle = (Button) pickerView.findViewById(R.id.btnCancel);
        // WheelUtil receives the text view to write the chosen date into, and a first year ten
        // years before the current one.
        WheelUtil.initWheelDatePicker(this, beginDateText, 18, R.drawable.wheel_select_line, yy, mm, dd, ok, cancle, y,
                m, d, c.get(Calendar.YEAR) - 10, 20, false);

    }

    /** 时间选择器 */
    private void showTimePicker() {
        // Starts at the time in beginTimeText, split on ':' into hour and minute, or at the
        // current clock reading when the text is empty.
        Calendar c = Calendar.getInstance();
        int h = 0;
        int m = 0;
        if (TextUtils.isEmpty(beginTimeText.getText())) {
            h = c.get(Calendar.HOUR);
            m = c.get(Calendar.MINUTE);
        } else {
            String[] times = beginTimeText.getText().toString().trim().split(":");
            h = Integer.parseInt(times[0]);
            m = Integer.parseInt(times[1]);
        }

        // As with the date picker, each call replaces pickerView with a newly inflated layout.
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_time, null);
        WheelView hh = (WheelView) pickerView.findViewById(R.id.wheelHour);
        WheelView mi = (WheelView) pickerView.findViewById(R.id.wheelMinitue);
        hh.setValueTextColor(0xFF03A86D);
        mi.setValueTextColor(0xFF03A86D);
        Button ok = (Button) pickerView.findViewById(R.id.btnOK);
        Button cancle = (Button) pickerView.findViewById(R.id.btnCancel);
        // The chosen hour and minute are written back into beginTimeText.
        WheelUtil.initWheelTimePicker2(this, beginTimeText, 18, R.drawable.wheel_select_line, hh, mi, ok, cancle, h, m,
                false);
    }

    /** 叫醒类型和日期监听 */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both grids share this listener, and the clicked row's view id tells them apart. This
            // toggles one day flag in place; because the map is shared with weekItems or
            // monthItems, the change is kept there and read again on save.
            if (view.getId() == R.id.lineRepeatType) {
                if (dayItems.get(position).get("Value").equals("1"))
                    dayItems.get(position).put("Value", "0");
                else
                    dayItems.get(position).put("Value", "1");
                // Invalidating the data set makes the grid redraw every cell with the new flag.
                repeatTypeAdapter.notifyDataSetInvalidated();
            } else if (view.getId() == R.id.lineTXLB) {
                // Single choice: every type is cleared first, then the tapped one is marked and
                // its Key parsed into alarmType, which the save request sends as iTXLX.
                for (int i = 0; i < typeItems.size(); i++) {
                    typeItems.get(i).put("Check", "0");
                }
                alarmType = Integer.parseInt(typeItems.get(position).get("Key"));
                typeItems.get(position).put("Check", "1");
                txlbAdapter.notifyDataSetInvalidated();
            }
        }
    };

}
