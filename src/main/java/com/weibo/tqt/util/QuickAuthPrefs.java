/*
 * Records the quick-auth completion time and count as longs in the app's default SharedPreferences
 * under fixed keys. Both methods use apply, so the disk write happens asynchronously and callers
 * get no success result.
 */
package com.weibo.tqt.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class QuickAuthPrefs {
    
    /**
     * 保存快速授权完成的时间
     */
    public static final void saveQuickAuthDoneTime(Context context, long time) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("spkey_long_daily_schedule_refresh_quick_auth_done_time", time);
        editor.apply();
    }
    
    /**
     * 保存快速授权的次数
     */
    public static final void saveQuickAuthCount(Context context, long count) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("spkey_long_daily_schedule_refresh_quick_auth_count", count);
        editor.apply();
    }

}
