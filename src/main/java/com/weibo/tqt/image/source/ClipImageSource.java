/*
 * Builds a cropped copy of another image, named by the uri parameter, for the /clip path.
 * fetchSize converts the l, t, r, b edges from dp to pixels and resolves an unset right or bottom
 * edge from the source bitmap. It then stores the clip size and draw offsets that fetchBitmap uses
 * to copy the window into a new ARGB_8888 bitmap.
 */
package com.weibo.tqt.image.source;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.weibo.tqt.cache3.DensityUtils;

public class ClipImageSource extends ImageRequest {

	private int left;
	private int top;
	private int right;
	private int bottom;

	private int clipWidth;
	private int clipHeight;

	private int offsetX;
	private int offsetY;

	public ClipImageSource(String name, String uri) {
		super(name, uri);
		// Left and top default to 0 dp; right and bottom come from getOptionalInt and are tested
		// against Integer.MIN_VALUE in fetchSize.
		left = readIntParam("l", 0);
		top = readIntParam("t", 0);
		right = getOptionalInt("r");
		bottom = getOptionalInt("b");
	}

	@Override
	protected String getExpectedPath() {
		return "/clip";
	}

	@Override
	protected String[] getParamKeys() {
		return new String[] { "uri", "l", "t", "r", "b" };
	}

	@Override
	protected String[] getRequiredKeys() {
		return new String[] { "uri" };
	}

	@Override
	protected int fetchSize(LoadCallback callback) {
		int _right = DensityUtils.dpToPx(right), _bottom = DensityUtils.dpToPx(bottom);
		// Integer.MIN_VALUE marks an unset edge: use the source bitmap's edge
		if (right == Integer.MIN_VALUE || bottom == Integer.MIN_VALUE) {
			BitmapCache.CachedBitmap bmp = ImageRequest.createImage(name,
					params.get("uri")).getImageDefault();
			if (bmp == null) {
				return 0;
			}
			Bitmap bitmap = bmp.getBitmap();
			// An unset edge becomes the last pixel index: a 200-pixel-wide source gives right 199,
			// so with left 0 the clip is 199 wide.
			_right = right == Integer.MIN_VALUE ? (bitmap.getWidth() - 1) : _right;
			_bottom = bottom == Integer.MIN_VALUE ? (bitmap.getHeight() - 1) : _bottom;
			BitmapCache.recordSync(name, params.get("uri"));
		}
		int _left = DensityUtils.dpToPx(left), _top = DensityUtils.dpToPx(top);

		// Offsets are the negated top-left, so drawing the source at them moves the clip window to
		// the origin; left 10 px draws the source at x=-10.
		offsetX = -_left;
		offsetY = -_top;
		clipWidth = _right - _left;
		clipHeight = _bottom - _top;

		// Byte cost at 4 bytes per ARGB_8888 pixel: a 100x50 clip gives 20,000.
		return (clipWidth) * (clipHeight) * 4;
	}

	@Override
	protected Bitmap fetchBitmap(LoadCallback callback) {
		BitmapCache.CachedBitmap bmp = ImageRequest.createImage(name,
				params.get("uri")).getImageDefault();
		if (bmp == null) {
			return null;
		}
		Bitmap bitmap = bmp.getBitmap();
		if (bitmap == null) {
			return null;
		}

		// A zero width or height is widened to 1, since Bitmap.createBitmap rejects zero
		// dimensions.
		if (clipWidth == 0) {
			clipWidth = 1;
		}
		if (clipHeight == 0) {
			clipHeight = 1;
		}
		final Bitmap clipBitmap = Bitmap.createBitmap(clipWidth, clipHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clipBitmap);
		canvas.drawBitmap(bitmap, offsetX, offsetY, null);

		BitmapCache.recordSync(name, params.get("uri"));
		return clipBitmap;
	}

	@Override
	protected byte[] fetchBytes(LoadCallback callback) {
		return null;
	}
}
