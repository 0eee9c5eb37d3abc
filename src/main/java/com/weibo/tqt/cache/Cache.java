/*
 * Contract for fetching homepage weather for a list of city codes, answered either through a list
 * callback or a string callback, with held resources freed through Releasable.
 */
package com.weibo.tqt.cache;

import com.weibo.tqt.concurrent.Releasable;
import com.weibo.tqt.core.homepage.callback.ListCallback;
import com.weibo.tqt.core.homepage.callback.StringCallback;

import java.util.ArrayList;

public interface Cache extends Releasable {

    /**
     * 获取一组城市天气信息
     *
     * @return true，接口调用成功；false，接口调用失败
     */
    boolean fetchWeather(ListCallback callback, ArrayList<String> cities);

    /**
     * 获取城市天气信息且当目标数据未缓存时同步新请求结果
     *
     * @return true，接口调用成功；false，接口调用失败
     */
    boolean fetchWeatherByRequest(StringCallback callback, ArrayList<String> cities);

}
