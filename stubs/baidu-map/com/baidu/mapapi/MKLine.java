// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import java.util.List;

/**
 * 公交方案中的一段乘车：线路名、上车站、下车站、经过站数，以及供图层绘制的折线点。
 */
public class MKLine {
	private final String title;
	private final MKPoiInfo getOnStop;
	private final MKPoiInfo getOffStop;
	private final int numViaStops;
	final List<GeoPoint> points;

	MKLine(String title, MKPoiInfo getOnStop, MKPoiInfo getOffStop, int numViaStops, List<GeoPoint> points) {
		this.title = title;
		this.getOnStop = getOnStop;
		this.getOffStop = getOffStop;
		this.numViaStops = numViaStops;
		this.points = points;
	}

	public String getTitle() {
		return title;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}

	public int getNumViaStops() {
		return numViaStops;
	}
}
