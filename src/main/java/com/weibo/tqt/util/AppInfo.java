/*
 * Static accessors for fixed client values (channel, app id, version text) and for device values
 * read from Build, the default shared preferences, the telephony service and the display metrics.
 */
package com.weibo.tqt.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public final class AppInfo {
    public static String getChannel() {
        return "tq";
    }

    public static String getAppId() {
        return "6010";
    }

    public static String getAppVersion() {
        return "2.009";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPid(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // S7000 is returned when no pid has been stored in the default preferences.
        return sp.getString("pid", "S7000");
    }

    public static String getDeviceModelAndOs() {
        return Build.MODEL + "/" + Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // Without a telephony device id, the value stored under tempimei is used, and null is
        // returned if that is also absent.
        if (deviceId == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            deviceId = sp.getString("tempimei", null);
        }
        return deviceId;
    }

    // get device screen size
    public static String getScreenSize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Gives width then height in pixels, e.g. 720*1280.
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
