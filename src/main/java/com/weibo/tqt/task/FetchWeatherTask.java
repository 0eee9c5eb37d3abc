/*
 * Refreshes one city's weather in two network rounds: current weather and forecasts parsed by
 * WeatherParser, then history days parsed by ForecastParser. Each round's data replaces the city's
 * stored rows through CityWeatherDao and DailyForecastDao before the next step, and isRunning() is
 * checked after each download and each set of writes. The first round yields a DayAlmanac, the
 * second a DayRecordSet, and both go out together only when both rounds succeed. With a live
 * callback they go to callback and secondaryCallback and the city's voice files are checked;
 * otherwise only secondaryCallback gets them and a local success broadcast is sent.
 */
package com.weibo.tqt.task;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.weibo.tqt.concurrent.StoppableThread;
import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.almanac.DayRecordSet;
import com.weibo.tqt.almanac.RawDayList;
import com.weibo.tqt.almanac.WeatherDetail;
import com.weibo.tqt.cache2.TtsManagerFactory;
import com.weibo.tqt.cache2.TtsService;
import com.weibo.tqt.data.CityWeatherDao;
import com.weibo.tqt.data.DailyForecastDao;
import com.weibo.tqt.data.HistoryRequest;
import com.weibo.tqt.data.UpdateRequest;
import com.weibo.tqt.b.g.listener.DataListener;
import com.weibo.tqt.weather.parser.ForecastParser;
import com.weibo.tqt.weather.parser.WeatherParser;
import com.weibo.tqt.util.DataUtils;
import com.weibo.tqt.util.HttpDownloader;
import com.weibo.tqt.util.HttpResponse2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import sina.mobile.tianqitongtv.TQTApp;

public class FetchWeatherTask extends StoppableThread {

	private Context context;
	private String cityCode = null;
	private DataListener callback;
	private DataListener secondaryCallback;

	public FetchWeatherTask(DataListener callback, Context context, String cityCode, DataListener secondaryCallback) {
		this.callback = callback;
		this.context = context;
		this.cityCode = cityCode;
		this.secondaryCallback = secondaryCallback;
		setName("GetWeatherTask");
	}

	@Override
    public void run() {
		// Only context is checked here; unlike the query tasks, an empty or null cityCode goes on
		// to the request builders.
		if (context == null) {
			if (callback != null && isRunning()) {
				callback.onError(null, cityCode);
			}
			return;
		}
		if (isRunning() == false) {
			return;
		}
		try {

			HttpResponse2 response = HttpDownloader.download(UpdateRequest.fetchUpdate(cityCode, context), context);
			// A task stopped during the download skips parsing and every database write.
			if (isRunning() == false) {
				return;
			}
			// Any non-zero code or a null response reports the same error and skips the history
			// request entirely.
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
				if (weatherResult == null) {
					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
					return;
				}
				WeatherDetail detail = null;
				try {
					ByteArrayInputStream in = new ByteArrayInputStream(weatherResult);
					// An IOException leaves detail null, which is reported as an error just below.
					detail = WeatherParser.parse(in);
					in.close();					
				} catch (IOException e) {
					
				}
				if (detail == null) {
					if (callback != null && isRunning()) {
						callback.onError(null, cityCode);
					}
					return;
				}
				// The delete and insert here use the flag false; the delete with true for history
				// waits until the second round has parsed.
				CityWeatherDao.deleteCityWeather(context, cityCode);
				DailyForecastDao.deleteDailyForecasts(context, cityCode, false);
				CityWeatherDao.insertCityWeather(context, detail);				
				DailyForecastDao.insertDailyForecasts(context, detail.getForecasts(), cityCode, false);
				// Stopping here still leaves the new current weather stored; only the history
				// round and delivery are skipped.
				if (isRunning() == false) {
					return;
				}
				DayAlmanac almanac = null;
				if (detail != null) {
					// The use_timezone_check preference, false when unset, is passed to DayAlmanac
					// as its isTesting flag.
					boolean isTesting = PreferenceManager.getDefaultSharedPreferences(context).
						getBoolean("use_timezone_check", false);
					almanac = new DayAlmanac(detail, context, isTesting);
				}
				// If this second request fails, current weather is already stored but the almanac
				// built above is never delivered; the listener only gets onError.
				HttpResponse2 historyResponse = HttpDownloader.download(HistoryRequest.fetchHistory(cityCode, context), context);
				if (isRunning() == false) {
					return;
				}
				if (historyResponse == null || historyResponse.resultCode != 0) {
					if (historyResponse != null && historyResponse.resultCode == 4) {
						if (callback != null && isRunning()) {
							callback.onError(null, cityCode);
						}
					} else if (historyResponse != null && historyResponse.resultCode == 2) {
						if (callback != null && isRunning()) {
							callback.onError(null, cityCode);
						}
					} else if (historyResponse != null && historyResponse.resultCode == 11) {
						if (callback != null && isRunning()) {
							callback.onError(null, cityCode);
						}
					} else if (historyResponse != null && historyResponse.resultCode == 1) {
						if (callback != null && isRunning()) {
							callback.onError(null, cityCode);
						}
					} else if (historyResponse == null || historyResponse.resultCode == 6) {
						if (callback != null && isRunning()) {
							callback.onError(null, cityCode);
						}
					} else if (historyResponse.resultCode == 3) {

						if (callback != null && isRunning()) {
							callback.onError(null, cityCode);
						}
					} else if (historyResponse.resultCode == 5) {
						if (callback != null && isRunning()) {
							callback.onError(null, cityCode);
						}
					} else {
						if (callback != null && isRunning()) {
							callback.onError(null, cityCode);
						}
					} 
				} else {
					byte[] historyResult = historyResponse.data;
					if (historyResult == null) {
						if (callback != null && isRunning()) {
							callback.onError(null, cityCode);
						}
						return;
					}
					RawDayList list = null;
					try {
						ByteArrayInputStream in = new ByteArrayInputStream(historyResult);
						// An IOException leaves list null, which is reported as an error below.
						list = ForecastParser.parse(in);
						in.close();					
					} catch (IOException e) {
						
					}
					if (list == null) {
						if (callback != null && isRunning()) {
							callback.onError(null, cityCode);
						}
						return;
					}
					// History days are replaced only after they parsed, so a failed history round
					// keeps the rows written with true before.
					DailyForecastDao.deleteDailyForecasts(context, cityCode, true);
					DailyForecastDao.insertDailyForecasts(context, list.getDays(), cityCode, true);
					if (isRunning() == false) {
						return;
					}
					DayRecordSet records = null;
					if (list != null) {
						records = new DayRecordSet(list.getDays());
					}
					// With a live callback the data goes to listeners; otherwise the cache is
					// updated and a background refresh success is broadcast locally.
					if (callback != null && isRunning()) {
						// Both listeners receive the same almanac and records objects, callback
						// first.
						callback.onData(almanac, records);
						if (secondaryCallback != null) {
							secondaryCallback.onData(almanac, records);
						}
						/**
						 * 检查该城市的.cit和.mcit文件是否存在，不存在则获取它们。
						 * */
						ensureCacheFiles(context, cityCode);
					} else {
						// The memory cache takes the fresh data too, or the reload that the
						// broadcast starts would be answered with the old entry.
						if (secondaryCallback != null) {
							secondaryCallback.onData(almanac, records);
						}
						/**
						 * 发送后台刷新天气成功的广播。
						 * */
						Intent intent = new Intent();
						// Sent through LocalBroadcastManager, so only receivers registered with it
						// inside this app process get it.
						intent.setAction("sina.mobile.tianqitongtv.ACTION_BACKGROUND_REFRESH_WEATHER_SUCCESS");
						android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
				}
			}
		}  catch (URISyntaxException e) {
			if (callback != null && isRunning()) {
				callback.onError(null, cityCode);
			}
		}
    }

    /**
     * Checks the city's .cit and .mcit files in the files directory; each missing one triggers a
     * TtsService request, using downloadCityVoice for .cit and downloadMaleCityVoice for .mcit.
     */
    private void ensureCacheFiles(Context context, String cityCode) {
        // Both file names come from the raw cityCode, so the code AUTOLOCATE checks AUTOLOCATE.cit
        // and AUTOLOCATE.mcit, the same names CityFileDownloadTask writes for auto-located cities.
        final String citName = cityCode + ".cit";
        File citFile = new File(context.getFilesDir(), citName);
        boolean isAutolocate = "AUTOLOCATE".equals(cityCode);
        if (!citFile.exists()) {
            TtsService service = (TtsService) TtsManagerFactory.getInstance(TQTApp.getAppContext());
            // The existence check uses cityCode, but the request gets DataUtils.resolveCityCode's
            // result for it, together with whether the code is AUTOLOCATE.
            service.downloadCityVoice(DataUtils.resolveCityCode(TQTApp.getAppContext(), cityCode), isAutolocate);
        }
        final String mcitName = cityCode + ".mcit";
        File mcitFile = new File(context.getFilesDir(), mcitName);
        // The two files are checked on their own, so one call can request both, one or neither.
        if (!mcitFile.exists()) {
            TtsService service = (TtsService) TtsManagerFactory.getInstance(TQTApp.getAppContext());
            service.downloadMaleCityVoice(DataUtils.resolveCityCode(TQTApp.getAppContext(),
                    cityCode), isAutolocate);
        }
    }
}
