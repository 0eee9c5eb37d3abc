/*
 * Lazily creates one shared WeatherCacheManager on the first call with a non-null context and
 * returns it. Any later context is ignored.
 */
package com.weibo.tqt.cache2;

import android.content.Context;

import com.weibo.tqt.concurrent.Releasable;

public class TtsEngineFactory {
    private static Releasable instance = null;

    public static Releasable getInstance(Context context) {
        if (context == null) {
            return null;
        }
        // The first check skips the lock once an instance exists. The second check inside the lock
        // stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (TtsEngineFactory.class) {
                if (instance == null) {
                    instance = new WeatherCacheManager(context);
                }
            }
        }
        return instance;
    }
}
