/*
 * Forwards a WebView's page-finished event to the ad controller as its completion signal, and does
 * nothing when no controller was given.
 */
package com.weibo.mobileads.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.mobileads.controller.AbstractAdController;

class AdWebViewClient extends WebViewClient {
	private AbstractAdController controller;

	AdWebViewClient(AbstractAdController controller) {
		this.controller = controller;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		if (controller != null) {
			controller.onComplete();
		}
	}
}
