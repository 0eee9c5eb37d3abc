/*
 * Load notifications, posted to the main thread by the shown sources and ImageLoader.
 */
package com.weibo.tqt.image.source;

public interface LoadCallback {
	public void onFinished(String imageUrl);
	public void onProgress(String url, int progressPercentage);
}
