/*
 * Response holding one shop page in data, which starts non-null as an empty page.
 */
package com.galrorio.model;

/**
 * 商家列表接口（coupon/shop）的返回。
 */
public class CouponShopModel extends Model {
	private CouponShopPageModel data = new CouponShopPageModel();

	public CouponShopPageModel getData() {
		return data;
	}
}
