/*
 * Mutable snapshot of one location's current conditions, life-index texts, warning and raw
 * forecast days, where each field starts at a placeholder until a setter replaces it.
 * Package-private fields can also be read and written directly by other classes in this package,
 * while weight, sunrise, sunset and pm go only through accessors. Setters store values as given
 * without checks.
 */
package com.weibo.tqt.almanac;

public final class WeatherDetail {
    private int weight = 0;
    /**
     * Time fields default to '0000-00-00 00:00'; they are stored as text and never parsed here.
     */
    String publishTime = "0000-00-00 00:00";
    String gmt = "0000-00-00 00:00";
    /**
     * Stays false until setValid(true); nothing here derives it from the other fields.
     */
    boolean valid = false;
    String location = "乌有";
    String cityCode = "子虚";
    private String sunrise = "N/A";
    private String sunset = "N/A";
    private int pm = 0;
    /**
     * The three warning fields have setters but no getters in this class, so outside this package
     * they are write-only.
     */
    String warningType ="";
    String warningLevel = "";
    String warningPublishTime = "0000-00-00 00:00";
    String uv = "N/A";
    String cloth = "N/A";
    String comfort = "N/A";
    String cold = "N/A";
    String umbrella = "N/A";
    String insolate = "N/A";
    String sport = "N/A";
    String carWash = "N/A";
    /**
     * car and car2 default to the text '-1,-1' and are returned unsplit.
     */
    String car = "-1,-1";
    String car2 = "-1,-1";
    int code = -1;
    /**
     * 48 is also DayRecord's default day and night icon.
     */
    int yCode = 48;
    /**
     * -274 matches the unset value used for day highs and lows in RawDayRecord and DayRecord.
     */
    float temperature = -274.0f;
    String wind = "上下风";
    /**
     * Default 101; setHumidity accepts any int without clamping.
     */
    int humidity = 101;
    RawDayRecord[] forecasts = new RawDayRecord[0];

    /**
     * Reassigns the same kind of empty array the field initializer set, so getForecasts returns
     * null only if setForecasts was given null.
     */
    public WeatherDetail() {
        forecasts = new RawDayRecord[0];
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getGmt() {
        return gmt;
    }

    public boolean isValid() {
        return valid;
    }

    public String getLocation() {
        return location;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public int getPm() {
        return pm;
    }

    public String getUv() {
        return uv;
    }

    public String getCloth() {
        return cloth;
    }

    public String getComfort() {
        return comfort;
    }

    public String getCold() {
        return cold;
    }

    public String getUmbrella() {
        return umbrella;
    }

    public String getInsolate() {
        return insolate;
    }

    public String getSport() {
        return sport;
    }

    public String getCarWash() {
        return carWash;
    }

    public String getCar() {
        return car;
    }

    public String getCar2() {
        return car2;
    }

    public int getCode() {
        return code;
    }

    public int getYCode() {
        return yCode;
    }

    public float getTemperature() {
        return temperature;
    }

    public String getWind() {
        return wind;
    }

    public int getHumidity() {
        return humidity;
    }

    /**
     * Returns the stored array itself, so changes to its elements are seen by this object.
     */
    public RawDayRecord[] getForecasts() {
        return forecasts;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }


    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setGmt(String gmt) {
        this.gmt = gmt;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    public void setWarningType(String warningType) {
        this.warningType = warningType;
    }

    public void setWarningLevel(String warningLevel) {
        this.warningLevel = warningLevel;
    }

    public void setWarningPublishTime(String warningPublishTime) {
        this.warningPublishTime = warningPublishTime;
    }

    public void setUv(String uv) {
        this.uv = uv;
    }

    public void setCloth(String cloth) {
        this.cloth = cloth;
    }

    public void setComfort(String comfort) {
        this.comfort = comfort;
    }

    public void setCold(String cold) {
        this.cold = cold;
    }

    public void setUmbrella(String umbrella) {
        this.umbrella = umbrella;
    }

    public void setInsolate(String insolate) {
        this.insolate = insolate;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public void setCarWash(String carWash) {
        this.carWash = carWash;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setCar2(String car2) {
        this.car2 = car2;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setYCode(int yCode) {
        this.yCode = yCode;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    /**
     * Stores the caller's array reference, not a copy.
     */
    public void setForecasts(RawDayRecord[] forecasts) {
        this.forecasts = forecasts;
    }
}
