package com.weibo.tqt.almanac;

/**
 * Unparsed day entry; defaults describe an empty day, with dateText "0000-00-00".
 */
public class RawDayRecord {
    static final RawDayRecord EMPTY = new RawDayRecord();
    private int dayIndex = -1;
    private int dayOfYear = -1;
    private String festival = "N/A";
    private int rawIndex = -274;
    private int rawValue = -274;
    private String weatherText = "上下风";
    private String dateText = "0000-00-00";
    private int hourCode = 0;

    public int getDayIndex() {
        return dayIndex;
    }

    public int getDayOfYear() {
        return dayOfYear;
    }

    public String getFestival() {
        return festival;
    }

    public int getRawIndex() {
        return rawIndex;
    }

    public int getRawValue() {
        return rawValue;
    }

    public String getWeatherText() {
        return weatherText;
    }

    public String getDateText() {
        return dateText;
    }

    public int getHourCode() {
        return hourCode;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public void setDayOfYear(int dayOfYear) {
        this.dayOfYear = dayOfYear;
    }

    public void setFestival(String festival) {
        this.festival = festival;
    }

    public void setRawIndex(int rawIndex) {
        this.rawIndex = rawIndex;
    }

    public void setRawValue(int rawValue) {
        this.rawValue = rawValue;
    }

    public void setWeatherText(String weatherText) {
        this.weatherText = weatherText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setHourCode(int hourCode) {
        this.hourCode = hourCode;
    }
}
