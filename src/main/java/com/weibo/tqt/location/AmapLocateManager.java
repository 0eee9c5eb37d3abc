/*
 * Singleton that implements the locate hooks with the AMap LocationManagerProxy and the "lbs"
 * provider. startUpdates registers a single listener with 5000 ms and 10.0 m as the minimum time
 * and distance. On an AMapLocation fix the listener sets located, wakes the base timeout thread,
 * then wraps the fix as LocationInfo on a new thread and passes it to finishLocate as a success,
 * which removes the listener. getLastLocation wraps the last known fix the same way.
 */
package com.weibo.tqt.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

final class AmapLocateManager extends AbstractLocateManager {

	/**
	 * Class initialization creates the instance once, on the first getInstance call.
	 */
	private static class InstanceHolder {
		public static AmapLocateManager INSTANCE = new AmapLocateManager();
	}

	public static AmapLocateManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Shared client; it stays null if creation threw, and then start, remove and last-location
	 * calls do nothing.
	 */
	private static LocationManagerProxy locationClient;
	private AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			located = true;
			synchronized (lock) {
				lock.notifyAll();
			}
			// finishLocate, with its city lookup, runs on a separate thread rather than on the
			// thread that delivered the fix.
			new Thread() {
				public void run() {
					LocationInfo info = new LocationInfo() {
						@Override
						public double getLongitude() {
							return amapLocation.getLongitude();
						}

						@Override
						public double getLatitude() {
							return amapLocation.getLatitude();
						}

						@Override
						public String getAddress() {
							// The address is the extras' "desc" entry, or null when the fix has no
							// extras.
							Bundle extras = amapLocation.getExtras();
							return extras != null ? extras.getString("desc") : null;
						}
					};
					finishLocate(info, true);

				}
			}.start();
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle) {
		}

		@Override
		public void onProviderEnabled(String s) {
		}

		@Override
		public void onProviderDisabled(String s) {
		}

		// This platform Location overload does nothing; only the AMapLocation overload above acts
		// on a fix.
		@Override
		public void onLocationChanged(Location location) {
		}
	};

	private AmapLocateManager() {
	}

	@Override
	protected void initClient() {
		try {
			locationClient = LocationManagerProxy.getInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void removeUpdates() {
		if (locationClient != null) {
			locationClient.removeUpdates(locationListener);
		}
	}

	@Override
	protected void startUpdates() {
		if (locationClient != null) {
			locationClient.requestLocationData("lbs", 5000L, 10.0F, locationListener);
		}
	}

	@Override
	protected String formatAddress(LocationInfo loc) {
		return loc.getAddress();
	}

	@Override
	protected LocationInfo getLastLocation() {
		LocationInfo info = null;
		if (locationClient != null) {
			AMapLocation amapLocation = locationClient.getLastKnownLocation("lbs");
			if (amapLocation != null) {
				info = new LocationInfo() {
					@Override
					public double getLongitude() {
						return amapLocation.getLongitude();
					}

					@Override
					public double getLatitude() {
						return amapLocation.getLatitude();
					}

					@Override
					public String getAddress() {
						Bundle extras = amapLocation.getExtras();
						return extras != null ? extras.getString("desc") : null;
					}
				};
			}
		}
		return info;
	}

}
