/*
 * Base for a location provider that reports each locate outcome through a Handler. init stores the
 * application context and handler once and lets the subclass build its client. locate clears
 * located, starts a 20-second timeout thread waiting on lock, records the listener and asks the
 * subclass to start updates. A subclass reports a fix through finishLocate, and deliverResult
 * turns it into a city code and address and posts onLocated or onLocateFailed.
 */
package com.weibo.tqt.location;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.weibo.tqt.core.log.api.LogService;
import com.weibo.tqt.core.log.api.LogServiceProvider;
import com.weibo.tqt.util.AddressFormatter;

import sina.mobile.tianqitongtv.TQTApp;

public abstract class AbstractLocateManager {

	private static String TAG = "AbstractLocateManager";

	private LocateListener listener;
	private Handler handler;
	protected Object lock;
	protected boolean located;
	protected Context context;
	private boolean useAddress = false;
	private boolean busy = false;
	private LogService logger;

	protected AbstractLocateManager() {
	}

	/**
	 * Acts only while context is null, so later calls are ignored. It must run before locate,
	 * because lock, handler and logger are set only here.
	 */
	protected void init(Context context, Handler handler) {
		if (this.context == null) {
			lock = new Object();
			this.context = context.getApplicationContext();
			this.handler = handler;
			logger = LogServiceProvider.getInstance(TQTApp.getAppContext());
			initClient();
		}
	}

	private void stopUpdates() {
		removeUpdates();
	}

	protected abstract void initClient();

	protected abstract void removeUpdates();

	protected abstract void startUpdates();

	protected abstract LocationInfo getLastLocation();

	protected abstract String formatAddress(LocationInfo loc);

	public void locate(LocateListener listener, boolean getAddr) {
		try {
			// located is cleared first, so the timeout thread is armed for every call; it checks
			// the flag again after waiting.
			located = false;
			startTimeout();
			this.listener = listener;
			useAddress = getAddr;
			startUpdates();
		} catch (Exception e) {
			e.printStackTrace();
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * busy drops a second fix that arrives while one is being handled. A null fix, or a city code
	 * equal to "WMXX5999", posts a failure. Otherwise the address comes from formatAddress when an
	 * address was asked for, else from the city-name lookup.
	 */
	private void deliverResult(LocationInfo loc) {
		if (!busy) {
			busy = true;
			if (loc != null) {
				final double latitude = loc.getLatitude();
				final double longitude = loc.getLongitude();
				logger.recordEvent(TAG,
						"locateDone " + "latitude=" + latitude + ", longitude=" + longitude
								+ ", loc.getAddr()=" + loc.getAddress(), Log.VERBOSE);
				final String tqtCityCode = AddressFormatter.getCityCode(context.getResources(), latitude,
						longitude, loc.getAddress());
				if (!tqtCityCode.equals("WMXX5999")) {
					String tmpAddr = null;
					if (useAddress) {
						tmpAddr = formatAddress(loc);
					} else {
						tmpAddr = AddressFormatter
								.getCityName(context.getResources(), tqtCityCode, tqtCityCode);
					}
					if (loc != null) {
						final String address = tmpAddr;
						handler.post(new Runnable() {
							public void run() {
								listener.onLocated(longitude, latitude, address, tqtCityCode);
							}
						});
						busy = false;
						return;
					}
				}
				notifyFailure();
				busy = false;
			} else {
				notifyFailure();
				busy = false;
			}
		}
	}

	private void notifyFailure() {
		handler.post(new Runnable() {
			public void run() {
				listener.onLocateFailed(0.0D, 0.0D, null, null);
			}
		});
	}

	/**
	 * On success the result is delivered before updates are removed. A failure posts
	 * onLocateFailed with zero coordinates and null strings.
	 */
	protected void finishLocate(LocationInfo loc, boolean success) {
		if (success) {
			deliverResult(loc);
			stopUpdates();
		} else {
			notifyFailure();
		}
	}

	/**
	 * The thread waits up to 20000 ms and is woken early by notifyAll from a fix or from locate's
	 * catch block. If located is still false then, it stops updates, sets located and reports
	 * failure.
	 */
	private void startTimeout() {
		if (!located) {
			Thread timeoutThread = new Thread() {
				public void run() {
					try {
						synchronized (lock) {
							lock.wait(Integer.valueOf(20000).intValue());
						}
						if (!located) {
							stopUpdates();
							located = true;
							LocationInfo loc = getLastLocation();
							finishLocate(loc, false);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			timeoutThread.start();
		}
	}

}
