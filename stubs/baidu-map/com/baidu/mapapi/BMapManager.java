// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import android.content.Context;

/**
 * 地图引擎。start/stop 只开关定位：stop 时暂停向系统定位服务取位置，start 时恢复，
 * 已登记的监听器在 stop→start 之间保留。
 */
public class BMapManager {
	private final MKLocationManager locationManager;
	private boolean started;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(this, context.getApplicationContext());
	}

	/** key 不做校验。 */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		started = true;
		locationManager.attach();
		return true;
	}

	public boolean stop() {
		started = false;
		locationManager.detach();
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	boolean isStarted() {
		return started;
	}
}
