/*
 * Wraps an array of raw day records, starting as an empty array.
 */
package com.weibo.tqt.almanac;

public class RawDayList {
    RawDayRecord[] days = new RawDayRecord[0];

    public RawDayRecord[] getDays() {
        return days;
    }

    public void setDays(RawDayRecord[] days) {
        this.days = days;
    }
}
