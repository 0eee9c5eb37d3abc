/*
 * Runnable that passes its context to AlarmDataPacker.activateLatestAlarm when run, and does
 * nothing if the context is null.
 */
package com.weibo.tqt.alarm;

import android.content.Context;

import com.weibo.tqt.alarm.data.AlarmDataPacker;

public class AlarmResetTask implements Runnable {

    private Context context;

    public AlarmResetTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (context == null) {
            return;
        }

        AlarmDataPacker.activateLatestAlarm(context);
    }
}
