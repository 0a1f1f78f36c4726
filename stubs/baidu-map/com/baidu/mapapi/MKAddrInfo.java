// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

/**
 * 反地理编码结果。
 */
public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
}
