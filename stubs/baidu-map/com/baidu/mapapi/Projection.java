// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * 简单的墨卡托投影：级别 z 时整个世界宽 256 × 2^z 像素，视图中心对应地图中心。
 */
public class Projection {
	static final int TILE_SIZE = 256;
	private static final double EQUATOR_METERS = 40075016.686;
	private static final double MAX_LAT = 85.05112878;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double size = worldSize(mapView.getZoomLevel());
		GeoPoint c = mapView.getMapCenter();
		out.x = (int) Math.round(worldX(in, size) - worldX(c, size) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in, size) - worldY(c, size) + mapView.getHeight() / 2.0);
		return out;
	}

	/** 赤道上 meters 米对应的像素数。 */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize(mapView.getZoomLevel()) / EQUATOR_METERS);
	}

	/** 视图像素 → 地理坐标（点击用）。 */
	GeoPoint fromPixels(int x, int y) {
		double size = worldSize(mapView.getZoomLevel());
		GeoPoint c = mapView.getMapCenter();
		double wx = worldX(c, size) + x - mapView.getWidth() / 2.0;
		double wy = worldY(c, size) + y - mapView.getHeight() / 2.0;
		double lng = (wx / size - 0.5) * 360;
		double lat = 90 - 360 * Math.atan(Math.exp((wy / size - 0.5) * 2 * Math.PI)) / Math.PI;
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}

	static double worldSize(int zoom) {
		return (double) TILE_SIZE * (1L << zoom);
	}

	private static double worldX(GeoPoint p, double size) {
		return (p.getLongitudeE6() / 1E6 / 360 + 0.5) * size;
	}

	private static double worldY(GeoPoint p, double size) {
		double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, p.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
	}
}
