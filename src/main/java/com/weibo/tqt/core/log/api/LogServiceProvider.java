/*
 * Hands out one shared LogService, built from the first non-null context it receives; later
 * contexts are ignored, and a null context yields null.
 */
package com.weibo.tqt.core.log.api;

import android.content.Context;

public class LogServiceProvider {

	private static LogService instance = null;

	public static LogService getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			synchronized (LogServiceProvider.class) {
				instance = new LogServiceImpl(context);
			}
		}

		return instance;
	}
}
