/*
 * Fluent builder that collects an image type and parameters, encodes them with UrlUtils into a tqt
 * image key, and hands that key to ImageLoader with a view. Only setUrl sets a type (http), and
 * only its first call takes effect. name must be set by ImageLoader.with before into or
 * intoWithCallback.
 */
package com.weibo.tqt.image.source;

import android.widget.ImageView;

import com.weibo.tqt.cache3.UrlUtils;

import java.util.HashMap;

public class ImageRequest2 {

	private String type;
	private HashMap<String, String> params;
	private Integer placeholderRes;
	private boolean urlSet = false;
	/**
	 * Package-visible so ImageLoader.with can fill it in; null until then.
	 */
	String name;

	public ImageRequest2() {
		type = null;
		placeholderRes = null;
		urlSet = false;
		params = new HashMap<String, String>();
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public ImageRequest2 setUrl(String url) {
		if (type == null) {
			params.put("url", url);
			type = "http";
			urlSet = true;
		} else {
			return this;
		}
		return this;
	}

	public ImageRequest2 setPlaceholder(Integer resId) {
		placeholderRes = resId;
		return this;
	}

	/**
	 * name is set by ImageLoader.with; without it this throws.
	 */
	public void into(ImageView imageView) {
		String key = UrlUtils.buildUrl("tqt", "image", type, params);
		if (name == null) {
			throw new IllegalStateException(
					"please use ImageViewLoader.with() to set name");
		}
		ImageLoader.load(name, imageView, placeholderRes, key);
	}

	public String intoWithCallback(ImageView imageView, LoadCallback callback) {
		String key = UrlUtils.buildUrl("tqt", "image", type, params);
		if (name == null) {
			throw new IllegalStateException(
					"please use ImageViewLoader.with() to set name");
		}
		ImageLoader.loadAndCache(name, imageView, placeholderRes, key, callback);
		// The returned key is the url later passed to the callback's onFinished, so callers can
		// match them.
		return key;
	}

	public String getKey() {
		return UrlUtils.buildUrl("tqt", "image", type, params);
	}

}
