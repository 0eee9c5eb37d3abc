/*
 * Lazily creates one shared TtsManagerImpl under a class lock and returns it. A null context
 * returns null, and later contexts are ignored.
 */
package com.weibo.tqt.cache2;

import android.content.Context;

import com.weibo.tqt.concurrent.Releasable;

public class TtsManagerFactory {
    private static Releasable instance = null;

    public static Releasable getInstance(Context context) {
        if (context == null) {
            return null;
        }
        synchronized (TtsManagerFactory.class) {
            if (instance == null) {
                instance = new TtsManagerImpl(context);
            }
        }
        return instance;
    }
}
