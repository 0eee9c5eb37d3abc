/*
 * Runnable that deletes one stored alarm by its id through AlarmDataPacker.deleteAlarmById. When
 * run, it does nothing if the context is null or the id is null or empty.
 */
package com.weibo.tqt.alarm;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.tqt.alarm.data.AlarmDataPacker;

public class AlarmCancelTask implements Runnable {

    private Context context;

    private String alarmId = null;

    public AlarmCancelTask(Context context, String alarmId) {
        this.context = context;
        this.alarmId = alarmId;
    }

    @Override
    public void run() {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(alarmId)) {
            return;
        }

        AlarmDataPacker.deleteAlarmById(context, alarmId);
    }
}
