/*
 * Delivers a WeatherResult, or an error with the city code.
 */
package com.weibo.tqt.b.g.listener;

import com.weibo.tqt.almanac.WeatherResult;

public interface ResponseListener {
    public void onResponse(WeatherResult result);
    public void onError(Exception ex, String cityCode);
}
