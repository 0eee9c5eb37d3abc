/*
 * Runs each version check as a new GetNewVersionTask and keeps only the latest one. Starting a
 * check, or releasing, first calls setRunning(false) on any previous task. Every callback in the
 * task is guarded by isRunning(), so a replaced task is meant to report nothing.
 */
package com.weibo.tqt.core.version.service;

import android.content.Context;

import com.weibo.tqt.core.version.callback.VersionCallback;
import com.weibo.tqt.core.version.task.GetNewVersionTask;

import java.util.concurrent.ExecutorService;

public class VersionCheckServiceImpl implements VersionCheckService {

    private Context context = null;
    private ExecutorService executor = null;
    private GetNewVersionTask task = null;

    private VersionCheckServiceImpl self = this;

    VersionCheckServiceImpl(Context context) {
        this.context = context;

    }

    public void release() {
        if (null != executor && !executor.isShutdown()) {
            executor.shutdown();
        }
        executor = null;
        if (null != task) {
            task.setRunning(false);
            task = null;
        }
        self = null;
    }

    public boolean checkVersion(VersionCallback callback) {
        boolean result = false;
        // A null callback returns false and leaves any running task untouched.
        if (null != callback) {
            result = true;
            if (null != task) {
                task.setRunning(false);
                task = null;
            }
            // The task gets the context saved at construction, not one from the caller.
            task = new GetNewVersionTask(callback, context);
            task.start();
        }
        return result;
    }

}
