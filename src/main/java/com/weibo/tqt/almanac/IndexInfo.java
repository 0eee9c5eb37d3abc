/*
 * Mutable holder of pollutant readings and a time string, each with a plain setter; time can be
 * set but is not read back by any method here, and no reading is range-checked.
 */
package com.weibo.tqt.almanac;

import java.io.Serializable;

/**
 * All four concentrations default to -1 until set.
 */
public class IndexInfo implements Serializable {
    private String time;
    private int pm10 = -1;
    private int pm25 = -1;
    private int no2 = -1;
    private int so2 = -1;

    public void setTime(String time) {
        this.time = time;
    }

    public int getPm10() {
        return pm10;
    }

    public void setPm10(int pm10) {
        this.pm10 = pm10;
    }

    public int getPm25() {
        return pm25;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public int getNo2() {
        return no2;
    }

    public void setNo2(int no2) {
        this.no2 = no2;
    }

    public int getSo2() {
        return so2;
    }

    public void setSo2(int so2) {
        this.so2 = so2;
    }
}
