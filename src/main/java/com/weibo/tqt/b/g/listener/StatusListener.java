/*
 * Reports a city code, or an exception paired with that code.
 */
package com.weibo.tqt.b.g.listener;

public interface StatusListener {
    void onMessage(String cityCode);
    void onError(Exception e, String cityCode);
}
