/*
 * Rounds selected corners of another image, named by "uri", and keeps the source size. fetchBitmap
 * paints a white mask: a rounded rectangle, plus square quadrants for corners left out of the
 * "pos" bit mask. It then draws the source over that mask with SRC_IN, so only masked pixels
 * survive. fetchSize reports the source bitmap's byte count. Both methods call
 * BitmapCache.recordSync only once a source bitmap was found.
 */
package com.weibo.tqt.image.source;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.weibo.tqt.cache3.DensityUtils;

public class RoundCornerTransform extends ImageRequest {
	/**
	 * Bit flags combined in the "pos" parameter; CORNER_ALL (15) sets all four. For example, pos=5
	 * rounds only the top-left and bottom-left corners.
	 */
	private static final int CORNER_TOP_LEFT = 1;
	private static final int CORNER_TOP_RIGHT = 2;
	private static final int CORNER_BOTTOM_LEFT = 4;
	private static final int CORNER_BOTTOM_RIGHT = 8;
	private static final int CORNER_ALL = 15;

	private int radius;
	private int position;

	public RoundCornerTransform(String name, String provider) {
		super(name, provider);
		// r is in dp and defaults to 0, which leaves square corners; pos defaults to all corners.
		radius = parseIntParam("r", 0);
		position = parseIntParam("pos", CORNER_ALL);
	}

	@Override
	protected String getExpectedPath() {
		return "/roundcorner";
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
				output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(output);

				final Paint paint = new Paint();
				paint.setAntiAlias(true);
				final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				canvas.drawARGB(0, 0, 0, 0);

				paint.setColor(0xffffffff);
				canvas.drawRoundRect(new RectF(rect), DensityUtils.dpToPx(radius), DensityUtils.dpToPx(radius), paint);

				// fill the quadrants of corners that stay square
				if (position != CORNER_ALL) {
					// A clear bit keeps that corner square, because the filled quadrant covers its
					// rounded edge. Quadrants split at integer halves, so a 101-pixel width splits
					// at 50. A pos of 0, or any value with none of the four bits set, squares
					// every corner.
					if ((position & CORNER_TOP_LEFT) != CORNER_TOP_LEFT) {
						canvas.drawRect(0, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2, paint);
					}
					if ((position & CORNER_TOP_RIGHT) != CORNER_TOP_RIGHT) {
						canvas.drawRect(bitmap.getWidth() / 2, 0, bitmap.getWidth(), bitmap.getHeight() / 2, paint);
					}
					if ((position & CORNER_BOTTOM_LEFT) != CORNER_BOTTOM_LEFT) {
						canvas.drawRect(0, bitmap.getHeight() / 2, bitmap.getWidth() / 2, bitmap.getHeight(), paint);
					}
					if ((position & CORNER_BOTTOM_RIGHT) != CORNER_BOTTOM_RIGHT) {
						canvas.drawRect(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth(),
								bitmap.getHeight(), paint);
					}
				}

				// Source pixels survive only under the white mask; src and dst are the same rect,
				// so nothing is scaled.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				if(bitmap.isRecycled()){
					return null;
				}else{
					canvas.drawBitmap(bitmap, rect, rect, paint);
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
}
