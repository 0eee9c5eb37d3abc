/*
 * A callback used to report that an ad was skipped, and whether the user triggered it.
 */
package com.weibo.mobileads.view;

public interface SkipListener {
	// true代表用户的点击
	public void onSkip(boolean clickByUser);
}
