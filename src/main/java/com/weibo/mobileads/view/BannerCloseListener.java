/*
 * Click handler that closes the banner's ad through its adManager.
 */
package com.weibo.mobileads.view;

import android.view.View;

class BannerCloseListener implements View.OnClickListener {
	private WeiboBannerAd banner;

	BannerCloseListener(WeiboBannerAd banner) {
		this.banner = banner;
	}

	@Override
	public void onClick(View v) {
		banner.adManager.closeAd();
	}
}
