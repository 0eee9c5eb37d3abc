/*
 * Stand-in for the AMap location SDK (a device location service, outside code that cannot be had
 * here): only the members this project calls. The fix is the one given by the system property
 * "amap.location" as "latitude,longitude,address"; without it there is no fix. See README,
 * "Stand-ins".
 */
package com.amap.api.location;

import android.content.Context;

/** The location client: getInstance(Context) creates it, requestLocationData asks for fixes. */
public class LocationManagerProxy {

    private volatile AMapLocationListener listener;

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /** Removes the listener's updates. */
    public void removeUpdates(AMapLocationListener l) {
        if (listener == l) {
            listener = null;
        }
    }

    /** Requests updates; the fix, when there is one, is reported once from a worker thread. */
    public void requestLocationData(final String provider, long minTimeMs, float minDistance, AMapLocationListener l) {
        listener = l;
        final AMapLocation location = AMapLocation.fromSetting(provider);
        if (location == null) {
            return;
        }
        new Thread() {
            public void run() {
                AMapLocationListener current = listener;
                if (current != null) {
                    current.onLocationChanged(location);
                }
            }
        }.start();
    }

    /** The last known fix, or null. */
    public AMapLocation getLastKnownLocation(String provider) {
        return AMapLocation.fromSetting(provider);
    }
}
