/*
 * Gathers device, build, display and time facts as strings, falling back to saved preferences
 * where the system gives nothing.
 */
package com.weibo.tqt.cache3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public final class DeviceUtils {
    
    public static String getVersionName() {
        return "2.009";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPid(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Returns the default when no pid has been saved in the default preferences.
        return settings.getString("pid", "S7000");
    }

    public static String getModelAndOsVersion() {
        return Build.MODEL + "/" + Build.VERSION.RELEASE;
    }

    /**
     * getDeviceId needs the phone-state permission. When it returns null, a previously saved
     * temporary value is used, and that value may itself be null.
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei == null) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            imei = sharedPreferences.getString("tempimei", null);
        }
        return imei;
    }

    public static String getAppId() {
        return "YOUR_APP_KEY";
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Pixel size in the current orientation, formatted as width*height, for example 1080*1920.
        return dm.widthPixels + "*" + dm.heightPixels;
    }
    
    public static String getTimestamp() {
        // Milliseconds since the epoch, as a decimal string.
        return String.valueOf(System.currentTimeMillis());
    }
}
