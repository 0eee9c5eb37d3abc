/*
 * Rebuilds a city's weather from stored rows with three content-provider queries: the weather row,
 * the current forecasts (is_history = 0) and the history days (is_history = 1). It forms the same
 * DayAlmanac and DayRecordSet pair that FetchWeatherTask delivers, so listeners get one shape for
 * stored and fetched data. A missing piece at any step reports onError, and nothing partial is
 * delivered.
 */
package com.weibo.tqt.task;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weibo.tqt.concurrent.StoppableThread;
import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.almanac.DayRecordSet;
import com.weibo.tqt.almanac.WeatherDetail;
import com.weibo.tqt.data.CityWeatherDao;
import com.weibo.tqt.data.DailyForecastDao;
import com.weibo.tqt.b.g.listener.RecordListener;
import com.weibo.tqt.provider.WeatherContract;

public class QueryWeatherTask extends StoppableThread {

	private Context context;
	private String cityCode = null;
	private RecordListener callback;
	private RecordListener secondaryCallback;

	public QueryWeatherTask(RecordListener callback, Context context, String cityCode, RecordListener secondaryCallback) {
		this.callback = callback;
		this.context = context;
		this.cityCode = cityCode;
		this.secondaryCallback = secondaryCallback;
		setName("LoadWeatherTask");
	}

	@Override
    public void run() {
		if (context == null || TextUtils.isEmpty(cityCode) || callback == null) {
			if (callback != null && isRunning()) {
				callback.onError(null, cityCode);
			}
			return;
		}
		if (isRunning() == false) {
			return;
		}
		StringBuffer query = new StringBuffer();
		// Quotes are doubled so the value stays one literal; all three selections escape cityCode
		// the same way.
		query.append("city_code").append(" = '")
		.append(cityCode.replace("'", "''")).append("'");
		Cursor cr = context.getContentResolver().query(WeatherContract.WeatherTable.CONTENT_URI, null,
				query.toString(), null, null);
		// A task stopped during the query closes the cursor and returns without reporting
		// anything.
		if (isRunning() == false) {
			if (cr != null) {
				cr.close();
			}
			return;
		}
		if (cr == null || cr.getCount() <= 0 || !cr.moveToFirst()) {
			if (callback != null && isRunning()) {
				callback.onError(null, cityCode);
			}
			if (cr != null) {
				cr.close();
			}
			return;
		}
		// The cursor sits on its first row when converted; cr stays open until the end of run()
		// and is closed on every return path after this.
		WeatherDetail weatherDetail = CityWeatherDao.cursorToCityWeather(cr);
		StringBuffer queryForecast = new StringBuffer();
		// For cityCode X this builds (city_code = 'X') AND (is_history = 0), the current
		// forecasts.
		queryForecast.append("(").append("city_code").append(" = '").append(cityCode.replace("'", "''"))
		.append("') AND (") .append("is_history").append(" = ").append("0").append(")");
		Cursor cursorForecasts = context.getContentResolver().query(WeatherContract.ForecastTable.CONTENT_URI, null,
				queryForecast.toString(), null, null);
		if (cursorForecasts == null || cursorForecasts.getCount() <= 0 || !cursorForecasts.moveToFirst()) {
			if (callback != null && isRunning()) {
				callback.onError(null, cityCode);
			}
			if (cursorForecasts != null) {
				cursorForecasts.close();
			}
			if (cr != null) {
				cr.close();
			}
			return;
		}
		// The forecasts read from their own table are set on the detail taken from the weather
		// row.
		weatherDetail.setForecasts(DailyForecastDao.cursorToDailyForecasts(cursorForecasts));
		DayAlmanac daem = null;
		if (weatherDetail != null) {
			// Same preference read as in FetchWeatherTask, false when unset.
			boolean isTesting = PreferenceManager.getDefaultSharedPreferences(context).
				getBoolean("use_timezone_check", false);
			daem = new DayAlmanac(weatherDetail, context, isTesting);
		}
		if (cursorForecasts != null) {
			cursorForecasts.close();
		}

		StringBuffer queryHistoryForecast = new StringBuffer();
		queryHistoryForecast.append("(").append("city_code").append(" = '").append(cityCode.replace("'", "''"))
		.append("') AND (") .append("is_history").append(" = ").append("1").append(")");
		Cursor cursorHistoryForecasts = context.getContentResolver().query(WeatherContract.ForecastTable.CONTENT_URI, null,
				queryHistoryForecast.toString(), null, null);
		// A city with a weather row and forecasts but no history rows still gets onError, and the
		// almanac built above is dropped.
		if (cursorHistoryForecasts == null || cursorHistoryForecasts.getCount() <= 0
				|| !cursorHistoryForecasts.moveToFirst()) {
			if (callback != null && isRunning()) {
				callback.onError(null, cityCode);
			}
			if (cursorHistoryForecasts != null) {
				cursorHistoryForecasts.close();
			}
			if (cr != null) {
				cr.close();
			}
			return;
		}
		DayRecordSet drs = new DayRecordSet(DailyForecastDao.cursorToDailyForecasts(cursorHistoryForecasts));
		if (cursorHistoryForecasts != null) {
			cursorHistoryForecasts.close();
		}
		// Delivery is skipped if the task stopped meanwhile, but cr is still closed below.
		if (callback != null && isRunning()) {
			callback.onData(daem, drs);
			if (secondaryCallback != null) {
				secondaryCallback.onData(daem, drs);
			}
		}
		if (cr != null) {
			cr.close();
		}
    }
}
