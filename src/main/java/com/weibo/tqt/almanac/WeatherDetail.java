package com.weibo.tqt.almanac;

/**
 * Holder whose fields carry placeholder defaults, so unset values read as those strings or numbers
 * rather than null.
 */
public final class WeatherDetail {
    private int status = 0;
    String publishTime = "0000-00-00 00:00";
    String updateTime = "0000-00-00 00:00";
    boolean visible = false;
    String summaryText = "乌有";
    String tipText = "子虚";
    private String windDirection = "N/A";
    private String windPower = "N/A";
    private int humidity = 0;
    String alert ="";
    String extra = "";
    String expireTime = "0000-00-00 00:00";
    String pressure = "N/A";
    String uvIndex = "N/A";
    String airQuality = "N/A";
    String visibility = "N/A";
    String dewPoint = "N/A";
    String feelsLike = "N/A";
    String tempMax = "N/A";
    String tempMin = "N/A";
    String rangeHigh = "-1,-1";
    String rangeLow = "-1,-1";
    int cloud = -1;
    int aqiCode = 48;
    float precipitation = -274.0f;
    String remark = "上下风";
    int code = 101;
    /**
     * forecasts starts empty; only setForecasts can make it null.
     */
    RawDayRecord[] forecasts = new RawDayRecord[0];

    public WeatherDetail() {
        forecasts = new RawDayRecord[0];
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public String getTipText() {
        return tipText;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindPower() {
        return windPower;
    }

    public int getHumidity() {
        return humidity;
    }

    public String getPressure() {
        return pressure;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getDewPoint() {
        return dewPoint;
    }

    public String getFeelsLike() {
        return feelsLike;
    }

    public String getTempMax() {
        return tempMax;
    }

    public String getTempMin() {
        return tempMin;
    }

    public String getRangeHigh() {
        return rangeHigh;
    }

    public String getRangeLow() {
        return rangeLow;
    }

    public int getCloud() {
        return cloud;
    }

    public int getAqiCode() {
        return aqiCode;
    }

    public float getPrecipitation() {
        return precipitation;
    }

    public String getRemark() {
        return remark;
    }

    public int getCode() {
        return code;
    }

    public RawDayRecord[] getForecasts() {
        return forecasts;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setUvIndex(String uvIndex) {
        this.uvIndex = uvIndex;
    }

    public void setAirQuality(String airQuality) {
        this.airQuality = airQuality;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setDewPoint(String dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setFeelsLike(String feelsLike) {
        this.feelsLike = feelsLike;
    }

    public void setTempMax(String tempMax) {
        this.tempMax = tempMax;
    }

    public void setTempMin(String tempMin) {
        this.tempMin = tempMin;
    }

    public void setRangeHigh(String rangeHigh) {
        this.rangeHigh = rangeHigh;
    }

    public void setRangeLow(String rangeLow) {
        this.rangeLow = rangeLow;
    }

    public void setCloud(int cloud) {
        this.cloud = cloud;
    }

    public void setAqiCode(int aqiCode) {
        this.aqiCode = aqiCode;
    }

    public void setPrecipitation(float precipitation) {
        this.precipitation = precipitation;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setForecasts(RawDayRecord[] forecasts) {
        this.forecasts = forecasts;
    }
}
