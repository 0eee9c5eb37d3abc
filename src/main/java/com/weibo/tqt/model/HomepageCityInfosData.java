/*
 * Groups the parsed blocks of one city under its city code; each block stays null until set, and
 * the setters store each block as given, with no copy.
 */
package com.weibo.tqt.model;

/**
 * The homepage blocks of one city.
 */
public class HomepageCityInfosData {
    private String cityCode;
    private LifesData lifesData;
    /**
     * tipsData holds the life-index cards block (RecommendsData), while recommendsData holds the
     * recommendations block (RecommendsBlockData); the field names do not follow the type names.
     */
    private RecommendsData tipsData;
    private RecommendsBlockData recommendsData;
    private AirPiMoreInfoData airPiMoreInfoData;
    /**
     * warningData holds the weather-info block, the felt temperature with its time stamp.
     */
    private WarningData warningData;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public LifesData getLifesData() {
        return lifesData;
    }

    public void setLifesData(LifesData lifesData) {
        this.lifesData = lifesData;
    }

    public RecommendsData getTipsData() {
        return tipsData;
    }

    public void setTipsData(RecommendsData tipsData) {
        this.tipsData = tipsData;
    }

    public RecommendsBlockData getRecommendsData() {
        return recommendsData;
    }

    public void setRecommendsData(RecommendsBlockData recommendsData) {
        this.recommendsData = recommendsData;
    }

    public AirPiMoreInfoData getAirPiMoreInfoData() {
        return airPiMoreInfoData;
    }

    public void setAirPiMoreInfoData(AirPiMoreInfoData airPiMoreInfoData) {
        this.airPiMoreInfoData = airPiMoreInfoData;
    }

    public WarningData getWarningData() {
        return warningData;
    }

    public void setWarningData(WarningData warningData) {
        this.warningData = warningData;
    }
}
