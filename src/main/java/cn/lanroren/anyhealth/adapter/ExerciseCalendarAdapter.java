/*
 * Builds the day grid for one month of an exercise sign-in calendar and draws each cell. The full
 * constructor first reads today's date and turns the signed-in date strings into day numbers. It
 * then turns the month offset into a year and month and calls getCalendar. getCalendar asks
 * SpecialCalendar for the month's length and starting weekday, and getWeek fills dateStrings with
 * blanks and yyyy-MM-dd keys. getView reads dateStrings, the signed days and leadingBlanks to draw
 * each cell's number, its signed marker or its today marker.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.util.LunarCalendar;
import cn.lanroren.anyhealth.util.SpecialCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 运动日历适配器
 *
 */
public class ExerciseCalendarAdapter extends BaseAdapter {
    private static final String TAG = "DAY";
    private boolean isLeapYear = false; // 是否为闰年
    private int daysInMonth = 0; // 某月的天数
    private int firstWeekday = 0; // 某月第一天为星期几
    private int daysInPrevMonth = 0; // 上个月的天数
    /**
     * Only its length, 42 (six rows of seven), is used, as the bound on the cells getWeek walks.
     */
    private String[] dateCells = new String[42]; // 存储数字的数组
    /**
     * One entry per grid cell: "" for blank cells before day 1 and for padding, "yyyy-MM-dd" for
     * days of the month; its size is the adapter's count.
     */
    private List<String> dateStrings = new ArrayList<String>(); // 一个月的天字符串集合
    /**
     * Day-of-month strings taken from the signed dates in the constructor; getView parses them as
     * integers.
     */
    private List<String> currYeardays = new ArrayList<String>(); // 已签到的日期
    private Context context;
    private SpecialCalendar specialCalendar = null;
    private LunarCalendar lunarCalendar = null;
    private Resources resources = null;
    private Drawable drawable = null;
    /**
     * Month has no leading zero but day always has two digits, so the today fields differ in
     * padding: month 3 gives "3", day 5 gives "05".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd");
    private int todayPosition = -1;
    private int[] dayMarks = null; // 标记
    private String showYear = ""; // 用于在头部显示的年份
    private String showMonth = ""; // 用于在头部显示的月份
    private String animalsYear = "";
    private String leapMonth = ""; // 闰哪一个月
    private String cyclical = ""; // 天干地支
    // 系统当前的年月日
    private String todayDate;
    private String todayYear;
    private String todayMonth;
    private String todayDay;
    /**
     * Number of blank cells before day 1; getView subtracts it from a position to get that cell's
     * day number.
     */
    private int leadingBlanks = 0;
    private String yearString; // 当前年字符串
    private String monthString; // 当前月字符串
    private String dayString; // 日字符串
    

    /**
     * Today's year, month and day are captured once, at construction, and never refreshed.
     */
    public ExerciseCalendarAdapter() {
        todayDate = dateFormat.format(new Date());
        todayYear = todayDate.split("-")[0];
        todayMonth = todayDate.split("-")[1];
        todayDay = todayDate.split("-")[2];
    }

    /**
     * jumpMonth is an offset from month_c and may be negative; day_c is only stored. Each
     * signedDays entry needs at least two hyphens, or the split index throws.
     */
    public ExerciseCalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c, List<String> signedDays) {
        this();
        this.context = context;
        specialCalendar = new SpecialCalendar();
        lunarCalendar = new LunarCalendar();
        this.resources = rs;
        // 取出已签到日期中的日
        for (int i = 0; i < signedDays.size(); i++) {
            String qdResult = signedDays.get(i);
            // Keeps the text after the second hyphen, cut at the first double quote if any, so a
            // "yyyy-MM-07" entry yields "07".
            qdResult = qdResult.split("-")[2].toString().split("\"")[0];
            currYeardays.add(qdResult);
        }
        int stepYear = year_c + jumpYear;
        int stepMonth = month_c + jumpMonth;
        if (stepMonth > 0) {
            // 月份为正，换算成年和月
            if (stepMonth % 12 == 0) {
                stepYear = year_c + stepMonth / 12 - 1;
                stepMonth = 12;
            } else {
                stepYear = year_c + stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            // 月份不为正，向上一年借位
            stepYear = year_c - 1 + stepMonth / 12;
            // Integer division truncates toward zero, so 0 gives December of year_c-1, -1 gives
            // November of year_c-1 and -12 gives December of year_c-2.
            stepMonth = stepMonth % 12 + 12;
        }
        yearString = String.valueOf(stepYear);
        monthString = String.valueOf(stepMonth);
        dayString = String.valueOf(day_c);
        getCalendar(Integer.parseInt(yearString), Integer.parseInt(monthString));
        int len = dateStrings.size();
        // Counts the "" entries before the first date key, which are the blank cells getWeek
        // placed before day 1.
        for (int i = 0; i < len; i++) {
            if (!TextUtils.isEmpty(dateStrings.get(i))) {
                break;
            } else {
                leadingBlanks++;
            }
        }
    }

    // 得到某年的某月的天数且这月的第一天是星期几
    public void getCalendar(int year, int month) {
        isLeapYear = specialCalendar.isLeapYear(year); // 是否为闰年
        daysInMonth = specialCalendar.getDaysOfMonth(isLeapYear, month); // 某月的总天数
        firstWeekday = specialCalendar.getWeekdayOfMonth(year, month); // 某月第一天为星期几
        daysInPrevMonth = specialCalendar.getDaysOfMonth(isLeapYear, month - 1); // 上一个月的总天数
        Log.d(TAG, isLeapYear + " ======  " + daysInMonth + "  ============  " + firstWeekday + "  =========   " + daysInPrevMonth);
        getWeek(year, month);
    }

    // 将一个月中的每一天的日期字符串添加入集合dateStrings中
    private void getWeek(int year, int month) {
        for (int i = 0; i < dateCells.length; i++) {
            if (i < firstWeekday) {
                // 前一个月
                dateStrings.add("");
            } else if (i < daysInMonth + firstWeekday) {
                // 本月
                String day = String.valueOf(i - firstWeekday + 1); // 得到的日期
                // Pads the monthString field in place on the first day, so every key and later
                // read of it uses two digits.
                if (monthString.length() == 1) {
                    monthString = "0" + monthString;
                }
                String dateDayStr = String.valueOf(i - firstWeekday + 1);
                if (dateDayStr.length() == 1) {
                    dateDayStr = "0" + dateDayStr;
                }
                String dateKey = yearString + "-" + monthString + "-" + dateDayStr;
                dateStrings.add(dateKey);
                if (todayYear.equals(String.valueOf(year)) && todayMonth.equals(String.valueOf(month)) && todayDay.equals(day)) {
                    todayPosition = i;
                }
                // Header year, month and lunar leap month are rewritten with the same values for
                // each day; a leapMonth of 0 becomes "".
                setShowYear(String.valueOf(year));
                setShowMonth(String.valueOf(month));
                String leapMonthText = (lunarCalendar.leapMonth == 0) ? "" : String.valueOf(lunarCalendar.leapMonth);
                setLeapMonth(leapMonthText);
            }
        }
        // 补全
        if (dateStrings.size() <= 35) {
            int surplusSize = dateStrings.size();
            for (int i = surplusSize; i < 35; i++) {
                dateStrings.add("");
            }
        } else {
            int surplusSize = dateStrings.size();
            for (int i = surplusSize; i < 42; i++) {
                dateStrings.add("");
            }
        }
    }

    @Override
    public int getCount() {
        return dateStrings.size();
    }

    @Override
    public Object getItem(int position) {
        return dateStrings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_deit_calendar, null);
        }
        TextView dateTextView = (TextView) convertView.findViewById(R.id.tvtext);
        // The original text colours are stored in the tag on first use and restored on every bind,
        // so a recycled view that showed today's white text goes back to normal.
        if (dateTextView.getTag() == null) {
            dateTextView.setTag(dateTextView.getTextColors());
        }
        dateTextView.setTextColor((ColorStateList) dateTextView.getTag());

        ImageView hadDateImg = (ImageView) convertView.findViewById(R.id.imgView);
        ImageView imgDateViewV7 = (ImageView) convertView.findViewById(R.id.imgDateView);
        // Both markers start hidden because the view may be recycled from a cell that showed one.
        hadDateImg.setVisibility(View.GONE);
        imgDateViewV7.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(dateStrings.get(position))) {
            //Day of month
            int d = Integer.valueOf(dateStrings.get(position).split("-")[2].toString());
            dateTextView.setText(d + "");
        } else {
            dateTextView.setText("");
        }

        // position - leadingBlanks + 1 is this cell's day number: with 3 blanks, position 9 is day
        // 7.
        for (int i = 0; i < currYeardays.size(); i++) {
            int day = Integer.valueOf(currYeardays.get(i));
            if (day == position - leadingBlanks + 1) {
                hadDateImg.setVisibility(View.VISIBLE);
            }
        }
        // Today's cell also needs the shown month and year to match; it then gets white text and
        // the today marker in place of any signed marker.
        if (Integer.valueOf(todayDay) == position - leadingBlanks + 1) {
            if (Integer.valueOf(todayMonth).intValue() == Integer.valueOf(monthString).intValue() && Integer.valueOf(todayYear).intValue() == Integer.valueOf(yearString).intValue()) {
                dateTextView.setTextColor(Color.WHITE);
                hadDateImg.setVisibility(View.GONE);
                imgDateViewV7.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    public String getAnimalsYear() {
        return animalsYear;
    }

    public void setAnimalsYear(String animalsYear) {
        this.animalsYear = animalsYear;
    }

    public String getLeapMonth() {
        return leapMonth;
    }

    public void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }

    public String getCyclical() {
        return cyclical;
    }

    public void setCyclical(String cyclical) {
        this.cyclical = cyclical;
    }

    public String getShowYear() {
        return showYear;
    }

    public void setShowYear(String showYear) {
        this.showYear = showYear;
    }

    /**
     * Pads a one-digit month and keeps the padded value for later reads.
     */
    public String getShowMonth() {
        if (showMonth.length() == 1) {
            showMonth = "0" + showMonth;
        }
        return showMonth;
    }

    public void setShowMonth(String showMonth) {
        this.showMonth = showMonth;
    }

    /**
     * Index of the month's last day plus seven: firstWeekday 2 with 30 days gives 38, and
     * getStartPositon gives 9.
     */
    public int getEndPosition() {
        return (firstWeekday + daysInMonth + 7) - 1;
    }

    public int getStartPositon() {
        return firstWeekday + 7;
    }

    /**
     * Returns the cell's key, or "" for a blank cell; an index outside the grid throws.
     */
    public String getDateByClickItem(int position) {
        return dateStrings.get(position);
    }
}
