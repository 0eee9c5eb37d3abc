/*
 * Stacks the images listed in uris into one bitmap for the /layer-list path. fetchSize loads each
 * layer to find the largest width and height, and fetchBitmap uses them as the canvas size. Every
 * layer is drawn at the top-left in list order, so later layers paint over earlier ones.
 */
package com.weibo.tqt.image.source;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class LayerListImageSource extends ImageRequest {

	/**
	 * Canvas size found by fetchSize; fetchBitmap reads it, so fetchSize runs first.
	 */
	int width,height;

	public LayerListImageSource(String name, String uri) {
		super(name, uri);
	}

	@Override
	protected String getExpectedPath() {
		return "/layer-list";
	}

	@Override
	protected String[] getParamKeys() {
		return new String[] { "uris" };
	}

	@Override
	protected int fetchSize(LoadCallback callback) {
		width=0;
		height=0;
		for (int i = 0; i < uris.length; i++) {
			String uri = uris[i];
			BitmapCache.CachedBitmap bmp = ImageRequest.createImage(name,
					uri).getImageDefault();
			if (bmp == null) {
				// Any missing layer makes the whole size 0 rather than a partial stack.
				return 0;
			}

			Bitmap bitmap = bmp.getBitmap();
			if(null ==bitmap) return 0 ;
			width = (bitmap.getWidth() > width) ? bitmap.getWidth() : width;
			height = (bitmap.getHeight() > height) ? bitmap.getHeight() : height;
			BitmapCache.recordSync(name, uri);

		}
		// Layers of 100x40 and 60x80 give a 100x80 canvas, 32,000 bytes at 4 per pixel.
		return width*height*4;
	}

	@Override
	protected Bitmap fetchBitmap(LoadCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < uris.length; i++) {
			String uri = uris[i];
			BitmapCache.CachedBitmap bmp = ImageRequest.createImage(name,
					uri).getImageDefault();
			if (bmp == null) {
				return null;
			}

			Bitmap image = bmp.getBitmap();
			if(null ==image) return null ;

			canvas.drawBitmap(image,0,0,null);
			BitmapCache.recordSync(name, uri);
		}

		return bitmap;
	}

	@Override
	protected byte[] fetchBytes(LoadCallback callback) {
		return null;
	}
}
