/*
 * Keeps in-memory caches of weather, detail and air-quality results keyed by city code, and starts
 * background tasks when an entry is missing or fails its checks. Each of the four request
 * overloads first stops its own previous task. It then answers the listener straight from the maps
 * under a class-wide lock if the cached entry passes. Otherwise it starts a new task with the
 * caller's listener plus a wrapper whose callback writes fetched results into the maps through the
 * cache helpers. release() stops every held task, shuts down the executor and empties all three
 * maps.
 */
package com.weibo.tqt.cache2;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.almanac.DayRecordSet;
import com.weibo.tqt.almanac.WeatherResult;
import com.weibo.tqt.b.g.listener.DataListener;
import com.weibo.tqt.b.g.listener.RecordListener;
import com.weibo.tqt.b.g.listener.ResponseListener;
import com.weibo.tqt.b.g.listener.TextListener;
import com.weibo.tqt.task.FetchAirPiTask;
import com.weibo.tqt.task.FetchWeatherTask;
import com.weibo.tqt.task.QueryAirPiTask;
import com.weibo.tqt.task.QueryWeatherTask;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 *缓存入口类，生成缓存项
 */
public class WeatherCacheManager implements TtsResultListener {
	/**
	 * Weather entries by city code, written by cacheWeather and read by the DataListener and
	 * RecordListener overloads, always under the WeatherCacheManager.class lock.
	 */
	private HashMap<String,DayAlmanac> weatherEntries = new HashMap<String,DayAlmanac>();
	/**
	 * Detail sets by city code; a weather cache hit also needs an entry here for the same city.
	 */
	private HashMap<String,DayRecordSet> airEntries = new HashMap<String,DayRecordSet> ();
	/**
	 * Air-quality results by city code, shared by the ResponseListener and TextListener overloads,
	 * so an entry stored through either path can answer both.
	 */
	private HashMap<String,WeatherResult> aqiEntries = new HashMap<String,WeatherResult> ();

	
	//线程池
	private ExecutorService executor = null;
	/**
	 * One held task per request kind; a new request of that kind stops this one with
	 * setRunning(false) and replaces it.
	 */
	private FetchWeatherTask weatherTask = null;
	private QueryWeatherTask forecastTask = null;
	private FetchAirPiTask aqiTask = null;
	private QueryAirPiTask dailyTask = null;
	private WeatherCacheManager self = this;

	/**
	 * Passed to every task this manager creates.
	 */
	private Context context;

	/**
	 * 构造
	 * @param context
	 */
	WeatherCacheManager(Context context){

		this.context = context;
	}
	
	/**
	 * 释放
	 */
	@Override
	public void release(){
		//关闭线程池
		if(executor != null && !executor.isShutdown()){
			// shutdown() lets submitted work finish but accepts no new work; the field is nulled
			// either way so a released manager holds no executor.
			executor.shutdown();
		}
		executor = null;

		//停止所有请求task
		if(weatherTask != null){
			// setRunning(false) is the stop signal each task gets; nulling the field lets the next
			// request create a fresh task.
			weatherTask.setRunning(false);
			weatherTask = null;
		}
		if(forecastTask != null){
			forecastTask.setRunning(false);
			forecastTask = null;
		}
		if(aqiTask != null){
			aqiTask.setRunning(false);
			aqiTask = null;
		}
		if(dailyTask != null){
			dailyTask.setRunning(false);
			dailyTask = null;
		}

		//清空缓存
		weatherEntries.clear();
		// Clearing the maps means any later request misses the cache and starts a new task.
		airEntries.clear();
		aqiEntries.clear();

		self = null;
	}

	
	/**
	 * 在任务成功回调中调用此方法
	 * 向缓存中添加对应的缓存项
	 * @param entity
	 * @param isForecast
	 */
	private void cacheWeather(DayAlmanac entity,boolean isForecast){
		// The lock is the class object, so all instances share it with the request lookups. A null
		// entity or empty city code is ignored. With isForecast true, an entry cached at time T
		// gets lastUpdateTime T + 1,800,000 ms, which is 30 minutes later than a plain weather
		// fetch at the same moment would record.
		synchronized (WeatherCacheManager.class) {
			//如果为null,则不缓存
			if(entity == null || TextUtils.isEmpty(entity.getCityCode()))
				return;
			//设置缓存时间
			entity.setLastUpdateTime(
					isForecast?
							System.currentTimeMillis()+1800000L:
								
								System.currentTimeMillis()
					);
			//更新缓存数据
			weatherEntries.put(entity.getCityCode(), entity);
		}
	}
	
	/**
	 * Stores a detail set under the city code of its companion weather entry; unlike the other
	 * helpers it sets no timestamp, and a null set or empty code stores nothing.
	 */
	private void cacheWeatherDetail(DayRecordSet entity,String cityCode){
		synchronized (WeatherCacheManager.class) {
			//如果为null,则不缓存
			if(entity == null || TextUtils.isEmpty(cityCode))
				return;
		
			//更新缓存数据
			airEntries.put(cityCode, entity);
		}
	}
	
	
	private void cacheAirQuality(WeatherResult entity,boolean isDaily){
		// Same stamping rule as cacheWeather: isDaily true records now plus 1,800,000 ms (30
		// minutes), false records now.
		synchronized (WeatherCacheManager.class) {
			//如果为null,则不缓存
			if(entity == null || TextUtils.isEmpty(entity.getCityCode()))
				return;
			//设置缓存时间
			entity.setLastUpdateTime(
					isDaily?
							System.currentTimeMillis()+1800000L:
								
								System.currentTimeMillis()
					);

			// Replaces any earlier result for the same city.
			aqiEntries.put(entity.getCityCode(), entity);
		}
	}
	

	
	/**
	 * Returns true on every path. A cache hit calls the listener on the caller's thread before
	 * returning; otherwise the answer comes later from the FetchWeatherTask.
	 */
	@Override
	public boolean request(DataListener listener,final String cityCode){


		//停止已有的任务
		if(weatherTask != null){
			// The previous fetch is stopped even when the cache then answers, so no older task can
			// still deliver after this call.
			weatherTask.setRunning(false);
			weatherTask = null;
		}
		//如果内存缓存存在,则直接返回
		if(!TextUtils.isEmpty(cityCode)){
			synchronized (WeatherCacheManager.class) {
				DayAlmanac weatherEntry = weatherEntries.get(cityCode);
				DayRecordSet airEntry = airEntries.get(cityCode);
				// A hit needs a weather entry that passes both isValid and isRecent, a detail
				// entry for the same city and a non-null listener; any missing piece falls through
				// to a network fetch.
				if(		weatherEntry != null && weatherEntry.isValid()
							&& weatherEntry.isRecent()
							&& airEntry != null && listener != null
						){
					listener.onData(weatherEntry, airEntry);
					return true;
				}
			}
		}

		
		// Caches fetched data with isForecast false, so the current time is recorded. The detail
		// set is keyed by the weather entry's own city code, so it is skipped when the weather
		// entry is null. Errors leave the caches unchanged.
		DataListener wrapper = new DataListener() {
			@Override
			public void onError(Exception e, String message) {
			}
			@Override
			public void onData(DayAlmanac weatherEntry, DayRecordSet airEntry) {
				//缓存天气数据
				cacheWeather(weatherEntry, false);
				//空气质量
				if(weatherEntry != null) cacheWeatherDetail(airEntry,weatherEntry.getCityCode());

			}
		};
		//新建并开启请求任务
		weatherTask = new FetchWeatherTask(listener,context,cityCode,wrapper);
		// The field is assigned before start(), so a request arriving next can stop this task.
		weatherTask.start();
		return true;
	}

	/**
	 * Returns false only for a null listener; otherwise mirrors the DataListener overload with its
	 * own forecast task slot, reading the same two maps.
	 */
	@Override
	public boolean request(RecordListener listener,final String cityCode){
		if(listener == null)
			return false;

		//停止上一个预报请求任务
		if(forecastTask != null){
			forecastTask.setRunning(false);
			forecastTask = null;
		}

		
		//内存缓存中存在相关信息,直接回调,返回true
		if(!TextUtils.isEmpty(cityCode)){
			synchronized (WeatherCacheManager.class) {
				DayAlmanac weatherEntry = weatherEntries.get(cityCode);
				DayRecordSet airEntry = airEntries.get(cityCode);
				if(		weatherEntry != null && weatherEntry.isValid()
							&& weatherEntry.isRecent()
							&& airEntry != null && listener != null
						){
					listener.onData(weatherEntry, airEntry);
					return true;
				}
			}
		}
		
		// Caches with isForecast true, recording 30 minutes past the current time.
		RecordListener wrapper = new RecordListener() {
			@Override
			public void onError(Exception e, String message) {
			}
			@Override
			public void onData(DayAlmanac weatherEntry, DayRecordSet airEntry) {
				//缓存天气数据
				cacheWeather(weatherEntry, true);
				//空气质量
				if(weatherEntry != null) cacheWeatherDetail(airEntry,weatherEntry.getCityCode());
				
			}
		};
		//新建并开启请求任务
		forecastTask = new QueryWeatherTask(listener,context,cityCode,wrapper);
		// Started after being stored in forecastTask so the next forecast request can stop it.
		forecastTask.start();

		return true;
	}
	


	
	/**
	 * Rejects an empty city code or null listener with false before touching the running
	 * air-quality task.
	 */
	@Override
	public boolean request(ResponseListener listener,final String cityCode){
		//空气质量
		if(TextUtils.isEmpty(cityCode) || listener == null)
			return false;
		//停止正在进行的空气质量请求task
		if(aqiTask != null){
			aqiTask.setRunning(false);
			aqiTask = null;
		}

		
		//如果缓存中有
		if(!TextUtils.isEmpty(cityCode)){
			synchronized (WeatherCacheManager.class) {
				WeatherResult entry = aqiEntries.get(cityCode);
				// A hit needs only an entry that passes isWithinWindow; no isValid check is made
				// here.
				if(entry != null && entry.isWithinWindow() && listener != null){
					listener.onResponse(entry);
					return true;
				}
			}
		}
		
		// Caches fetched air quality with isDaily false, recording the current time.
		ResponseListener wrapper = new ResponseListener() {
			@Override
			public void onError(Exception e, String message) {
			}
			@Override
			public void onResponse(WeatherResult entry) {
				//缓存空气质量数据
				cacheAirQuality(entry, false);						
			}
		};
		aqiTask = new FetchAirPiTask(listener, context, cityCode,wrapper);
		// Kept in aqiTask before starting so a following request can stop it.
		aqiTask.start();
		return true;
	}
	

	/**
	 * Uses the same aqiEntries map as the ResponseListener overload but its own task slot; its
	 * wrapper stores results with isDaily true, 30 minutes past now.
	 */
	@Override
	public boolean request(TextListener listener,final String cityCode) {
		if(TextUtils.isEmpty(cityCode)  || listener == null)
			return false;
		//停止正在进行的请求task
		if(dailyTask != null){
			dailyTask.setRunning(false);
			dailyTask = null;
		}

		//缓存命中时
		if(!TextUtils.isEmpty(cityCode)){
			synchronized (WeatherCacheManager.class) {
				WeatherResult value = aqiEntries.get(cityCode);
				if(value != null && value.isWithinWindow() && listener != null){
					// The city code is handed back with the result because TextListener's callback
					// takes both.
					listener.onResponse(value, cityCode);
					return true;
				}
			}
		}

		TextListener wrapper = new TextListener() {
			@Override
			public void onError(Exception e, String message) {
			}
			@Override
			public void onResponse(WeatherResult value, String cityCode) {
				//缓存空气质量数据
				cacheAirQuality(value, true);	
			}
		};
		//请求执行
		dailyTask = new QueryAirPiTask(listener, context, cityCode,wrapper);
		dailyTask.start();
		return true;
	}
	


}
