/*
 * Serves homepage weather from an in-memory map keyed by city code, or else starts a load or
 * refresh task. That task gets the caller's callback and also an inner callback that passes its
 * result to cacheResult. Each fetch stops the previous task of the same kind before checking the
 * map, so at most one load task and one refresh task are tracked. Map reads and writes lock on the
 * class object, and release stops both tasks and empties the map.
 */
package com.weibo.tqt.cache;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.tqt.core.homepage.callback.ListCallback;
import com.weibo.tqt.core.homepage.callback.StringCallback;
import com.weibo.tqt.homepage.load.HomepageLoadTask;
import com.weibo.tqt.homepage.load.HomepageRefreshTask;
import com.weibo.tqt.model.HomepageRspData;
import com.weibo.tqt.model.ListBlockData;
import com.weibo.tqt.model.PageRequestData;
import com.weibo.tqt.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class CacheManager implements Cache {

    private Context context;
    /**
     * Keyed by the city code of the first city info in each response; guarded by the
     * CacheManager.class lock.
     */
    private HashMap<String, HomepageRspData> cache = new HashMap<>();
    private ExecutorService executor = null;

    private HomepageLoadTask loadTask = null;
    private HomepageRefreshTask refreshTask = null;
    private CacheManager selfRef = this;

    CacheManager(Context ctx) {
        context = ctx;
    }

    @Override
    public void release() {
        if (executor != null && !executor.isShutdown()) executor.shutdown();
        executor = null;

        if (refreshTask != null) {
            refreshTask.setRunning(false);
            refreshTask = null;
        }

        if (loadTask != null) {
            loadTask.setRunning(false);
            loadTask = null;
        }

        cache.clear();
        selfRef = null;
    }

    /**
     * Stores only responses whose first city info has a non-empty code. Location results
     * (isLocation true, from fetchWeather) get a stamp 30 minutes ahead, 30 * 60 * 1000 =
     * 1,800,000 ms past now, while refresh results get the current time.
     */
    private void cacheResult(HomepageRspData data, boolean isLocation) {
        synchronized (CacheManager.class) {
            if (data != null && data.getCityInfos() != null && data.getCityInfos().size() > 0
                    && data.getCityInfos().get(0) != null && !TextUtils.isEmpty(data.getCityInfos().get(0).getCityCode())) {
                data.setLastUpdateTime(isLocation ? System.currentTimeMillis() + 30 * 60 * 1000 : System.currentTimeMillis());
                cache.put(data.getCityInfos().get(0).getCityCode(), data);
            }
        }
    }

    @Override
    public boolean fetchWeather(ListCallback callback, ArrayList<String> cities) {
        if (callback == null || ListUtils.isEmpty(cities)) return false;

        // The previous load is stopped even when the map answers below, so a cache hit also
        // cancels an earlier load.
        if (loadTask != null) {
            loadTask.setRunning(false);
            loadTask = null;
        }

        String primaryCity = cities.get(0);
        HomepageRspData cached;

        if (!TextUtils.isEmpty(primaryCity)) {
            synchronized (CacheManager.class) {
                // Only the first city decides a hit; the other cities in the list are not checked.
                if ((cached = cache.get(primaryCity)) != null && cached.isWithinWindow() && callback != null) {
                    callback.onSuccess(cached);
                    return true;
                }
            }
        }

        // The inner callback only feeds the map and ignores errors; the caller's callback is
        // passed to the task separately.
        loadTask = new HomepageLoadTask(callback, context, cities, new ListCallback() {
            @Override
            public void onSuccess(HomepageRspData data) {
                cacheResult(data, true);
            }

            @Override
            public void onError(Exception e, ArrayList<String> cities) {

            }
        });

        loadTask.start();
        return true;
    }

    @Override
    public boolean fetchWeatherByRequest(StringCallback callback, ArrayList<String> cities) {
        // Unlike fetchWeather, a null callback passes this check; it then never gets a cache hit,
        // so a refresh task always starts.
        if (cities == null || cities.size() == 0) return false;

        ListBlockData requestBlock = new ListBlockData();
        requestBlock.setItemsOrder("");
        ArrayList<PageRequestData> pageRequestData = new ArrayList<>(cities.size());
        PageRequestData pageRequest;

        // Each city becomes a page request with zero comments and empty strings for the optional
        // sections.
        for (String city : cities) {
            pageRequest = new PageRequestData();
            pageRequest.setCityCode(city);
            pageRequest.setCommentsCount(0);
            pageRequest.setCommentsPage(0);
            pageRequest.setLifes("");
            pageRequest.setRecommends("");
            pageRequest.setAirPiMoreInfo("");
            pageRequest.setWeatherInfo("");
            pageRequestData.add(pageRequest);
            requestBlock.setItems(pageRequestData);
        }

        if (refreshTask != null) {
            refreshTask.setRunning(false);
            refreshTask = null;
        }

        String primaryCity = cities.get(0);
        HomepageRspData cached;

        if (!TextUtils.isEmpty(primaryCity)) {
            synchronized (CacheManager.class) {
                if ((cached = cache.get(primaryCity)) != null && cached.isWithinWindow() && callback != null) {
                    callback.onSuccess(cached);
                    return true;
                }
            }
        }

        refreshTask = new HomepageRefreshTask(callback, context, requestBlock, new StringCallback() {
            @Override
            public void onSuccess(HomepageRspData data) {
                cacheResult(data, false);
            }

            @Override
            public void onError(Exception e, String msg) {

            }
        });

        refreshTask.start();

        return true;
    }
}
