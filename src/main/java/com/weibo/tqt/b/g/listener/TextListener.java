package com.weibo.tqt.b.g.listener;

import com.weibo.tqt.almanac.WeatherResult;

/**
 * Like ResponseListener, but the response also carries the city code.
 */
public interface TextListener {
    public void onResponse(WeatherResult result, String cityCode);
    public void onError(Exception ex, String cityCode);
}
