package com.weibo.mobileads.weibo;

import android.app.Activity;

import com.weibo.mobileads.view.Ad;

/**
 * A host Weibo client that opens an ad's web page itself.
 */
public interface IWeibo {

	/**
	 * The host gets the ad itself as well as the URL to open.
	 */
	void openUrl(Activity activity, Ad ad, String url);
}
