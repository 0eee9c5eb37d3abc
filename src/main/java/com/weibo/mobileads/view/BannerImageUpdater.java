/*
 * Posted task that puts the loaded close-button bitmap on the banner's button, leaving the button
 * unchanged when loading returned null.
 */
package com.weibo.mobileads.view;

import android.graphics.Bitmap;

class BannerImageUpdater implements Runnable {
	private BannerImageThread thread;
	private Bitmap bitmap;

	BannerImageUpdater(BannerImageThread thread, Bitmap bitmap) {
		this.thread = thread;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (bitmap != null) {
			thread.banner.btnClose.setImageBitmap(bitmap);
		}
	}
}
