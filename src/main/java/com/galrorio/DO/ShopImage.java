/*
 * Read-only holder for one shop picture address; picurl has no setter.
 */
package com.galrorio.DO;

/**
 * 商家图片接口（shop/shopimage）的一张图片：图片地址。
 */
public class ShopImage {
	private String picurl;

	public String getPicurl() {
		return picurl;
	}
}
