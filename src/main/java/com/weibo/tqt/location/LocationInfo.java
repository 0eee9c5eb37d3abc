/*
 * Coordinates and an address, which may be null, for one fix passed to finishLocate.
 */
package com.weibo.tqt.location;

public interface LocationInfo {
	double getLongitude();

	double getLatitude();

	String getAddress();
}
