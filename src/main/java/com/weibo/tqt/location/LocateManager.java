package com.weibo.tqt.location;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.weibo.tqt.core.log.api.LogService;
import com.weibo.tqt.core.log.api.LogServiceProvider;
import com.weibo.tqt.util.AppConfig;

import java.util.concurrent.CountDownLatch;

import sina.mobile.tianqitongtv.TQTApp;

/**
 * Static entry points that delegate to the single map-based locate manager.
 */
public final class LocateManager {

	public static class LocateResult {
		public boolean success = false;
		public String tqtCityCode;
		public String address;
		public double latitude;
		public double longitude;
	}

	private static LogService logger = null;

	public static void initLocateManager(Context context, Handler handler) {
		// Logging is turned on only in debug builds; logger stays null otherwise.
		if (AppConfig.debugMode) {
			logger = LogServiceProvider.getInstance(TQTApp.getAppContext());
		}
		AmapLocateManager.getInstance().init(context, handler);
	}

	public static void locateAsync(LocateListener listener, boolean getAddr) {
		AmapLocateManager.getInstance().locate(listener, getAddr);
	}

	/**
	 * The latch of the latest blocking call. The manager has one listener, so a newer call wakes
	 * the one it replaces, which returns its unfilled result as a failure.
	 */
	private static CountDownLatch pending = null;

	public static LocateResult locateBlocking(boolean getAddr) {
		if (logger != null) {
			logger.recordEvent("LocateManager", "synLocate" + "   getAddr=" + getAddr,
					Log.VERBOSE);
		}
		final LocateResult result = new LocateResult();
		// Each call waits on its own latch, so a result that comes before the wait is kept.
		final CountDownLatch done = new CountDownLatch(1);
		synchronized (LocateManager.class) {
			if (pending != null) {
				pending.countDown();
			}
			pending = done;
		}
		locateAsync(new LocateListener() {

			@Override
			public void onLocated(double longitude, double latitude, String addr, String tqtCityCode) {
				result.success = true;
			    result.longitude = longitude;
			    result.latitude = latitude;
			    result.address = addr;
			    result.tqtCityCode = tqtCityCode;
			    if (logger != null) {
				    logger.recordEvent("LocateManager", "LocateCallback#update" + "  longitude="
    						+ longitude + ", latitude=" + latitude + ", address=" + addr + ",tqtcitycode=" + tqtCityCode,
    						Log.VERBOSE);
			    }
			    // Wakes the caller waiting in locateBlocking once the result fields are set.
			    done.countDown();
			}

			@Override
			public void onLocateFailed(double longitude, double latitude,
					String addr, String tqtCityCode) {
				result.success = false;
			    result.longitude = longitude;
			    result.latitude = latitude;
			    result.address = addr;
			    result.tqtCityCode = tqtCityCode;
			    done.countDown();
			}
			
		}, getAddr);
		try {
			// Blocks until a callback counts down; the callbacks run on the handler thread, so
			// calling this on that same thread never returns.
			done.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// After an interrupt the result is returned as it stands, with success false unless a
		// callback already ran.
		return result;
	}

}
