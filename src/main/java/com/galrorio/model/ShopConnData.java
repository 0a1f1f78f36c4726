package com.galrorio.model;

import java.io.Serializable;

/**
 * 一家门店（分店）：分店名、商家名、地址、电话和坐标。
 */
public class ShopConnData implements Serializable {
	private String bname;
	private String shopname;
	private String address;
	private String tel;
	private String lat;
	private String lng;

	public String getBname() {
		return bname;
	}

	public String getShopname() {
		return shopname;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	/**
	 * lat as a number. Callers check getLat() for null or "" before calling this.
	 */
	public double getLatDouble() {
		return Double.parseDouble(lat);
	}

	/**
	 * lng as a number. Callers check getLat() for null or "" before calling this.
	 */
	public double getLngDouble() {
		return Double.parseDouble(lng);
	}
}
