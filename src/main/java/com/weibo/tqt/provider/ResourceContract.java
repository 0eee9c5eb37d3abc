/*
 * Holds content URIs for the resource item and downloaded resource tables, each class adding
 * BaseColumns' _id and _count names.
 */
package com.weibo.tqt.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ResourceContract {
	public static final class ResourceItem implements BaseColumns {
		public static final Uri contentUri = Uri.parse("content://com.sina.tianqitong.ResourceCenterInfoProvider/resource_item");
	}
	
	public static final class DownloadedResource implements BaseColumns {
		public static final Uri contentUri = Uri.parse("content://com.sina.tianqitong.ResourceCenterInfoProvider/resource_downloaded_item");
	}
}
