/*
 * Lazily builds one shared CacheManager and hands it out as a Releasable.
 */
package com.weibo.tqt.cache;

import android.content.Context;

import com.weibo.tqt.concurrent.Releasable;

public class CacheHolder {

    private static volatile Releasable instance;

    public static Releasable getInstance(Context ctx) {
        if (ctx == null) return null;

        // The volatile read skips the lock once the manager exists; the recheck under the lock
        // stops two threads from each creating one.
        Releasable ret = instance;
        if (ret != null) return ret;
        synchronized (CacheHolder.class) {
            return instance != null ? instance : (instance = new CacheManager(ctx));
        }
    }

}
