/*
 * Process-wide singleton that is created on first getInstance. Its constructor starts a background
 * HandlerThread with a Handler, a single-thread executor, and a fixed pool sized to the processor
 * count, all in that order. Only the pool is reachable from outside, through execute. Both
 * executors create minimum-priority named threads.
 */
package com.weibo.tqt.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskDaemonManager {

    private Handler handler = null;
    private Looper looper = null;

    private ExecutorService singleExecutor = null;
    private ExecutorService poolExecutor = null;
    private int poolSize = 1;

    private static TaskDaemonManager instance;

    private TaskDaemonManager() {
        // availableProcessors is never below 1, so the pool has at least one thread.
        poolSize = Runtime.getRuntime().availableProcessors();
        initHandler();
        initSingleExecutor();
        initPoolExecutor();
    }

    public static TaskDaemonManager getInstance() {
        // Every call takes the class lock, so two first callers on different threads still build
        // only one instance.
        synchronized (TaskDaemonManager.class) {
            if (instance == null) {
                instance = new TaskDaemonManager();
            }
        }

        return instance;
    }

    private void initHandler() {
        if (handler == null || looper == null) {
            HandlerThread handlerThread = new HandlerThread("TaskDaemonManager", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            // getLooper blocks until the started thread has prepared its looper, so the Handler is
            // never built without one.
            looper = handlerThread.getLooper();
            handler = new Handler(looper);
        }
    }

    private void initSingleExecutor() {
        if (singleExecutor == null || singleExecutor.isShutdown()) {
            ThreadFactory namedThreadFactory = new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(Thread.MIN_PRIORITY);
                    t.setName("SingleDaemonManager");
                    return t;
                }
            };
            singleExecutor = Executors.newSingleThreadExecutor(namedThreadFactory);
        }
    }

    private void initPoolExecutor() {
        if (poolExecutor == null || poolExecutor.isShutdown()) {
            if (poolSize < 0) {
                poolSize = 1;
            }
            ThreadFactory namedThreadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(Thread.MIN_PRIORITY);
                    t.setName("PoolDaemonManager");
                    return t;
                }
            };
            // A fixed pool creates threads as tasks arrive, up to poolSize, and queues further
            // tasks without limit.
            poolExecutor = Executors.newFixedThreadPool(poolSize, namedThreadFactory);
        }
    }

    public void execute(Runnable r) {
        // submit wraps the task in a Future that is discarded here, so an exception thrown by the
        // task is kept in that Future and is not rethrown to any thread.
        poolExecutor.submit(r);
    }
}
