package com.weibo.tqt.model;

/**
 * One dated value, such as a daily air quality index.
 */
public class ValueItem {
    /**
     * date stays the text received; value is 0 when unset, same as a real 0.
     */
    private String date;
    private int value;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
