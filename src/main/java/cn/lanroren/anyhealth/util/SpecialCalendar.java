/*
 * Calendar arithmetic for laying out a month: its length, leap-year status and the weekday of its
 * first day. Both getters also leave their result in a field.
 */
package cn.lanroren.anyhealth.util;

import java.util.Calendar;

public class SpecialCalendar {
    private int daysOfMonth = 0; // 某月的天数
    private int weekdayOfMonth = 0; // 某月第一天为星期几

    /**
     * Month is 1 to 12. Any other value matches no case and returns whatever daysOfMonth already
     * holds, which is 0 on a fresh instance.
     */
    public int getDaysOfMonth(boolean isLeapyear, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            case 2:
                if (isLeapyear)
                    daysOfMonth = 29;
                else
                    daysOfMonth = 28;
        }
        return daysOfMonth;
    }

    // 判断是否为闰年
    public boolean isLeapYear(int year) {
        // Under these rules 2000 is a leap year, 1900 is not (divisible by 100 but not by 400),
        // and 2024 is.
        if (year % 100 == 0 && year % 400 == 0)
            return true;
        else if (year % 100 != 0 && year % 4 == 0)
            return true;
        else
            return false;

    }

    public int getWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, so the 1-based month is reduced by one.
        cal.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from Sunday = 1, so the result runs from 0 for Sunday to 6 for
        // Saturday.
        weekdayOfMonth = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return weekdayOfMonth;
    }
}
