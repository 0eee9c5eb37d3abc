package com.weibo.mobileads.model;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * An ad's size in dp.
 */
public class AdSize {

	public static final AdSize BANNER_320X50 = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The size for this device: the given size's ratio across the screen's width, or the 320x50
	 * banner's for a size without area.
	 */
	public static AdSize createAdSize(AdSize size, Context context) {
		// A null size or a size without area falls back to 320x50, which also keeps the division
		// below from dividing by zero.
		AdSize base = (size == null || size.width <= 0 || size.height <= 0) ? BANNER_320X50 : size;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = (int) (metrics.widthPixels / metrics.density);
		// The height keeps the base ratio at the screen's dp width. For example, 1080 px at
		// density 3 is 360 dp wide, which gives 360 x 56 for the banner (360*50/320 = 56.25,
		// truncated).
		return new AdSize(screenWidth, screenWidth * base.height / base.width);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getWidthInPixels(Context context) {
		// Converts dp to pixels with this device's density, truncating the fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
	}

	public int getHeightInPixels(Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());
	}
}
