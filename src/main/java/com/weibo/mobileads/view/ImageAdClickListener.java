/*
 * Click handler bound to the Ad given at creation; each click calls its onViewClick.
 */
package com.weibo.mobileads.view;

import android.view.View;

class ImageAdClickListener implements View.OnClickListener {
	private Ad ad;

	ImageAdClickListener(Ad ad) {
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		Ad target = ad;
		target.onViewClick();
	}
}
