/*
 * Runnable that, when run, stores a new disabled alarm record due a given number of hours from
 * now, whose intent carries the record's own id.
 */
package com.weibo.tqt.alarm;

import android.content.Context;

import com.weibo.tqt.alarm.data.AlarmDataPacker;
import com.weibo.tqt.alarm.model.AlarmData;

import java.util.UUID;

public class HourlyAlarmTask implements Runnable {

    private Context context;
    private int intervalHours = 1;

    public HourlyAlarmTask(Context context, int intervalHours) {
        this.context = context;
        this.intervalHours = intervalHours;
    }

    @Override
    public void run() {
        if (context == null) {
            return;
        }

        AlarmData alarm = new AlarmData();
        // 不是真正的闹钟
        alarm.setEnabled(false);
        // Millisecond time plus a random UUID keeps ids distinct even for two records made in the
        // same millisecond.
        alarm.setIdStr(String.valueOf(System.currentTimeMillis()) + "_"
                + UUID.randomUUID().toString());
        alarm.setIntentAction("sina.mobile.tianqitongtv.ACTION_HOURLY_TICK");
        alarm.setIntentExtraKey1("extra_alarm_id");
        alarm.setIntentExtra1(alarm.getIdStr());
        // The 60L makes the product long: for intervalHours 2 the offset is 2 × 3,600,000 =
        // 7,200,000 ms, and int arithmetic would overflow from 597 hours on.
        alarm.setTriggerAtTime(System.currentTimeMillis() + intervalHours
                * 60L * 60 * 1000);
        AlarmDataPacker.insertAlarm(context, alarm);
    }

}
