/*
 * Click handler that calls onViewClick on the Ad fixed at construction.
 */
package com.weibo.mobileads.view;

import android.view.View;

class VideoAdClickListener implements View.OnClickListener {
	private Ad ad;
	VideoAdClickListener(Ad ad) {
		this.ad = ad;
	}
	
	@Override
	public void onClick(View v) {
		ad.onViewClick();
	}
}
