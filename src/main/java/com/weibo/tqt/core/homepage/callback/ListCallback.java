package com.weibo.tqt.core.homepage.callback;

import com.weibo.tqt.model.HomepageRspData;

import java.util.ArrayList;

/**
 * Result of a homepage load for a list of cities.
 */
public interface ListCallback {

    void onSuccess(HomepageRspData data);

    /**
     * Unlike StringCallback, the error hands back the city list instead of a message.
     */
    void onError(Exception e, ArrayList<String> cities);
}
