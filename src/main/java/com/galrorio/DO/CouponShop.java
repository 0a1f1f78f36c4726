package com.galrorio.DO;

import java.io.Serializable;

/**
 * 商家列表接口（coupon/shop）的一个商家。
 * The three num_* counts are numbers kept as strings; callers parse them.
 */
public class CouponShop implements Serializable {
	private String shopid;
	private String shopname;
	private String clsname;
	private String address;
	private String tel;
	private String openhours;
	private String intro;
	private String lat;
	private String lng;
	private String num_coupons;
	private String num_points;
	private String num_vipcards;
	/**
	 * Distance from the user in metres, set by the client (Util.distance), 0 when unknown.
	 */
	private int dist;

	public String getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getClsname() {
		return clsname;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getOpenhours() {
		return openhours;
	}

	public String getIntro() {
		return intro;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getNum_coupons() {
		return num_coupons;
	}

	public String getNum_points() {
		return num_points;
	}

	public String getNum_vipcards() {
		return num_vipcards;
	}

	public int getDist() {
		return dist;
	}

	public void setDist(int dist) {
		this.dist = dist;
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
