/*
 * Runs each refresh request as a new TimelineRefreshTask on a fixed thread pool. The pool is built
 * lazily on the first submission and sized to the processor count read at construction. After
 * release has shut it down, the next submission builds a new pool, so release does not disable the
 * scheduler for good.
 */
package com.weibo.tqt.service.scheduler;

import android.content.Context;

import com.weibo.tqt.service.timeline.TimelineRefreshTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 基于线程池的Scheduler
 */
public class ThreadPoolRefreshScheduler implements RefreshScheduler {

    private ExecutorService executor = null;
    private int poolSize = 1;
    private Context context = null;

    private ThreadPoolRefreshScheduler self = this;

    ThreadPoolRefreshScheduler(Context context) {
        this.context = context;
        // On an 8-core device this gives 8 worker threads, and the count stays fixed for this
        // object's lifetime.
        poolSize = Runtime.getRuntime().availableProcessors();
    }

    @Override
    public void release() {
        if (executor != null && !executor.isShutdown()) {
            // shutdown lets queued and running refreshes finish but rejects new ones. Nulling the
            // field below makes the next submit create a fresh pool.
            executor.shutdown();
        }

        executor = null;
        self = null;
    }

    private void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            if (poolSize < 0) {
                poolSize = 1;
            }

            executor = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    // NORM_PRIORITY is 5, so workers run at priority 4, below ordinary threads.
                    t.setPriority(Thread.NORM_PRIORITY - 1);
                    t.setName("MainTabManager_pool");
                    return t;
                }
            });
        }
    }

    private void submit(Runnable r) {
        ensureExecutor();
        executor.submit(r);
    }

    /**
     * 提交时间线刷新任务.
     */
    @Override
    public boolean submitRefresh() {
        submit(new TimelineRefreshTask(context));
        // Reports true as soon as the task is queued, whatever the task later does.
        return true;
    }

}
