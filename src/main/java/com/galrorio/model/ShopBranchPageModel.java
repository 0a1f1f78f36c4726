package com.galrorio.model;

import java.util.ArrayList;

/**
 * 商家所有分店的列表（ShopBranchModel 的 data）。
 */
public class ShopBranchPageModel {
	private ArrayList<ShopConnData> list = new ArrayList<ShopConnData>();

	public ArrayList<ShopConnData> getList() {
		return list;
	}
}
