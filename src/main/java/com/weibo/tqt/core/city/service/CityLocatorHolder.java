/*
 * Supplies one lazily created CityLocatorImpl that all callers share.
 */
package com.weibo.tqt.core.city.service;

import android.content.Context;

import com.weibo.tqt.concurrent.Releasable;

public class CityLocatorHolder {

    private static Releasable instance = null;

    public static Releasable getInstance(Context context) {
        Releasable ins = null;
        // A null context returns null and creates nothing.
        if (null == context) {
            ins = null;
        } else {
            // Creating the instance under the class lock gives a single instance. Later calls
            // reuse it and ignore their own context.
            synchronized (CityLocatorHolder.class) {
                if (null == instance) {
                    instance = new CityLocatorImpl(context);
                }
            }
            ins = instance;
        }
        return ins;
    }
}
