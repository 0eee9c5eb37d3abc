/*
 * A plain bean for what one city asks of the homepage request; ListBlockData holds a list of
 * these, and nothing here checks the values.
 */
package com.weibo.tqt.model;

/**
 * What the homepage request asks for one city.
 */
public class PageRequestData {
    private String cityCode;
    /**
     * commentsCount and commentsPage are plain ints that stay 0 when never set.
     */
    private int commentsCount;
    private int commentsPage;
    /**
     * The four block fields are strings stored as given and stay null when never set; their values
     * are not interpreted here.
     */
    private String lifes;
    private String recommends;
    private String airPiMoreInfo;
    private String weatherInfo;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getCommentsPage() {
        return commentsPage;
    }

    public void setCommentsPage(int commentsPage) {
        this.commentsPage = commentsPage;
    }

    public String getLifes() {
        return lifes;
    }

    public void setLifes(String lifes) {
        this.lifes = lifes;
    }

    public String getRecommends() {
        return recommends;
    }

    public void setRecommends(String recommends) {
        this.recommends = recommends;
    }

    public String getAirPiMoreInfo() {
        return airPiMoreInfo;
    }

    public void setAirPiMoreInfo(String airPiMoreInfo) {
        this.airPiMoreInfo = airPiMoreInfo;
    }

    public String getWeatherInfo() {
        return weatherInfo;
    }

    public void setWeatherInfo(String weatherInfo) {
        this.weatherInfo = weatherInfo;
    }
}
