/*
 * Mutable raw form of one forecast day, filled through setters and read by the DayRecord
 * constructor, which splits its text and wind and parses its date.
 */
package com.weibo.tqt.almanac;

/**
 * Unparsed day entry; defaults describe an empty day, with date "0000-00-00".
 */
public class RawDayRecord {
    /**
     * Shared all-default instance from which DayRecord.EMPTY is built.
     */
    static final RawDayRecord EMPTY = new RawDayRecord();
    private int code = -1;
    private int code2 = -1;
    private String text = "N/A";
    /**
     * ForecastTimeline compares a forecast's high with -274 to decide it is unset and may be
     * replaced.
     */
    private int high = -274;
    private int low = -274;
    /**
     * Non-blank by default, so DayRecord splits it rather than keeping its own default wind.
     */
    private String wind = "上下风";
    private String date = "0000-00-00";
    private int period = 0;

    public int getCode() {
        return code;
    }

    public int getCode2() {
        return code2;
    }

    public String getText() {
        return text;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }

    public String getWind() {
        return wind;
    }

    public String getDate() {
        return date;
    }

    public int getPeriod() {
        return period;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCode2(int code2) {
        this.code2 = code2;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
