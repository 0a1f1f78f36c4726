// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交方案图层：步行段和乘车段分色画出，另画整个方案的起点和终点。
 */
public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (plan == null) {
			return;
		}
		List<GeoPoint> ends = new ArrayList<GeoPoint>();
		for (int i = 0; i < plan.getNumRoute(); i++) {
			List<GeoPoint> points = plan.getRoute(i).points;
			RouteOverlay.drawPath(canvas, mapView, points, RouteOverlay.ROUTE_COLOR);
			if (i < plan.getNumRoute() - 1) {
				RouteOverlay.drawPath(canvas, mapView, plan.getLine(i).points, RouteOverlay.LINE_COLOR);
			}
			if (i == 0) {
				ends.add(points.get(0));
			}
			if (i == plan.getNumRoute() - 1) {
				ends.add(points.get(points.size() - 1));
			}
		}
		RouteOverlay.drawEnds(canvas, mapView, ends);
	}
}
