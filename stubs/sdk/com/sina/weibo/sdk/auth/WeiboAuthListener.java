/*
 * Stand-in for the Weibo sign-in SDK (outside code that cannot be had here): only the members this
 * project calls, so that its own sign-in code runs its paths. See README, "Stand-ins".
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Result of a sign-in: the Bundle holds access_token, expires_in (seconds) and uid. */
public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
