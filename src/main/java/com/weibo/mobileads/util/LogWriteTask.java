/*
 * Carries one tag and message from AdLogWriter.writeLogAsync to its worker thread. There run calls
 * writeLog, and the dir field holds the tag used as the log subfolder.
 */
package com.weibo.mobileads.util;

class LogWriteTask implements Runnable {
    final String dir;
    final String message;
    final AdLogWriter owner;

    LogWriteTask(final AdLogWriter logger , String dir ,String message){
        this.owner = logger;
        this.dir = dir;
        this.message = message;
    }
    @Override
    public void run() {
        owner.writeLog(dir, message);
    }

}
