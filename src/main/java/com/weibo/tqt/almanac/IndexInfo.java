package com.weibo.tqt.almanac;

import java.io.Serializable;

/**
 * All four levels default to -1 until set.
 */
public class IndexInfo implements Serializable {
    private String name;
    private int low = -1;
    private int mid = -1;
    private int high = -1;
    private int max = -1;

    public void setName(String name) {
        this.name = name;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
