package com.weibo.mobileads.view;

import com.weibo.mobileads.controller.AdListener;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.weibo.IAdWebviewDelegate;

/**
 * An ad view that the host adds to its screen: the banner or the flash ad.
 */
public interface Ad {

	void destroy();

	IAdWebviewDelegate getmAdWebviewDelegate();

	void hideCloseButton();

	void showCloseButton();

	boolean isReady();

	void loadAd();

	void loadAd(AdRequest request);

	void onPause();

	void onResume();

	void onViewClick();

	void resetAdtempVisible();

	void setAdListener(AdListener listener);

	void stopLoading();
}
