/*
 * Holds one city's air-quality results: index readings, a Pm25Reading, city info and the city
 * code, on top of SessionTimer. All start null.
 */
package com.weibo.tqt.almanac;

import com.weibo.tqt.concurrent.SessionTimer;

public class WeatherResult extends SessionTimer {

    private IndexInfo index = null;
    private Pm25Reading detail = null;
    private CityInfo city = null;
    private String cityCode = null;


    public CityInfo getCity() {
        return city;
    }


    public IndexInfo getIndex() {
        return index;
    }
    public void setIndex(IndexInfo index) {
        this.index = index;
    }

    /**
     * The reading can be set but has no getter in this class.
     */
    public void setDetail(Pm25Reading detail) {
        this.detail = detail;
    }

    public void setCity(CityInfo city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
