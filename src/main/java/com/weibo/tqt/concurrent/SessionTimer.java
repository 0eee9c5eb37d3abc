/*
 * Keeps one timestamp and reports whether the current wall-clock time lies within 30 minutes after
 * it.
 */
package com.weibo.tqt.concurrent;

public class SessionTimer { 
    private long lastUpdateTime = 0;

    public void setLastUpdateTime(long curTimeMillis) {
        this.lastUpdateTime = curTimeMillis;
    }

    public boolean isWithinWindow() {
        long curTimeMillis = System.currentTimeMillis();
        // 30 * 60 * 1000 is 1,800,000 ms. With lastUpdateTime still 0, the result is false.
        boolean withinWindow = (curTimeMillis - lastUpdateTime) <= 30 * 60 * 1000L;
        return withinWindow;
    }
}
