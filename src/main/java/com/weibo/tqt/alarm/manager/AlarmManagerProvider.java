package com.weibo.tqt.alarm.manager;

import android.content.Context;

import com.weibo.tqt.concurrent.Releasable;

/**
 * Hands out one shared AlarmManagerImpl built from the first non-null context.
 */
public class AlarmManagerProvider {

    private static Releasable instance;

    public static Releasable getAlarmManager(Context context) {
        // A null context yields null, not the existing instance.
        if (null == context) {
            return null;
        }
        if (null == instance) {
            // The null check sits outside the lock and is not repeated inside it, so two threads
            // arriving together can each create an instance.
            synchronized (AlarmManagerProvider.class) {
                instance = new AlarmManagerImpl(context);
            }
        }
        return instance;
    }

}
