/*
 * Reads the stored air-quality row for one city through the content provider, converts it with
 * AirQualityDao.cursorToAirQuality with the cursor on its first row, and passes it to callback and
 * then secondaryCallback; no row, or missing input, becomes onError.
 */
package com.weibo.tqt.task;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.weibo.tqt.concurrent.StoppableThread;
import com.weibo.tqt.almanac.WeatherResult;
import com.weibo.tqt.data.AirQualityDao;
import com.weibo.tqt.b.g.listener.TextListener;
import com.weibo.tqt.provider.WeatherContract;

public class QueryAirPiTask extends StoppableThread {

	private Context context;
	private String cityCode = null;
	private TextListener callback;
	private TextListener secondaryCallback;

	public QueryAirPiTask(TextListener callback, Context context, String cityCode, TextListener secondaryCallback) {
		this.callback = callback;
		this.context = context;
		this.cityCode = cityCode;
		this.secondaryCallback = secondaryCallback;
		setName("LoadAirPiTask");
	}

	@Override
    public void run() {
		if (context == null || TextUtils.isEmpty(cityCode) || callback == null) {
			if (callback != null && isRunning()) {
				callback.onError((Exception) null, cityCode);
			}
			return;
		}
		if (isRunning() == false) {
			return;
		}
		StringBuffer query = new StringBuffer();
		// Single quotes in cityCode are doubled so the selection stays one literal; for example
		// O'X gives city_code = 'O''X'.
		query.append("city_code").append(" = '")
		.append(cityCode.replace("'", "''")).append("'");
		Cursor cr = context.getContentResolver().query(WeatherContract.AirPiTable.CONTENT_URI, null,
				query.toString(), null, null);
				
		WeatherResult item = null;
		if (cr != null && cr.getCount() > 0) {
			if (cr.moveToFirst()) {
				item = AirQualityDao.cursorToAirQuality(cr);
			}
		}
		// The cursor is closed before any callback runs, so listeners get only the converted
		// object.
		if (cr != null) {
			cr.close();
		}
		if (item == null) {
			if (callback != null && isRunning()) {
				callback.onError((Exception) null, cityCode);
			}
		} else {
			if (callback != null && isRunning()) {
				// secondaryCallback is reached only after callback delivered while the task is
				// running.
				callback.onResponse(item, cityCode);
				if (secondaryCallback != null) {
					secondaryCallback.onResponse(item, cityCode);
				}
			}
		}
    }
}
