/*
 * Reads an image's raw bytes from the app's assets for the /assets path, taking the file name from
 * the fileName parameter. Size and bitmap fetches return 0 and null, so bytes are the only route.
 */
package com.weibo.tqt.image.source;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.weibo.tqt.util.AppContext;
import com.weibo.tqt.cache3.StreamUtils;

import java.io.InputStream;

public class AssetImageSource extends ImageRequest {

	public AssetImageSource(String name, String uri) {
		super(name, uri);
	}

	@Override
	protected String getExpectedPath() {
		return "/assets";
	}

	@Override
	protected String[] getParamKeys() {
		return new String[] { "fileName" };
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
		AssetManager am = AppContext.getContext().getAssets();
		String fileName = params.get("fileName");
		InputStream is = null;
		try {
			is = am.open(fileName);
			// Progress arrives on the reading thread; each step is posted through a main-looper
			// Handler so the callback runs on the UI thread, and a null callback drops it.
			byte[] data = StreamUtils.readStream(is, new StreamUtils.ProgressCallback() {
				@Override
				public void onProgress(final int progress) {
					Handler mainHandler = new Handler(Looper.getMainLooper());
					Runnable r = new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onProgress(key, progress);
							}
						}
					};
					mainHandler.post(r);
				}
			});
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(is);
		}
		// Reached only when opening or reading threw; the finally block has already closed the
		// stream.
		return null;
	}
}
