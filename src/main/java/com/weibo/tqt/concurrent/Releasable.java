/*
 * Implemented through AlarmManager2 by AlarmManagerImpl, whose release shuts down its worker
 * executor.
 */
package com.weibo.tqt.concurrent;

public interface Releasable {
    /**
     * 释放资源
     */
    public void release();
}
