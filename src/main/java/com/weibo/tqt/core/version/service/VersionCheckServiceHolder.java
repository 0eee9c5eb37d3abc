/*
 * Lazily creates one VersionCheckServiceImpl and returns it on every later call with a non-null
 * context. A null context returns null and creates nothing. The context from the first successful
 * call is the one the service keeps.
 */
package com.weibo.tqt.core.version.service;

import android.content.Context;

import com.weibo.tqt.concurrent.Releasable;

public class VersionCheckServiceHolder {

    private static Releasable instance = null;

    public static Releasable getInstance(Context context) {
        Releasable ins = null;
        if (null == context) {
            ins = null;
        } else {
            if (null == instance) {
                synchronized (VersionCheckServiceHolder.class) {
                    instance = new VersionCheckServiceImpl(context);
                }
            }
            ins = instance;
        }
        return ins;
    }
}
