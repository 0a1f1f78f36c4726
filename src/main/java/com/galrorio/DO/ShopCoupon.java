package com.galrorio.DO;

import java.io.Serializable;

/**
 * 某商家的一张优惠券（coupon/coupon?shopid=）。
 * effect and expired come as "yyyy-MM-dd HH:mm:ss" and are cut to the date by callers.
 * state "2" marks a coupon that is not shown. coutype and amount as in Coupons.
 */
public class ShopCoupon implements Serializable {
	private String couid;
	private String coutype;
	private String discount;
	private String amount;
	private String state;
	private String effect;
	private String expired;
	private String pic;

	public String getCouid() {
		return couid;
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

	public String getState() {
		return state;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getExpired() {
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	public String getPic() {
		return pic;
	}
}
