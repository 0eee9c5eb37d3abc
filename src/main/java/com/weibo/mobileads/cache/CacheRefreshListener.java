/*
 * Callback pair that reports whether an ad cache refresh succeeded or failed.
 */
package com.weibo.mobileads.cache;

import com.weibo.mobileads.model.AdRequest;

public interface CacheRefreshListener {

    public void onRefreshSuccess();

    public void onRefreshFailed(AdRequest.ErrorCode errorCode);
}
