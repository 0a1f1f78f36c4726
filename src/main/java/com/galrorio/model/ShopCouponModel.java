package com.galrorio.model;

/**
 * 某商家优惠券接口（coupon/coupon?shopid=）的返回。
 */
public class ShopCouponModel extends Model {
	private ShopCouponPageModel data = new ShopCouponPageModel();

	public ShopCouponPageModel getData() {
		return data;
	}
}
