/*
 * Writes preference values only when they differ from what is stored, and commits each write
 * synchronously.
 */
package com.weibo.tqt.util;

import android.content.SharedPreferences;

public final class PrefsUtils {
    /**
     * 目前支持String和boolean
     * 
     * @param hostPrefs
     * @param key
     * @param value
     */
    public static final void putBooleanIfChanged(SharedPreferences hostPrefs, String key, boolean value){
        // The contains check is needed because the false default would hide a missing key when the
        // value is false, leaving it unwritten.
        if(!hostPrefs.contains(key) || hostPrefs.getBoolean(key, false) != value){
            SharedPreferences.Editor editor = hostPrefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }
    
    public static final void putStringIfChanged(SharedPreferences hostPrefs, String key, String value) {
        // An empty string value is still written the first time, because the key is missing even
        // though the value equals the default.
        if (!hostPrefs.contains(key) || !hostPrefs.getString(key, "").equals(value)) {
            SharedPreferences.Editor editor = hostPrefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }
    
    /**
     * Each element gets a trailing comma: {"a","b"} is stored as "a,b,", which
     * StringUtils.splitByChar reads back as a and b. An empty array stores "".
     */
    public static final void putStringArray(SharedPreferences hostPrefs, String key, String[] value) {
        
        StringBuilder sb = new StringBuilder();
        for(String str : value){
            sb.append(str).append(',');
        }

        putStringIfChanged(hostPrefs,key,sb.toString());
    }
}
