// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import java.util.List;

/**
 * 一个公交方案：步行段 route(i) 走到乘车段 line(i) 的上车站，最后一个步行段到终点，
 * 所以乘车段比步行段少一个。getDistance() 为全程米数。
 */
public class MKTransitRoutePlan {
	private final List<MKRoute> routes;
	private final List<MKLine> lines;
	private final int distance;

	MKTransitRoutePlan(List<MKRoute> routes, List<MKLine> lines, int distance) {
		this.routes = routes;
		this.lines = lines;
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}

	public int getNumRoute() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}
}
