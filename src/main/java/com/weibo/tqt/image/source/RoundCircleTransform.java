/*
 * Produces a circular or oval crop of another image, named by the "uri" parameter. Both fetch
 * methods build a nested request for that URI through createImage and take its default cached
 * bitmap. They call BitmapCache.recordSync only after a usable bitmap was found. fetchBitmap first
 * crops and rounds the source with toCircle. It then scales that result into an oval sized by the
 * "width" and "height" dp values read in the constructor.
 */
package com.weibo.tqt.image.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.weibo.tqt.cache3.DensityUtils;

import sina.mobile.tianqitongtv.R;
import sina.mobile.tianqitongtv.TQTApp;

public class RoundCircleTransform extends ImageRequest {
	private int width;
	private int height;

	public RoundCircleTransform(String name, String provider) {
		super(name, provider);
		width = parseIntParam("width", 0);
		height = parseIntParam("height", 0);
	}

	@Override
	protected String getExpectedPath() {
		return "/roundcircle";
	}

	@Override
	protected String[] getParamKeys() {
		return new String[] { "uri", "r", "pos" };
	}

	@Override
	protected String[] getRequiredKeys() {
		return new String[] { "uri" };
	}

	@Override
	protected int fetchSize(LoadCallback callback) {
		ImageRequest request = createImage(name, params.get("uri"));
		BitmapCache.CachedBitmap cb = request.getImageDefault();

		if (cb == null) {
			return 0;
		} else {
			Bitmap bitmap = cb.getBitmap();
			if(bitmap == null){
				return 0;
			}
			// The estimate is the source bitmap's byte count (row bytes times rows), not the size
			// of the oval output.
			int size = bitmap.getRowBytes() * bitmap.getHeight();
			BitmapCache.recordSync(name, params.get("uri"));
			return size;
		}
	}

	@Override
	protected Bitmap fetchBitmap(LoadCallback callback) {
		ImageRequest request = createImage(name, params.get("uri"));
		BitmapCache.CachedBitmap cb = request.getImageDefault();

		Bitmap output = null;
		if (cb == null) {
			return null;
		} else {
			Bitmap bitmap = cb.getBitmap();
			if(bitmap == null || bitmap.isRecycled()){
				return null;
			}else{
				int newW = DensityUtils.dpToPx(width);
				int newH = DensityUtils.dpToPx(height);
				output = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);
				// Adds anti-aliasing and bitmap filtering to every draw on this canvas, which
				// smooths the oval edge and the scaling into newW by newH.
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));

				final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);

				RectF rect = new RectF(0, 0, newW, newH);

				// The oval is a mask: no xfermode is set yet, so it is drawn opaque, and the later
				// SRC_IN draw keeps source pixels only where the oval has alpha.
				canvas.drawOval(rect, paint);

				Bitmap clipBitmap = toCircle(bitmap);

				// src covers the whole square crop, so drawing into dest stretches it; a 100x100
				// crop drawn into a 200x100 output doubles horizontally.
				Rect src = new Rect(0, 0, clipBitmap.getWidth(), clipBitmap.getHeight());
				Rect dest = new Rect(0, 0, newW, newH);

				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				if(clipBitmap.isRecycled()){
					return null;
				}else{
					canvas.drawBitmap(clipBitmap, src, dest, paint);
					BitmapCache.recordSync(name, params.get("uri"));
				}
			}
		}

		return output;
	}

	@Override
	protected byte[] fetchBytes(LoadCallback callback) {
		return null;
	}

	/**
	 * Returns a square whose side is the shorter source dimension, transparent outside the
	 * inscribed circle. A wide source is cut from its horizontal centre, a tall one from its top
	 * edge. For a 200x100 source, left is 50, right is 150, half is 50, and the output is 100x100.
	 * A null source yields the decoded bundled drawable, unmasked.
	 */
	public static Bitmap toCircle(Bitmap bitmap) {
		if (bitmap == null) {
			// no source: fall back to the bundled image as is
			return BitmapFactory.decodeResource(TQTApp.getInstance().getResources(), R.drawable.erweima);
		}

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final int left, top, right, bottom;
		final float destWidth;
		final float half;
		if (width <= height) {
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			// Integer division, so an odd side of 101 gives a radius of 50.
			half = width / 2;
			destWidth = width;
		} else {
			top = 0;
			bottom = height;
			left = (width - height) / 2;
			right = width - left;
			half = height / 2;
			destWidth = height;
		}

		Bitmap output = Bitmap.createBitmap((int) destWidth, (int) destWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));

		final Paint paint = new Paint();
		final Rect src = new Rect(left, top, right, bottom);
		final Rect dst = new Rect(0, 0, (int) destWidth, (int) destWidth);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// Cleared to full transparency so pixels outside the circle end with zero alpha.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, half, half, paint);
		// With equal radii of half the side, the round rect above is a full circle, and SRC_IN
		// keeps the bitmap only inside it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
