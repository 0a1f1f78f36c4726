// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import android.app.Activity;

/**
 * 含地图的界面的基类：普通 Activity（也可作为 ActivityGroup 的子界面），MapView 不依赖它。
 */
public abstract class MapActivity extends Activity {

	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
