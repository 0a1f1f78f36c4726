// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

/**
 * 反地理编码得到的行政区：city 如“深圳市”，province 如“广东省”（直辖市为“北京市”）。
 */
public class MKGeocoderAddressComponent {
	public String province;
	public String city;
}
