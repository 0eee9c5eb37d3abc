/*
 * Releasable contract whose locate() reports whether a saved located city could be refreshed.
 */
package com.weibo.tqt.core.city.service;

import com.weibo.tqt.concurrent.Releasable;

/**
 * 根据本地保存的定位城市code，更新到缓存里面
 */
public interface CityLocator extends Releasable {

    public boolean locate();
}
