/*
 * Turns a reminder broadcast, carrying the extras that AlarmSet.SetAlarm attaches, into a
 * status-bar notification. The TXSJ time first goes through AlarmSet.shouldAlarm, which applies
 * the receive switch and the quiet hours. The letters in FIELD then pick the schedule: O and D
 * notify on every delivery. W and M notify only when today's weekday or day of month has a '1' at
 * that position, because the repeating alarm fires every day.
 */
package cn.lanroren.anyhealth.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lanroren.base.util.SFDateUtil;

import java.util.Calendar;

// 提醒广播接收者
public class AlarmRecevicer extends BroadcastReceiver {
    public AlarmRecevicer() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取提醒周期设置
        String field = intent.getStringExtra("FIELD");
        intent.getIntExtra("TXID", 0);
        int id = intent.getIntExtra("ID", 0);

        Calendar calendar = Calendar.getInstance();
        Calendar tCalendar = Calendar.getInstance();
        String time = intent.getStringExtra("TXSJ");
        tCalendar.setTime(SFDateUtil.getDateByFormat(time, "yyyy-MM-dd HH:mm:ss"));

        // Quiet hours are checked against the time of day stored in TXSJ, not the moment of
        // delivery.
        boolean shouldAlarm = AlarmSet.shouldAlarm(context, tCalendar);

        if (shouldAlarm) {
            // 获取提醒铃声和振动设置
            boolean[] alarmType = AlarmSet.getAlarmType(context);
            // 如果为单次或每日提醒
            if (field.indexOf("O") != -1 || field.indexOf("D") != -1) {
                String txType = intent.getStringExtra("STXLX");
                NotificationFactory.createNotification(context, id, txType, "", intent.getStringExtra("TXNR"), alarmType[0], alarmType[1]);
            } else if (field.indexOf("W") != -1) {// 每周提醒
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
                for (int i = 1; i <= 7; i++) {
                    // FIELD position i matches Calendar.DAY_OF_WEEK, where 1 is Sunday; with
                    // "W0100000" only index 2 is '1', so only a Monday delivery notifies.
                    if (field.charAt(i) == '1' && weekDay == i) {
                        NotificationFactory.createNotification(context, id, intent.getStringExtra("STXLX"), "", intent.getStringExtra("TXNR"), alarmType[0], alarmType[1]);
                        break;
                    }
                }
            } else {// 其余情况默认每月提醒
                int month = calendar.get(Calendar.DATE);// day of month (1-31), used as index into the field string
                for (int i = 1; i <= 31; i++) {
                    if (field.charAt(i) == '1' && month == i) {
                        NotificationFactory.createNotification(context, id, intent.getStringExtra("STXLX"), "", intent.getStringExtra("TXNR"), alarmType[0], alarmType[1]);
                        break;
                    }
                }
            }

        }
    }
}
