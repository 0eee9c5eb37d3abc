package com.weibo.tqt.model;

/**
 * The weather-info block: the felt temperature and its time stamp.
 */
public class WarningData {
    /**
     * feltTemperature is 0 when unset, which cannot be told from a real 0 degrees.
     */
    private int feltTemperature;
    private String timeStamp;

    public int getFeltTemperature() {
        return feltTemperature;
    }

    public void setFeltTemperature(int feltTemperature) {
        this.feltTemperature = feltTemperature;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
