// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

/**
 * 驾车/步行路线图层：画出路线折线和起点（绿）、终点（红）。
 */
public class RouteOverlay extends Overlay {
	static final int ROUTE_COLOR = 0xCC3377EE;
	static final int LINE_COLOR = 0xCCEE7733;

	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (route == null) {
			return;
		}
		drawPath(canvas, mapView, route.points, ROUTE_COLOR);
		drawEnds(canvas, mapView, route.points);
	}

	static void drawPath(Canvas canvas, MapView mapView, List<GeoPoint> points, int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(color);
		Path path = new Path();
		Point p = new Point();
		for (int i = 0; i < points.size(); i++) {
			mapView.getProjection().toPixels(points.get(i), p);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
	}

	static void drawEnds(Canvas canvas, MapView mapView, List<GeoPoint> points) {
		if (points.isEmpty()) {
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Point p = mapView.getProjection().toPixels(points.get(0), null);
		paint.setColor(0xFF22AA44);
		canvas.drawCircle(p.x, p.y, 10, paint);
		mapView.getProjection().toPixels(points.get(points.size() - 1), p);
		paint.setColor(0xFFDD3333);
		canvas.drawCircle(p.x, p.y, 10, paint);
	}
}
