/*
 * Performs one timeline refresh. After a version check it may open AuthorizeActivity, then reads
 * the stored token and requests the user timeline through the SDK runner, logging the response or
 * the failure. Last, it writes a timeline-refresh marker into default preferences. When submitted
 * by ThreadPoolRefreshScheduler it runs on a worker thread, and the request call returns its
 * result string directly.
 */
package com.weibo.tqt.service.timeline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.weibo.tqt.core.log.api.LogServiceProvider;
import com.weibo.tqt.session.prefs.TokenStore;
import com.weibo.tqt.util.DataUtils;
import com.weibo.tqt.ui.AuthorizeActivity;

import sina.mobile.tianqitongtv.TQTApp;

/**
 * Desc   刷新时间线任务
 */

public class TimelineRefreshTask implements Runnable {

    private Context context = null;

    public TimelineRefreshTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (context != null) {
            // An unsupported version ends the task before any preference, activity or network
            // work.
            if (!DataUtils.isWeiboVersionOk(context)) {
                LogServiceProvider.getInstance(TQTApp.getAppContext()).recordEvent("RefreshTimeline", "RefreshTimeline:version is not safe.", Log.DEBUG);
                return;
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // 需要拉起页面
            long countQuickAuth = sp.getLong("spkey_long_daily_schedule_refresh_quick_auth_count", 0);
            // A missing key reads as 0, so until something stores a non-zero count, every run
            // opens the authorization screen. The run does not wait for that screen and goes on
            // with whatever token is stored now.
            if (countQuickAuth == 0) {
                Intent intent = new Intent();
                intent.setClass(context, AuthorizeActivity.class);
                // NEW_TASK lets a context that is not an Activity start the screen; CLEAR_TOP
                // clears activities above an existing instance in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            TokenStore tokenStore = TokenStore.getInstance();
            String token = tokenStore.getAccessToken();
            String uid = tokenStore.getAccountUid();
            boolean isTokenGuest = tokenStore.isTokenGuest();
            String appKey = "YOUR_WEIBO_APP_KEY";
            WeiboParameters params = new WeiboParameters(appKey);
            // A signed-in token needs both uid and token, which go into the query along with count
            // 1. A guest token only has to be non-empty and adds no parameters, because the token
            // is also passed to request separately.
            if (!isTokenGuest) {
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                    // 不把token明文写入日志
                    LogServiceProvider.getInstance(TQTApp.getAppContext()).recordEvent("RefreshTimeline", "RefreshTimeline:token:." + (TextUtils.isEmpty(token) ? token : "***") + ",uid" + uid, Log.DEBUG);
                    return;
                }
                params.put("uid", uid);
                params.put("access_token", token);
                params.put("count", 1);
            } else {
                if (TextUtils.isEmpty(token)) {
                    LogServiceProvider.getInstance(TQTApp.getAppContext()).recordEvent("RefreshTimeline", "RefreshTimeline:token is empty.", Log.DEBUG);
                    return;
                }
            }

            // Any Throwable is caught and logged, so a failed request still reaches the preference
            // write below.
            try {
                AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(context);
                String result = weiboRunner.request(appKey, isTokenGuest, token, "https://api.weibo.com/2/statuses/user_timeline.json", params, "GET");
                LogServiceProvider.getInstance(TQTApp.getAppContext()).recordEvent("RefreshTimeline", "RefreshTimeline:result." + result, Log.DEBUG);
            } catch (Throwable throwable) {
                LogServiceProvider.getInstance(TQTApp.getAppContext()).recordEvent("RefreshTimeline", "RefreshTimeline:Throwable." + throwable.getMessage(), Log.DEBUG);
            }

            SharedPreferences.Editor editor = sp.edit();
            // The value is set to 1, not incremented, and it is written whether the request
            // returned or threw.
            editor.putLong("spkey_long_daily_schedule_refresh_timeline_count", 1L);
            editor.apply();
        }
    }
}
