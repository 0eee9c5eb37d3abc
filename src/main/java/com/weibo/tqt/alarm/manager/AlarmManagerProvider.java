package com.weibo.tqt.alarm.manager;

import android.content.Context;

import com.weibo.tqt.concurrent.Releasable;

/**
 * Hands out one shared AlarmManagerImpl built from the first non-null context.
 */
public class AlarmManagerProvider {

    private static volatile Releasable instance;

    public static Releasable getAlarmManager(Context context) {
        // A null context yields null, not the existing instance.
        if (null == context) {
            return null;
        }
        if (null == instance) {
            // Checked again inside the lock, so two threads arriving together create one instance.
            synchronized (AlarmManagerProvider.class) {
                if (null == instance) instance = new AlarmManagerImpl(context);
            }
        }
        return instance;
    }

}
