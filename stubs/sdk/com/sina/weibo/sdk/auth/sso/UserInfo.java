/*
 * Stand-in for the Weibo sign-in SDK (outside code that cannot be had here): only the members this
 * project calls, so that its own sign-in code runs its paths. See README, "Stand-ins".
 */
package com.sina.weibo.sdk.auth.sso;

/** An account signed in on this device. */
public class UserInfo {
    private final String uid;

    public UserInfo(String uid) {
        this.uid = uid;
    }
}
