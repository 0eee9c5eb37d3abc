/*
 * Stand-in for the Weibo sign-in SDK (outside code that cannot be had here): only the members this
 * project calls, so that its own sign-in code runs its paths. See README, "Stand-ins".
 */
package com.sina.weibo.sdk.exception;

/** A sign-in or request failure. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
