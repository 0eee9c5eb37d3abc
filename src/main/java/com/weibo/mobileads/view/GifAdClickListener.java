/*
 * Click handler that fetches the Ad from the controller on each click, not at creation, and calls
 * its onViewClick.
 */
package com.weibo.mobileads.view;

import android.view.View;

import com.weibo.mobileads.controller.AbstractAdController;

class GifAdClickListener implements View.OnClickListener {
	private AbstractAdController controller;

	GifAdClickListener(AbstractAdController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onClick(View v) {
		Ad ad = controller.getAd();
		ad.onViewClick();
	}
}
