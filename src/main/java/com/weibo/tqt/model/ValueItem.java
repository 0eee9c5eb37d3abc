package com.weibo.tqt.model;

/**
 * One dated value, such as a daily air quality index.
 */
public class ValueItem {
    private String text;
    private int count;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
