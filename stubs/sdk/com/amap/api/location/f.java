/*
 * Stand-in for the AMap location SDK (a device location service, outside code that cannot be had
 * here): only the members this project calls, under the short names it calls them by. The fix is
 * the one given by the system property "amap.location" as "latitude,longitude,address"; without
 * it there is no fix. See README, "Stand-ins".
 */
package com.amap.api.location;

import android.content.Context;

/** The location client: a(Context) creates it, a(provider, ms, metres, listener) asks for fixes. */
public class f {

    private volatile e listener;

    public static f a(Context context) {
        return new f();
    }

    /** Removes the listener's updates. */
    public void a(e l) {
        if (listener == l) {
            listener = null;
        }
    }

    /** Requests updates; the fix, when there is one, is reported once from a worker thread. */
    public void a(final String provider, long minTimeMs, float minDistance, e l) {
        listener = l;
        final AMapLocation location = AMapLocation.fromSetting(provider);
        if (location == null) {
            return;
        }
        new Thread() {
            public void run() {
                e current = listener;
                if (current != null) {
                    current.a(location);
                }
            }
        }.start();
    }

    /** The last known fix, or null. */
    public AMapLocation a(String provider) {
        return AMapLocation.fromSetting(provider);
    }
}
