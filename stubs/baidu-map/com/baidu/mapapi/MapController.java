// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

/**
 * 地图控制：缩放和移动都立即生效（不做动画），级别限制在 MapView 的最小/最大级别之间。
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** 返回实际设置的级别。 */
	public int setZoom(int zoomLevel) {
		return mapView.changeZoom(zoomLevel);
	}

	public boolean zoomIn() {
		int old = mapView.getZoomLevel();
		return mapView.changeZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		int old = mapView.getZoomLevel();
		return mapView.changeZoom(old - 1) != old;
	}

	public void setCenter(GeoPoint point) {
		mapView.changeCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mapView.changeCenter(point);
	}
}
