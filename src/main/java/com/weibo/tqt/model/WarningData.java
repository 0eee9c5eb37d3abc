package com.weibo.tqt.model;

/**
 * The weather-info block: the felt temperature and its time stamp.
 */
public class WarningData {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
