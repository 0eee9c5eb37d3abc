/*
 * Reuses the HTTP byte download unchanged but answers the /https path.
 */
package com.weibo.tqt.image.source;

public class HttpsImageSource extends HttpImageSource {

	public HttpsImageSource(String name, String uri) {
		super(name, uri);
	}

	@Override
	protected String getExpectedPath() {
		return "/https";
	}
}
