// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import android.location.Location;

/**
 * 定位回调，在主线程调用。
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
