package com.weibo.tqt.b.g.listener;

import com.weibo.tqt.almanac.WeatherResult;

/**
 * Like ResponseListener, but the response also carries a path string.
 */
public interface TextListener {
    public void onResponse(WeatherResult result, String path);
    public void onError(Exception ex, String cityName);
}
