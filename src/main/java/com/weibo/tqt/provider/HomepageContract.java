/*
 * Holds one content URI for each homepage table that HomepageInfoProvider serves. Each nested
 * class pairs a table path under the HomepageInfoProvider authority with the _id and _count column
 * names from BaseColumns. Query cursors watch these URIs, and delete and update notify them.
 */
package com.weibo.tqt.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class HomepageContract {
	public static final class HomepageLife implements BaseColumns {
		public static final Uri contentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/homepage_life");
	}
	
	public static final class HomepageRecommend implements BaseColumns {
		public static final Uri contentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/homepage_recommend");
	}
	
	public static final class AirPiMore implements BaseColumns {
		public static final Uri contentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/air_pi_more");
	}
	
	public static final class AirPiComment implements BaseColumns {
		public static final Uri contentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/air_pi_comment");
	}
	
	public static final class HomepageWeatherInfo implements BaseColumns {
		public static final Uri contentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/hp_weather_info");
	}
	
	//V2
	public static final class HomepageLifeV2 implements BaseColumns {
		/**
		 * This path is matched as code 10 for the whole table and 11 for a single row, so a new
		 * table here needs new matcher codes and new switch cases in all four provider methods.
		 */
		public static final Uri contentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/homepage_lifeV2");
	}
}
