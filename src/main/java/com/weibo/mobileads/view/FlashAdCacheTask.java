/*
 * A Runnable that calls recycle on the ad view factory for the flash ad's activity, then recycles
 * the flash click web views.
 */
package com.weibo.mobileads.view;

class FlashAdCacheTask implements Runnable {
    final FlashAd flashAd;

    FlashAdCacheTask(FlashAd flashAd) {
        this.flashAd = flashAd;
    }

    @Override
    public void run() {
        AdViewFactory.getInstance(flashAd.adManagerWithCache.getActivity()).recycle();
        FlashClickView.recycleWebViews();
    }
}
