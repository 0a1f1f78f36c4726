package com.galrorio.DO;

import java.io.Serializable;

/**
 * 优惠券列表接口（coupon/coupon）的一条优惠券及其商家。
 * Numbers from the server (shopid, coutype, amount) are kept as strings and parsed by callers.
 * coutype: 1 代金 (discount is the text), 2 折扣 (amount "85" = 8.5折), 4 返利 (amount = percent).
 */
public class Coupons implements Serializable {
	private String shopid;
	private String shopname;
	private String clsname;
	private String bname;
	private String address;
	private String tel;
	private String openhours;
	private String intro;
	private String lat;
	private String lng;
	private String coutype;
	private String discount;
	private String amount;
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

	public String getBname() {
		return bname;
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

	public String getCoutype() {
		return coutype;
	}

	public String getDiscount() {
		return discount;
	}

	public String getAmount() {
		return amount;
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
