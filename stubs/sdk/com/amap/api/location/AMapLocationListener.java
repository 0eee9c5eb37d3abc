/*
 * Stand-in for the AMap location SDK (a device location service, outside code that cannot be had
 * here): only the members this project calls. The fix is the one given by the system property
 * "amap.location" as "latitude,longitude,address"; without it there is no fix. See README,
 * "Stand-ins".
 */
package com.amap.api.location;

import android.location.LocationListener;

/** Receives fixes; onLocationChanged(AMapLocation) is the location callback. */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
