/*
 * Returns true only for the MEDIA_MOUNTED state, so read-only or removed storage gives false.
 */
package com.weibo.tqt.util;

import android.os.Environment;

/**
 * 外部存储工具。
 */
public final class StorageUtils {
	/**
	 * 外部存储是否已加载。
	 *
	 * @return 已加载为true。
	 */
	public static boolean isExternalStorageMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}
}
