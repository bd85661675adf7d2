package cn.lanroren.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SFDateUtil {
    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };
    private static final String[] DAY_NAMES = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static String getStringByFormat(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /** Null when the text does not match the format. */
    public static Date getDateByFormat(String text, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Parses date or date-time text in the usual server forms; null when none fits. */
    private static Date parse(String text) {
        if (text == null) {
            return null;
        }
        for (String p : PATTERNS) {
            Date d = getDateByFormat(text.trim(), p);
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /** Whole years since a yyyy-MM-dd birthday; 0 when the text is empty or malformed. */
    public static int getAge(String birthday) {
        Date birth = parse(birthday);
        if (birth == null) {
            return 0;
        }
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** "7:5" becomes "07:05". */
    public static String dateTimeFormat(String time) {
        return getStringByFormat(getDateByFormat(time, "H:m"), "HH:mm");
    }

    /** "2024-3-5" becomes "2024-03-05". */
    public static String DateTimeFormat(String date) {
        return getStringByFormat(getDateByFormat(date, "yyyy-M-d"), "yyyy-MM-dd");
    }

    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Calendar days from start to end (yyyy-MM-dd), negative when end is earlier. */
    public static int daysBetween(String start, String end) {
        return (int) Math.round((dayStart(parse(end)) - dayStart(parse(start))) / (double) DAY_MS);
    }

    /** Calendar days from today to the given date. */
    public static int daysBetweenNow(String date) {
        return daysBetween(getStringByFormat(new Date(), "yyyy-MM-dd"), date);
    }

    /** Sign of b - a: positive when b is later, 0 when equal. */
    public static int dateCompare(String a, String b) {
        return Long.compare(parse(b).getTime(), parse(a).getTime());
    }

    public static int getMinutes(Calendar cal) {
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    /** Minutes since midnight of "HH:mm". */
    public static int getMinutesByTime(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /** True when today, read at the precision of format, is later than date. */
    public static boolean isAfter(String date, String format) {
        Date today = getDateByFormat(getStringByFormat(new Date(), format), format);
        Date d = getDateByFormat(date, format);
        return d != null && today.after(d);
    }

    /** True when today, read at the precision of format, is earlier than date. */
    public static boolean isBefore(String date, String format) {
        Date today = getDateByFormat(getStringByFormat(new Date(), format), format);
        Date d = getDateByFormat(date, format);
        return d != null && today.before(d);
    }

    public static String SecondsToTime(int seconds, String format) {
        return getStringByFormat(new Date(seconds * 1000L), format);
    }

    /** A pace in seconds as minutes'seconds", e.g. 330 gives 5'30". */
    public static String formatMinAndSec(int seconds) {
        return String.format(Locale.US, "%d'%02d\"", seconds / 60, seconds % 60);
    }

    /** A duration in seconds as HH:mm:ss. */
    public static String secToTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** A duration in seconds as HH:mm. */
    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    /** Day of the week as "周一".."周日". */
    public static String getDateName(Calendar cal) {
        return DAY_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** A time for lists: HH:mm today, "昨天 HH:mm", MM-dd this year, else yyyy-MM-dd. */
    public static String ToDateName(String text) {
        Date d = parse(text);
        if (d == null) {
            return text;
        }
        long days = (dayStart(new Date()) - dayStart(d)) / DAY_MS;
        if (days == 0) {
            return getStringByFormat(d, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + getStringByFormat(d, "HH:mm");
        } else if (getStringByFormat(d, "yyyy").equals(getStringByFormat(new Date(), "yyyy"))) {
            return getStringByFormat(d, "MM-dd");
        }
        return getStringByFormat(d, "yyyy-MM-dd");
    }
}
