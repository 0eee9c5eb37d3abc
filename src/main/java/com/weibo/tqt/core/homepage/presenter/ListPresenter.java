package com.weibo.tqt.core.homepage.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weibo.tqt.cache.Cache;
import com.weibo.tqt.cache.CacheHolder;
import com.weibo.tqt.concurrent.ContextHandlerBase;
import com.weibo.tqt.core.homepage.callback.StringCallback;
import com.weibo.tqt.model.HomepageRspData;

import java.util.ArrayList;

/**
 * Requests the homepage data (air ranking, AQI trend, life-index cards) of a list of cities and
 * posts the answer to the handler: -3400 with the HomepageRspData, or -3401 on error.
 */
public class ListPresenter extends ContextHandlerBase {

    private Cache cache;
    private StringCallback callback;

    public ListPresenter(Context context, Handler handler) {
        super(context, handler);
        // Results reach the handler only as messages: -3400 carries the data, -3401 the error
        // text.
        callback = new StringCallback() {

            public void onSuccess(HomepageRspData data) {
                Message message = getHandler().obtainMessage(-3400, data);
                getHandler().sendMessage(message);
            }

            public void onError(Exception e, String msg) {
                Message message = getHandler().obtainMessage(-3401, msg);
                getHandler().sendMessage(message);
            }
        };
        // A null from CacheHolder leaves cache null, and loadList then always returns false.
        cache = (Cache) CacheHolder.getInstance(context);
    }

    /**
     * Returns false without posting anything when there is no cache or the cache does not take the
     * request.
     */
    public boolean loadList(ArrayList<String> cities) {
        return null != cache && cache.fetchWeatherByRequest(callback, cities);
    }
}
