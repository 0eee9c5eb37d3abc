/*
 * An ad contract for banners that adds access to the view group holding the ad.
 */
package com.weibo.mobileads.view;

import android.view.ViewGroup;

public interface IBannerAd extends Ad{
	public ViewGroup getAdLayout();
}
