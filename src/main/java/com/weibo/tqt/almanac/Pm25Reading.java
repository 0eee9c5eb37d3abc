/*
 * A serializable holder for one PM2.5 reading, set field by field through its setters; the class
 * offers no getters, so nothing shown here reads the values back.
 */
package com.weibo.tqt.almanac;

import java.io.Serializable;

/**
 * The hourly PM2.5 reading of the air quality answer (element tmppm25).
 */
public class Pm25Reading implements Serializable {
    private int value;
    private int m;
    private int h;
    private String ms;
    private String level;

    public void setValue(int value) {
        this.value = value;
    }

    public void setM(int m) {
        this.m = m;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
