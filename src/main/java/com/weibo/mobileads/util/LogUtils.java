/*
 * Static logging front end under the tag WBAd. Each message goes both to Android's Log and,
 * through AdLogWriter's queue, to a daily log file. Every level method is gated by isLoggable,
 * which only reads enableDebug, so all levels are on or off together. The flag is set directly by
 * setDebug, or turned on by isEnableDebug when a .debug file exists in the SDK cache directory, a
 * check that runs at most once.
 */
package com.weibo.mobileads.util;

import android.util.Log;

import java.io.File;

public final class LogUtils {
    private static final String LOG_TAG = "WBAd";
    /**
     * Off by default, so nothing is logged or written to files until setDebug(true) or
     * isEnableDebug finds the marker file.
     */
    private static boolean enableDebug = false;
    /**
     * Set on the first isEnableDebug call so the file system is checked only once; later calls
     * just return the flag.
     */
    private static boolean isCheck = false;

    public static void debug(String message) {
        if (isLoggable(LOG_TAG, Log.DEBUG)) {
            AdLogWriter.getInstance().writeLogAsync(LOG_TAG, message);
            Log.d(LOG_TAG, message);
        }
    }

    public static void info(String message) {
        if (isLoggable(LOG_TAG, Log.INFO)) {
            AdLogWriter.getInstance().writeLogAsync(LOG_TAG, message);
            Log.i(LOG_TAG, message);
        }
    }

    public static boolean isLoggable(String tag, int level) {
        // tag and level are ignored: every level gets the same answer.
        return enableDebug;
    }

    public static void setDebug(boolean debug) {
        LogUtils.enableDebug = debug;
    }

    public static void verbose(String message) {
        if (isLoggable(LOG_TAG, Log.VERBOSE)) {
            AdLogWriter.getInstance().writeLogAsync(LOG_TAG, message);
            Log.v(LOG_TAG, message);
        }
    }

    public static void warning(String message) {
        if (isLoggable(LOG_TAG, Log.WARN)) {
            AdLogWriter.getInstance().writeLogAsync(LOG_TAG, message);
            Log.w(LOG_TAG, message);
        }
    }

    public static void error(String message) {
        if (isLoggable(LOG_TAG, Log.ERROR)) {
            AdLogWriter.getInstance().writeLogAsync(LOG_TAG, message);
            Log.e(LOG_TAG, message);
        }
    }

    public static void info(String message, Throwable throwable) {
        if (isLoggable(LOG_TAG, Log.INFO)) {
            // The file copy gets only the message; the throwable's stack trace reaches Android's
            // Log alone.
            AdLogWriter.getInstance().writeLogAsync(LOG_TAG, message);
            Log.i(LOG_TAG, message, throwable);
        }
    }

    public static void warning(String message, Throwable throwable) {
        if (isLoggable(LOG_TAG, Log.WARN)) {
            AdLogWriter.getInstance().writeLogAsync(LOG_TAG, message);
            Log.w(LOG_TAG, message, throwable);
        }
    }

    public static void error(String message, Throwable throwable) {
        if (isLoggable(LOG_TAG, Log.ERROR)) {
            AdLogWriter.getInstance().writeLogAsync(LOG_TAG, message);
            Log.e(LOG_TAG, message, throwable);
        }
    }

    public static boolean isEnableDebug() {
        // If the marker file is created after the first check, this method will not see it.
        if (!isCheck) {
            isCheck = true;
            try {
                File dir = AdUtil.getCacheDir();
                // Any exception, for example from getCacheDir, is swallowed and leaves the flag as
                // it was.
                if (dir.exists() && dir.isDirectory()) {
                    File file = new File(dir, ".debug");
                    if (file.exists() && file.isFile()) {
                        // Only turns the flag on; it never turns off a value already set by
                        // setDebug.
                        enableDebug = true;
                    }
                }
            } catch (Exception e) {

            }
        }
        return enableDebug;
    }
}
