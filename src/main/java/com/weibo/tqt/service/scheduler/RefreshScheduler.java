/*
 * Contract for a component that can be released and that queues a refresh through submitRefresh,
 * which returns a boolean.
 */
package com.weibo.tqt.service.scheduler;

import com.weibo.tqt.concurrent.Releasable;

/**
 * Desc   刷新调度
 */

public interface RefreshScheduler extends  Releasable {

    public abstract boolean submitRefresh();

}
