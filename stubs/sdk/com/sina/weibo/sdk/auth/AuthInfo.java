/*
 * Stand-in for the Weibo sign-in SDK (outside code that cannot be had here): only the members this
 * project calls, so that its own sign-in code runs its paths. See README, "Stand-ins".
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's credentials for sign-in. */
public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
