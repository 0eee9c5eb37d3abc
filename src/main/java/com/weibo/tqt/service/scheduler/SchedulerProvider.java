/*
 * Hands out one process-wide ThreadPoolRefreshScheduler, created lazily under the class lock on
 * the first call that has a non-null context. Later calls ignore their context and return that
 * same instance. A null context always yields null, even after the instance exists.
 */
package com.weibo.tqt.service.scheduler;

import android.content.Context;

import com.weibo.tqt.concurrent.Releasable;

/**
 * @Desc 用来获取scheduler实例
 */
public class SchedulerProvider {

    private static Releasable instance;

    public static synchronized Releasable getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if(instance == null){
            instance = new ThreadPoolRefreshScheduler(context);
        }
        return instance;
    }
}
