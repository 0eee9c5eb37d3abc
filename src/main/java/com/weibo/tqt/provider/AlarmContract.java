/*
 * Holds the content URI of the alarm table; BaseColumns adds the _id and _count names.
 */
package com.weibo.tqt.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AlarmContract {
	public static final class Alarm implements BaseColumns {
		public static final Uri contentUri = Uri.parse("content://sina.mobile.tianqitongtv.AlarmInfoProvider/alarm");
	}
}
