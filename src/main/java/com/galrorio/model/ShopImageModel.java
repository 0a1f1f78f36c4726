package com.galrorio.model;

import com.galrorio.DO.ShopImage;
import java.util.ArrayList;

/**
 * 商家图片接口（shop/shopimage）的返回：data 是图片列表。
 */
public class ShopImageModel extends Model {
	private ArrayList<ShopImage> data = new ArrayList<ShopImage>();

	public ArrayList<ShopImage> getData() {
		return data;
	}
}
