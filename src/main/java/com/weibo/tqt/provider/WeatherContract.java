/*
 * Holds the content URIs that clients use for the weather, forecast and air_pi tables of one
 * provider authority. Each nested class also inherits the BaseColumns _id name.
 */
package com.weibo.tqt.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class WeatherContract {
	public WeatherContract() {
	}

	public static final class WeatherTable implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://sina.mobile.tianqitongtv.WeatherInfoProvider/"
				+ "weather");
	}

	public static final class ForecastTable implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://sina.mobile.tianqitongtv.WeatherInfoProvider/"
				+ "forecast");
	}

	public static final class AirPiTable implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://sina.mobile.tianqitongtv.WeatherInfoProvider/" + "air_pi");
	}
}
