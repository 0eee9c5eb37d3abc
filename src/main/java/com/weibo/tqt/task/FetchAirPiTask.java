/*
 * Fetches air-quality data for one city, parses it with AirQualityParser, replaces the city's
 * stored row through AirQualityDao, then hands the result to callback and, after it, to
 * secondaryCallback. Every failure, from missing input to a bad request URI, is reported as
 * callback.onError(null, cityCode). Each callback is guarded by isRunning(), so a stopped task
 * delivers nothing more, but the delete and insert are not guarded by it.
 */
package com.weibo.tqt.task;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.tqt.concurrent.StoppableThread;
import com.weibo.tqt.almanac.WeatherResult;
import com.weibo.tqt.data.AirQualityDao;
import com.weibo.tqt.data.AirQualityRequest;
import com.weibo.tqt.b.g.listener.ResponseListener;
import com.weibo.tqt.weather.parser.AirQualityParser;
import com.weibo.tqt.util.HttpDownloader;
import com.weibo.tqt.util.HttpResponse2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URISyntaxException;

public class FetchAirPiTask extends StoppableThread {

	private Context context;
	private String cityCode = null;
	private ResponseListener callback;
	private ResponseListener secondaryCallback;

	public FetchAirPiTask(ResponseListener callback, Context context, String cityCode, ResponseListener secondaryCallback) {
		this.callback = callback;
		this.context = context;
		this.cityCode = cityCode;
		this.secondaryCallback = secondaryCallback;
		setName("GetAirPiTask");
	}

	@Override
    public void run() {
		// A null callback stops the task before any request, so a secondaryCallback alone never
		// triggers a fetch.
		if (context == null || TextUtils.isEmpty(cityCode) || callback == null) {
			if (callback != null && isRunning()) {
				callback.onError(null, cityCode);
			}
			return;
		}
		// Checked again before the network call so a task stopped early does no I/O.
		if (isRunning() == false) {
			return;
		}
		try {
			
			HttpResponse2 response = HttpDownloader.download(
					AirQualityRequest.buildAirQualityRequest(cityCode, context), context);
			// Each non-zero result code and a null response take their own branch, but every
			// branch reports the same onError and none retries.
			if (response == null || response.resultCode != 0) {
				if (response != null && response.resultCode == 4) {
					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
				} else if (response != null && response.resultCode == 2) {
					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
				} else if (response != null && response.resultCode == 11) {
					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
				} else if (response != null && response.resultCode == 1) {
					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
				} else if (response == null || response.resultCode == 6) {
					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
				} else if (response.resultCode == 3) {

					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
				} else if (response.resultCode == 5) {
					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
				} else {
					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
				} 
			} else {
				byte[] weatherResult = response.data;
				// A successful response with no body counts as an error and leaves the stored row
				// untouched.
				if (weatherResult == null) {
					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
					return;
				}
				WeatherResult result = null;
				try {
					ByteArrayInputStream in = new ByteArrayInputStream(weatherResult);
					result = AirQualityParser.parse(in);
					in.close();					
				} catch (IOException e) {
					// An unreadable body keeps the stored row and is reported as an error.
					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
					return;
				}
				// An error answer leaves result null; it is still passed to onResponse, so
				// callers and the DAO must accept null.
				if (result != null) {
					result.setCityCode(cityCode);
				}	
				
				// The old row for cityCode is deleted before the new one is inserted, and both run
				// even if the task was stopped meanwhile.
				AirQualityDao.deleteAirQuality(context, cityCode);				
				AirQualityDao.insertAirQuality(context, result, cityCode);
				if (callback != null && isRunning()) {
					callback.onResponse(result);
					// secondaryCallback gets the same result object, only after callback was
					// present and delivered first.
					if (secondaryCallback != null) {
						secondaryCallback.onResponse(result);
					}
				}
			}
		}  catch (URISyntaxException e) {
			// A request that cannot be built into a valid URI is reported as the same error.
			if (callback != null && isRunning()) {
				callback.onError(null, cityCode);
			}
		}
    }
}
