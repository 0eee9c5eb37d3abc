/*
 * Supplies a weather graph bitmap that ImageResult builds from the "fcs" parameter and the
 * application context. The ImageResult is created once in the constructor, and fetchSize and
 * fetchBitmap both delegate to that instance. Of the listed keys, only fcs is read here.
 */
package com.weibo.tqt.image.source;

import android.graphics.Bitmap;

import com.weibo.tqt.util.AppContext;

public class WeatherGraphImage extends ImageRequest {
	private final ImageResult graph;

	public WeatherGraphImage(String name, String provider) {
		super(name, provider);
		String fcs = params.get("fcs");
		graph = new ImageResult(AppContext.getContext(), fcs);
	}

	@Override
	protected String getExpectedPath() {
		return "/weathergraph";
	}

	@Override
	protected String[] getParamKeys() {
		return new String[] { "fcs", "isDay", "skin", "ts"};
	}

	@Override
	protected int fetchSize(LoadCallback callback) {
		return graph.getSize();
	}

	@Override
	protected Bitmap fetchBitmap(LoadCallback callback) {
		return graph.getBitmap();
	}

	@Override
	protected byte[] fetchBytes(LoadCallback callback) {
		return null;
	}
}
