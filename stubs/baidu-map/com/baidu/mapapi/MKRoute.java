// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import java.util.List;

/**
 * 一条路线：距离（米）、各步说明、起点，以及供图层绘制的折线点。
 */
public class MKRoute {
	private final int distance;
	private final List<MKStep> steps;
	final List<GeoPoint> points;

	MKRoute(int distance, List<MKStep> steps, List<GeoPoint> points) {
		this.distance = distance;
		this.steps = steps;
		this.points = points;
	}

	public int getDistance() {
		return distance;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}

	public GeoPoint getStart() {
		return points.get(0);
	}
}
