// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

/**
 * 地点（这里只用作公交站），name 为站名（不含“站”字）。
 */
public class MKPoiInfo {
	public String name;
}
