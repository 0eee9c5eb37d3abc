package com.weibo.mobileads.weibo;

import android.app.Activity;

/**
 * A host web view that opens an ad's non-http link.
 */
public interface IAdWebviewDelegate {

	/**
	 * Only the activity and the link are passed; how the link opens is up to the host.
	 */
	void openUriByDelegate(Activity activity, String url);
}
