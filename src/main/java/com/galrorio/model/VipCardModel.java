package com.galrorio.model;

/**
 * 会员卡接口（vipcard/vipcard）的返回。
 */
public class VipCardModel extends Model {
	private VipCardPageModel data = new VipCardPageModel();

	public VipCardPageModel getData() {
		return data;
	}
}
