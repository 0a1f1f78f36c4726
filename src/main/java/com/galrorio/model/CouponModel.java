/*
 * Response holding one coupon page in data, which starts as an empty page.
 */
package com.galrorio.model;

/**
 * 优惠券列表接口（coupon/coupon）的返回。
 */
public class CouponModel extends Model {
	private CouponPageModel data = new CouponPageModel();

	public CouponPageModel getData() {
		return data;
	}
}
