/*
 * Thread base with a running flag, made volatile so that a value set from another thread is seen
 * by this one.
 */
package com.weibo.tqt.concurrent;

public abstract class StoppableThread extends Thread {
    volatile private boolean running = true;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
