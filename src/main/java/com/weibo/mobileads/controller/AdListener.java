/*
 * Host callbacks for one ad's loading, its screens and leaving the app, plus two cache refresh
 * results that carry no ad.
 */
package com.weibo.mobileads.controller;

import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.view.Ad;

/**
 * The host's callbacks for an ad.
 */
public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);

	void onRefreshCacheSuccess();

	void onRefreshCacheFail();
}
