/*
 * Stand-in for the Weibo sign-in SDK (outside code that cannot be had here): only the members this
 * project calls, so that its own sign-in code runs its paths. See README, "Stand-ins".
 */
package com.sina.weibo.sdk.auth.sso;

import com.sina.weibo.sdk.exception.WeiboException;

/** Result of a guest sign-in. */
public interface IGuestUserInfoListener {
    void onGuestUserInfoRetrievedFailed(WeiboException ex);

    void onGuestUserInfoRetrieved(GuestUserInfo userInfo);
}
