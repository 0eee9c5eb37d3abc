/*
 * Decodes the Android drawable resource whose id is the resId parameter, for the /res path;
 * fetchSize reads only its bounds, and fetchBitmap decodes the pixels.
 */
package com.weibo.tqt.image.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weibo.tqt.util.AppContext;

public class ResImageSource extends ImageRequest {

	public ResImageSource(String name, String uri) {
		super(name, uri);
	}

	protected String getExpectedPath() {
		return "/res";
	}

	protected String[] getParamKeys() {
		return new String[] { "resId" };
	}

	@Override
	protected int fetchSize(LoadCallback callback) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode allocates no pixels and just fills outWidth and outHeight; 48x48
		// gives 9,216 bytes.
		options.inJustDecodeBounds = true;
		// A non-numeric resId throws NumberFormatException out of this method.
		int resId = Integer.parseInt(params.get("resId"));
		BitmapFactory.decodeResource(AppContext.getContext().getResources(), resId,
				options);
		return options.outHeight * options.outWidth * 4;
	}

	@Override
	protected Bitmap fetchBitmap(LoadCallback callback) {
		int resId = Integer.parseInt(params.get("resId"));
		return BitmapFactory
				.decodeResource(AppContext.getContext().getResources(), resId);
	}

	@Override
	protected byte[] fetchBytes(LoadCallback callback) {
		return null;
	}
}
