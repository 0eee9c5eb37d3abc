/*
 * Hands out two private SharedPreferences files by fixed name, one for general settings and one
 * for version-check data. Both are reached through the application context of TQTApp's instance,
 * which must already exist.
 */
package com.weibo.tqt.util;

import android.content.Context;
import android.content.SharedPreferences;

import sina.mobile.tianqitongtv.TQTApp;

public final class PrefsHelper {

    public static SharedPreferences getDefaultPrefs() {
        return TQTApp.getInstance().getApplicationContext().getSharedPreferences("tqt_weibo",
                Context.MODE_PRIVATE);
    }

    public static SharedPreferences getVersionCheckPrefs() {
        return TQTApp.getInstance().getApplicationContext().getSharedPreferences("check_new_version",
                Context.MODE_PRIVATE);
    }
}
