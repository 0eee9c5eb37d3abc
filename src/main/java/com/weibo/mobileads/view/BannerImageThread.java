/*
 * Builds the banner's close-button bitmap at the given size on a worker thread, then posts a
 * BannerImageUpdater through the banner's adManager so the image is applied there.
 */
package com.weibo.mobileads.view;

import android.app.Activity;
import android.graphics.Bitmap;

import com.weibo.mobileads.util.CloseButtonLoader;

class BannerImageThread extends Thread {
	final WeiboBannerAd banner;
	private Activity activity;
	private int size;

	BannerImageThread(WeiboBannerAd banner, Activity activity, int size) {
		this.size = size;
		this.activity = activity;
		this.banner = banner;
	}

	@Override
	public void run() {
		Bitmap bitmap = CloseButtonLoader.createCloseButtonBitmap(activity, size);
		
		banner.adManager.post(new BannerImageUpdater(this, bitmap));
	}
}
