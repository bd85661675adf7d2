/*
 * Builds the day cells for a month grid. The constructor turns a base year and month plus a month
 * offset into a target month and asks SpecialCalendar for that month's length and first weekday.
 * fillCells then lays out blank cells, one "yyyy-MM-dd" string per day, and trailing blanks up to
 * 35 or 42 cells. The leading blanks are counted into blankNum, which getView uses to turn a
 * position back into a day of month for the marker icons and the today highlight. The no-arg
 * constructor runs first through this() and captures today's date parts.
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

public class DietCalendarAdapter extends BaseAdapter {
    private boolean leapYear = false; // 是否为闰年
    private int monthDays = 0;// 某月的天数
    private int firstWeekday = 0;// 某月第一天为星期几
    private int prevMonthDays = 0;// 上一个月的总天数
    /**
     * Only this array's length is read: it bounds the fillCells loop at 42 cells, six rows of
     * seven.
     */
    private String[] dayCells = new String[42];// 用来装载日期的数据源
    /**
     * One entry per grid cell, either an empty string for a blank or a zero-padded "yyyy-MM-dd"
     * date; getCount, getItem and getDateByClickItem all read it.
     */
    private List<String> cellDates = new ArrayList<>();//用来装载日期的数据源
    private List<String> markedDays = new ArrayList<>();//用来装载日期的数据源,有标记

    private SpecialCalendar calendar = null;// 日历对象
    private LunarCalendar lunarCalendar = null;// 农历对象
    private Resources resources = null;// 资源
    private Drawable drawable = null;
    private Context context;
    private String yearString;
    private String monthString;
    private String dayString;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd");// 日期格式
    private int todayPosition = -1;
    private int spareArray[] = null;

    private String showYear = "";
    private String showMonth = "";
    private String animalsYear = "";//某一年的属相
    private String leapMonth = "";// 闰哪个月
    private String cyclical = "";// 天干地支

    // 通过包含资源和上下文的构道函数，来获取所需的相应的资源
    public DietCalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c, List<String> markDate) {
        this();
        this.context = context;
        calendar = new SpecialCalendar();
        lunarCalendar = new LunarCalendar();
        resources = rs;
        for (int i = 0; i < markDate.size(); i++) {
            // Takes the third '-' separated field and cuts it at the first double quote, so
            // "x-y-08" keeps only "08".
            String day =  markDate.get(i).split("-")[2].toString().split("\"")[0];
            markedDays.add(day);
        }
        int stepYear = year_c + jumpYear;
        int stepMonth = month_c + jumpMonth;
        int year = 0;
        int month = 0;
        // Positive sums wrap by twelve: month_c 11 with jumpMonth 2 gives 13, so year_c + 1 and
        // month 1; an exact 12 stays in year_c as month 12.
        if (stepMonth > 0) {
            // 往下一个月滑动
            if (stepMonth % 12 == 0) {
                year = year_c + (stepMonth / 12) - 1;
                month = 12;
            } else {
                year = year_c + stepMonth / 12;
                month = stepMonth % 12;
            }
        } else {
            // 往上一个月滑动
            year = year_c - 1 + stepMonth / 12;
            month = stepMonth % 12 + 12;
        }
        yearString = String.valueOf(year);
        monthString = String.valueOf(month);
        dayString = String.valueOf(day_c);
        // Must run before the blank count below, which reads the cellDates this call fills.
        getCalendar(Integer.parseInt(yearString), Integer.parseInt(monthString));
        int i=0;
        // Counts the empty cells before the first date, which equals firstWeekday when the month
        // has days.
        while(i<cellDates.size()&& TextUtils.isEmpty(cellDates.get(i))){
            i++;
            blankNum++;
        }

    }

    private String currentDate = "";
    private String currentYear = "";
    private String currentMonth = "";
    private String currentDay = "";
    private int blankNum=0;
    public DietCalendarAdapter() {
        Date date = new Date();
        currentDate = dateFormat.format(date);
        currentYear = currentDate.split("-")[0];
        currentMonth = currentDate.split("-")[1];
        currentDay=currentDate.split("-")[2];

    }


    /**
     * Adds seven, one extra row of seven cells: firstWeekday 3 gives 10.
     */
    public int getStartPositon() {
        return firstWeekday + 7;
    }

    /**
     * Last day's index with the same seven-cell offset: firstWeekday 3 and 30 days give 39.
     */
    public int getEndPosition() {
        return (firstWeekday + monthDays + 7) - 1;
    }
    /**
     * 设置日历的具体天数
     * */
    private void fillCells(int year, int month) {
        // Appends to cellDates without clearing it, so each getCalendar call adds another full
        // grid after the existing cells.
        for (int i = 0; i < dayCells.length; i++) {
            if (i < firstWeekday ) {
                cellDates.add("");
            }
            else if (i < monthDays + firstWeekday ) {// 本月
                String date = String.valueOf(i - firstWeekday + 1);
                // Pads the monthString field in place, so it stays two digits for the later
                // integer comparison in getView.
                if (monthString.length() == 1) {
                    monthString = "0" + monthString;
                }
                String dayString=String.valueOf(i-firstWeekday+1);
                if(dayString.length()==1){
                    dayString="0"+dayString;
                }
                dayString = yearString + "-" + monthString + "-" + dayString;
                cellDates.add(dayString);

                if (currentYear.equals(String.valueOf(year)) && currentMonth.equals(String.valueOf(month)) && currentDay.equals(date)) {
                    // 得到今天的索引
                    todayPosition = i;
                }
                setShowYear(String.valueOf(year));
                setShowMonth(String.valueOf(month));
                int leapMonth =  lunarCalendar.leapMonth;// 闰哪一个月
                setLeapMonth(leapMonth == 0 ? "" :String.valueOf(leapMonth));
            }

        }
        // Pads to five weeks when the month fits and otherwise to six: firstWeekday 0 with 28 days
        // gives 28 cells padded to 35, while firstWeekday 5 with 31 days gives 36 cells padded to
        // 42.
        if(cellDates.size()<=35){
            for (int i=cellDates.size();i<35;i++){
                cellDates.add("");
            }
        }else{
            for (int i=cellDates.size();i<42;i++){
                cellDates.add("");
            }
        }
    }

    @Override
    public int getCount() {
        return cellDates.size();
    }

    /**
     * 得到某年的某月的天数且这月的第一天是星期几
     * */
    public void getCalendar(int year, int month) {
        leapYear = calendar.isLeapYear(year); // 是否为闰年
        monthDays = calendar.getDaysOfMonth(leapYear, month); // 某月的总天数
        firstWeekday = calendar.getWeekdayOfMonth(year, month); // 某月第一天为星期几
        prevMonthDays = calendar.getDaysOfMonth(leapYear, month - 1);// 上一个月的总天数
        Log.d("DAY", leapYear + " ======  " + monthDays + "  ============  "
                + firstWeekday + "  =========   " + prevMonthDays);
        fillCells(year, month);
    }

    @Override
    public Object getItem(int position) {
        return cellDates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=convertView;
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_deit_calendar,null);
            // Keeps the layout's original text colors as the tag so a recycled view can be
            // restored after it was painted white for today.
            view.setTag(((TextView)view.findViewById(R.id.tvtext)).getTextColors());
        }
        TextView tvText=(TextView)view.findViewById(R.id.tvtext);
        ImageView imgView=(ImageView)view.findViewById(R.id.imgView);
        ImageView imgDateView=(ImageView)view.findViewById(R.id.imgDateView);
        // Resets a reused view to the stored colors with both icons hidden before this cell's
        // state is applied.
        tvText.setTextColor((ColorStateList) view.getTag());
        imgView.setVisibility(View.GONE);
        imgDateView.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(cellDates.get(position))){
            tvText.setText(""+Integer.valueOf(cellDates.get(position).split("-")[2].toString()));
        }else{
            tvText.setText("");
        }
        // position - blankNum + 1 is this cell's day of month: with blankNum 3, position 3 is day
        // 1 and position 9 is day 7.
        for (int i=0;i<markedDays.size();i++){
            if(Integer.valueOf(markedDays.get(i))==position-blankNum+1){
                imgView.setVisibility(View.VISIBLE);
            }
        }
        // Compares as integers because currentMonth is unpadded ("3") while monthString is padded
        // ("03"); the today cell gets white text and the date icon in place of the marker.
        if(Integer.valueOf(currentDay)==position-blankNum+1&&(Integer.valueOf(currentMonth).intValue()==Integer.valueOf(monthString).intValue()&&Integer.valueOf(currentYear).intValue()==Integer.valueOf(yearString).intValue())){
            tvText.setTextColor(Color.WHITE);
            imgView.setVisibility(View.GONE);
            imgDateView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public String getShowYear() {
        return showYear;
    }

    public void setShowYear(String showYear) {
        this.showYear = showYear;
    }

    public String getShowMonth() {
        // Pads a one-digit month and stores it back, so "3" becomes "03".
        if(showMonth.length()==1 ){
            showMonth="0"+showMonth;
        }
        return showMonth;
    }

    public void setShowMonth(String showMonth) {
        this.showMonth = showMonth;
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


    public String getDateByClickItem(int position) {
        return cellDates.get(position);
    }

}
