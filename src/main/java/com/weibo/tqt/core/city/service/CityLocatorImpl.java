/*
 * Refreshes data for the city code saved under "locate_citycode" in the default shared
 * preferences. It makes two request calls on the TtsEngineFactory service and asks the CacheHolder
 * cache to fetch weather for that code. Every call passes a null listener, so nothing reports back
 * to this class.
 */
package com.weibo.tqt.core.city.service;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weibo.tqt.cache.Cache;
import com.weibo.tqt.cache.CacheHolder;
import com.weibo.tqt.core.homepage.callback.ListCallback;
import com.weibo.tqt.cache2.TtsEngineFactory;
import com.weibo.tqt.cache2.TtsResultListener;
import com.weibo.tqt.b.g.listener.RecordListener;
import com.weibo.tqt.b.g.listener.TextListener;

import java.util.ArrayList;

public class CityLocatorImpl implements CityLocator {

    private CityLocatorImpl self = this;
    private Context context = null;

    CityLocatorImpl(Context context) {
        this.context = context;
    }

    /**
     * Clears only self; context stays set, and locate() never reads self.
     */
    public void release() {
        self = null;
    }

    /**
     * 根据sp内的citycode来更新缓存
     */
    public boolean locate() {
        boolean result = false;
        final String cityCode = PreferenceManager.getDefaultSharedPreferences(context).getString("locate_citycode", "");
        // A missing or empty code returns false and requests nothing.
        if (!TextUtils.isEmpty(cityCode)) {
            // The result is true as soon as a code exists, even if neither service is available.
            result = true;
            TtsResultListener service = (TtsResultListener) TtsEngineFactory.getInstance(context);
            if (null != service) {
                // The null casts select the RecordListener and the TextListener overloads of
                // request.
                service.request((RecordListener) null, cityCode);
                service.request((TextListener) null, cityCode);
            }

            Cache cache = (Cache) CacheHolder.getInstance(context);
            // fetchWeather takes a list, so the single code is wrapped in a one-element list.
            ArrayList<String> cityCodes = new ArrayList<String>();
            cityCodes.add(cityCode);
            if (null != cache) {
                cache.fetchWeather((ListCallback)null, cityCodes);
            }
        }
        return result;
    }
}
