package com.galrorio.model;

/**
 * 商家所有分店接口（shop/shopbranchstore）的返回：data.list 是分店列表。
 */
public class ShopBranchModel extends Model {
	private ShopBranchPageModel data = new ShopBranchPageModel();

	public ShopBranchPageModel getData() {
		return data;
	}
}
