package com.weibo.tqt.core.homepage.callback;

import com.weibo.tqt.model.HomepageRspData;

/**
 * Result of a homepage request to the server.
 */
public interface StringCallback {

    void onSuccess(HomepageRspData data);

    /**
     * ListPresenter forwards only msg, as the -3401 message object; e is dropped.
     */
    void onError(Exception e, String msg);
}
