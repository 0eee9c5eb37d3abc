/*
 * Reads an image's raw bytes from the local file named by the filePath parameter, for the /file
 * path; the size and bitmap fetches return 0 and null.
 */
package com.weibo.tqt.image.source;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.weibo.tqt.cache3.FileUtils;
import com.weibo.tqt.cache3.StreamUtils;

import java.io.File;

public class FileImageSource extends ImageRequest {

	public FileImageSource(String name, String uri) {
		super(name, uri);
	}

	protected String getExpectedPath() {
		return "/file";
	}

	protected String[] getParamKeys() {
		return new String[] { "filePath" };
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
		File f = new File(params.get("filePath"));
		byte[] data = null;
		try {
			// Progress is re-posted to the main thread so the LoadCallback runs on the UI thread;
			// a read failure is logged and leaves data null.
			data = FileUtils.readBytes(f, new StreamUtils.ProgressCallback() {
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
