package com.weibo.tqt.util;

import android.content.Context;

/**
 * Holds the application context, set once by the application at start.
 */
public final class AppContext {

    private static Context context;

    /**
     * Keeps the application context so no Activity is held; getContext returns null until this
     * runs.
     */
    public static void init(Context app) {
        context = app.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
