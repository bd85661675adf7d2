/*
 * Shows a swipeable month calendar of sign-in days, and a tap on a day either starts a sign-in,
 * offers a limited make-up sign-in for yesterday, or shows a refusal toast. The static monthOffset
 * counts months away from today. Each switch, by fling or arrow button, inflates a new grid,
 * shifts the offset, swaps the grid into the flipper and requests method 3251 for that month's
 * first and last date. The response refills the shared signedDays list and makeupCount, then
 * rebuilds the adapter. canSwitch is cleared before each switch and set again when the request
 * ends, so a new switch waits for the previous load.
 */
package cn.lanroren.anyhealth.me.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.CalendarAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.SpecialCalendar;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.SFViewFlipper;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDKFAActivity extends BaseActivity implements View.OnClickListener {

    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView backButton;
    private TextView titleView;
    private TextView contentView;
    private TextView monthText;
    private GridView calendarGrid;
    private GestureDetector gestureDetector = null;
    private CalendarAdapter calendarAdapter = null;
    private List<String> signedDays;
    private View calendarView;
    private SFViewFlipper flipper = null;
    /**
     * Static, so every instance of this screen shares the month position; no code here changes
     * yearOffset, so it stays 0.
     */
    private static int yearOffset = 0;
    /**
     * Months between today's month and the shown page: 0 is the current month and -1 the previous
     * one; onResume resets it to 0.
     */
    private static int monthOffset = 0;
    private int todayYear = 0;
    private int todayMonth = 0;
    private int todayDay = 0;
    /**
     * Make-up sign-ins used, taken from the BJDKCount field of the 3251 response; it is 0 until
     * the first response arrives.
     */
    private int makeupCount;
    private String currentDateText = "";
    /**
     * The make-up dialog's positive button reads this field when it is pressed and sends it as the
     * cday extra.
     */
    private int selectedDay;
    private int pendingOffset = 0;
    /**
     * False while a switch's 3251 request is pending; every outcome in getUrlData sets it back to
     * true.
     */
    private boolean canSwitch = true;


    public MyDKFAActivity() {
        Date date = new Date();
        currentDateText = new SimpleDateFormat("yyyy-MM-dd").format(date);
        todayYear = Integer.parseInt(currentDateText.split("-")[0]);
        todayMonth = Integer.parseInt(currentDateText.split("-")[1]);
        todayDay = Integer.parseInt(currentDateText.split("-")[2]);
    }

    /**
     * The new grid first gets an adapter over the just-cleared signedDays, so it renders unmarked
     * until the 3251 response rebuilds the adapter. The adapter has to exist before
     * addTextToTopTextView, because that method reads the adapter's shown year and month.
     */
    private void showNextMonth(final int pendingOffset) {
        initCalendarView();
        monthOffset++;
        if (!signedDays.isEmpty()) {
            signedDays.clear();
        }
        calendarAdapter = new CalendarAdapter(this, getResources(), monthOffset, yearOffset, todayYear, todayMonth, todayDay, signedDays);
        calendarGrid.setAdapter(calendarAdapter);
        addTextToTopTextView(monthText);
        final int offset = pendingOffset + 1;
        // Adding the new grid, flipping to it and then removing index 0 leaves only the new page
        // in the flipper.
        flipper.addView(calendarView);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);
        // The comma-joined range from mMonthDays splits into dtKSRQ (first day) and dtJSRQ (last
        // day).
        String dates = mMonthDays(monthOffset, yearOffset, todayYear, todayMonth, todayDay);
        String params = "guid=" + getGUID() + "&method=3251&dtKSRQ=" + dates.split(",")[0] + "&dtJSRQ=" + dates.split(",")[1];
        getUrlData("3251", params);
    }

    private void showPrevMonth(final int pendingOffset) {
        initCalendarView();
        monthOffset--;
        if (!signedDays.isEmpty()) {
            signedDays.clear();
        }
        calendarAdapter = new CalendarAdapter(this, getResources(), monthOffset, yearOffset, todayYear, todayMonth, todayDay, signedDays);
        calendarGrid.setAdapter(calendarAdapter);
        final int offset = pendingOffset + 1;
        addTextToTopTextView(monthText);
        flipper.addView(calendarView);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        flipper.showPrevious();
        flipper.removeViewAt(0);
        String dates = mMonthDays(monthOffset, yearOffset, todayYear, todayMonth, todayDay);
        String params = "guid=" + getGUID() + "&method=3251&dtKSRQ=" + dates.split(",")[0] + "&dtJSRQ=" + dates.split(",")[1];
        getUrlData("3251", params);
    }

    private void initViews() {
        monthText = (TextView) findViewById(R.id.currentMonth);
        prevButton = (ImageView) findViewById(R.id.prevMonth);
        nextButton = (ImageView) findViewById(R.id.nextMonth);
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleView = (TextView) findViewById(R.id.txtTitle);
        contentView = (TextView) findViewById(R.id.txtContent);
        flipper = (SFViewFlipper) findViewById(R.id.flipper);
        prevButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        contentView.setOnClickListener(this);
        titleView.setText(R.string.Sign);
        contentView.setText(R.string.Sign_Record);
    }

    private void initData() {
        signedDays = new ArrayList<String>();
        gestureDetector = new GestureDetector(this, new GestureListener());
    }

    /**
     * Each call inflates a fresh page, and calendarGrid points at it from then on. Touches are fed
     * to gestureDetector for flings, so this must run after initData.
     */
    private void initCalendarView() {
        calendarView = LayoutInflater.from(this).inflate(R.layout.calendar_gridview, null);
        calendarGrid = (GridView) calendarView.findViewById(R.id.gv_calendar);
        calendarGrid.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int startPosition = calendarAdapter.getStartPositon();
                int endPosition = calendarAdapter.getEndPosition();
                // Taps count only when position lies between startPosition - 7 and endPosition - 7
                // inclusive; with start 10 and end 40, positions 3 to 33 pass.
                if (startPosition <= position + 7 && position <= endPosition - 7) {
                    selectedDay = Integer.parseInt(parent.getItemAtPosition(position).toString());
                    // 已打卡的日期（今天除外）不再处理
                    for (int i = 0; i < signedDays.size(); i++) {
                        // Each entry needs a numeric third dash-separated part; only that day
                        // number is compared, and the list comes from a request for the shown
                        // month.
                        int cday = Integer.parseInt(signedDays.get(i).split("-")[2].toString());
                        if (selectedDay == cday && todayDay != cday) {
                            return;
                        }
                    }
                    // Only the current-month page allows signing. Today opens the sign-in screen
                    // even when it is already signed. Yesterday in an earlier month falls under
                    // monthOffset < 0 and is refused.
                    if (monthOffset == 0) {
                        if (todayDay == selectedDay) {
                            gotoActivity(MyDKFAXCActivity.class);
                        } else if (todayDay == selectedDay + 1) {
                            // Remaining chances are 3 - makeupCount: 0 used gives 3, 2 used gives
                            // 1, and 3 or more reaches the toast below.
                            if (makeupCount < 3) {
                                int times = 0;
                                switch (makeupCount) {
                                    case 0:
                                        times = 3;
                                        break;
                                    case 1:
                                        times = 2;
                                        break;
                                    case 2:
                                        times = 1;
                                        break;
                                }
                                DialogUtil.showAlertDialog(MyDKFAActivity.this, R.mipmap.ic_launcher, "提示", "您本月还有" + times + "次补打卡的机会，是否使用?", false, true, true, "打卡", "取消", new AlertDialogFragment.DialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Only this make-up path sets the extras isSign = true and
                                        // cday; a tap on today opens the screen without them.
                                        Intent intent = new Intent(MyDKFAActivity.this, MyDKFAXCActivity.class);
                                        intent.putExtra("isSign", true);
                                        intent.putExtra("cday", selectedDay);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        DialogUtil.removeDialog(MyDKFAActivity.this);
                                    }
                                });
                            } else {
                                toast("您本月补打卡机会已经用完!");
                                return;
                            }
                        } else if (todayDay > selectedDay) {
                            toast("仅允许对前一天进行补打卡!");
                            return;
                        } else if (todayDay < selectedDay) {
                            toast("不能提前打卡哦!");
                            return;
                        }
                    } else if (monthOffset > 0) {
                        toast("不能提前打卡哦!");
                    } else if (monthOffset < 0) {
                        toast("仅允许对前一天进行补打卡!");
                    }
                }
            }
        });
    }

    /**
     * A fling counts only past 120 px of horizontal travel. For example, down at x = 400 and up at
     * x = 250 gives 150 > 120, so the next month shows; a rightward fling shows the previous
     * month. While a switch is pending it returns false and leaves the event unconsumed.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() > 120) {
                if (canSwitch) {
                    canSwitch = false;
                    showNextMonth(pendingOffset);
                } else
                    return false;
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                if (canSwitch) {
                    canSwitch = false;
                    showPrevMonth(pendingOffset);
                } else
                    return false;
                return true;
            }
            return false;
        }
    }


    /**
     * Builds the header as year, 年, month, 月 and a tab, all from the current calendarAdapter, so
     * callers install the new adapter first.
     */
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        textDate.append(calendarAdapter.getShowYear()).append("年").append(calendarAdapter.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
    }


    /**
     * Pads a one-character string with a leading zero, so "7" becomes "07" and "12" is returned
     * unchanged.
     */
    public String getChangeDate(String date) {
        if (date.length() == 1) {
            return "0" + date;
        }
        return date;
    }


    /**
     * On Result true, signedDays is refilled from the Value array, makeupCount is read from
     * BJDKCount, and a new adapter goes onto calendarGrid, which is by then the newest page. The
     * refused, parse-error and failure branches each restore canSwitch and show a toast.
     */
    public void getUrlData(String method, String params) {
        SFAccessQueue.getInstance().setOnTextCall(method, this, params, null, true, true, new SFResonseListener() {
            protected void onSuccess(Object response) {
                try {
                    JSONObject mJSONObject = (JSONObject) response;
                    if (mJSONObject.getBoolean("Result")) {
                        canSwitch = true;
                        if (!signedDays.isEmpty()) {
                            signedDays.clear();
                        }
                        makeupCount = mJSONObject.getInt("BJDKCount");
                        JSONArray signDay = mJSONObject.optJSONArray("Value");
                        if (signDay.length() != 0) {
                            for (int i = 0; i < signDay.length(); i++) {
                                signedDays.add(signDay.get(i).toString());
                            }
                        }
                        calendarAdapter = new CalendarAdapter(MyDKFAActivity.this, getResources(), monthOffset, yearOffset, todayYear, todayMonth, todayDay, signedDays);
                        calendarGrid.setAdapter(calendarAdapter);
                        addTextToTopTextView(monthText);
                    } else {
                        canSwitch = true;
                        toast(mJSONObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    canSwitch = true;
                    toast(e.getMessage());
                }
            }

            protected void onFailure(String error) {
                canSwitch = true;
                toast(error);
            }
        });
    }

    // 返回所显示月份的首日和末日，格式为 "yyyy-MM-01,yyyy-MM-dd"
    public String mMonthDays(int monthOffset, int yearOffset, int todayYear, int todayMonth, int todayDay) {
        // The start is always day 01 and the end day comes from SpecialCalendar; both use the
        // zero-padded month, and callers split on the comma.
        StringBuilder reDates = new StringBuilder();
        int showYear = todayYear + yearOffset;
        int jumpone = todayMonth + monthOffset;
        int jumptwo;
        int jumpthree;
        if (jumpone > 0) {
            // A positive multiple of 12 means December: todayMonth 5 plus offset 7 gives 12, which
            // is December of todayYear, and 24 gives December of todayYear + 1. Other values such
            // as 14 give month 2 of todayYear + 1.
            if ((jumpone % 12) == 0) {
                showYear = (jumpone / 12) + todayYear - 1;
                jumptwo = 12;
            } else {
                jumptwo = jumpone % 12;
                showYear = jumpone / 12 + todayYear;
            }
        } else {
            // Java's truncating division and remainder handle jumpone <= 0. With todayMonth 3 and
            // offset -5, jumpone is -2, -2 / 12 is 0 and the year is todayYear - 1; -2 % 12 + 12
            // gives 10. A value of -12 gives December of todayYear - 2.
            int jumpone2 = jumpone;
            showYear = todayYear - 1 + (jumpone2 / 12);
            jumptwo = (jumpone % 12) + 12;
        }
        SpecialCalendar sc = new SpecialCalendar();
        jumpthree = sc.getDaysOfMonth(sc.isLeapYear(showYear), jumptwo);
        reDates.append(showYear).append("-");
        reDates.append(getChangeDate(String.valueOf(jumptwo))).append("-");
        reDates.append("01").append(",");
        reDates.append(showYear).append("-");
        reDates.append(getChangeDate(String.valueOf(jumptwo))).append("-");
        reDates.append(jumpthree);
        return reDates.toString();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevMonth:
                if (canSwitch) {
                    canSwitch = false;
                    showPrevMonth(pendingOffset);
                }
                break;
            case R.id.nextMonth:
                if (canSwitch) {
                    canSwitch = false;
                    showNextMonth(pendingOffset);
                }
                break;
            case R.id.txtContent:
                gotoActivity(MyDKFAInfoActivity.class);
                break;
            case R.id.imgBack:
                finish();
                break;
            default:
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);//设置当前主题
        setContentView(R.layout.activity_mydkfa);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        initData();
    }

    /**
     * Runs after onCreate and on every return to this screen. It resets to the current month,
     * empties the flipper, installs one fresh page and refetches; signedDays is passed as it
     * stands until the response refills it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        monthOffset = 0;
        flipper.removeAllViews();
        calendarAdapter = new CalendarAdapter(this, getResources(), monthOffset, yearOffset, todayYear, todayMonth, todayDay, signedDays);
        initCalendarView();
        calendarGrid.setAdapter(calendarAdapter);
        flipper.addView(calendarView, 0);
        addTextToTopTextView(monthText);
        String reDates = mMonthDays(monthOffset, yearOffset, todayYear, todayMonth, todayDay);
        String params = "guid=" + getGUID() + "&method=3251&dtKSRQ=" + reDates.split(",")[0] + "&dtJSRQ=" + reDates.split(",")[1];
        getUrlData("3251", params);
    }

}
