package com.weibo.tqt.b.g.listener;

/**
 * Callbacks carrying the city code whose speech has started, or an error with that code.
 */
public interface MessageListener {
    public void onMessage(String cityCode);
    public void onError(Exception e, String cityCode);
}
