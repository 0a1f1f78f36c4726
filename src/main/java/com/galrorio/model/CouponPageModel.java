package com.galrorio.model;

import com.galrorio.DO.Coupons;
import java.util.ArrayList;

/**
 * 一页优惠券（CouponModel 的 data）。pages and list both start non-null.
 */
public class CouponPageModel {
	private Page pages;
	private ArrayList<Coupons> list = new ArrayList<Coupons>();

	public CouponPageModel() {
		pages = new Page();
	}

	public Page getPages() {
		return pages;
	}

	public ArrayList<Coupons> getList() {
		return list;
	}
}
