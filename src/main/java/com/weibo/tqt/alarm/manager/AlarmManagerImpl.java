/*
 * Implements AlarmManager2 by wrapping each request in a task object and queuing it on one
 * background thread, so the tasks run one at a time in the order posted. Every method returns as
 * soon as its task is queued, not when the task finishes. post creates the executor lazily and
 * creates it again after release has shut it down.
 */
package com.weibo.tqt.alarm.manager;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.tqt.alarm.AlarmCancelTask;
import com.weibo.tqt.alarm.AlarmResetTask;
import com.weibo.tqt.alarm.HourlyAlarmTask;
import com.weibo.tqt.alarm.MinutelyAlarmTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AlarmManagerImpl implements AlarmManager2 {
    private Context context = null;

    private ExecutorService executor = null;

    AlarmManagerImpl(Context context) {
        this.context = context;
    }

    private void ensureExecutor() {
        // A shut-down executor rejects new work, so it is replaced just like a missing one.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    // One step below normal priority, so queued alarm work yields to
                    // normal-priority threads.
                    t.setPriority(Thread.NORM_PRIORITY - 1);
                    t.setName("AlarmManagerImpl");
                    return t;
                }
            });
        }
    }

    private void post(Runnable r) {
        ensureExecutor();
        executor.submit(r);
    }

    @Override
    public boolean removeAlarm(final String strIdentify) {
        // A null or empty id is refused with false, and nothing is queued.
        if (TextUtils.isEmpty(strIdentify)) {
            return false;
        } else {
            post(new AlarmCancelTask(context, strIdentify));
            return true;
        }
    }

    @Override
    public boolean refreshAlarms() {
        post(new AlarmResetTask(context));
        return true;
    }

    @Override
    public boolean cleanupAlarms() {
        post(new MinutelyAlarmTask(context));
        return true;
    }

    @Override
    public boolean triggerAlarm(final int interval) {
        post(new HourlyAlarmTask(context, interval));
        return true;
    }

    @Override
    public void release() {
        // shutdown lets tasks already queued run to completion but accepts no new ones. Clearing
        // the field makes the next post build a fresh executor.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        executor = null;
    }
}
