/*
 * Wires up WheelView pickers that are shown through DialogUtil. Each public method fills its
 * wheels through init() with adapters of zero-padded numbers or given strings, adds change
 * listeners where one wheel's items depend on another, and hooks the cancel button to close the
 * dialog. Where there is an OK button, it closes the dialog, reads each wheel's selected label
 * back through number() and writes the formatted result into a TextView. The date wheels rebuild
 * the day list whenever the year or month turns.
 */
package cn.lanroren.control.wheel;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import cn.lanroren.control.fragment.DialogUtil;

/**
 * 滚轮选择器的初始化：字号、选中标示、初始项；有确定按钮时把所选值写入 TextView，取消按钮关闭对话框。
 * 日期、时间选择器的 limitNow 为 true 时，所选时间不晚于当前时间；年份为 0 时从当前时间开始。
 */
public class WheelUtil {

    /**
     * The adapter is set before the current item, so the index refers to the new items.
     */
    private static void init(Context context, WheelView wheel, WheelAdapter adapter, int textSize, int drawableId, int index) {
        wheel.setTextSize(textSize);
        wheel.setCenterDrawable(context.getResources().getDrawable(drawableId));
        wheel.setAdapter(adapter);
        wheel.setCurrentItem(index);
    }

    /**
     * A null cancel button is allowed and skipped.
     */
    private static void closeOn(Button button) {
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.removeDialog(v);
                }
            });
        }
    }

    private static String[] numbers(int from, int count) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            // Pads to two digits; for example, numbers(1, 12) gives "01" to "12". Locale.US keeps
            // the digits ASCII, so number() can parse them back with Integer.parseInt.
            items[i] = String.format(Locale.US, "%02d", from + i);
        }
        return items;
    }

    private static int number(WheelView wheel) {
        // Parses the selected label, so it works only on wheels filled by numbers().
        return Integer.parseInt(wheel.getAdapter().getItem(wheel.getCurrentItem()));
    }

    public static void initWheelArrayStr(Context context, ArrayWheelAdapter adapter, int textSize, int drawableId,
                                         int index, WheelView wheel, Button cancel) {
        init(context, wheel, adapter, textSize, drawableId, index);
        closeOn(cancel);
    }

    public static void initWheelArrayStr(Context context, ArrayWheelAdapter adapter, final TextView textView, int textSize,
                                         int drawableId, int index, final WheelView wheel, Button ok, Button cancel) {
        initWheelArrayStr(context, adapter, textSize, drawableId, index, wheel, cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                // Writes the selected label as it is shown, not its index.
                textView.setText(wheel.getAdapter().getItem(wheel.getCurrentItem()));
            }
        });
    }

    /** 两级地区：第二级随第一级变化 */
    public static void initWheelArea(Context context, String[] names, final String[][] subNames, int textSize,
                                     int drawableId, int index, int subIndex, WheelView wheel, final WheelView subWheel,
                                     Button cancel) {
        init(context, wheel, new ArrayWheelAdapter<>(names), textSize, drawableId, index);
        // Runs after the first wheel's init, so the second wheel starts on the sub-list for the
        // first wheel's selection.
        init(context, subWheel, new ArrayWheelAdapter<>(subNames[wheel.getCurrentItem()]), textSize, drawableId, subIndex);
        wheel.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                // The sub-list follows the new first-level index.
                subWheel.setAdapter(new ArrayWheelAdapter<>(subNames[newValue]));
            }
        });
        closeOn(cancel);
    }

    /** 年（startYear 起共 yearCount+1 年）、月、日三个滚轮，日数随年月变化 */
    private static void initDate(Context context, int textSize, int drawableId, WheelView yearWheel,
                                 final WheelView monthWheel, final WheelView dayWheel, int year, int month, int day,
                                 int startYear, int yearCount) {
        // Year 0 means no initial date, and today's year, month and day are used instead.
        if (year == 0) {
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) + 1;
            day = now.get(Calendar.DAY_OF_MONTH);
        }
        // There are yearCount + 1 entries, so both startYear and startYear + yearCount can be
        // chosen; the initial index is year - startYear.
        init(context, yearWheel, new ArrayWheelAdapter<>(numbers(startYear, yearCount + 1)), textSize, drawableId, year - startYear);
        init(context, monthWheel, new ArrayWheelAdapter<>(numbers(1, 12)), textSize, drawableId, month - 1);
        // The day count comes from the year and month read back from the wheels after init, so it
        // matches what they show; February of a leap year gives 29.
        init(context, dayWheel, new ArrayWheelAdapter<>(numbers(1, daysOf(number(yearWheel), number(monthWheel)))),
                textSize, drawableId, day - 1);
        WheelView.OnWheelChangedListener days = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The current day index is carried across the adapter rebuild.
                int current = dayWheel.getCurrentItem();
                dayWheel.setAdapter(new ArrayWheelAdapter<>(numbers(1, daysOf(number(yearWheel), number(monthWheel)))));
                dayWheel.setCurrentItem(current);
            }
        };
        // One listener serves both wheels, because a change to either one can alter the month
        // length.
        yearWheel.addChangingListener(days);
        monthWheel.addChangingListener(days);
    }

    private static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so only the set year and month count; day 1 is
        // valid in every month.
        c.clear();
        c.set(year, month - 1, 1);
        // getActualMaximum gives 28 to 31 for the set month.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static void initTime(Context context, int textSize, int drawableId, WheelView hourWheel,
                                 WheelView minuteWheel, int hour, int minute) {
        // Hours run 00 to 23 and minutes 00 to 59, so the index equals the value.
        init(context, hourWheel, new ArrayWheelAdapter<>(numbers(0, 24)), textSize, drawableId, hour);
        init(context, minuteWheel, new ArrayWheelAdapter<>(numbers(0, 60)), textSize, drawableId, minute);
    }

    /** 按格式写入所选时间，limitNow 时不晚于当前时间 */
    private static void setText(TextView textView, String format, Calendar chosen, boolean limitNow) {
        Calendar now = Calendar.getInstance();
        // A chosen time later than now is replaced by now, and whichever is used is formatted with
        // the same pattern.
        textView.setText(String.format(Locale.US, format, limitNow && chosen.after(now) ? now : chosen));
    }

    public static void initWheelDatePicker(Context context, final TextView textView, int textSize, int drawableId,
                                           final WheelView yearWheel, final WheelView monthWheel, final WheelView dayWheel,
                                           Button ok, Button cancel, int year, int month, int day, int startYear,
                                           int yearCount, final boolean limitNow) {
        // Setup is shared with initWheelDatePicker2; only the OK handler is added here.
        initWheelDatePicker2(context, textSize, drawableId, yearWheel, monthWheel, dayWheel, cancel, year, month, day,
                startYear, yearCount, limitNow);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                Calendar chosen = Calendar.getInstance();
                // The month is converted back to Calendar's 0-based form, and the time is set to
                // 00:00:00.
                chosen.set(number(yearWheel), number(monthWheel) - 1, number(dayWheel), 0, 0, 0);
                // Formats the result as a zero-padded year-month-day.
                setText(textView, "%1$tY-%1$tm-%1$td", chosen, limitNow);
            }
        });
    }

    public static void initWheelDatePicker2(Context context, int textSize, int drawableId, WheelView yearWheel,
                                            WheelView monthWheel, WheelView dayWheel, Button cancel, int year, int month,
                                            int day, int startYear, int yearCount, boolean limitNow) {
        initDate(context, textSize, drawableId, yearWheel, monthWheel, dayWheel, year, month, day, startYear, yearCount);
        closeOn(cancel);
    }

    public static void initWheelDateTimePicker(Context context, final TextView textView, int textSize, int drawableId,
                                               final WheelView yearWheel, final WheelView monthWheel,
                                               final WheelView dayWheel, final WheelView hourWheel,
                                               final WheelView minuteWheel, Button ok, Button cancel, int year, int month,
                                               int day, int hour, int minute, int startYear, int yearCount,
                                               final boolean limitNow) {
        // With no initial date, the hour and minute also come from now, in line with initDate's
        // use of the current date.
        if (year == 0) {
            Calendar now = Calendar.getInstance();
            hour = now.get(Calendar.HOUR_OF_DAY);
            minute = now.get(Calendar.MINUTE);
        }
        initDate(context, textSize, drawableId, yearWheel, monthWheel, dayWheel, year, month, day, startYear, yearCount);
        initTime(context, textSize, drawableId, hourWheel, minuteWheel, hour, minute);
        closeOn(cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                Calendar chosen = Calendar.getInstance();
                // Seconds are set to zero, while milliseconds keep the value from getInstance().
                chosen.set(number(yearWheel), number(monthWheel) - 1, number(dayWheel), number(hourWheel),
                        number(minuteWheel), 0);
                setText(textView, "%1$tY-%1$tm-%1$td %1$tH:%1$tM", chosen, limitNow);
            }
        });
    }

    public static void initWheelTimePicker2(Context context, final TextView textView, int textSize, int drawableId,
                                            final WheelView hourWheel, final WheelView minuteWheel, Button ok,
                                            Button cancel, int hour, int minute, final boolean limitNow) {
        initWheelTimePicker2(context, textSize, drawableId, hourWheel, minuteWheel, cancel, hour, minute, limitNow);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                Calendar chosen = Calendar.getInstance();
                // Only the hour and minute change and the date stays today, so limitNow compares
                // against the current clock time.
                chosen.set(Calendar.HOUR_OF_DAY, number(hourWheel));
                chosen.set(Calendar.MINUTE, number(minuteWheel));
                setText(textView, "%1$tH:%1$tM", chosen, limitNow);
            }
        });
    }

    public static void initWheelTimePicker2(Context context, int textSize, int drawableId, WheelView hourWheel,
                                            WheelView minuteWheel, Button cancel, int hour, int minute,
                                            boolean limitNow) {
        initTime(context, textSize, drawableId, hourWheel, minuteWheel, hour, minute);
        closeOn(cancel);
    }
}
