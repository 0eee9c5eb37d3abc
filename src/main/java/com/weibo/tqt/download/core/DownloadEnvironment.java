package com.weibo.tqt.download.core;

import android.os.Build;

/**
 * HTTP setup before a connection is opened.
 */
final class DownloadEnvironment {

    static void prepare() {
        // Before Android 2.2 a reused keep-alive connection could hand back a stale stream.
        if (Build.VERSION.SDK_INT < 8) {
            // The property is process-wide, so it affects every later HTTP connection of the app.
            System.setProperty("http.keepAlive", "false");
        }
    }
}
