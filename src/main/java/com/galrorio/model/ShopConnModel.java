package com.galrorio.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 适用门店接口（coupon/branch）的返回：data 是门店列表。
 */
public class ShopConnModel extends Model implements Serializable {
	private ArrayList<ShopConnData> data = new ArrayList<ShopConnData>();

	public ArrayList<ShopConnData> getData() {
		return data;
	}
}
