/*
 * Stand-in for the AMap location SDK (a device location service, outside code that cannot be had
 * here): only the members this project calls. The fix is the one given by the system property
 * "amap.location" as "latitude,longitude,address"; without it there is no fix. See README,
 * "Stand-ins".
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/** A fix, with the address text in the extra "desc". */
public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }

    /** The fix of the setting, or null when it is absent or malformed. */
    static AMapLocation fromSetting(String provider) {
        String setting = System.getProperty("amap.location");
        if (setting == null) {
            return null;
        }
        String[] parts = setting.split(",", 3);
        if (parts.length < 2) {
            return null;
        }
        try {
            AMapLocation location = new AMapLocation(provider);
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            Bundle extras = new Bundle();
            extras.putString("desc", parts.length > 2 ? parts[2].trim() : null);
            location.setExtras(extras);
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
