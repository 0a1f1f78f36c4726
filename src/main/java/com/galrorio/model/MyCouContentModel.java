package com.galrorio.model;

/**
 * 我的优惠券（user/coupon）的一行：商家、优惠内容、所用银行卡和有效期。
 */
public class MyCouContentModel {
	private String shopid;
	private String shopname;
	private String discount;
	private String bankname;
	private String bankno;
	private String effect;
	private String expired;

	public String getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getDiscount() {
		return discount;
	}

	public String getBankname() {
		return bankname;
	}

	public String getBankno() {
		return bankno;
	}

	public String getEffect() {
		return effect;
	}

	public String getExpired() {
		return expired;
	}
}
