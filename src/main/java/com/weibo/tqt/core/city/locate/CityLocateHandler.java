/*
 * Lets a context-bound handler trigger city location by forwarding locateCity() and release() to
 * the shared CityLocator from CityLocatorHolder.
 */
package com.weibo.tqt.core.city.locate;

import android.content.Context;
import android.os.Handler;

import com.weibo.tqt.concurrent.ContextHandlerBase;
import com.weibo.tqt.core.city.service.CityLocator;
import com.weibo.tqt.core.city.service.CityLocatorHolder;

/**
 * 根据本地保存的定位城市code，更新到缓存里面
 */
public class CityLocateHandler extends ContextHandlerBase {

    private CityLocator locator = null;

    public CityLocateHandler(Context context, Handler handler) {
        super(context, handler);
        // CityLocatorHolder returns null for a null context, which leaves locator null, so
        // locateCity() returns false and release() does nothing.
        locator = (CityLocator) CityLocatorHolder.getInstance(context);
    }

    public void release() {
        if (null != locator) {
            locator.release();
        }
    }

    public boolean locateCity() {
        return null != locator && locator.locate();
    }
}
