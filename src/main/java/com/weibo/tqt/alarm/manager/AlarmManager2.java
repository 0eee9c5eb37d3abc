package com.weibo.tqt.alarm.manager;

import com.weibo.tqt.concurrent.Releasable;

/**
 * All operations are asynchronous; a true result only means the task was queued.
 */
public interface AlarmManager2 extends Releasable{
    /**
     * 启动定时任务
     * 
     * @param interval
     *            启动间隔
     * @return
     */
    boolean triggerAlarm(final int interval);

    /**
     * 整理定时器
     * 
     * @return
     */
    boolean cleanupAlarms();

    /**
     * 刷新定时器
     */
    boolean refreshAlarms();

    /**
     * 移除定时器
     * 
     * @param strIdentify
     * @return
     */
    boolean removeAlarm(final String strIdentify);

}
