// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/**
 * “我的位置”图层：enableMyLocation() 后从系统 LocationManager 的 GPS 取位置并保存最近一次
 * （不论本图层是否在地图的图层列表中），有位置时用 drawMyLocation 画出。
 */
public class MyLocationOverlay extends Overlay {
	private final Context context;
	private final MapView mapView;
	private Location lastFix;
	private GeoPoint myLocation;
	private boolean enabled;

	private final android.location.LocationListener gpsListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setFix(location);
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context.getApplicationContext();
		this.mapView = mapView;
	}

	/** 指南针只是显示，这里不画。 */
	public boolean enableCompass() {
		return true;
	}

	/** 开始取位置；系统已有的最近一次 GPS 位置立即作为当前位置。 */
	public boolean enableMyLocation() {
		if (!enabled) {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, gpsListener, Looper.getMainLooper());
			enabled = true;
			Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				setFix(last);
			}
		}
		return true;
	}

	public void disableCompass() {
	}

	/** 停止取位置；最近一次位置保留。 */
	public void disableMyLocation() {
		if (enabled) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
			enabled = false;
		}
	}

	/** 尚无定位时为 null。 */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	private void setFix(Location location) {
		if (location == null) {
			return;
		}
		lastFix = location;
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (myLocation != null) {
			drawMyLocation(canvas, mapView, lastFix, myLocation, lastFix.getTime());
		}
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point p = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
