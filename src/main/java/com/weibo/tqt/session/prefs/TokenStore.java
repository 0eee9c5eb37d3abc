/*
 * Stores the signed-in session's values in the default SharedPreferences through a lazily created
 * singleton. The access token and account uid go through DataUtils.encryptToHex before they are
 * written and through DataUtils.decryptFromHex when read, while the other values are stored as
 * given. Most writes use commit, which writes before returning; setUnbind uses apply, which
 * returns at once and writes in the background. isTokenExpired combines the token, the guest flag,
 * the save time and expires_in.
 */
package com.weibo.tqt.session.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weibo.tqt.util.DataUtils;
import com.weibo.tqt.util.PrefsHelper;

public class TokenStore {
    private static class SingletonHolder {
        public final static TokenStore INSTANCE = new TokenStore();
    }

    /**
     * The holder class is initialized on first access, and the JVM's class initialization makes
     * that creation happen once even across threads.
     */
    public static final TokenStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TokenStore() {
    }

    public void setSaveTokenTime(long currentTime) {
        SharedPreferences sp = PrefsHelper.getDefaultPrefs();
        sp.edit().putLong("save_token_time", currentTime).commit();
    }

    public boolean isTokenExpired() {
        boolean isExpired = true;
        String accessToken = getAccessToken();
        if (!TextUtils.isEmpty(accessToken) && !isTokenGuest()) {
            SharedPreferences sp = PrefsHelper.getDefaultPrefs();
            long lastSaveTime = sp.getLong("save_token_time", 0);
            // expires_in is kept in seconds as a string and turned into milliseconds; a missing
            // value counts as 30 seconds, and a non-numeric one makes parseLong throw
            // NumberFormatException.
            long expiresIn = Long.parseLong(sp.getString("expires_in", "30")) * 1000;
            // Example: saved at 1,000,000 ms with expires_in 7200 gives 8,200,000 ms, and the
            // token stays valid while the current time is at most that. An empty token or a guest
            // token always counts as expired.
            if ((lastSaveTime + expiresIn) >= System.currentTimeMillis()) {
                isExpired = false;
            }
        }
        return isExpired;
    }

    public String getAccessToken() {
        SharedPreferences sp = PrefsHelper.getDefaultPrefs();
        String encrytedAccessToken = sp.getString("access_token", "");
        return DataUtils.decryptFromHex(encrytedAccessToken);
    }

    public void setAccessToken(String access_token) {
        SharedPreferences sp = PrefsHelper.getDefaultPrefs();
        String encrytedAccessToken = DataUtils.encryptToHex(access_token);
        sp.edit().putString("access_token", encrytedAccessToken).commit();
    }

    public String getAccountUid() {
        SharedPreferences sp = PrefsHelper.getDefaultPrefs();
        String accountUid = sp.getString("account_uid", "");
        return DataUtils.decryptFromHex(accountUid);
    }

    public void setAccountUid(String accountUid) {
        SharedPreferences sp = PrefsHelper.getDefaultPrefs();
        accountUid = DataUtils.encryptToHex(accountUid);
        sp.edit().putString("account_uid", accountUid).commit();
    }

    public void setExpiresIn(String expires_in_secs) {
        SharedPreferences sp = PrefsHelper.getDefaultPrefs();
        // Stores the string as given, so it must hold whole seconds in digits for isTokenExpired
        // to parse it.
        sp.edit().putString("expires_in", expires_in_secs).commit();
    }

    public String getTqtUid() {
        SharedPreferences sp = PrefsHelper.getDefaultPrefs();
        // Stored as plain text, unlike the access token and account uid.
        return sp.getString("tqt_uid", "");
    }

    public void setTqtUid(String tqtUid) {
        SharedPreferences sp = PrefsHelper.getDefaultPrefs();
        sp.edit().putString("tqt_uid", tqtUid).commit();
    }

    public void setUnbind(boolean isUnbind) {
        SharedPreferences sp = PrefsHelper.getDefaultPrefs();
        sp.edit().putBoolean("unbind", isUnbind).apply();
    }

    public boolean isUnbind() {
        SharedPreferences sp = PrefsHelper.getDefaultPrefs();
        return sp.getBoolean("unbind", false);
    }

    public boolean isTokenGuest() {
        SharedPreferences prefs = PrefsHelper.getDefaultPrefs();
        return prefs.getBoolean("token_guest", false);
    }

    public void setTokenGuest(boolean isTokenGuest) {
        SharedPreferences prefs = PrefsHelper.getDefaultPrefs();
        prefs.edit().putBoolean("token_guest", isTokenGuest).commit();
    }
}
