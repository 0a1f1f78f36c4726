/*
 * Holds one page of shops with getters only; getList returns the stored list itself, so callers
 * that add or sort rows change this page.
 */
package com.galrorio.model;

import com.galrorio.DO.CouponShop;
import java.util.ArrayList;

/**
 * 一页商家（CouponShopModel 的 data）。pages and list both start non-null.
 */
public class CouponShopPageModel {
	private Page pages;
	private ArrayList<CouponShop> list = new ArrayList<CouponShop>();

	public CouponShopPageModel() {
		pages = new Page();
	}

	public Page getPages() {
		return pages;
	}

	public ArrayList<CouponShop> getList() {
		return list;
	}
}
