/*
 * When the ad web view reports its page loaded, sets the hosting activity's progress to 100 and
 * hides its progress bar.
 */
package com.weibo.mobileads.view;

import android.view.View;

import com.weibo.mobileads.webview.AdWebViewClient;

/**
 * 广告页面加载完成回调
 */
class AdActivityListener implements AdWebViewClient.LoadListener {
    final AdActivity activity;

    AdActivityListener(AdActivity adActivity) {
        activity = adActivity;
    }

    @Override
    public void onLoaded() {
        activity.loadProgress = 100;
        activity.progressBar.setVisibility(View.GONE);
    }
}
