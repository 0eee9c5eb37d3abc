/*
 * Scales another image, named by "uri", to cover a containerW by containerH dp box, then crops the
 * overflow evenly from both sides, like a centre crop. fetchSize estimates the result without
 * loading the source: container pixels times four bytes per ARGB_8888 pixel. fetchBitmap loads the
 * source's default cached bitmap and passes it to smartResize.
 */
package com.weibo.tqt.image.source;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.weibo.tqt.cache3.DensityUtils;

public class SmartResizeTransform extends ImageRequest {
	private int containerWidth;
	private int containerHeight;

	public SmartResizeTransform(String name, String provider) {
		super(name, provider);
		containerWidth = readIntParam("containerW", 0);
		containerHeight = readIntParam("containerH", 0);
	}

	@Override
	protected String getExpectedPath() {
		return "/smart_resize";
	}

	@Override
	protected String[] getParamKeys() {
		return new String[] { "uri" , "containerW", "containerH"};
	}

	@Override
	protected int fetchSize(LoadCallback callback) {
		return DensityUtils.dpToPx(containerWidth) * DensityUtils.dpToPx(containerHeight) * 4;
	}

	@Override
	protected Bitmap fetchBitmap(LoadCallback callback) {
		ImageRequest request = createImage(name, params.get("uri"));
		BitmapCache.CachedBitmap cb = request.getImageDefault();

		if (cb == null) {
			return null;
		}

		Bitmap bitmap = cb.getBitmap();
		if (bitmap == null) {
			return null;
		}
		return smartResize(bitmap);
	}

	// resize and crop center part of bitmap
	private Bitmap smartResize(Bitmap bitmap) {
		final int bw = bitmap.getWidth();
		final int bh = bitmap.getHeight();
		final int width = DensityUtils.dpToPx(containerWidth);
		final int height = DensityUtils.dpToPx(containerHeight);

		final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(output);
		final Matrix matrix = new Matrix();
		float scale = 1;
		// Compares aspect ratios by cross-multiplying. For a 400x200 source in a 100x100
		// container, 40000 > 20000, so scale is 100/200 = 0.5. The scaled size is 200x100, and the
		// translation is -50 on x and 0 on y, which keeps the centre 100 columns.
		if (bw * height > bh * width) { // stretch image to height and crop sides (cut sides)
			scale = (float) height / (float) bh;
		} else if (bw * height <= bh * width) { // stretch image to width and crop (cut top & bottom)
			scale = (float) width / (float) bw;
		}

		final float scaledWidth = bw * scale;
		final float scaledHeight = bh * scale;
		matrix.postScale(scale, scale, 0, 0);
		matrix.postTranslate((-scaledWidth + width) / 2.0f, (-scaledHeight + height) / 2.0f);
		// A null paint draws without bitmap filtering.
		canvas.drawBitmap(bitmap, matrix, null);

		BitmapCache.recordSync(name, params.get("uri"));
		return output;
	}

	@Override
	protected byte[] fetchBytes(LoadCallback callback) {
		return null;
	}
}
