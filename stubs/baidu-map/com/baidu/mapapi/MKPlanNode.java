// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

/**
 * 路线搜索的起点/终点，pt 为其地点。
 */
public class MKPlanNode {
	public GeoPoint pt;
}
