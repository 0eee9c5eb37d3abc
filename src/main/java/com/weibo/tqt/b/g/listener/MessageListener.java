package com.weibo.tqt.b.g.listener;

/**
 * Callbacks carrying a plain string message or an error with a string.
 */
public interface MessageListener {
    public void onMessage(String s);
    public void onError(Exception e, String s);
}
