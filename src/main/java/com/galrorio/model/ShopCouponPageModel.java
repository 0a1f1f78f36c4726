package com.galrorio.model;

import com.galrorio.DO.ShopCoupon;
import java.util.ArrayList;

/**
 * 某商家的优惠券（ShopCouponModel 的 data）。list starts non-null.
 */
public class ShopCouponPageModel {
	private ArrayList<ShopCoupon> list = new ArrayList<ShopCoupon>();

	public ArrayList<ShopCoupon> getList() {
		return list;
	}
}
