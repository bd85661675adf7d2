/*
 * Builds a month grid of day-number labels for a GridView and binds each cell, marking given days
 * and highlighting today. The second constructor turns a base year and month plus a month offset
 * into the month to show. getCalendar then asks SpecialCalendar for the leap year, the month
 * length and the first weekday, and fillDays lays out leading blanks, day numbers and trailing
 * padding in dayLabels. leadingBlanks is counted once after that, and getView uses it to map each
 * grid position to a day number. The start position, end position, show year and show month are
 * read from the same fields after construction.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
 * 日历显示视图,默认显示本月
 *
 */
public class CalendarAdapter extends BaseAdapter {

    private boolean leapYear = false; // 是否为闰年
    private int daysInMonth = 0; // 某月的天数
    private int firstWeekday = 0; // 某月第一天为星期几
    private int daysInPrevMonth = 0; // 上一个月的总天数

    // 一个gridView中的日期存入此数组中
    private String[] cells = new String[42];
    /**
     * Grid labels in cell order: "" for blank cells and the day number as text for each day of the
     * month. Its size, 35 or 42, is the adapter's count.
     */
    private List<String> dayLabels = new ArrayList<>();
    /**
     * Holds only the third dash-separated part of each marked date passed in, such as "08".
     * getView compares these parts as integers.
     */
    private List<String> markedDays = new ArrayList<>();

    private SpecialCalendar specialCalendar = null;
    private LunarCalendar lunarCalendar = null;
    private Resources resources = null;
    private Drawable drawable = null;

    private String queryYear = "";
    private String queryMonth = "";
    private String queryDay = "";

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd");
    private int todayPosition = -1;
    private int[] positionArray = null;

    private String showYear = ""; // 应当显示在页面上的年份
    private String showMonth = ""; // 应当显示在页面上的月份
    private String animalsYear = ""; // 生肖
    private String leapMonth = ""; // 闰哪个月
    private String cyclical = ""; // 天干地支
    private String currentDate = ""; // 现在的日期
    private String todayYear = ""; // 当天年
    private String todayMonth = ""; // 当天月
    private String todayDay = ""; // 当天日

    private Context context;
    /**
     * Number of empty labels before day 1, which equals firstWeekday once fillDays has run.
     * getView takes position - leadingBlanks + 1 as the day number.
     */
    private int leadingBlanks = 0;

    // 构造函数
    public CalendarAdapter() {
        // The pattern gives the month without a leading zero and the day with two digits. Both are
        // kept as the split strings.
        this.currentDate = dateFormat.format(new java.util.Date()); // 当期日期
        todayYear = currentDate.split("-")[0];
        todayMonth = currentDate.split("-")[1];
        todayDay = currentDate.split("-")[2];
    }

    public CalendarAdapter(Context context, Resources rs, int jumpMonth,
                           int jumpYear, int year_c, int month_c, int day_c, List<String> markedDays) {
        this();
        this.context = context;
        specialCalendar = new SpecialCalendar();
        lunarCalendar = new LunarCalendar();
        resources = rs;
        // Every entry must have at least three dash-separated parts, and only the third is kept.
        for (int i = 0; i < markedDays.size(); i++) {
            this.markedDays.add(markedDays.get(i).split("-")[2].toString());
        }
        int stepYear = year_c + jumpYear;
        int stepMonth = month_c + jumpMonth;
        // Folds month_c + jumpMonth into a month from 1 to 12 and carries into the year. A
        // positive multiple of 12 maps to December of the year before the quotient, so 11 + 1 = 12
        // keeps the year with month 12, while 12 + 2 = 14 gives year + 1 and month 2.
        if (stepMonth > 0) {
            // 往下一个月移动
            if (stepMonth % 12 == 0) {
                year_c = year_c + stepMonth / 12 - 1;
                month_c = 12;
            } else {
                year_c = year_c + stepMonth / 12;
                month_c = stepMonth % 12;
            }
        } else {
            // 往上一个月移动
            year_c = year_c - 1 + stepMonth / 12;
            month_c = stepMonth % 12 + 12;
        }
        queryYear = String.valueOf(year_c); // 得到当前的年份
        queryMonth = String.valueOf(month_c); // 得到本月
        queryDay = String.valueOf(day_c);
        getCalendar(Integer.parseInt(queryYear), Integer.parseInt(queryMonth));

        // Counts labels until the first non-empty one.
        for (int i = 0; i < dayLabels.size(); i++) {
            if (!TextUtils.isEmpty(dayLabels.get(i))) {

                break;
            } else {
                leadingBlanks++;
            }

        }
    }

    // 将一个月中的每一天的值添加入数组dayLabels中
    private void fillDays(int year, int month) {
        // Walks all 42 cells but adds labels only for leading blanks and days of the month. Cells
        // after the last day are added by the padding below.
        for (int i = 0; i < cells.length; i++) {
            if (i < firstWeekday) { // 前一个月
                dayLabels.add("");
            } else if (i < firstWeekday + daysInMonth) { // 本月
                String day = String.valueOf((i - firstWeekday + 1));
                dayLabels.add((i - firstWeekday + 1) + "");
                if (todayYear.equals(String.valueOf(year))
                        && todayMonth.equals(String.valueOf(month))
                        && todayDay.equals(day)) {
                    // Set only when the label text matches the todayDay string exactly.
                    todayPosition = i;
                }
                // Repeated on every day cell. These values stay unset when the month has no days.
                setShowYear(String.valueOf(year));
                setShowMonth(String.valueOf(month));
                // A LunarCalendar leapMonth of 0 becomes an empty string.
                setLeapMonth(lunarCalendar.leapMonth == 0 ? ""
                        : String.valueOf(lunarCalendar.leapMonth));
            }

        }
        // Pads to five rows when the month fits and to six otherwise. First weekday 5 with 31 days
        // fills 36 cells, so six blanks bring it to 42. First weekday 0 with 28 days gets seven
        // blanks and reaches 35.
        if (dayLabels.size() <= 35) {
            for (int i = dayLabels.size(); i < 35; i++) {
                dayLabels.add("");
            }
        } else {
            for (int i = dayLabels.size(); i < 42; i++) {
                dayLabels.add("");
            }
        }
    }

    public String getAnimalsYear() {
        return animalsYear;
    }

    /**
     * Appends to dayLabels without clearing it, so it relies on running once per adapter, as the
     * constructor does. For January it passes 0 as the previous month to getDaysOfMonth.
     */
    public void getCalendar(int year, int month) {
        leapYear = specialCalendar.isLeapYear(year); // 是否为闰年
        daysInMonth = specialCalendar.getDaysOfMonth(leapYear, month); // 某月的总天数
        firstWeekday = specialCalendar.getWeekdayOfMonth(year, month); // 某月第一天为星期几
        daysInPrevMonth = specialCalendar.getDaysOfMonth(leapYear, month - 1); // 上一个月的总天数
        Log.d("DAY", (leapYear + " ======  " + daysInMonth + "  ============  "
                + firstWeekday + "  =========   " + daysInPrevMonth));
        fillDays(year, month);
    }

    @Override
    public int getCount() {
        return dayLabels.size();
    }

    public String getCyclical() {
        return cyclical;
    }

    /**
     * 点击每一个item时返回item中的日期
     */
    public String getDateByClickItem(int position) {
        return dayLabels.get(position);
    }

    /**
     * 在点击gridView时，得到这个月中最后一天的位置
     */
    public int getEndPosition() {
        // Index of the last day shifted by 7 cells, the same offset getStartPositon uses. First
        // weekday 2 with 30 days gives 38 here and 9 as the start.
        return (firstWeekday + daysInMonth + 7) - 1;
    }

    @Override
    public Object getItem(int position) {
        return dayLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getLeapMonth() {
        return leapMonth;
    }

    public String getShowMonth() {
        // Pads a one-digit month and stores the padded value back, so "3" becomes "03" for this
        // call and later ones.
        if (showMonth.length() == 1) {
            showMonth = "0" + showMonth;
        }
        return showMonth;
    }

    public String getShowYear() {
        return showYear;
    }

    /**
     * 得到这个月中第一天的位置
     */
    public int getStartPositon() {
        return firstWeekday + 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_deit_calendar, null);
        TextView tvtext = (TextView) convertView.findViewById(R.id.tvtext);
        ImageView imgView = (ImageView) convertView.findViewById(R.id.imgView);
        ImageView imgDateView = (ImageView) convertView
                .findViewById(R.id.imgDateView);
        // Defaults are captured once per inflated view and restored on each bind. This way a
        // recycled cell does not keep white text or an image visibility set for another position.
        if (convertView.getTag() == null) {
            convertView.setTag(new Object[]{tvtext.getTextColors(),
                    imgView.getVisibility(), imgDateView.getVisibility()});
        }
        Object[] defaults = (Object[]) convertView.getTag();
        tvtext.setTextColor((ColorStateList) defaults[0]);
        imgView.setVisibility((Integer) defaults[1]);
        imgDateView.setVisibility((Integer) defaults[2]);
        tvtext.setText(dayLabels.get(position) + "");

        // With three leading blanks, position 3 is day 1 and the blanks before it give 0 or less,
        // so they never match a marked day.
        for (int i = 0; i < markedDays.size(); i++) {
            if (Integer.valueOf(markedDays.get(i)) == position
                    - leadingBlanks + 1) {
                imgView.setVisibility(View.VISIBLE);
            }
        }

        // Highlights today only when the shown query month and year are today's. In that case the
        // mark image is hidden and the date image is shown instead.
        if (Integer.valueOf(todayDay) == position - leadingBlanks
                + 1) {
            int int_todayMonth = Integer.valueOf(todayMonth);
            int int_queryMonth = Integer.valueOf(queryMonth);
            int int_todayYear = Integer.valueOf(todayYear);
            int int_queryYear = Integer
                    .valueOf(queryYear);
            if (int_todayMonth == int_queryMonth
                    && int_todayYear == int_queryYear) {
                /** 当前日期颜色设置 **/
                tvtext.setTextColor(0xFFFFFFFF);
                imgView.setVisibility(View.GONE);
                imgDateView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public void setAnimalsYear(String animalsYear) {
        this.animalsYear = animalsYear;
    }

    public void setCyclical(String cyclical) {
        this.cyclical = cyclical;
    }

    public void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }

    public void setShowMonth(String showMonth) {
        this.showMonth = showMonth;
    }

    public void setShowYear(String showYear) {
        this.showYear = showYear;
    }
}
