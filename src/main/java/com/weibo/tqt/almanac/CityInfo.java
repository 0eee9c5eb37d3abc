/*
 * Plain air-quality bean with one getter and setter per field; nothing is validated or converted,
 * so each getter returns exactly what its setter last stored, and the String fields stay null
 * until set.
 */
package com.weibo.tqt.almanac;

import java.io.Serializable;

/**
 * Serializable air-quality record of a city; value and level default to 0 when never set.
 */
public class CityInfo implements Serializable {

    /**
     * No range is checked on value or level; a negative or out-of-scale number is kept as given.
     */
    private int value;
    private String description;
    private String detail;
    private String criticalPollutants;
    private int level;
    /**
     * time, source and brief are kept as free text; no format is parsed or enforced here.
     */
    private String time;
    private String source;
    private String brief;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCriticalPollutants() {
        return criticalPollutants;
    }

    public void setCriticalPollutants(String criticalPollutants) {
        this.criticalPollutants = criticalPollutants;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
