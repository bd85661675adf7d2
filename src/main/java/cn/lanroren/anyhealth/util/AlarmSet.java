/*
 * Schedules, cancels and filters reminder alarms. SetAlarm packs the reminder into a broadcast
 * whose request code is a hash of id and text. It sets a one-shot alarm for O fields and a daily
 * repeating alarm otherwise; when the start time has passed, nextTriggerTime finds the first
 * matching day. RemoveAlarm rebuilds the same action and package to cancel by that code.
 * getAlarmType and shouldAlarm read the "SFAnyhealth" preferences that the receiver consults at
 * delivery.
 */
package cn.lanroren.anyhealth.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmSet {
    public AlarmSet() {
    }

    /**
     * Cancelling only matches on action, package and request code, not extras, so this bare intent
     * finds the alarm SetAlarm made with the same id.
     */
    public static void RemoveAlarm(Context context, int alarmId) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("cn.lanroren.anyhealth.alarm");
        intent.setPackage(context.getPackageName());

        // 删除广播
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
    }

    /**
     * startTime must be "yyyy-MM-dd HH:mm:ss", the format parsed here and again in the receiver.
     * Calling again with the same txId and txValue replaces the extras and the schedule, since the
     * request code matches and FLAG_UPDATE_CURRENT is set.
     */
    public static void SetAlarm(Context context, int txId, int txClass, String txValue, String field, String startTime) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        String tType = "";
        Calendar mCalendar = Calendar.getInstance();
        // txId + txValue is string concatenation, so id 12 with text "take pill" hashes "12take
        // pill"; RemoveAlarm needs this same value to cancel.
        int alarmID = SFStringUtil.GetHashCode(txId + txValue);
        Intent intent = new Intent();
        intent.setAction("cn.lanroren.anyhealth.alarm");
        intent.setPackage(context.getPackageName());
        intent.putExtra("TXID", txId);
        intent.putExtra("ID", alarmID);
        // Class numbers outside 2 to 8 leave the label empty, and that label becomes the
        // notification title.
        switch (txClass) {
            case 2:
                tType = "目标";
                break;
            case 3:
                tType = "测量";
                break;
            case 4:
                tType = "服药";
                break;
            case 5:
                tType = "复诊";
                break;
            case 6:
                tType = "运动";
                break;
            case 7:
                tType = "饮食";
                break;
            case 8:
                tType = "其他";
                break;
        }
        intent.putExtra("TXLX", txClass);
        intent.putExtra("STXLX", tType);
        intent.putExtra("TXNR", txValue);
        intent.putExtra("FIELD", field);
        intent.putExtra("TXSJ", startTime);

        // 设置提醒广播
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long alarmTime = 0;
        Calendar alarmCalendar = (Calendar) mCalendar.clone();
        alarmCalendar.setTime(SFDateUtil.getDateByFormat(startTime, "yyyy-MM-dd HH:mm:ss"));
        // A one-shot reminder whose start time has already passed schedules nothing; RTC does not
        // wake the device to deliver it.
        if (field.indexOf("O") != -1) {// 如果为单次提醒
            if (mCalendar.before(alarmCalendar)) {// 如果当前时间小于提醒时间
                alarmTime = alarmCalendar.getTimeInMillis();
                am.set(AlarmManager.RTC, alarmTime, pi);
            }

            // 如果为循环提醒
        } else {
            if (mCalendar.before(alarmCalendar)) {// 如果当前时间小于提醒时间
    	        alarmTime = alarmCalendar.getTimeInMillis();
    	    }
    	    else {// 根据field中对应的时间来，设定响应的时间
                // Returns 0 when a W or M field marks no day.
                alarmTime = nextTriggerTime(alarmCalendar, field);
    	    }

            // The alarm repeats daily for every non-O field, and weekly and monthly days are
            // filtered in AlarmRecevicer; for a future start the first trigger is the start time
            // itself.
            am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pi);
        }
    }

    // 根据提醒字符串和提醒开始时间，获取离当前最近的下一个提醒时间
    private static long nextTriggerTime(Calendar alarmCalendar, String field) {
        long alarmTime;
        long nextAlarmTime;
        // Candidates are compared with the present.
        alarmTime = System.currentTimeMillis();
        // Zero marks "no candidate yet" for the min comparisons below.
        nextAlarmTime = 0;

        // 当前日期加上提醒的时分，在之后的比较中提醒时分不变
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, alarmCalendar.get(Calendar.HOUR_OF_DAY));
        mCalendar.set(Calendar.MINUTE, alarmCalendar.get(Calendar.MINUTE));
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        // 如果存在每周提醒
        if (field.indexOf("W") != -1) {
            // Each index is used as Calendar.DAY_OF_WEEK within the current week. On Wednesday
            // 10:00, with reminder time 08:30 and field "W0100000", this week's Monday 08:30 has
            // passed, so seven days are added and next Monday 08:30 is chosen.
            int[] weekdays = parseDayIndexes(field);
            // 统计field中提醒日离当前时间最近的
            for (int i = 0; i < weekdays.length; i++) {
                mCalendar.set(Calendar.DAY_OF_WEEK, weekdays[i]);
                long timeInMillis = mCalendar.getTimeInMillis();
                // 如果不晚于当前时间，那么就取下周的时间
                if (timeInMillis <= alarmTime) {
                    timeInMillis += AlarmManager.INTERVAL_DAY * 7;
                }
                if (0 == nextAlarmTime) {
                	nextAlarmTime = timeInMillis;
            	} else {
                	nextAlarmTime = Math.min(timeInMillis, nextAlarmTime);
            	}
            }
        }
        // 如果在field设置了每月提醒
        if (field.indexOf("M") != -1) {
            int[] days = parseDayIndexes(field);
            for (int i = 0; i < days.length; i++) {
                boolean reAdd = false;
                // If index 15 is '1' and today is the 20th, the 15th of this month has passed, so
                // the candidate moves to the 15th of next month.
                mCalendar.set(Calendar.DAY_OF_MONTH, days[i]);
                long timeInMillis = mCalendar.getTimeInMillis();
                // 如果不晚于当前时间，那么就取下个月的时间
                if (timeInMillis <= alarmTime) {
                    mCalendar.add(Calendar.MONTH, 1);
                    timeInMillis = mCalendar.getTimeInMillis();
                    reAdd = true;
                }
                // Undoing the month step keeps mCalendar in the current month, so the next index
                // is tried against this month first.
                if (reAdd) {
                    mCalendar.add(Calendar.MONTH, -1);
                }
                if (0 == nextAlarmTime) {
                    nextAlarmTime = timeInMillis;
                } else {
                    nextAlarmTime = Math.min(timeInMillis, nextAlarmTime);
                }
            }
        }
        // Daily reminder: today at the reminder time, or tomorrow if that has passed.
        if (field.indexOf("W") == -1 && field.indexOf("M") == -1) {
            nextAlarmTime = mCalendar.getTimeInMillis();
            if (nextAlarmTime <= alarmTime) {
                nextAlarmTime += AlarmManager.INTERVAL_DAY;
            }
        }
        return nextAlarmTime;
    }

    /**
     * Collects the positions of '1' characters from index 1 on, skipping the kind letter at index
     * 0: "W1000001" gives {1, 7}, Sunday and Saturday. A string with no '1' flags gives an empty
     * array.
     */
    private static int[] parseDayIndexes(String field) {
        List<Integer> resultIndex = new ArrayList<>();
        for (int i = 1; i < field.length(); i++) {
            if (field.charAt(i) == '1') {
                resultIndex.add(i);
            }
        }
        int[] result = new int[resultIndex.size()];
        for (int i = 0; i < resultIndex.size(); i++) {
            result[i] = resultIndex.get(i);
        }
        return result;
    }

    /**
     * Returns {sound, vibration}; a key that was never written counts as enabled.
     */
    public static boolean[] getAlarmType(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SFAnyhealth", Context.MODE_PRIVATE);
        boolean[] result = {true, true};
        if (!sp.contains("receive_bell")) {
            result[0] = true;
        } else {
            result[0] = sp.getBoolean("receive_bell", true);
        }
        if (!sp.contains("receive_virbration")) {
            result[1] = true;
        } else {
            result[1] = sp.getBoolean("receive_virbration", true);
        }
        return result;
    }

    /**
     * True only when receive_switch is absent or true and cal lies outside the quiet window. Quiet
     * hours apply only after disturb_switch has been stored as true; times are compared as minute
     * counts from SFDateUtil.
     */
    public static boolean shouldAlarm(Context context, Calendar cal) {
        boolean result = false;
        SharedPreferences sp = context.getSharedPreferences("SFAnyhealth", Context.MODE_PRIVATE);
        // 是否接收提醒通知
        if (!sp.contains("receive_switch") || sp.getBoolean("receive_switch", true)) {
            // 是否开启免扰时间
            if (sp.contains("disturb_switch") && sp.getBoolean("disturb_switch", true)) {
                Calendar.getInstance();
                int min = SFDateUtil.getMinutes(cal);
                int start_ts = SFDateUtil.getMinutesByTime(sp.getString("disturb_start", "00:00"));
                int end_ts = SFDateUtil.getMinutesByTime(sp.getString("disturb_end", "23:59"));
                // When start is not before end, the window crosses midnight: with 22:00 to 07:00,
                // 12:00 passes both tests and alarms, while 23:00 and 03:00 are silenced.
                if (start_ts < end_ts) {
                    if (min < start_ts || min > end_ts) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    // 免扰时间跨越午夜
                    if ((min < start_ts || min > 24 * 60) && (min < 0 || min > end_ts)) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } else {
                result = true;
            }
        } // receive_switch

        return result;
    }
}
