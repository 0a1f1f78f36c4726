package com.galrorio.DO;

/**
 * 用户自己所在的位置（AppData.myInfo）。
 * lat and lng are plain degrees and stay 0 until the first fix; city and province stay null
 * until the address of a fix is known (city like "深圳市", province like "广东省").
 */
public class MyInfo {
	private String city;
	private String province;
	private double lat;
	private double lng;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
