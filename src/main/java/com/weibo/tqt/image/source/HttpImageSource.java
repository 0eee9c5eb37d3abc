/*
 * Fetches an image's bytes over the network through DownloadManager, for the /http path with the
 * url parameter. The listener's onComplete writes the bytes into a one-slot array that fetchBytes
 * returns. Download progress is forwarded to the callback on the main thread.
 */
package com.weibo.tqt.image.source;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.weibo.tqt.download.core.DownloadListener;
import com.weibo.tqt.download.core.DownloadManager;

import java.io.File;

public class HttpImageSource extends ImageRequest {

	public HttpImageSource(String name, String uri) {
		super(name, uri);
	}

	protected String getExpectedPath() {
		return "/http";
	}

	protected String[] getParamKeys() {
		return new String[] { "url" };
	}

	@Override
	protected int fetchSize(LoadCallback callback) {
		return 0;
	}

	@Override
	protected Bitmap fetchBitmap(LoadCallback callback) {
		return null;
	}

	@Override
	protected byte[] fetchBytes(LoadCallback callback) {
		// A one-element array lets the anonymous listener store the result, since it can only
		// capture final locals.
		final byte[][] data = new byte[1][];
		data[0] = null;
		final String fileUrl = params.get("url");
		DownloadManager.getInstance().download(fileUrl, null, -1, false, null,
				new DownloadListener() {

					@Override
					public void onStart(String url) {

					}

					@Override
					public void onProgress(String url, String path,
							final int progress) {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onProgress(key, progress);
								}
							}
						};
						new Handler(Looper.getMainLooper()).post(r);
					}

					@Override
					public void onComplete(String url, String filepath, int size,
							byte[] bytes, File f) {
						try {
							data[0] = bytes;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null, false);
		return data[0];
	}
}
