/*
 * Listener that loadCache registers with RefreshService. A successful cache refresh ends the
 * controller's first-load wait and, for banner ads, loads an ad at once; success and failure are
 * both passed on to the controller's ad listener.
 */
package com.weibo.mobileads.controller;

import com.weibo.mobileads.cache.CacheRefreshListener;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.view.WeiboBannerAd;

class BannerCacheRefreshListener implements CacheRefreshListener {
    final BannerAdController controller;

    BannerCacheRefreshListener(BannerAdController controller) {
        this.controller = controller;
    }

    @Override
    public void onRefreshSuccess() {
        // Clearing firstLoad is what lets refreshAd start loading ads.
        if (controller.firstLoad) {
            controller.firstLoad = false;
        }
        if ((controller.ad instanceof WeiboBannerAd)) {
            controller.scheduleRefresh(0);
        }
        if (controller.listener != null) {
            controller.listener.onRefreshCacheSuccess();
        }
    }

    @Override
    public void onRefreshFailed(AdRequest.ErrorCode errorCode) {
        // A failure is only logged and reported here; no retry is scheduled in this listener.
        LogUtils.debug("刷新缓存失败，" + controller.refreshInterval / 1000 + "秒后尝试重新刷新");
        if (controller.listener != null) {
            controller.listener.onRefreshCacheFail();
        }
    }
}
