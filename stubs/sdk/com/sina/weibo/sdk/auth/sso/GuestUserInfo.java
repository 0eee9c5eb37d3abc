/*
 * Stand-in for the Weibo sign-in SDK (outside code that cannot be had here): only the members this
 * project calls, so that its own sign-in code runs its paths. See README, "Stand-ins".
 */
package com.sina.weibo.sdk.auth.sso;

/** A guest token and its uid. */
public class GuestUserInfo {
    private final String token;
    private final String uid;

    public GuestUserInfo(String token, String uid) {
        this.token = token;
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
