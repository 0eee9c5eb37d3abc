/*
 * Runnable that, when run, stores a disabled alarm record due one minute from now with a minutely
 * tick action, using the same id scheme as the hourly task.
 */
package com.weibo.tqt.alarm;

import android.content.Context;

import com.weibo.tqt.alarm.data.AlarmDataPacker;
import com.weibo.tqt.alarm.model.AlarmData;

import java.util.UUID;

public class MinutelyAlarmTask implements Runnable {

    private Context context;

    public MinutelyAlarmTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (context == null) {
            return;
        }

        AlarmData alarm = new AlarmData();
        // 不是真正的闹钟
        alarm.setEnabled(false);
        alarm.setIdStr(String.valueOf(System.currentTimeMillis()) + "_"
                + UUID.randomUUID().toString());
        alarm.setIntentAction("sina.mobile.tianqitongtv.ACTION_MINUTELY_TICK");
        alarm.setIntentExtraKey1("extra_alarm_id");
        // The record's id is copied into the intent extra, so the delivered intent names the
        // record that fired it.
        alarm.setIntentExtra1(alarm.getIdStr());
        // 60 * 1000 = 60,000 ms, one minute after the current clock reading.
        alarm.setTriggerAtTime(System.currentTimeMillis() + (60 * 1000));
        AlarmDataPacker.insertAlarm(context, alarm);
    }

}
